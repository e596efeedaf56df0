/*
 * Displays the fare breakdown of a finished order and lets the driver settle it. onCreate fills
 * the labels from string extras and the serialized Order, then registers a receiver that closes
 * the screen on a showmain broadcast carrying type 1; onDestroy unregisters it. The confirm button
 * either returns result 1058 and finishes, or, when the order's others field is "1", opens
 * CashDialog with request code 1061; a 1062 reply reaches onActivityResult, which asks
 * RequestBusiness to charge the order by id. Other taps dial the passenger or the stored police
 * number, open help, or toggle the more panel.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.entity.Order;
import com.umeng.analytics.MobclickAgent;

/**
 * tip:订单完成界面，计价器界面
 *
 */
public class MeterActivity extends Activity implements View.OnClickListener {
	//跳转到主界面的广播
	private ShowMainActivityReceiver showMainActivityReceiver;
	//金额
	private TextView tv_all_money;
	//起步费用
	private TextView tv_start_money;
	//里程数
	private TextView tv_distance;
	//时长
	private TextView tv_time;
	//时长费
	private TextView tv_time_money;
	//里程费
	private TextView tv_distance_money;
	//起点位置
	private TextView tv_start_place;
	//终点位置
	private TextView tv_end_place;
	//更多按钮
	private TextView tv_more;
	//联系乘客
	private ImageView iv_contact;
	//小费
	private TextView tv_thank_tip;
	//小费显示的根布局
	private LinearLayout ll_tip;
	//是否已收现金按钮
	private Button btn_already;
	//更多需要显示的根布局
	private FrameLayout rl_more;
	//现金布局
	private LinearLayout ll_cash;
	//现金横线
	private View view_cash;
	//报警
	private LinearLayout ll_complain;
	//帮助
	private LinearLayout ll_help;
	//返回
	private ImageView tv_back;
	//订单对象
	private Order order;
	//请求的特殊业务类
	private RequestBusiness business;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meter);
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		tv_start_money = (TextView) findViewById(R.id.tv_start_money);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time_money = (TextView) findViewById(R.id.tv_time_money);
		tv_distance_money = (TextView) findViewById(R.id.tv_distance_money);
		tv_start_place = (TextView) findViewById(R.id.tv_start_place);
		tv_end_place = (TextView) findViewById(R.id.tv_end_place);
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_thank_tip = (TextView) findViewById(R.id.tv_thank_tip);
		tv_back = (ImageView) findViewById(R.id.tv_back);
		iv_contact = (ImageView) findViewById(R.id.iv_contact);
		btn_already = (Button) findViewById(R.id.btn_already);
		rl_more = (FrameLayout) findViewById(R.id.rl_more);
		ll_cash = (LinearLayout) findViewById(R.id.ll_cash);
		view_cash = findViewById(R.id.view_cash);
		ll_complain = (LinearLayout) findViewById(R.id.ll_complain);
		ll_help = (LinearLayout) findViewById(R.id.ll_help);
		ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
		// Fare amounts are string extras shown exactly as received, so any formatting happens in
		// the launching screen; for example an lmileage of "12.3" renders as 里程数（12.3公里）.
		tv_all_money.setText(getIntent().getStringExtra("money"));
		tv_start_money.setText(getIntent().getStringExtra("start_price"));
		tv_distance.setText("里程数（" + getIntent().getStringExtra("lmileage")
				+ "公里）");
		tv_distance_money.setText(getIntent().getStringExtra("lengthCosts"));
		tv_time.setText("时长费（" + getIntent().getStringExtra("time") + "分钟）");
		tv_time_money.setText(getIntent().getStringExtra("tmoney"));
		// The order is read right away for the places and tip, and again by onClick and
		// onActivityResult for the phone, id and others field, so this extra has to be present on
		// every launch.
		order = (Order) getIntent().getSerializableExtra("order");
		tv_start_place.setText(order.getStartPlace());
		tv_end_place.setText(order.getEndPlace());
		// The tip row is hidden only for the exact text "0.00"; any other string, such as "0",
		// keeps the row visible and shows that text.
		if (order.getThank_tip().equals("0.00")) {
			ll_tip.setVisibility(View.GONE);
		} else {
			ll_tip.setVisibility(View.VISIBLE);
			tv_thank_tip.setText(order.getThank_tip());
		}
		// The same others test decides in onClick whether the confirm button opens CashDialog, so
		// the cash row and its divider are hidden and the button is relabelled to match that path.
		if (order.getOthers().equals("1")) {
			ll_cash.setVisibility(View.GONE);
			view_cash.setVisibility(View.GONE);
			btn_already.setText("已收现金");
		}
		tv_more.setOnClickListener(this);
		iv_contact.setOnClickListener(this);
		btn_already.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		ll_cash.setOnClickListener(this);
		ll_complain.setOnClickListener(this);
		ll_help.setOnClickListener(this);
		business = new RequestBusiness(this);
		showMainActivityReceiver = new ShowMainActivityReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.draratra.driver.showmain");
		registerReceiver(showMainActivityReceiver, intentFilter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes arrive here; they only collapse the more panel, and
		// returning false leaves the event unhandled.
		if (rl_more.getVisibility() == View.VISIBLE) {
			rl_more.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Sets the static flag on MainActivity before resuming, as MeterInfoActivity,
		// MoneyInfoActivity and OrderTypeActivity also do.
		MainActivity.isShow=true;
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// One intent is built per click, and the reorder-to-front flag applies to every branch
		// that launches it, so an activity already in the task, such as an open HelpingActivity,
		// is brought forward instead of stacked again.
		Intent intent = new Intent();
		// 报警、帮助、现金、更多、返回、联系、已收现金
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_more:
			if (rl_more.getVisibility() == View.GONE) {
				rl_more.setVisibility(View.VISIBLE);
			} else {
				rl_more.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_already:
			// With others "1" the charge request waits for CashDialog to answer 1062 in
			// onActivityResult; otherwise result 1058 goes straight back to the caller.
			if (order.getOthers().equals("1")) {
				intent.setClass(this, CashDialog.class);
				startActivityForResult(intent,
						1061);
			} else {
				this.setResult(1058);
				finish();
			}
			break;
		case R.id.iv_contact:
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + order.getPhone()));
			startActivity(intent);
			break;
		case R.id.ll_cash:
			intent.setClass(this, CashDialog.class);
			startActivityForResult(intent,
					1061);
			break;
		case R.id.ll_complain:
			SharedPreferences sp = getSharedPreferences("user",
					Context.MODE_PRIVATE);
			intent.setAction(Intent.ACTION_DIAL);
			// The police number comes from the user preferences; if none was stored, the dial
			// screen opens with no number filled in.
			intent.setData(Uri.parse("tel:" + sp.getString("police_phone", "")));
			startActivity(intent);
			break;
		case R.id.ll_help:
			intent.setClass(this, HelpingActivity.class);
			intent.putExtra("or_id", order.getId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭的时候返回已收现金的结果码
	 */
	public void finishWithResult() {
		// Returns the same 1058 as the non-cash branch of btn_already.
		this.setResult(1058);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(showMainActivityReceiver);
	}

	/**
	 * 现金对话框返回后请求收费
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a reply to request 1061 carrying result 1062 triggers the charge; a cancelled
		// dialog or any other result leaves the screen unchanged.
		if (requestCode == 1061
				&& resultCode == 1062) {
			business.requestExpressBusCharge(order.getId());
		}
	}

	/**
	 * 直接跳到MainActivity
	 */
	class ShowMainActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a type extra reads as 0 and is ignored; only type 1 closes the
			// screen.
			if (intent.getIntExtra("type", 0) == 1) {
				finish();
			}
		}
	}
}
