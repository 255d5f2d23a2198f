/*
 * Shows one notification whose title and body arrive as the intent extras "title" and "text", as
 * NotificationListActivity sends them when a row is clicked. It also sets up the shared custom
 * title bar with a back action that closes the screen.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.util.MyApp;
import com.umeng.message.PushAgent;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the window requires for a custom title.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_notification);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        MyApp.getInstance().addActivity(this);

        TextView title = (TextView) findViewById(R.id.title);
        TextView content = (TextView) findViewById(R.id.content);


        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_back);
        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("通知");
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //启动App的方法
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        title.setText(getIntent().getStringExtra("title"));
        // Two full-width spaces indent the body's first line. A missing "text" extra shows up as
        // the literal "null" through string concatenation.
        content.setText("　　"+getIntent().getStringExtra("text"));

        // The "2222" suffix makes empty or missing extras visible in the log, for example
        // "null2222".
        Log.e("title",getIntent().getStringExtra("title")+"2222");
        Log.e("text",getIntent().getStringExtra("text")+"2222");
    }
}
