/*
 * Shows a full-screen guide on first run. The start button records that the guide has been seen
 * and opens AdActivity. The guide stays open underneath until the ad screen posts the
 * closeGuideActivity event. It receives that event because onCreate registers it on the simple
 * EventBus and onDestroy unregisters it.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.galvevik.jp.R;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.util.SPUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 首次运行的引导页。点立即体验后记下已不是第一次运行并进入广告页,广告页发出closeGuideActivity时关闭。
 */
public class PageActivity extends Activity {

    // sp名称,与SplashActivity相同
    private static final String SHAREDPREFERENCES_NAME = "first_sp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_page);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MyApp.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
        Button start = (Button) findViewById(R.id.page_start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMain();
            }
        });
    }

    /**
     * 同SplashActivity.goMain:已保存token时带上isLogin=true。本页等closeGuideActivity再关闭。
     */
    private void goMain() {
        // Cleared before leaving so the next launch no longer treats the app as a first run; apply
        // writes in the background.
        getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE).edit().putBoolean("isFirstIn", false).apply();
        Intent intent = new Intent(PageActivity.this, AdActivity.class);
        // isLogin is added only when SPUtil returns a non-null token.
        if (SPUtil.getString(this, "token") != null) {
            intent.putExtra("isLogin", true);
        }
        startActivity(intent);
        // 0, 0 turns off the transition animation, so the ad screen appears at once.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The posted string is ignored; only the tag decides that this runs.
     */
    @Subscriber(tag = "closeGuideActivity")
    public void closeGuideActivity(String str) {
        finish();
    }
}
