/*
 * Runs a full-screen splash ad at start-up, then forwards to LoginActivity or MainActivity. The
 * isLogin and loginFail extras choose the destination. canJumpImmediately links the ad callbacks
 * to the lifecycle: onPause clears it and onResume sets it, so a close that arrives while the
 * screen is in the background only arms the flag, and the jump happens on the next onResume.
 * Before leaving, two EventBus events close the splash and guide screens.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.adhub.ads.AdListener;
import com.adhub.ads.SplashAd;
import com.gyf.immersionbar.ImmersionBar;
import com.galvevik.jp.R;

import org.simple.eventbus.EventBus;

public class AdActivity extends Activity {
	private SplashAd splashAd;

	private FrameLayout adsParent;
	/**
	 * Ad duration in milliseconds, passed as SplashAd's last constructor argument.
	 */
	private int mTotalTime = 5000;
	private boolean isLogin = false;
	private boolean loginFail = false;
	/**
	 * True while navigation is allowed. onResume sets it, onPause clears it, and a deferred close
	 * sets it so the next resume jumps.
	 */
	public boolean canJumpImmediately = false;
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		//请求全屏，隐藏系统顶部状态栏
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//透明状态栏
		setBarScreen();
		setContentView(R.layout.activity_ad2);
		// Both extras default to false, and with neither set the route ends at LoginActivity.
		if (getIntent()!=null){
			isLogin = getIntent().getBooleanExtra("isLogin",false);
			loginFail = getIntent().getBooleanExtra("loginFail",false);
		}
		adsParent = (FrameLayout) this.findViewById(R.id.adsFl);

		Log.e("tag", "AdActivity");
		splashAd = new SplashAd(this, adsParent, "YOUR_SPLASH_AD_ID", new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.i("AdHubsDemo", "onAdLoaded");
			}

			@Override
			public void onAdShown() {
				Log.i("AdHubsDemo", "onAdShown");
			}

			@Override
			public void onAdFailedToLoad(int error) {
				Log.i("AdHubsDemo", "onAdFailedToLoad:"+error);
				// A load failure forces the flag true before the call, so the jump happens at once
				// instead of waiting for a resume.
				canJumpImmediately = true;
				jumpWhenCanClick();
			}

			@Override
			public void onAdTick(long arg0) {

			}

			/** 广告关闭时回调。 */
			@Override
			public void onAdClosed() {
				Log.i("AdHubsDemo", "onAdClosed");
				// If the screen is paused at this point, for example after an ad click left the
				// app, this only arms the flag, and onResume finishes the jump.
				jumpWhenCanClick();
			}

			/** 广告点击时回调。 */
			@Override
			public void onAdClicked() {
				Log.i("AdHubsDemo", "onAdClick");
			}

		},mTotalTime);
	}
	/**
	 * 设置透明状态栏
	 */
	public void setBarScreen() {
		ImmersionBar imb = ImmersionBar.with(this).fitsSystemWindows(false).transparentStatusBar();
		if (isBarDarkFont()) {
			imb.statusBarDarkFont(true, 0.2f);
		}
		imb.init();
	}
	/**
	 * 状态栏是否使用深色字体
	 */
	public boolean isBarDarkFont() {
		return false;
	}
	/**
	 * Either navigates now or marks that navigation is due. Calling it twice, first while paused
	 * and then from onResume, is what completes a deferred jump.
	 */
	private void jumpWhenCanClick() {

		Log.d("AdHubsDemo", "jumpWhenCanClick canJumpImmediately== " + canJumpImmediately);
		if (canJumpImmediately) {
			EventBus.getDefault().post("", "closeSplashActivity");//关闭闪屏ac
			EventBus.getDefault().post("", "closeGuideActivity");//关闭引导ac
			// loginFail is checked before isLogin, so when both are true the route is
			// LoginActivity. Only isLogin alone reaches MainActivity.
			if(loginFail){
				startActivity(new Intent(AdActivity.this, LoginActivity.class));
				overridePendingTransition(0, 0);
				finish();
			}else if(isLogin){//登录成功
				startActivity(new Intent(AdActivity.this, MainActivity.class));
				overridePendingTransition(0, 0);
				finish();
			}else{
				startActivity(new Intent(AdActivity.this, LoginActivity.class));
				overridePendingTransition(0, 0);
				finish();
			}
		} else {
			canJumpImmediately = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("AdHubsDemo", "onResume canJumpImmediately== " + canJumpImmediately);
		// The first onResume after onCreate finds the flag false and does not jump; it only
		// enables the close callback to jump directly.
		if (canJumpImmediately) {
			jumpWhenCanClick();
		}
		canJumpImmediately = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("AdHubsDemo", "onPause canJumpImmediately== " + canJumpImmediately);
		// Cleared so a close callback that arrives while this screen is in the background defers
		// navigation instead of starting an activity.
		canJumpImmediately = false;
	}

	private void jump(){
		if(isLogin){
			startActivity(new Intent(AdActivity.this, LoginActivity.class));
			overridePendingTransition(0, 0);
			finish();
		}else{
			startActivity(new Intent(AdActivity.this, MainActivity.class));
			overridePendingTransition(0, 0);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the splash ad as the screen is torn down, before the superclass call.
		if (splashAd != null) {
			splashAd.cancel(this);
		}
		super.onDestroy();
	}

	/**
	 * 屏蔽返回键和Home键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user from leaving the splash before the ad finishes.
		if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void finish() {
		// Disabling the transition here means every exit, including those in jumpWhenCanClick,
		// leaves without animation.
		super.finish();
		overridePendingTransition(0, 0);
	}
}
