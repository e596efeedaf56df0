/*
 * Lets the driver pick why an order is being cancelled and sends that reason, with the order's id,
 * through RequestBusiness.requestCancelOrder. Each tap on one of the three top rows or the four
 * reason buttons first sets the field choose, then calls the method choose(int), which repaints
 * the selection. The confirm button checks the field, turns it into text with getMessage and makes
 * the request. The order comes from the launching intent. A receiver for the
 * "com.draratra.driver.showmain" broadcast, registered in onCreate and removed in onDestroy, lets
 * other code close this screen.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draratra.driver.R;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.entity.Order;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

public class CancelOrderActivity extends Activity implements View.OnClickListener {
    private ImageView tv_back;// 返回按钮
    /**
     * The three top rows; the picked one gets the theme background and a checked box in its
     * matching iv_ view, and the other two get the light gray background and an empty box.
     */
    private LinearLayout ll_one, ll_two, ll_three;
    private ImageView iv_one, iv_two, iv_three;
    /**
     * The four specific reasons under row two; btn_four is the free-text reason, the only one that
     * enables et_other.
     */
    private Button btn_one, btn_two, btn_three, btn_four;
    private Button btn_already;
    /**
     * Holds the free-text reason. It is editable only while choose is 7, and getMessage reads it
     * only for that value, so text typed before switching to another reason is kept but not sent.
     */
    private EditText et_other;

    private RequestBusiness business;
    /**
     * Read from the "order" serializable extra. A launch without that extra leaves it null, and
     * confirming then throws at order.getId().
     */
    private Order order;
    private ShowMainActivityReceiver showMainActivityReceiver;

    // 1 协商取消, 2 需选择具体原因, 3 乘客原因, 4-7 具体原因(7 为自填)
    private int choose = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order);
        order = (Order) getIntent().getSerializableExtra("order");
        initView();

        business = new RequestBusiness(CancelOrderActivity.this);
        showMainActivityReceiver = new ShowMainActivityReceiver();
        // CashActivity, CashDialog and CashInfoActivity listen for the same action, so one
        // broadcast with type 1 closes all of them that are open.
        IntentFilter intentFilter = new IntentFilter(
                "com.draratra.driver.showmain");
        // This registration must stay paired with the unregisterReceiver call in onDestroy,
        // because unregistering a receiver that was never registered throws.
        registerReceiver(showMainActivityReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 统计页面
        MobclickAgent.onPause(this);
    }

    private void initView() {
        tv_back = (ImageView) findViewById(R.id.tv_back);
        ll_one = (LinearLayout) findViewById(R.id.ll_one);
        ll_two = (LinearLayout) findViewById(R.id.ll_two);
        ll_three = (LinearLayout) findViewById(R.id.ll_three);
        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_three = (ImageView) findViewById(R.id.iv_three);

        btn_one = (Button) findViewById(R.id.btn_one);
        btn_two = (Button) findViewById(R.id.btn_two);
        btn_three = (Button) findViewById(R.id.btn_three);
        btn_four = (Button) findViewById(R.id.btn_four);
        btn_already = (Button) findViewById(R.id.btn_already);

        et_other = (EditText) findViewById(R.id.et_other);

        tv_back.setOnClickListener(this);
        ll_one.setOnClickListener(this);
        ll_two.setOnClickListener(this);
        ll_three.setOnClickListener(this);
        btn_one.setOnClickListener(this);
        btn_two.setOnClickListener(this);
        btn_three.setOnClickListener(this);
        btn_four.setOnClickListener(this);
        btn_already.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The same static flag is set by CashActivity and CashInfoActivity on resume; no code in
        // these classes sets it back to false.
        MainActivity.isShow = true;
        // 统计时长
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Every selectable control writes the field choose and then calls the method with the same
        // value, so the stored choice and the highlighted state stay in step.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_one:
                choose = 1;
                choose(1);
                break;
            case R.id.ll_two:
                choose = 2;
                choose(2);
                break;
            case R.id.btn_one:
                choose = 4;
                choose(4);
                break;
            case R.id.btn_two:
                choose = 5;
                choose(5);
                break;
            case R.id.btn_three:
                choose = 6;
                choose(6);
                break;
            case R.id.btn_four:
                choose = 7;
                choose(7);
                break;
            case R.id.ll_three:
                choose = 3;
                choose(3);
                break;
            case R.id.btn_already:
                // A value of 2 means row two is picked but none of its four reasons is, so nothing
                // is sent.
                if (choose == 2) {
                    Toast.makeText(CancelOrderActivity.this, "请选择具体原因",
                            Toast.LENGTH_SHORT).show();
                } else if (choose == 7
                        && et_other.getText().toString().equals("")) {
                    Toast.makeText(CancelOrderActivity.this, "请输入取消原因",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Every other value reaches here: 1, 3, 4, 5, 6, or 7 with non-empty text.
                    // Only an empty field is blocked for 7, so a reason made only of spaces still
                    // passes. Example: tapping btn_three sets choose to 6, and getMessage turns
                    // that into "车辆故障", which is sent with the order id.
                    business.requestCancelOrder(getMessage(choose),
                            order.getId());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call made in onCreate.
        unregisterReceiver(showMainActivityReceiver);
        PgyCrashManager.unregister();
    }

    /**
     * Maps a choose value to the reason text passed to requestCancelOrder. Value 2 and any value
     * without a case give the empty string; onClick stops before sending for 2. Case 7 reads
     * et_other at the moment of the call, not when the button was tapped.
     */
    private String getMessage(int choose) {
        String message = "";
        switch (choose) {
            case 1:
                message = "与乘客协商一致取消";
                break;
            case 3:
                message = "乘客原因，不想用车了";
                break;
            case 4:
                message = "无法按预约时间出发";
                break;
            case 5:
                message = "道路拥堵";
                break;
            case 6:
                message = "车辆故障";
                break;
            case 7:
                message = et_other.getText().toString();
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * Repaints the selection for a choose value. It always starts by disabling et_other, so only
     * case 7, which re-enables it afterwards, leaves the text field editable. For the buttons, the
     * chosen one gets btn_rectangle_theme with white text and the others get bg_radius_gray with
     * gray text.
     */
    private void choose(int type) {
        et_other.setEnabled(false);
        switch (type) {
            case 1:
                // Case 8 grays all four reason buttons, so picking row one or row three clears any
                // reason shown under row two.
                choose(8);
                ll_one.setBackgroundResource(R.drawable.bg_radius_theme);
                ll_two.setBackgroundResource(R.drawable.bg_radius_lightgray);
                ll_three.setBackgroundResource(R.drawable.bg_radius_lightgray);
                iv_one.setImageResource(R.drawable.iconfont_box_selected);
                iv_two.setImageResource(R.drawable.iconfont_box_normal);
                iv_three.setImageResource(R.drawable.iconfont_box_normal);
                break;
            // Row two alone leaves the reason buttons as they were. onClick still sets the field
            // to 2, so confirm asks for a specific reason even while a button still looks
            // selected.
            case 2:
                ll_one.setBackgroundResource(R.drawable.bg_radius_lightgray);
                ll_two.setBackgroundResource(R.drawable.bg_radius_theme);
                ll_three.setBackgroundResource(R.drawable.bg_radius_lightgray);
                iv_one.setImageResource(R.drawable.iconfont_box_normal);
                iv_two.setImageResource(R.drawable.iconfont_box_selected);
                iv_three.setImageResource(R.drawable.iconfont_box_normal);
                break;
            case 3:
                choose(8);
                ll_one.setBackgroundResource(R.drawable.bg_radius_lightgray);
                ll_two.setBackgroundResource(R.drawable.bg_radius_lightgray);
                ll_three.setBackgroundResource(R.drawable.bg_radius_theme);
                iv_one.setImageResource(R.drawable.iconfont_box_normal);
                iv_two.setImageResource(R.drawable.iconfont_box_normal);
                iv_three.setImageResource(R.drawable.iconfont_box_selected);
                break;
            case 4:
                // Reasons 4 to 7 first highlight row two through this recursive call, since they
                // belong to that row.
                choose(2);
                btn_one.setBackgroundResource(R.drawable.btn_rectangle_theme);
                btn_one.setTextColor(getResources().getColor(R.color.white));
                btn_two.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_two.setTextColor(getResources().getColor(R.color.gray));
                btn_three.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_three.setTextColor(getResources().getColor(R.color.gray));
                btn_four.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_four.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 5:
                choose(2);
                btn_one.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_one.setTextColor(getResources().getColor(R.color.gray));
                btn_two.setBackgroundResource(R.drawable.btn_rectangle_theme);
                btn_two.setTextColor(getResources().getColor(R.color.white));
                btn_three.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_three.setTextColor(getResources().getColor(R.color.gray));
                btn_four.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_four.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 6:
                choose(2);
                btn_one.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_one.setTextColor(getResources().getColor(R.color.gray));
                btn_two.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_two.setTextColor(getResources().getColor(R.color.gray));
                btn_three.setBackgroundResource(R.drawable.btn_rectangle_theme);
                btn_three.setTextColor(getResources().getColor(R.color.white));
                btn_four.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_four.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 7:
                // choose(2) disables et_other on entry, so the enabling line has to run after this
                // call; with the two lines swapped, the field would end up disabled.
                choose(2);
                et_other.setEnabled(true);
                btn_one.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_one.setTextColor(getResources().getColor(R.color.gray));
                btn_two.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_two.setTextColor(getResources().getColor(R.color.gray));
                btn_three.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_three.setTextColor(getResources().getColor(R.color.gray));
                btn_four.setBackgroundResource(R.drawable.btn_rectangle_theme);
                btn_four.setTextColor(getResources().getColor(R.color.white));
                break;
            // A reset state used only by cases 1 and 3; onClick never passes 8.
            case 8:
                btn_one.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_one.setTextColor(getResources().getColor(R.color.gray));
                btn_two.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_two.setTextColor(getResources().getColor(R.color.gray));
                btn_three.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_three.setTextColor(getResources().getColor(R.color.gray));
                btn_four.setBackgroundResource(R.drawable.bg_radius_gray);
                btn_four.setTextColor(getResources().getColor(R.color.gray));
                break;
            default:
                break;
        }
    }

    /**
     * Finishes this screen when a "com.draratra.driver.showmain" broadcast has type 1. A missing
     * extra counts as 0 and is ignored.
     */
    class ShowMainActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                CancelOrderActivity.this.finish();
            }
        }

    }
}
