/*
 * Shows study-time statistics as seven progress rings, built from a JSON string passed in the
 * "json" extra. initView reads the "data" object, hands each pair of total and completed lengths
 * to setData, and then wires a click handler on each ring. setData turns minute counts into hour
 * and minute labels and gives the ring the completed fraction. A ring click opens a history screen
 * with an index "0" to "6", unless that ring's total is zero, in which case a toast appears.
 * initView must run after setContentView, because it looks up the views.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevik.jp.R;
import com.galvevik.jp.activity.page.HistoryActivity;
import com.galvevik.jp.activity.page.HistoryLocalActivity;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.view.HistoryCircleView;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutTimeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_about_time);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		MyApp.getInstance().addActivity(this);
		LinearLayout titleLayout =(LinearLayout)findViewById(R.id.title_back);
		TextView titleText =(TextView)findViewById(R.id.title_name);
		titleText.setText("学时统计");
		titleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AboutTimeActivity.this.finish();
			}
		});
		initView();
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}
	
	/**
	 * Any missing key makes getInt throw, which skips the rest of this method. If "data" is
	 * absent, getJSONObject throws too, and the catch leaves every ring empty.
	 */
	public void initView(){
		String json = getIntent().getStringExtra("json");
		Log.e("tag","one"+json);
		try {
			JSONObject jo=new JSONObject(json);
			JSONObject obj = jo.getJSONObject("data");
			int  onefinish = obj.getInt("K1LearnLen");
			int  fourfinish = obj.getInt("K4LearnLen");
			int  onetotal = obj.getInt("K1TimeLen");
			int  fourtotal = obj.getInt("K4TimeLen");
			// Each key pair is a total (*TimeLen) and a completed length (*LearnLen), both treated
			// as minutes; setData takes the total first.
			setData(onetotal,onefinish,R.id.tv1,R.id.tv1Value,R.id.circle1);
			setData(fourtotal,fourfinish,R.id.tv2,R.id.tv2Value,R.id.circle2);
			
			int  Cert1TimeLen = obj.getInt("Cert1TimeLen");
			int  Cert1LearnLen = obj.getInt("Cert1LearnLen");
			int  Cert2TimeLen  = obj.getInt("Cert2TimeLen");
			int  Cert2LearnLen  = obj.getInt("Cert2LearnLen");
			int  Cert4TimeLen = obj.getInt("Cert4TimeLen");
			int  Cert4LearnLen  = obj.getInt("Cert4LearnLen");
			setData(Cert1TimeLen,Cert1LearnLen,R.id.tv3,R.id.tv3Value,R.id.circle3);
			setData(Cert2TimeLen,Cert2LearnLen,R.id.tv4,R.id.tv4Value,R.id.circle4);
			setData(Cert4TimeLen,Cert4LearnLen,R.id.tv5,R.id.tv5Value,R.id.circle5);
			
			int  Off1TimeLen = obj.getInt("Off1TimeLen");
			int  Off1LearnLen = obj.getInt("Off1LearnLen");
			int  Off4TimeLen  = obj.getInt("Off4TimeLen");
			int  Off4LearnLen  = obj.getInt("Off4LearnLen");
			setData(Off1TimeLen,Off1LearnLen,R.id.tv6,R.id.tv6Value,R.id.circle6);
			setData(Off4TimeLen,Off4LearnLen,R.id.tv7,R.id.tv7Value,R.id.circle7);
			// The listeners capture the totals parsed above, so the zero check uses the values
			// from this intent. The string index passed on matches ring order: circle1 is "0" and
			// circle7 is "6".
			findViewById(R.id.circle1).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onetotal == 0){
						Toast.makeText(AboutTimeActivity.this, "您所查看的部分没有分配课件!", Toast.LENGTH_SHORT).show();;
					}else{
						HistoryLocalActivity.start(AboutTimeActivity.this,"0");
					}
				}
			});
			
			findViewById(R.id.circle2).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(fourtotal == 0){
						Toast.makeText(AboutTimeActivity.this, "您所查看的部分没有分配课件!", Toast.LENGTH_SHORT).show();;
					}else{
						HistoryLocalActivity.start(AboutTimeActivity.this,"1");
					}
				}
			});
			
			findViewById(R.id.circle3).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Cert1TimeLen == 0){
						Toast.makeText(AboutTimeActivity.this, "您所查看的部分没有分配课件!", Toast.LENGTH_SHORT).show();;
					}else{
						HistoryLocalActivity.start(AboutTimeActivity.this,"2");
					}
				}
			});
			findViewById(R.id.circle4).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Cert2TimeLen == 0){
						Toast.makeText(AboutTimeActivity.this, "您所查看的部分没有分配课件!", Toast.LENGTH_SHORT).show();;
					}else{
						HistoryLocalActivity.start(AboutTimeActivity.this,"3");
					}
				}
			});
			findViewById(R.id.circle5).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Cert4TimeLen == 0){
						Toast.makeText(AboutTimeActivity.this, "您所查看的部分没有分配课件!", Toast.LENGTH_SHORT).show();;
					}else{
						HistoryLocalActivity.start(AboutTimeActivity.this,"4");
					}
				}
			});
			findViewById(R.id.circle6).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Off1TimeLen == 0){
						// The last two rings open HistoryActivity, while the first five open
						// HistoryLocalActivity.
						Toast.makeText(AboutTimeActivity.this, "您所查看的部分没有分配课件!", Toast.LENGTH_SHORT).show();;
					}else{
						HistoryActivity.start(AboutTimeActivity.this,"5");
					}
				}
			});
			findViewById(R.id.circle7).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Off4TimeLen == 0){
						Toast.makeText(AboutTimeActivity.this, "您所查看的部分没有分配课件!", Toast.LENGTH_SHORT).show();;
					}else{
						HistoryActivity.start(AboutTimeActivity.this,"6");
					}
				}
			});
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("tag", e.getMessage());
		}
	}
	
	/**
	 * Fills one ring: tvid gets the total label, tvvid gets the completed label, and circleid is
	 * the ring. total and finish are minute counts.
	 */
	private void setData(int total,int finish,int tvid,int tvvid,int circleid) {
		HistoryCircleView circleView = (HistoryCircleView)findViewById(circleid);
		// A total of zero or less shows zero labels and an empty ring, and returns before the
		// division below could divide by zero.
		if(total<=0){
			TextView tv =(TextView)findViewById(tvid);
			TextView title =(TextView)findViewById(tvvid);
			tv.setText("总学时0分钟");
			title.setText("0分钟");
			circleView.setAngle(0);
			return;
		}
		// The ring gets the completed fraction, for example 45 of 90 minutes gives 0.5. It is not
		// clamped, so finish above total gives a value over 1.
		float f = Float.valueOf(finish)/Float.valueOf(total);
		// The total is split into whole hours and leftover minutes. 135 becomes 2 hours 15 minutes
		// and shows both parts, 120 shows only "2小时", and 45 shows only "45分钟".
		int totalMinutes = total%60;
		int totalHours  = total/60;
		
		int finishMinutes = finish%60;
		int finishHours  = finish/60;
		TextView tv =(TextView)findViewById(tvid);
		TextView title =(TextView)findViewById(tvvid);
		// Whichever part is zero is left out of the label, so no "0小时" or "0分钟" fragments appear
		// next to a non-zero part.
		if(totalMinutes == 0){
			if(totalHours == 0){
				tv.setText("总学时"+0+"分钟");
			}else{
				tv.setText("总学时"+totalHours+"小时");
			}
		}else{
			if(totalHours == 0){
				tv.setText("总学时"+totalMinutes+"分钟");	
			}else{
				tv.setText("总学时"+totalHours+"小时"+totalMinutes+"分钟");
			}
		}
		
		if(total==0){
			tv.setText("总学时"+totalHours+"分钟");
		}
		
		// The completed label follows the same hour and minute rules without the total prefix;
		// finish 0 shows "0分钟".
		if(finishMinutes == 0){
			if(finishHours == 0){
				title.setText("0分钟");
			}else{
				title.setText(finishHours+"小时");
			}
		}else{
			if(finishHours == 0){
				title.setText(finishMinutes+"分钟");	
			}else{
				title.setText(finishHours+"小时"+finishMinutes+"分钟");
			}
		}
		if(finish==0){
			title.setText(finishHours+"分钟");
		}
		Log.e("tag", "f"+f);
		circleView.setAngle(f);
	}
	
}
