/*
 * Serves as the launch screen, unless it was started only to bring an already running task to the
 * front. It starts the MQTT service, asks RequestBusiness for version data and registers crash
 * reporting. The public login() method picks the next screen. A changed or unrecorded version name
 * leads to GuideActivity. Saved phone and password are handed to RequestBusiness to log in.
 * Otherwise the LoginActivity opens after a delay.
 */
package com.draratra.driver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.draratra.driver.R;
import com.draratra.driver.business.RequestBusiness;
import com.draratra.driver.service.MqttService;
import com.draratra.driver.util.PublicUtil;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends Activity {

    private SharedPreferences sp;
    private Intent intent;
    private Handler handler;
    private RequestBusiness business;
    /**
     * Static handle to the latest created instance, assigned in onCreate.
     */
    public static StartActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 应用已在运行、仅被带回前台时直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_start);
        instance = this;
        // The application context is passed so the started service is not bound to this
        // short-lived activity's context.
        push();
        business = new RequestBusiness(this);
        business.requsetVersions();
        PgyCrashManager.register(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void push() {
        MqttService.actionStart(getApplicationContext());
    }

    /**
     * Chooses the next screen. The "version" preferences decide first-run handling, and only when
     * the version matches are the "user" credentials checked.
     */
    public void login() {
        sp = getSharedPreferences("version", Context.MODE_PRIVATE);
        handler = new Handler();
        intent = new Intent();
        // When the stored version name differs from the running one, the guide is shown and the
        // current name is written with commit(), so the next launch takes the else branch.
        if (!sp.getString("versionName", "").equals(PublicUtil.getVersionName(StartActivity.this))) {
            intent.setClass(this, GuideActivity.class);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("versionName", PublicUtil.getVersionName(this));
            editor.commit();
        } else {
            SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
            if (!sp.getString("phone", "").equals("") && !sp.getString("password", "").equals("")) {
                // With both credentials saved, login is delegated and the method returns before
                // any delayed navigation is scheduled, so this path opens no screen from here.
                business.requestLogin(sp.getString("phone", ""), sp.getString("password", ""), false);
                return;
            } else {
                intent.setClass(this, LoginActivity.class);
            }
        }
        // The chosen screen opens after 3000 ms, unless this screen was destroyed first. This
        // activity then finishes, so Back does not return to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler is created only inside login(), so it is null if login() never ran.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        PgyCrashManager.unregister();
    }
}
