/*
 * Holds the two rows of the "more" page and opens the chosen screen from one click handler. The
 * host activity starts that screen with FLAG_ACTIVITY_REORDER_TO_FRONT, so a settings or heat-map
 * screen already in the task is brought forward instead of being opened a second time.
 */
package com.draratra.driver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draratra.driver.R;
import com.draratra.driver.activity.HeatMapActvity;
import com.draratra.driver.activity.SettingsActivity;

/**
 * The "more" page of the main screen: rows that open the settings and the heat map.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {
	private LinearLayout ll_settings, ll_heat_map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, null);
		ll_settings = (LinearLayout) view.findViewById(R.id.ll_settings);
		ll_settings.setOnClickListener(this);
		ll_heat_map = (LinearLayout) view.findViewById(R.id.ll_heat_map);
		ll_heat_map.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the switch; a click from any other view leaves it unused and
		// starts nothing.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		switch (v.getId()) {
		case R.id.ll_settings:
			intent.setClass(getActivity(), SettingsActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.ll_heat_map:
			intent.setClass(getActivity(), HeatMapActvity.class);
			getActivity().startActivity(intent);
			break;
		}
	}
}
