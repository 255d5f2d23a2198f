/*
 * Lists the chapters of the project named by the "project_flag" extra, numbered and shown through
 * MyAdapter; tapping a row only shows a toast. initData loads questions for a SQL query on a
 * worker thread into the static list Fragment_project1.results, which Question.result is then
 * pointed at. The handler then runs on the main thread, dismisses the progress dialog and opens
 * QuestionActivity in chapter mode. initData creates the dialog itself, so the handler's dismiss
 * depends on initData having run first.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.exam.Question;
import com.galvevik.jp.exam.QuestionActivity;
import com.galvevik.jp.exam.QuestionController;
import com.galvevik.jp.exam.Result;
import com.galvevik.jp.exam_controller.MainTabController;
import com.galvevik.jp.util.DBUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChapterActivity extends Activity{
	ListView listView;
	MyAdapter myAdapter;
	/**
	 * Raw chapter entries from MainTabController; only their "title" value is read here.
	 */
	private ArrayList<Map<String, Object>> chapterEntryList;
	MainTabController mtc;
	/**
	 * One map per row, each holding a single "person" key with the numbered label that the adapter
	 * displays.
	 */
	ArrayList<Map> contents;

	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter);
		initView();
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}
	
	public void initView(){
		listView = (ListView)findViewById(R.id.chapter_list);
		ImageView backButton=(ImageView)findViewById(R.id.back);

		mtc = new MainTabController(this);
		Intent intent = getIntent();
		String projectFlag = intent.getStringExtra("project_flag");
		chapterEntryList = mtc.getchapterEntryList(projectFlag);

		contents =new ArrayList<Map>();
		for(int i=0;i<chapterEntryList.size();i++){
			Map map =new HashMap();
			// Labels are 1-based: the entry at index 1 titled "X" becomes "2. X".
			map.put("person", (i+1)+". "+chapterEntryList.get(i).get("title"));
			contents.add(map);
		}
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Every row gives the same toast; the position and view are ignored.
				ToastUtils.showToast(ChapterActivity.this,"暂未开通");

			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Runs sql against data.db, expecting it to return the columns read below. The shared results
	 * list is cleared first so earlier questions do not mix in, and the dialog is created here, so
	 * this must be called on the main thread.
	 */
	public void initData(final String sql){
		Fragment_project1.results.clear();
		dialog=new ProgressDialog(this);
		dialog.setTitle("loading");
		dialog.show();

		new Thread(){
			@Override
			public void run() {
				DBUtil dbUtil = new DBUtil(ChapterActivity.this);
				dbUtil.openDatabase();
				// The query uses data.db from the app's private database storage, which is opened
				// after DBUtil's openDatabase call.
				SQLiteDatabase db = ChapterActivity.this.openOrCreateDatabase("data.db", MODE_PRIVATE, null);
				Cursor cursor = db.rawQuery(sql, null);
				//get the position on the column
				int idId = cursor.getColumnIndex("q_id");
				int questionId = cursor.getColumnIndex("question");
				int taId = cursor.getColumnIndex("ta");
				int aId = cursor.getColumnIndex("a");
				int bId = cursor.getColumnIndex("b");
				int cId=cursor.getColumnIndex("c");
				int dId = cursor.getColumnIndex("d");
				int urlId = cursor.getColumnIndex("imageurl");
				int subject_typeId = cursor.getColumnIndex("subject_type");
				int car_typeId = cursor.getColumnIndex("car_type");
				int typeId = cursor.getColumnIndex("type");
				int unitId = cursor.getColumnIndex("unit");
				int unit_idId = cursor.getColumnIndex("unit_id");
				int banswerId = cursor.getColumnIndex("bestanswer");
				int errorflagid=cursor.getColumnIndex("errorflag");
				int collectflagid=cursor.getColumnIndex("collectflag");
				// Each row becomes one Result, appended to the shared static list from this worker
				// thread.
				while (cursor.moveToNext()){
					Result result = new Result();
					Log.e("===q_id", idId + "===");
					result.setQ_id(cursor.getString(idId));
					result.setQuestion(cursor.getString(questionId));
					result.setAnswer(cursor.getString(taId));
					result.setItem1(cursor.getString(aId));
					result.setItem2(cursor.getString(bId));
					result.setItem3(cursor.getString(cId));
					result.setItem4(cursor.getString(dId));
					result.setUrl(cursor.getString(urlId));
					result.setSubject_type(cursor.getString(subject_typeId));
					result.setCar_type(cursor.getString(car_typeId));
					result.setType(cursor.getString(typeId));
					result.setUnit(cursor.getString(unitId));
					result.setUnit_id(cursor.getString(unit_idId));
					result.setBanswer(cursor.getString(banswerId));
					result.setErrorflag(cursor.getString(errorflagid));
					result.setCollectflag(cursor.getString(collectflagid));
					Fragment_project1.results.add(result);
				}
				// Question.result is given the same list object, so both names see the rows just
				// loaded.
				Question.result=Fragment_project1.results;

				// The list is already complete when the message is sent, so closing the cursor and
				// database afterwards does not affect what QuestionActivity reads.
				handler.sendEmptyMessage(0);
				cursor.close();
				db.close();
			}
		}.start();

	}

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * can touch the dialog and start an activity. It reacts the same way to any message.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			Intent intent = new Intent(ChapterActivity.this, QuestionActivity.class);
			intent.putExtra("is_exam",false);
			intent.putExtra("mode",QuestionController.MODE_CHAPTER);
			startActivity(intent);
		}
	};
	
	public class MyAdapter extends BaseAdapter { 
		 
	    @Override 
	    public int getCount() { 
	        return contents.size(); 
	    } 
	 
	    @Override 
	    public Object getItem(int position) { 
	        return null; 
	    } 
	 
	    @Override 
	    public long getItemId(int position) { 
	        return 0; 
	    } 
	 
	    @Override 
	    public View getView(int position, View convertView, ViewGroup parent) { 
	         
	        // A new holder is made on every call, but a recycled view replaces it with the holder
	        // stored in its tag, so only fresh inflations look up the TextView.
	        ViewHold viewHold = new ViewHold(); 
	         
	        if(convertView==null){
	            convertView = View.inflate(ChapterActivity.this, R.layout.list_chapter, null);
	            viewHold.strName = (TextView)convertView.findViewById(R.id.textss);
	            convertView.setTag(viewHold); 
	        }else{ 
	            viewHold = (ViewHold)convertView.getTag(); 
	        } 
	         
	        viewHold.strName.setText(contents.get(position).get("person").toString());
	        viewHold.strName.setGravity(Gravity.CENTER_VERTICAL);
	         
	        return convertView; 
	    } 
	     
	    class ViewHold{ 
	        private TextView strName;
	    }
	}
}
