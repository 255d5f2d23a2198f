/*
 * Shows one HTML help page in a WebView, chosen by the string extra "flags". onCreate maps each
 * known flag to a title and a relative page path, then initView loads UrlUtil.UriTop plus that
 * path; for example, the flag "kesi_gui" loads UriTop + "km4/kemu4-rules.html". Links clicked in
 * the page open in the same WebView, and the back key steps back through its history before
 * leaving. onDestroy tears down the WebView.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.util.UrlUtil;
import com.umeng.message.PushAgent;

public class MyDetailActivity extends Activity {
	/**
	 * Relative page path chosen by the flag chain in onCreate and appended to UrlUtil.UriTop in
	 * initView.
	 */
	String s_url;
	WebView mWebview;
	WebSettings mWebSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_details);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		MyApp.getInstance().addActivity(this);
		LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		// The caller must supply "flags", since equals is called on it directly below.
		String flags = getIntent().getStringExtra("flags");
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// Flags are compared in order and the first match wins; a flag not listed here leaves the
		// layout's title text and no path chosen.
		if (flags.equals("0")) {
			title_name.setText("安全带");
			s_url = "Safety-belt.html";
		} else if (flags.equals("1")) {
			title_name.setText("点火开关");
			s_url = "dianhuo-switch.html";
		} else if (flags.equals("2")) {
			title_name.setText("方向盘");
			s_url = "fangxiangpan.html";
		} else if (flags.equals("3")) {
			title_name.setText("离合器");
			s_url = "lihe.html";
		} else if (flags.equals("4")) {
			title_name.setText("加速踏板");
			s_url = "Accelerator-pedal.html";
		} else if (flags.equals("5")) {
			title_name.setText("制动踏板");
			s_url = "Deceleration-pedal.html";
		} else if (flags.equals("6")) {
			title_name.setText("座椅调节");
			s_url = "Chair-change.html";
		} else if (flags.equals("7")) {
			title_name.setText("后视镜");
			s_url = "Backview-mirror.html";
		} else if (flags.equals("keyi_gui")) {
			title_name.setText("科一考规");
			s_url = "km1/kemu1-rules.html";
		} else if (flags.equals("keyi_ji")) {
			title_name.setText("科一技巧");
			s_url = "km1/kemu1-skill.html";
		}else if (flags.equals("3_0")) {
			title_name.setText("车距判断");
			s_url = "km3/car-range.html";
		}else if (flags.equals("3_1")) {
			title_name.setText("档位操作");
			s_url = "km3/dangwei.html";
		}else if (flags.equals("3_2")) {
			title_name.setText("灯光");
			s_url = "km3/light-questions.html";
		}else if (flags.equals("3_3")) {
			title_name.setText("直行");
			s_url = "goline-questions.html";
		}else if (flags.equals("kesi_gui")) {
			title_name.setText("科四考规");
			s_url = "km4/kemu4-rules.html";
		}else if (flags.equals("kesi_ji")) {
			title_name.setText("科四技巧");
			s_url = "km4/kemu4-skill.html";
		}else if (flags.equals("kesan_1")) {
			title_name.setText("科三");
			s_url = "km3/drive-jingwei.html";
		}else if (flags.equals("kesan_2")) {
			title_name.setText("科三");
			s_url = "km3/speed-ganzhi.html";
		}else if (flags.equals("kesan_3")) {
			title_name.setText("科三");
			s_url = "km3/blind-gainian.html";
		}

		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// initView runs after the chain so s_url is already set when loadUrl is called.
		initView();
	}
	public void initView(){
		mWebview = (WebView)findViewById(R.id.webView);
		mWebSettings = mWebview.getSettings();
		mWebview.loadUrl(UrlUtil.UriTop + s_url);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式

		mWebSettings.setJavaScriptEnabled(true); // 允许使用js

		mWebSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
		mWebSettings.setSupportZoom(false); //支持缩放，默认为true。是下面那个的前提。
		mWebSettings.setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
		mWebSettings.setDisplayZoomControls(true); //显示原生的缩放控件

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}


		mWebview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to the previous page while WebView history exists; only on the first page does
		// it fall through to the default handling, which closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
			mWebview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mWebview != null) {
			// Loads an empty page and clears history before destroy, then drops the reference; the
			// null check makes a repeated call do nothing.
			mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			mWebview.clearHistory();

			mWebview.destroy();
			mWebview = null;
		}
		super.onDestroy();
	}
}
