/*
 * Full-screen launch screen. It seeds two window flags in SPUtil and, until the user accepts a
 * SafeDialog, holds back all navigation. Once the dialog has been accepted, a delayed Handler
 * message routes the user after two seconds. On the first run (isFirstIn, which defaults to true)
 * the route is PageActivity, and the splash finishes. Otherwise it is AdActivity with an isLogin
 * extra when a token exists. In that case the splash stays open until the "closeSplashActivity"
 * EventBus event finishes it. onDestroy drops pending messages and unregisters from EventBus.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.galvevik.jp.R;
import com.galvevik.jp.dialog.SafeDialog;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.util.SPUtil;
import com.umeng.message.PushAgent;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 欢迎页面
 */

public class SplashActivity extends Activity {

    /**
     * Applies to both routes, counted from acceptance of the dialog or from initView when the
     * dialog was accepted on an earlier launch.
     */
    private static final long SPLASH_DELAY_MILLIS = 2000;

    /**
     * Message codes that mHandler maps to goMain and goPage.
     */
    private static final int GO_MAIN = 1000;
    private static final int GO_PAGE = 1001;
    // sp名称
    private static final String SHAREDPREFERENCES_NAME = "first_sp";


    /**
     * Set in initView before any message is posted; the dialog's sure callback reads it later.
     */
    boolean isFirstIn = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        MyApp.getInstance().addActivity(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView();
        // Pairs with unregister in onDestroy; without this registration the closeSplashActivity
        // event would never reach this screen.
        EventBus.getDefault().register(this);

        PushAgent.getInstance(this).onAppStart();
    }


    public  void initView(){
        // 得到是否第一次运行的布尔值
        isFirstIn = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE).getBoolean("isFirstIn", true);
        String windowa = SPUtil.getString(this, "windows", "");
        String windowone = SPUtil.getString(this, "windowsone", "");

        // Each key gets "1" only when it reads as empty, so a value that has already been stored
        // is kept.
        if("".equals(windowa)){
            SPUtil.putString(this, "windows", "1");
        }
        if("".equals(windowone)){
            SPUtil.putString(this, "windowsone", "1");
        }

        Log.e("===splash",isFirstIn+"=pp=");
        boolean mIssafeDialog = SPUtil.getBoolean(this, "isSafeDialog");
        // Until isSafeDialog is stored as true, the dialog gates navigation; accepting stores it,
        // so later launches go straight to the delayed routing in the else branch.
        if (!mIssafeDialog) {

            final SafeDialog safeDialog = new SafeDialog(this, R.style.CenterDialogStyle);
            safeDialog.setListener(new SafeDialog.OnDialogClickListener() {
                @Override
                public void sure() {
                    SPUtil.putBoolean(SplashActivity.this, "isSafeDialog", true);
                    // 判断是否是第一次加载应用 true 进入page 否则进入广告页
                    if (!isFirstIn) {
                        // 2秒后跳转到AdActivity
                        mHandler.sendEmptyMessageDelayed(GO_MAIN, SPLASH_DELAY_MILLIS);
                    } else {
                        // 2秒后跳转到PageActivity
                        mHandler.sendEmptyMessageDelayed(GO_PAGE, SPLASH_DELAY_MILLIS);
                    }
                }
            });
            // The cancel path reuses the listener's sure method; it finishes the splash without
            // storing the flag, so the dialog appears again on the next launch.
            safeDialog.setCancelListener(new SafeDialog.OnDialogClickListener() {
                @Override
                public void sure() {
                    SplashActivity.this.finish();
                }
            });
            safeDialog.showDialog();
        } else {
            // 判断是否是第一次加载应用 true 进入page 否则进入广告页
            if (!isFirstIn) {
                // 2秒后跳转到AdActivity
                mHandler.sendEmptyMessageDelayed(GO_MAIN, SPLASH_DELAY_MILLIS);
            } else {
                // 2秒后跳转到PageActivity
                mHandler.sendEmptyMessageDelayed(GO_PAGE, SPLASH_DELAY_MILLIS);
            }
        }
    }

    /**
     * Created without a Looper, so it binds to the thread that builds the activity, and the
     * delayed messages are handled there.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GO_MAIN:
                    goMain();
                    break;
                case GO_PAGE:
                    goPage();
                    break;
            }
            super.handleMessage(msg);


        }
    };
    /**
     * This path does not finish the splash; it stays under AdActivity until the
     * closeSplashActivity event or another finish call removes it.
     */
    private void goMain(){
        Log.e("===splash",SPUtil.getString(this, "token")+"=pp===");
        // Only a null token counts as logged out; any non-null value, even "", adds isLogin=true.
        if( SPUtil.getString(this, "token")==null){
            startActivity(new Intent(SplashActivity.this,AdActivity.class));
            overridePendingTransition(0, 0);
        }else {
            Intent intent = new Intent();
            intent.setClass(SplashActivity.this, AdActivity.class);
            intent.putExtra("isLogin",true);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

    }

    /**
     * Unlike goMain, this path finishes the splash immediately after starting PageActivity.
     */
    private void goPage(){
        startActivity(new Intent(SplashActivity.this,PageActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops a delayed GO_MAIN or GO_PAGE from starting an activity
        // after this screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = "closeSplashActivity")
    public void closeSplashActivity(String str) {
        finish();
    }


    /**
     * Overriding finish turns off the exit animation for every close path: goPage, cancelling the
     * dialog, and the EventBus event.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
