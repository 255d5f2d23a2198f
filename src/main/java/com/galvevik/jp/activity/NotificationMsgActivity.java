/*
 * Shows a notification on the same layout as NotificationActivity. The title and body come from
 * values stored through SPUtil under "notification_title" and "notification_content", not from the
 * intent. The intent extras "title" and "text" are only written to the log. The custom title bar's
 * back area closes the screen.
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
import com.galvevik.jp.util.SPUtil;
import com.umeng.message.PushAgent;

public class NotificationMsgActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to be requested before setContentView for the custom title layout below to apply.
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

        // Read once in onCreate, so values stored later don't show until the screen is opened
        // again.
        title.setText(SPUtil.getString(NotificationMsgActivity.this, "notification_title"));
        // Two full-width spaces indent the body's first line; a null stored value would print as
        // the text "null".
        content.setText("　　"+SPUtil.getString(NotificationMsgActivity.this, "notification_content"));

        // Logging only; when the screen is opened without these extras the log shows "null2222".
        Log.e("msg_title",getIntent().getStringExtra("title")+"2222");
        Log.e("msg_text",getIntent().getStringExtra("text")+"2222");
    }
}
