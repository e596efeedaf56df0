/*
 * Lets the driver mark order types and submit the selection. The list is created before initView
 * so that the adapter is built on it, and the same list and adapter are then handed to
 * RequestBusiness.requestOrderType. Tapping a row flips its choice flag and redraws the list; the
 * submit button joins the ids of all chosen types with commas and sends them through
 * requestOrderTypeChange. The screen closes on its back button or on a showmain broadcast with
 * type 1.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.draratra.driver.R;
import com.draratra.driver.adapter.OrderTypeAdapter;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.entity.OrderType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * tip:订单类型选择
 *
 */
public class OrderTypeActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	//请求类
	private RequestBusiness business;
	//跳转到主界面的广播
	private ShowMainActivityReceiver showMainActivityReceiver;
	//显示类型列表
	private ListView listView;
	//确定按钮
	private Button btn_submit;
	//返回按钮
	private ImageView iv_back;
	//订单类型对象
	private List<OrderType> list;
	//订单类型的适配器
	private OrderTypeAdapter adapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_type);
        // This must come before initView, which builds the adapter on this list; requestOrderType
        // then receives the same list and an adapter that is already non-null.
        list=new ArrayList<OrderType>();
        initView();
        business=new RequestBusiness(this);
        business.requestOrderType(list,adapter);
        showMainActivityReceiver=new ShowMainActivityReceiver();
    	IntentFilter intentFilter=new IntentFilter();
    	intentFilter.addAction("com.draratra.driver.showmain");
    	registerReceiver(showMainActivityReceiver, intentFilter);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    //初始化控件
    private void initView(){
    	listView=(ListView) findViewById(R.id.listView);
    	btn_submit=(Button) findViewById(R.id.btn_submit);
    	iv_back=(ImageView) findViewById(R.id.iv_back);
    	adapter=new OrderTypeAdapter(OrderTypeActivity.this, list);
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(this);
    	btn_submit.setOnClickListener(this);
    	iv_back.setOnClickListener(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(showMainActivityReceiver);
    }
    
    @Override
	protected void onResume() {
    	MainActivity.isShow=true;
    	MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Choice state lives on the OrderType objects themselves, so the adapter redraw below
		// shows the toggle and submit reads it.
		OrderType entity=list.get(position);
		if(entity.isChoice()){
			entity.setChoice(false);
		}else{
			entity.setChoice(true);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_submit:
			// Ids are joined in list order: choosing the types with ids 2 and 7 sends "2,7", and
			// choosing none sends an empty string. Submitting does not close the screen.
			String id="";
			for(OrderType orderType:list){
				if(orderType.isChoice()){
					id=id+(id.equals("")?orderType.getId():","+orderType.getId());
				}
			}
			business.requestOrderTypeChange(id);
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
			if(intent.getIntExtra("type", 0)==1){
				finish();
			}
		}
	}
}
