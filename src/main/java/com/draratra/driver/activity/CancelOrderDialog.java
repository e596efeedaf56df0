/*
 * Shows a message-only dialog screen. Its text comes from the "msg" extra, and its single button,
 * relabelled by the "btn" extra when that extra is present, just closes the screen. In onCreate it
 * adds itself to the TApplication activity list and registers with PgyCrashManager; onDestroy
 * unregisters it.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;

public class CancelOrderDialog extends Activity implements View.OnClickListener {

    private Button btn_confirm;// 确定按钮
    private TextView tv_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dialog_cancel_order);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        tv_message = (TextView) findViewById(R.id.tv_message);
        if (getIntent() != null) {
            tv_message.setText(getIntent().getStringExtra("msg"));
            // Without a "btn" extra, the button keeps the label from the layout.
            if (getIntent().getStringExtra("btn") != null) {
                btn_confirm.setText(getIntent().getStringExtra("btn"));
            }
        }
        btn_confirm.setOnClickListener(this);
        TApplication.getInstance().addActivity(this);
        PgyCrashManager.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PgyCrashManager.unregister();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                finish();
                break;
            default:
                break;
        }
    }
}
