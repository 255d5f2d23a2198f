/*
 * Shows the mock-exam score: it counts the entries in the shared static Question.result whose
 * isChooseResult is true. When the "project_flag" extra is "4", each correct answer is worth 2
 * points; otherwise it is worth 1. The pass mark is 90 either way. With 46 correct answers, flag
 * "4" gives 92 and a pass, and any other flag gives 46 and a fail.
 */
package com.galvevik.jp.exam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.util.MyApp;
import com.umeng.message.PushAgent;

public class ResultActivity extends Activity {

	TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature has to be requested before setContentView, and the title layout
		// is set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_result);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		MyApp.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();
		LinearLayout titleLl = (LinearLayout) findViewById(R.id.title_back);
		TextView tv = (TextView) findViewById(R.id.title_name);
		tv.setText("考试结果");
		titleLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		textView = (TextView) findViewById(R.id.result_result);
		int sumall = 0;
		for (Result result : Question.result) {
			if (result.isChooseResult()) {
				sumall++;
			}
		}
		// The intent must carry "project_flag"; if it does not, getStringExtra returns null and
		// equals throws.
		if(getIntent().getStringExtra("project_flag").equals("4")){
			if(sumall*2>=90){
				textView.setText("本次模考成绩为"+sumall*2+"分\n恭喜你模考分数及格");
			}else {
				textView.setText("本次模考成绩为"+sumall*2+"分\n很遗憾你模考分数未及格\n90分及格");
			}
		}else {
			if(sumall>=90){
				textView.setText("本次模考成绩为"+sumall+"分\n恭喜你模考分数及格");
			}else {
				textView.setText("本次模考成绩为"+sumall+"分\n很遗憾你模考分数未及格\n90分及格");
			}
		}

	}
}
