/*
 * Lets the driver pick a withdrawal method and opens CashInfoActivity with an int "type" extra: 0
 * for the Alipay row and 1 for the bank card row. The "hint" extra is shown in tv_hint. A
 * "com.draratra.driver.showmain" broadcast with type 1 closes the screen, through a receiver
 * registered in onCreate and removed in onDestroy.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

public class CashActivity extends Activity implements View.OnClickListener {

    private View ll_cash_alipay, ll_cash_backcard;
    private View iv_back;

    private TextView tv_hint;
    private ShowMainActivityReceiver showMainActivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        ll_cash_alipay = findViewById(R.id.ll_cash_alipay);
        ll_cash_backcard = findViewById(R.id.ll_cash_backcard);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        iv_back = findViewById(R.id.iv_back);
        ll_cash_alipay.setOnClickListener(this);
        ll_cash_backcard.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        TApplication.getInstance().addActivity(this);
        // A missing "hint" extra gives null, and setText(null) leaves tv_hint empty.
        tv_hint.setText(getIntent().getStringExtra("hint"));
        showMainActivityReceiver = new ShowMainActivityReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "com.draratra.driver.showmain");
        registerReceiver(showMainActivityReceiver, intentFilter);
        PgyCrashManager.register(this);
    }

    @Override
    protected void onResume() {
        // Set on every resume, as CancelOrderActivity and CashInfoActivity also do.
        MainActivity.isShow = true;
        // 统计时长
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(showMainActivityReceiver);
        PgyCrashManager.unregister();
    }

    @Override
    public void onClick(View v) {
        // One intent serves both rows. REORDER_TO_FRONT brings an already running CashInfoActivity
        // to the front instead of creating another one, and getIntent in that instance still
        // returns the intent it was first started with.
        Intent intent = new Intent(CashActivity.this, CashInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        switch (v.getId()) {
            case R.id.iv_back:// 返回按钮
                finish();
                break;
            case R.id.ll_cash_alipay:// 支付宝
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.ll_cash_backcard:// 银行卡
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Same close rule as the other screens' receivers: only type 1 finishes the screen, and a
     * missing extra counts as 0.
     */
    class ShowMainActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                CashActivity.this.finish();
            }
        }

    }
}
