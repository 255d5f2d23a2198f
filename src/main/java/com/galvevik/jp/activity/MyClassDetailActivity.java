/*
 * Shows a screen built from R.layout.a under a custom title bar reading 本地学员班, whose back area
 * finishes the activity. requestWindowFeature must come before setContentView, and the platform
 * throws if it comes after.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.umeng.message.PushAgent;

public class MyClassDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a);
        // setFeatureInt comes after setContentView and installs R.layout.title, which provides the
        // title_back and title_name views found below.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("本地学员班");
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();



    }

    public void initView(){
        Button b_ok = (Button) findViewById(R.id.b_ok);
        b_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
