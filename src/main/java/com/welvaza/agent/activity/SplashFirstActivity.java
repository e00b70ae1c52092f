/*
 * Splash screen that waits 300 ms and then opens MainActivity when both a stored token and a
 * stored user id are non-empty, or LoginActivity otherwise. It finishes itself, so back does not
 * return to it.
 */
package com.welvaza.agent.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.utils.SharedPreferencesUtil;

/**
 * 启动页
 */

public class SplashFirstActivity extends BaseActivity {

    private SharedPreferences spf;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash_first;
    }

    @Override
    protected void main() {
        super.main();

        // The Handler binds to the main thread's looper, so gotoActivity runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoActivity();//启动主页
            }
        }, 300);
    }

    /**
     * 判断走哪个页面
     */
    public void gotoActivity() {//启动的哪个主页面
        // Both values must be present. A token with no user id still leads to the login screen.
        if (!SharedPreferencesUtil.getInstance().getToken().equals("") && !SharedPreferencesUtil.getInstance().getUserid().equals("")) {
            startActivity(new Intent(SplashFirstActivity.this, MainActivity.class));
        } else {
            startActivity(new Intent(SplashFirstActivity.this, LoginActivity.class));
        }
        finish();
    }
}
