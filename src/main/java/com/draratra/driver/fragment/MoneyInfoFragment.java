package com.draratra.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratra.driver.R;
import com.draratra.driver.activity.MoneyInfoActivity;
import com.draratra.driver.adapter.MoneyInfoAdapter;
import com.draratra.driver.entity.MoneyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

/**
 * One list tab of MoneyInfoActivity. The tab number (1 all, 2 pay, 3 cash income, 4 online
 * income) gives the list type asked of the server: "4", "3", "5", "2".
 */
public class MoneyInfoFragment extends Fragment implements IXListViewListener {
	private static final String[] TYPES = { "4", "3", "5", "2" };
	private XListView listView;
	// Kept across view re-creation; the activity may fill it before the view exists.
	private List<MoneyInfo> list = new ArrayList<MoneyInfo>();
	private MoneyInfoAdapter adapter;
	// The page last asked for; the activity resets it to 1 when the tab is selected.
	public int currentPage = 1;

	public MoneyInfoFragment() {
	}

	public MoneyInfoFragment(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_money_info, null);
		listView = (XListView) view.findViewById(R.id.listView);
		adapter = new MoneyInfoAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		return view;
	}

	private String getType() {
		return TYPES[getArguments().getInt("type") - 1];
	}

	/**
	 * Replaces the list with page 1.
	 */
	public void setList(MoneyInfo[] infos) {
		list.clear();
		Collections.addAll(list, infos);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Appends a further page.
	 */
	public void addList(MoneyInfo[] infos) {
		Collections.addAll(list, infos);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public XListView getListview() {
		return listView;
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		((MoneyInfoActivity) getActivity()).loadingMore(getType(), currentPage);
		// The answer replaces the list through setList; an empty list is answered with ret 500
		// and no setList, so the header closes here rather than on the answer.
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		((MoneyInfoActivity) getActivity()).loadingMore(getType(), ++currentPage);
	}
}
