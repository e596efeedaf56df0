/*
 * Shows a yes-or-no dialog screen. Confirm sets result code 1062 and closes; cancel closes without
 * setting a result, so the caller sees the default RESULT_CANCELED (0). Like the cash screens, it
 * closes on a "com.draratra.driver.showmain" broadcast with type 1, through a receiver registered
 * in onCreate and removed in onDestroy.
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

import com.draratra.driver.R;

public class CashDialog extends Activity implements View.OnClickListener {

    private Button btn_content_confirm;
    private Button btn_content_cancel;

    private ShowMainActivityReceiver showMainActivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dialog_cash);
        btn_content_cancel = (Button) findViewById(R.id.btn_content_cancel);
        btn_content_confirm = (Button) findViewById(R.id.btn_content_confirm);
        btn_content_cancel.setOnClickListener(this);
        btn_content_confirm.setOnClickListener(this);

        showMainActivityReceiver = new ShowMainActivityReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "com.draratra.driver.showmain");
        registerReceiver(showMainActivityReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(showMainActivityReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_content_cancel:
                finish();
                break;
            case R.id.btn_content_confirm:
                // 1062 is the only result this screen sets, so a caller that used
                // startActivityForResult has to compare against that exact code.
                setResult(1062);
                finish();
                break;
            default:
                break;
        }
    }

    class ShowMainActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            // Closing this way sets no result either, so the caller sees the same outcome as a
            // cancel.
            if (type == 1) {
                CashDialog.this.finish();
            }
        }

    }
}
