/*
 * Shows the driver's balance figures and a four-tab history of money records, and opens
 * CashActivity to withdraw. onCreate requests the summary and page 1 of list type "4" for the
 * first tab; RequestBusiness receives this activity, the public set and add methods replace or
 * append records in the matching fragment, and loadingMore fetches further pages. Tab buttons and
 * swipes both end in onPageSelected, which resets that tab's page counter and reloads page 1. A
 * moneyrefresh broadcast re-requests only the summary, and a showmain broadcast with type 1 closes
 * the screen; both receivers and the crash manager are released in onDestroy.
 */
package com.draratra.driver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.adapter.ViewPagerAdapter;
import com.draratra.driver.application.TApplication;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.entity.MoneyInfo;
import com.draratra.driver.fragment.MoneyInfoFragment;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import me.maxwin.view.XListView;

/**
 * tip:提现界面
 * 
 */
public class MoneyInfoActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private ImageView iv_back;
	private LinearLayout ll_cash;
	private TextView tv_residualMoney;// 可提现余额
	private TextView tv_withdraw;// 当日提现
	private TextView tv_allMoney;// 累计提现
	private TextView tv_cash;// 可提现金额
	private TextView tv_hint;// 提现提示

	/**
	 * Two radio sets mirror each other: the first set takes clicks, the second set is only checked
	 * from code, and onPageSelected checks both together.
	 */
	private RadioButton radio0, radio1, radio2, radio3;
	private RadioButton radio0_1, radio1_1, radio2_1, radio3_1;

	private ViewPager viewPager;

	// 所有数据的fragment
	private MoneyInfoFragment fragmentAll;
	// 支出的fragment
	private MoneyInfoFragment fragmentPay;
	// 现金收入的fragment
	private MoneyInfoFragment fragmentCashIncome;
	// 在线收入的fragment
	private MoneyInfoFragment fragmentOnlineIncome;
	//提现的提示
	private String hint="";
	// 请求的业务类
	private RequestBusiness business;
	// 跳转到主界面的广播
	private ShowMainActivityReceiver showMainActivityReceiver;
	//刷新界面的广播
	private RefreshActivityReceiver refreshActivityReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_info);
		initView();
		business = new RequestBusiness(this);
		// Two requests go out at once: the summary figures that reach setText, and page 1 of type
		// "4", which is the list on the first tab.
		business.requsetMoneyInfo(this);
		business.requsetMoneyList(this, "4", 1);
		TApplication.getInstance().addActivity(this);
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, filter);
		refreshActivityReceiver=new RefreshActivityReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.draratra.driver.moneyrefresh");
		registerReceiver(refreshActivityReceiver, filter1);
		PgyCrashManager.register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		ll_cash = (LinearLayout) findViewById(R.id.ll_cash);
		ll_cash.setOnClickListener(this);
		tv_residualMoney = (TextView) findViewById(R.id.tv_residualMoney);
		tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
		tv_allMoney = (TextView) findViewById(R.id.tv_allMoney);
		tv_cash = (TextView) findViewById(R.id.tv_cash);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio0.setOnClickListener(this);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio1.setOnClickListener(this);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio2.setOnClickListener(this);
		radio3 = (RadioButton) findViewById(R.id.radio3);
		radio3.setOnClickListener(this);

		radio0_1 = (RadioButton) findViewById(R.id.radio0_1);
		radio1_1 = (RadioButton) findViewById(R.id.radio1_1);
		radio2_1 = (RadioButton) findViewById(R.id.radio2_1);
		radio3_1 = (RadioButton) findViewById(R.id.radio3_1);

		viewPager = (ViewPager) findViewById(R.id.ViewPager);

		// This array fixes the pager order: index 0 is all, 1 pay, 2 cash income and 3 online
		// income. onClick and onPageSelected use the same indexes, and onPageSelected maps them to
		// list types 0→"4", 1→"3", 2→"5", 3→"2".
		fragmentAll = new MoneyInfoFragment(1);
		fragmentPay = new MoneyInfoFragment(2);
		fragmentCashIncome = new MoneyInfoFragment(3);
		fragmentOnlineIncome = new MoneyInfoFragment(4);
		Fragment[] fragment = { fragmentAll, fragmentPay, fragmentCashIncome,
				fragmentOnlineIncome };
		// 适配器管理fragment
		ViewPagerAdapter adapter = new ViewPagerAdapter(
				getSupportFragmentManager(), fragment);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setOffscreenPageLimit(0);
	}

	/**
	 * Stores msg in hint as well as in the label so that the withdraw button can pass it to
	 * CashActivity; until this runs, the initial empty hint is what gets passed.
	 */
	public void setText(String residualMoney, String allMoney, String withdraw,
			String cash,String msg) {
		tv_allMoney.setText(allMoney);
		tv_residualMoney.setText(residualMoney);
		tv_withdraw.setText(withdraw);
		tv_cash.setText(cash);
		tv_hint.setText("关于提现：\n" + msg);
		this.hint=msg;
		
	}

	/**
	 * The set methods replace a tab's records and the add methods below append to them, so a
	 * page-1 result belongs in set and later pages belong in add.
	 */
	public void setAllMoney(MoneyInfo[] list) {
		fragmentAll.setList(list);
	}

	public void setCashIncomeMoney(MoneyInfo[] list) {
		fragmentCashIncome.setList(list);
	}

	public void setOnlineIncomeMoney(MoneyInfo[] list) {
		fragmentOnlineIncome.setList(list);
	}

	public void setPayMoney(MoneyInfo[] list) {
		fragmentPay.setList(list);
	}

	public void addAllMoney(MoneyInfo[] list) {
		fragmentAll.addList(list);
	}

	public void addCashIncomeMoney(MoneyInfo[] list) {
		fragmentCashIncome.addList(list);
	}

	public void addOnlineIncomeMoney(MoneyInfo[] list) {
		fragmentOnlineIncome.addList(list);
	}

	public void addPayMoney(MoneyInfo[] list) {
		fragmentPay.addList(list);
	}

	public XListView getAllListview() {
		return fragmentAll.getListview();
	}

	public XListView getCashIncomeListview() {
		return fragmentCashIncome.getListview();
	}

	public XListView getOnlineIncomeListview() {
		return fragmentOnlineIncome.getListview();
	}

	public XListView getPayListview() {
		return fragmentPay.getListview();
	}

	/**
	 * Fetches another page of the given list type; the type strings are the ones used in
	 * onPageSelected, so paging the pay tab passes "3".
	 */
	public void loadingMore(String type, int page) {
		business.requsetMoneyList(this, type, page);
	}

	@Override
	protected void onResume() {
		MainActivity.isShow=true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.radio0:
			// Checks the companion button and moves the pager; when the page actually changes,
			// ViewPager calls onPageSelected, which reloads that tab, while tapping the tab
			// already shown reloads nothing.
			radio0_1.setChecked(true);
			viewPager.setCurrentItem(0);
			break;
		case R.id.radio1:
			radio1_1.setChecked(true);
			viewPager.setCurrentItem(1);
			break;
		case R.id.radio2:
			radio2_1.setChecked(true);
			viewPager.setCurrentItem(2);
			break;
		case R.id.radio3:
			radio3_1.setChecked(true);
			viewPager.setCurrentItem(3);
			break;
		case R.id.ll_cash:
			Intent intent = new Intent(this, CashActivity.class);
			intent.putExtra("hint", hint);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 直接跳转到MainActivity的广播
	 * 
	 */
	class ShowMainActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("type", 0) == 1) {
				finish();
			}
		}
	}
	/**
	 * 刷新界面的广播
	 *
	 */
	class RefreshActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes only the balance summary; the history lists keep their current records.
			business.requsetMoneyInfo(MoneyInfoActivity.this);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PgyCrashManager.unregister();
		unregisterReceiver(showMainActivityReceiver);
		unregisterReceiver(refreshActivityReceiver);
		
	}

	@Override
	public void onPageSelected(int position) {
		// onPageSelected is not called for the page shown at start, which is why onCreate requests
		// type "4" itself. Each case resets its fragment's currentPage to 1 before requesting page
		// 1, so later loadingMore calls count from the first page again, and it checks both radio
		// sets so that swipes keep the tabs in step.
		switch (position) {
		case 0:
			fragmentAll.currentPage=1;
			business.requsetMoneyList(this, "4", 1);
			radio0.setChecked(true);
			radio0_1.setChecked(true);
			break;
		case 1:
			fragmentPay.currentPage=1;
			business.requsetMoneyList(this, "3", 1);
			radio1.setChecked(true);
			radio1_1.setChecked(true);
			break;
		case 2:
			fragmentCashIncome.currentPage=1;
			business.requsetMoneyList(this, "5", 1);
			radio2.setChecked(true);
			radio2_1.setChecked(true);
			break;
		case 3:
			fragmentOnlineIncome.currentPage=1;
			business.requsetMoneyList(this, "2", 1);
			radio3.setChecked(true);
			radio3_1.setChecked(true);
			break;
		default:
			break;
		}
	}
}
