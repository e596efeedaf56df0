/*
 * Lets the driver enter a fare for the Order passed in the "order" extra and choose how it is
 * charged. Start and end places are shown and RequestBusiness is asked to load the order. A
 * "com.draratra.driver.showmain" broadcast with type 1 closes the screen. The TextWatcher methods
 * limit the fare to two decimals, above zero and at most 1000. The two charge buttons open
 * ConfirmDialog for request 1066, and a 1067 result sends the charge with the type the dialog
 * returns.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.driver.R;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.entity.Order;
import com.umeng.analytics.MobclickAgent;

public class TaxiMeterActivity extends Activity implements TextWatcher, View.OnClickListener {

    public EditText et_car_fare;
    private Button btn_cash, btn_already;
    private ImageView iv_back, iv_contact;
    private TextView tv_start_place, tv_end_place, tv_more;
    private FrameLayout rl_more;
    private LinearLayout ll_complain, ll_help;
    private ShowMainActivityReceiver showMainActivityReceiver;
    public Order order;
    private RequestBusiness business;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order must be present, because onCreate and initView dereference it right away.
        order = (Order) getIntent().getSerializableExtra("order");
        setContentView(R.layout.activity_taxi_meter);
        business = new RequestBusiness(this);
        initView();
        tv_start_place.setText(order.getStartPlace());
        tv_end_place.setText(order.getEndPlace());
        business.requestOrder(order.getId());
        showMainActivityReceiver = new ShowMainActivityReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "com.draratra.driver.showmain");
        // The receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired.
        registerReceiver(showMainActivityReceiver, intentFilter);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        et_car_fare = (EditText) findViewById(R.id.et_car_fare);
        tv_start_place = (TextView) findViewById(R.id.tv_start_place);
        tv_end_place = (TextView) findViewById(R.id.tv_end_place);
        iv_contact = (ImageView) findViewById(R.id.iv_contact);
        btn_cash = (Button) findViewById(R.id.btn_cash);
        btn_already = (Button) findViewById(R.id.btn_already);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        rl_more = (FrameLayout) findViewById(R.id.rl_more);
        tv_more = (TextView) findViewById(R.id.tv_more);
        ll_complain = (LinearLayout) findViewById(R.id.ll_complain);
        ll_help = (LinearLayout) findViewById(R.id.ll_help);
        iv_contact.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_already.setOnClickListener(this);
        btn_cash.setOnClickListener(this);
        et_car_fare.addTextChangedListener(this);
        tv_more.setOnClickListener(this);
        ll_complain.setOnClickListener(this);
        ll_help.setOnClickListener(this);
        // When the order's others value is "1", the button that requests charge type 1 is hidden,
        // leaving only the cash option.
        if (order.getOthers().equals("1")) {
            btn_already.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed close the open "more" panel; returning false leaves
        // the event unhandled.
        if (rl_more.getVisibility() == View.VISIBLE) {
            rl_more.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    protected void onResume() {
        // Sets MainActivity's static isShow flag each time this screen resumes.
        MainActivity.isShow = true;
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 小数点后最多保留两位
        if (s.toString().contains(".")) {
            // Example: "12.345" has length 6 and the dot at index 2, so 6-1-2=3 > 2; the text is
            // cut to subSequence(0,5) = "12.34" and the cursor moved to its end.
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                CharSequence cs = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 3);
                et_car_fare.setText(cs);
                et_car_fare.setSelection(cs.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().equals("")) {
            return;
        } else {
            // Removing the last character calls setText, which runs this watcher again on the new
            // text. So "1001" becomes "100", and "0." becomes "0" and then empty, because each
            // step parses to zero.
            if (s.toString().equals(".")
                    || Double.parseDouble(s.toString()) > 1000
                    || Double.parseDouble(s.toString()) == 0) {
                String content = s.toString().substring(0,
                        s.toString().length() - 1);
                et_car_fare.setText(content);
                et_car_fare.setSelection(content.length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One intent serves every branch, so the reorder-to-front flag applies to every screen
        // started from here.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_more:
                if (rl_more.getVisibility() == View.GONE) {
                    rl_more.setVisibility(View.VISIBLE);
                } else {
                    rl_more.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_cash:
                // The cash button sends type 2 and the other button type 1; the type travels to
                // ConfirmDialog as a string.
                requestCharge(2);
                break;
            case R.id.btn_already:
                requestCharge(1);
                break;
            case R.id.iv_contact:
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + order.getPhone()));
                startActivity(intent);
                break;
            case R.id.ll_complain:
                SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + sp.getString("police_phone", "")));
                startActivity(intent);
                break;
            case R.id.ll_help:
                intent.setClass(this, HelpingActivity.class);
                // HelpingActivity receives the order id under "or_id".
                intent.putExtra("or_id", order.getId());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(showMainActivityReceiver);
    }

    class ShowMainActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "type" reads as 0; only type 1 closes this screen.
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                finish();
            }
        }
    }

    /**
     * Result code 1060 tells the caller the screen closed without a confirmed charge.
     */
    public void finishWithResult() {
        setResult(1060);
        this.finish();
    }

    private void requestCharge(int type) {
        // A typed fare goes to confirmation. An empty field with no hint shows a toast saying the
        // fare cannot be empty. An empty field with a hint finishes with result 1060.
        if (!et_car_fare.getText().toString().equals("")) {
            Intent intent = new Intent(this, ConfirmDialog.class);
            intent.putExtra("money", et_car_fare.getText().toString());
            intent.putExtra("type", type + "");
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 1066);// ConfirmDialog—>onActivityResult()
        } else {
            if (et_car_fare.getHint() == null || et_car_fare.getHint().toString().equals("")) {
                Toast.makeText(this, "输入的车费不能为空", Toast.LENGTH_SHORT).show();
            } else {
                finishWithResult();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The charge type comes from the dialog's returned data, not from requestCharge's
        // argument, and the fare is read from the field again at this point.
        if (requestCode == 1066 && resultCode == 1067) {
            business.requestCharge(data.getStringExtra("type"), order.getId(), et_car_fare.getText().toString());
        }
    }
}
