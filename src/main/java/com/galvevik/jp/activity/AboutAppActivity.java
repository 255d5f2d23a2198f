/*
 * Shows the about screen: a custom title bar, the app's version name, and two rows that each open
 * a bundled HTML agreement page in V2WebViewActivity. All wiring happens once in onCreate, and
 * each click handler either finishes this screen or starts the web view with its own url, flag and
 * title.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.util.APKVersionCodeUtils;
import com.galvevik.jp.util.MyApp;
import com.umeng.message.PushAgent;

public class AboutAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView, and the title layout
		// can only be installed after it, so these three calls have to keep this order.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_about);
		this.getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		// Registers this screen with the shared MyApp instance, as the other activities here do.
		MyApp.getInstance().addActivity(this);
		TextView app_version = (TextView) findViewById(R.id.version);
		app_version.setText("当前版本v"+APKVersionCodeUtils.getVerName(this));
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_back);
		TextView titleText = (TextView) findViewById(R.id.title_name);
		titleText.setText("关于软件");
		// The back area in the custom title simply finishes, returning to whichever screen started
		// this one.
		titleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutAppActivity.this.finish();
			}
		});
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// These extras are only read and logged; none of them changes what the screen shows.
		String title =getIntent().getStringExtra("title");
        String text =getIntent().getStringExtra("text"); 
        String menu =getIntent().getStringExtra("openmenu"); 
        Log.e("title", title+"2222");
        Log.e("text", text+"2222");
		LinearLayout user =(LinearLayout)findViewById(R.id.user);
		LinearLayout privacy =(LinearLayout)findViewById(R.id.privacy);
		user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The two agreement intents differ only in asset url, the isService flag (true
				// here, false for privacy) and the title text.
				Intent intent = new Intent(AboutAppActivity.this,V2WebViewActivity.class);
				intent.putExtra("url", "file:///android_asset/user.html");
				intent.putExtra("isService", true);
				intent.putExtra("title", "服务协议");
				startActivity(intent);
			}
		});
		privacy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AboutAppActivity.this,V2WebViewActivity.class);
				intent.putExtra("url", "file:///android_asset/privacy.html");
				intent.putExtra("isService", false);
				intent.putExtra("title", "隐私协议");
				startActivity(intent);
			}
		});
	}
	
}
