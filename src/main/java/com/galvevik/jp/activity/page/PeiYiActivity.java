/*
 * Shows the part-one course list as expandable groups of lessons and routes a tapped lesson into
 * playback or photo capture. getProject loads the list on create and getProject1 reloads it on
 * pull-to-refresh; both fill PList and datasets, which the adapter reads directly. A tap on an
 * unfinished lesson calls getOneInfo, which checks the server's daily limits and then opens either
 * the captcha dialog (getInfo) or a capture screen (getInfoPai). Each of those launches a player
 * and registers ProgressReceiver, which writes returned progress into the shared lesson objects
 * and redraws the list.
 */
package com.galvevik.jp.activity.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.chy.srlibrary.PTRLayoutView;
import com.chy.srlibrary.expandview.SMRExpandView;
import com.galvevik.jp.R;
import com.galvevik.jp.activity.LoginActivity;
import com.galvevik.jp.activity.player.DHPlay0Activity;
import com.galvevik.jp.activity.player.DHPlay1Activity;
import com.galvevik.jp.activity.player.DHPlayActivity;
import com.galvevik.jp.activity.player.DHPlayMoreActivity;
import com.galvevik.jp.activity.player.DHPlayNoCertActivity;
import com.galvevik.jp.camera.v2.V2PhotoTakeActivity;
import com.galvevik.jp.camera1.v2.V2PhotoActivity;
import com.galvevik.jp.model.ChildEntity;
import com.galvevik.jp.model.ParentEntity;
import com.galvevik.jp.util.CodeUtil;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class PeiYiActivity extends Activity{

	private PTRLayoutView mPTRLayoutView;
	private SMRExpandView mSMRExpandView;
	List<ParentEntity> parentEntities;
	MyExpandableListViewAdapter adapter;
	/**
	 * Maps a group title to that group's lessons; keys are the entries of PList, so two groups
	 * with the same title share one entry and the later one wins.
	 */
	private Map<String, List<ChildEntity>> datasets = new HashMap<>();
	/**
	 * Group titles in server order; the index is the group position used by the adapter, the click
	 * listener and the receiver. It stays null until the first successful list response.
	 */
	private String[] PList;
	Context context;
	//刷新学习进度的广播
	public static String ACTION_REFRESH_PAGE_ONE = "从业培训第一部分进度条";
	/**
	 * Holds the captcha generator whose most recent bitmap supplies the code checked when the
	 * dialog is confirmed.
	 */
	private CodeUtil codeUtil;
	TextView tv;
	//验证码内容
	private String codeStr;
	//通用弹出框AlertDialog
	AlertDialog r_dialog;
	/**
	 * Created lazily in onBefore and reused; getOneInfo and getProject show it, and every response
	 * path dismisses it in finally.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Keeps the last capture-screen intent built by getInfoPai.
	 */
	Intent intents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ke_yi);
		context = this;
		initView();
		PushAgent.getInstance(this).onAppStart();

		mPTRLayoutView.setOnRefreshListener(new PTRLayoutView.OnRefreshListener() {
			@Override
			public void onRefresh(PTRLayoutView parent) {
				//这里刷新页面数据
				getProject1();
			}

			@Override
			public void onLoadMore(PTRLayoutView parent) {
				// Load-more fetches nothing: it only redraws and reports completion with code 0,
				// the same code the refresh path uses for success.
				adapter.notifyDataSetChanged();
				mPTRLayoutView.loadmoreFinish(0);
			}
		});
	}

	/**
	 * The adapter is attached while PList is still null, so the list shows zero groups until
	 * getProject's response arrives and notifies it.
	 */
	public void initView() {
		mPTRLayoutView=(PTRLayoutView)findViewById(R.id.refresh_view);
		mSMRExpandView = (SMRExpandView) findViewById(R.id.elv_swipe_menu);
		parentEntities = new ArrayList<>();
		adapter = new MyExpandableListViewAdapter(this);
		mSMRExpandView.setAdapter(adapter);
		// Logs the raw list text cached by the last successful list response.
		Log.e("==parents", SPUtil.getString(context, "listproject1") + "===");
		getProject();
		mSMRExpandView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Every field is read from the same lesson, found by looking up the group title in
				// PList and then indexing that group's list with childPosition.
				String vu = datasets.get(PList[groupPosition]).get(childPosition).getVU();
				int looked = datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen();
				String vid = datasets.get(PList[groupPosition]).get(childPosition).getCourseCode();
				int total = datasets.get(PList[groupPosition]).get(childPosition).getTimeLen();
				final String DHUrl = datasets.get(PList[groupPosition]).get(childPosition).getDHUrl();
				final String VideoName = datasets.get(PList[groupPosition]).get(childPosition).getCourseName();
				int sign = datasets.get(PList[groupPosition]).get(childPosition).getSign();
				// A lesson counts as finished once learned minutes reach its length, e.g. 45 of
				// 45; sign 1 allows rewatching it without credit, and any other sign only shows a
				// toast.
				if(looked>=total){
					if(sign==1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog);
						builder.setTitle("友情提示");
						builder.setPositiveButton("是",new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								// The no-credit player receives only the URL and title, and no
								// receiver is registered, so nothing on this list changes
								// afterwards.
								Intent intent = new Intent(PeiYiActivity.this, DHPlayNoCertActivity.class);
								intent.putExtra("DHUrl", DHUrl);
								intent.putExtra("videoName", VideoName);
								startActivity(intent);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("否",new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setMessage("该课件已经学完，继续观看不会计入培训时长，您确定继续观看吗？");
						AlertDialog dialog = builder.create();
						dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						dialog.show();
					}else{
						ToastUtils.showToast(context,"该课件已学完，无需再看");
					}
				}else{
					// The lesson's VU value is passed as getOneInfo's vuid, and its course code as
					// vid.
					getOneInfo(VideoName,DHUrl,vu,vid,looked,groupPosition,childPosition,total);
				}
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs.
				return false;
			}
		});
	}

	/**
	 * 有验证码的代替
	 */
	public void getInfo(final String videoName, final String DHUrl, final int looked, final String vuid, final String vid,
						final int p_position, final int p_child, final String progress_action, final int order){
		// Builds the captcha sign-in dialog; looked here is the server's learned length, and order
		// is the minutes still allowed today, both forwarded to the player unchanged.
		View textEntryView= LayoutInflater.from(context).inflate(R.layout.activity_code,null);
		final EditText edit = (EditText) textEntryView.findViewById(R.id.et);
		tv = (TextView) textEntryView.findViewById(R.id.textView);
		final ImageView image = (ImageView)textEntryView.findViewById(R.id.image);
		// getCode is compared with the input at confirm time, so the code shown must be the one
		// from the most recent createBitmap; tapping the image below draws a new one.
		codeUtil = CodeUtil.getInstance();
		Bitmap bitmap = codeUtil.createBitmap();
		image.setImageBitmap(bitmap);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				codeUtil = CodeUtil.getInstance();
				Bitmap bitmap = codeUtil.createBitmap();
				image.setImageBitmap(bitmap);
			}
		});
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				codeStr = edit.getText().toString().trim();
				Log.e("codeStr",codeStr);
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog);
		builder.setTitle("学习签到");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				codeStr = edit.getText().toString().trim();
				String code = codeUtil.getCode();
				Log.e("code",code+"do"+codeStr);
				// The comparison ignores case, so input "ab3d" matches a generated "AB3D".
				if (code.equalsIgnoreCase(codeStr)) {
					dialog.dismiss();
					timer.cancel();
					// CheckTimeLen chooses the player: "0" and "1" each open a fixed player, and
					// any other value is read as an "n-m" range of check points.
					if (SPUtil.getString(PeiYiActivity.this, "CheckTimeLen").equals("0")){
						Intent intent = new Intent(PeiYiActivity.this.context, DHPlay0Activity.class);
						intent.putExtra("vuid", vuid);
						// The literal "p1" marks a part-one launch; the caller's "1" or "2"
						// decision travels as the "flag" extra instead.
						intent.putExtra("progress_action", "p1");
						intent.putExtra("p_position", p_position);
						intent.putExtra("p_child", p_child);
						intent.putExtra("looked", looked);
						// The start time is sent as whole seconds since the epoch, in text form.
						String timestart = String.valueOf(System.currentTimeMillis() / 1000);
						intent.putExtra("start_time",timestart);
						intent.putExtra("vid", vid);
						intent.putExtra("flag", progress_action);
						intent.putExtra("order", order);
						intent.putExtra("DHUrl", DHUrl);
						intent.putExtra("videoName", videoName);
						startActivity(intent);
						Log.e("===DHPlay0Activity", order + "=" + looked);
						// Registered after launch so that progress broadcasts sent while the
						// player runs update this list; repeat calls do nothing once a receiver
						// exists.
						registerReceiver();
					}else if (SPUtil.getString(PeiYiActivity.this, "CheckTimeLen").equals("1")){
						//计算随机点
						int s2 = 2;
						Random random = new Random();
						int cc = random.nextInt(s2);
						int cflag = cc + 3;
						Intent intent = new Intent(PeiYiActivity.this.context, DHPlay1Activity.class);
						intent.putExtra("vuid", vuid);
						intent.putExtra("progress_action", "p1");
						intent.putExtra("p_position", p_position);
						intent.putExtra("p_child", p_child);
						intent.putExtra("looked", looked);
						String timestart = String.valueOf(System.currentTimeMillis() / 1000);
						intent.putExtra("start_time",timestart);
						intent.putExtra("vid", vid);
						intent.putExtra("flag", progress_action);
						intent.putExtra("order", order);
						intent.putExtra("random_flag", cflag);
						intent.putExtra("mode_flag",1);
						intent.putExtra("DHUrl", DHUrl);
						intent.putExtra("videoName", videoName);
						startActivity(intent);
						//记录已学时长
						SPUtil.putInt(PeiYiActivity.this, "looked_flag_more", looked);
						SPUtil.putInt(PeiYiActivity.this, "mode_flag", 1);
						Log.e("===Play1Activity", order + "=" + looked);
						registerReceiver();
					}else{
						String TimeLen = SPUtil.getString(PeiYiActivity.this, "CheckTimeLen");
						//截取数据判定随机观看点数和时长
						int n_begin = TimeLen.indexOf("-");
						String n = TimeLen.substring(0,n_begin);
						int s = TimeLen.indexOf("-")+1;
						int l = TimeLen.length();
						String m = TimeLen.substring(s,l);
						Log.e("字符","n"+n+"====m"+m);
						// Equal ends, e.g. "3-3", mean a fixed number of checks, sent directly as
						// random_flag to the single-mode player.
						if (n.equals(m)){
							SPUtil.putString(PeiYiActivity.this, "TimeLenFlag",n);
							//单频方式
							Intent intent = new Intent(PeiYiActivity.this.context, DHPlayActivity.class);
							intent.putExtra("vuid", vuid);
							intent.putExtra("progress_action", "p1");
							intent.putExtra("p_position", p_position);
							intent.putExtra("p_child", p_child);
							intent.putExtra("looked", looked);
							String timestart = String.valueOf(System.currentTimeMillis() / 1000);
							intent.putExtra("start_time",timestart);
							intent.putExtra("vid", vid);
							intent.putExtra("flag", progress_action);
							intent.putExtra("order", order);
							intent.putExtra("random_flag", Integer.valueOf(n));
							intent.putExtra("DHUrl", DHUrl);
							intent.putExtra("videoName", videoName);
							startActivity(intent);
							//记录已学时长
							SPUtil.putInt(PeiYiActivity.this, "looked_flag_more", looked);
							Log.e("===PlayActivity", order + "=" + looked);
							registerReceiver();
						}else{
							// The range is inclusive: for "2-5", s2 is 4, nextInt gives 0 to 3,
							// and cflag ends up between 2 and 5.
							int s2 = Integer.valueOf(m)-Integer.valueOf(n)+1;
							Random random = new Random();
							int cc = random.nextInt(s2);
							int cflag = cc + Integer.valueOf(n);
							//多频方式
							Intent intent = new Intent(PeiYiActivity.this.context, DHPlayMoreActivity.class);
							intent.putExtra("vuid", vuid);
							intent.putExtra("progress_action", "p1");
							intent.putExtra("p_position", p_position);
							intent.putExtra("p_child", p_child);
							intent.putExtra("looked", looked);
							String timestart = String.valueOf(System.currentTimeMillis() / 1000);
							intent.putExtra("start_time",timestart);
							intent.putExtra("vid", vid);
							intent.putExtra("flag", progress_action);
							intent.putExtra("order", order);
							intent.putExtra("random_flag", cflag);
							intent.putExtra("mode_flag",2);
							intent.putExtra("DHUrl", DHUrl);
							intent.putExtra("videoName", videoName);
							startActivity(intent);
							//记录已学时长
							SPUtil.putInt(PeiYiActivity.this, "random_flag_more", cflag);
							SPUtil.putInt(PeiYiActivity.this, "looked_flag_more", looked);
							Log.e("===Play1duoActivity", order + "=" + looked+"cflag"+cflag);
							registerReceiver();
						}
					}
				}else if (codeStr != null && !TextUtils.isEmpty(codeStr)) {
					Toast.makeText(PeiYiActivity.this.context, "验证码错误", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(PeiYiActivity.this.context, "请输入验证码", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setView(textEntryView);
		// r_dialog keeps a reference to the most recently shown sign-in dialog.
		r_dialog = builder.create();
		r_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		r_dialog.show();
	}

	/**
	 * A message with what equal to 1 redraws the list from the current datasets; any other message
	 * is only passed to the superclass.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1){
				adapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};

	private int recLen = 16;
	/**
	 * getInfo cancels this timer once a captcha is accepted; a second cancel on an already
	 * cancelled Timer has no effect.
	 */
	Timer timer = new Timer();

	/**
	 * 获取课件学习信息，按签到方式进入验证码签到或抓拍
	 */
	public void getOneInfo(final String VideoName, final String DHUrl, final String vuid, final String vid, final int looked, final int p_position, final int p_child,final int total) {
		LinkedHashMap<String,String> hashMaps = new LinkedHashMap<String, String>();
		hashMaps.put("vid",vid);
		NetUtils.getDataFromServerByJsonHeader(context,UrlUtil.Project2, hashMaps,SPUtil.getString (context, "token"), new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				if (loadingDialog==null){
					loadingDialog=new LoadingDialog(context);
				}
				loadingDialog.show();
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtils.showLog("科一失败>>"+e.getMessage());
				ToastUtils.showNetErrorToast(context);
				loadingDialog.dismiss();
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtils.showLog("科一成功>>"+response);
				try {
					JSONObject jsonObject=new JSONObject(response);
					int result=jsonObject.optInt("result");
					if(result>=0){
						JSONObject jsonObjectData=jsonObject.optJSONObject("data");
						int VideoLearnLen=jsonObjectData.optInt("VideoLearnLen");
						int daylen=jsonObjectData.optInt("DayLearnLen");
						int daymax=jsonObjectData.optInt("DayLimitLen");
						// Unlike the optInt reads above, getInt throws when MinTimeLen is missing;
						// the catch swallows that, and finally still dismisses the loading dialog.
						int mintime = jsonObjectData.getInt("MinTimeLen");
						SPUtil.putInt(context,"MinTimeLen",mintime);
						//今天能学的时长
						int len=daymax-daylen;
						// This is what the course still needs, taken from the list row. The player
						// receives the server's VideoLearnLen as its looked value.
						int courseLeft=total-looked;
						// The daily limit is checked first, so a lesson the server reports as
						// complete still gets the limit message once the day is used up.
						if (daylen>=daymax){
							//超过上限
							ToastUtils.showToast(context,"今天学习达到上限");
						}else if (VideoLearnLen==total){
							ToastUtils.showToast(context,"该视频已经学完");
						}else {
							String methmod = SPUtil.getString(context, "CheckMethod");
							// Flag "1" means today's allowance runs out first or at the same
							// moment, "2" means the lesson ends first: with len 40 and 30 minutes
							// left it is "2", with len 20 it is "1".
							if (methmod.equals("1")){
								if (len<=courseLeft){
									getInfo(VideoName,DHUrl,VideoLearnLen,vuid,vid,p_position,p_child,"1",len);
								}else{
									getInfo(VideoName,DHUrl,VideoLearnLen,vuid,vid,p_position,p_child,"2",len);
								}
							}else if (methmod.equals("2")){
								if (len<=courseLeft){
									getInfoPai(VideoName,DHUrl,VideoLearnLen,vuid,vid,p_position,p_child,"1",len);
								}else{
									getInfoPai(VideoName,DHUrl,VideoLearnLen,vuid,vid,p_position,p_child,"2",len);
								}
							}else if (methmod.equals("3")){
								//暂无此功能
							}
						}
					}else if(result==-2){
						ToastUtils.showToast(context, jsonObject.optString("msg"));
						//登录失效，跳转登录界面
						Intent jhIntent = new Intent(context, LoginActivity.class);
						jhIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(jhIntent);
						MyApp.getInstance().exit();
						finish();
					}else{
						ToastUtils.showToast(context,jsonObject.optString("msg"));
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}finally {
					if (loadingDialog!=null){
						loadingDialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * 全程抓拍
	 */
	public void getInfoPai(String videoName, String DHUrl, int looked, String vuid, String vid, int p_position, int p_child, String progress_action, int order) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			intents = new Intent(context, V2PhotoTakeActivity.class);
		} else {
			intents = new Intent(context, V2PhotoActivity.class);
		}
		intents.putExtra("vuid", vuid);
		intents.putExtra("progress_action", "p1");
		intents.putExtra("p_position", p_position);
		intents.putExtra("p_child", p_child);
		intents.putExtra("looked", looked);
		intents.putExtra("vid", vid);
		intents.putExtra("flag", progress_action);
		intents.putExtra("order", order);
		intents.putExtra("DHUrl", DHUrl);
		intents.putExtra("videoName", videoName);
		startActivity(intents);
		//记录开始时的已学时长和时间
		SPUtil.putInt(PeiYiActivity.this, "lookedstart", looked);
		SPUtil.putString(PeiYiActivity.this, "timestart", String.valueOf(System.currentTimeMillis() / 1000));
		registerReceiver();
	}

	/**
	 * 获取课程列表
	 */
	public void getProject() {
		LinkedHashMap<String,String> hashMaps = new LinkedHashMap<String, String>();
		NetUtils.getDataFromServerByJsonHeader(context,UrlUtil.Cert1List, hashMaps,SPUtil.getString (context, "token"), new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				if (loadingDialog==null){
					loadingDialog=new LoadingDialog(context);
				}
				loadingDialog.show();
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtils.showLog("从业培训科一失败>>"+e.getMessage());
				ToastUtils.showNetErrorToast(context);
				loadingDialog.dismiss();
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtils.showLog("从业培训科一成功>>"+response);
				try {
					JSONObject jsonObject=new JSONObject(response);
					int result=jsonObject.optInt("result");
					String msg = jsonObject.optString("msg");
					if(result>=0){
						// A 201 result is still a success code: it leaves the current list untouched
						// and posts the server's message, prefixed with 201_, as the empty-page event.
						if (result!=201){
							// Posts to the "showPage3Empty" tag with a "200_" prefix so the
							// subscriber can tell a normal list from the 201 case below.
							EventBus.getDefault().post("200_"+msg,"showPage3Empty");
							String data=jsonObject.optString("data");
							// The raw data text is cached under "listproject1", the same key
							// initView logs.
							SPUtil.putString (context,"listproject1",data);
							parentEntities = JSON.parseArray(data,ParentEntity.class);
							// PList is rebuilt on every response; the pull-to-refresh clears
							// datasets before it fills it again.
							PList = new String[parentEntities.size()];
							for (int i = 0; i < PList.length; i++) {
								Log.e("title","parentEntities.size():"+parentEntities.size());
								PList[i] = parentEntities.get(i).getItemName();
								// The inner loop stores the same list once for each lesson, so a
								// group with no lessons gets no key at all, and getChildrenCount
								// then returns 0 through its null check.
								for (int j = 0; j < parentEntities.get(i).getData().size(); j++) {
									datasets.put(PList[i], parentEntities.get(i).getData());
								}
							}
							// The adapter reads PList and datasets directly, so this notify is
							// what makes the new list visible.
							adapter.notifyDataSetChanged();
						}else{
							EventBus.getDefault().post("201_"+msg,"showPage3Empty");
						}
					}else if(result==-2){
						ToastUtils.showToast(context, jsonObject.optString("msg"));
						//登录失效，跳转登录界面
						Intent jhIntent = new Intent(context, LoginActivity.class);
						jhIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(jhIntent);
						MyApp.getInstance().exit();
						finish();
					}else{
						ToastUtils.showToast(context,jsonObject.optString("msg"));
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}finally {
					if (loadingDialog!=null){
						loadingDialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * 下拉刷新课程列表
	 */
	public void getProject1() {
		LinkedHashMap<String,String> hashMaps = new LinkedHashMap<String, String>();
		NetUtils.getDataFromServerByJsonHeader(context,UrlUtil.Cert1List, hashMaps,SPUtil.getString (context, "token"), new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				mPTRLayoutView.refreshFinish(1);
				Toast.makeText(getApplicationContext(), "刷新失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject jsonObject=new JSONObject(response);
					int result=jsonObject.optInt("result");
					if(result>=0){
						String data=jsonObject.optString("data");
						SPUtil.putString (context,"listproject1",data);
						parentEntities = JSON.parseArray(data,ParentEntity.class);
						PList = new String[parentEntities.size()];
						// Clearing the map first drops groups the server no longer returns.
						datasets.clear();
						for (int i = 0; i < PList.length; i++) {
							Log.e("title","parentEntities.size():"+parentEntities.size());
							PList[i] = parentEntities.get(i).getItemName();
							for (int j = 0; j < parentEntities.get(i).getData().size(); j++) {
								datasets.put(PList[i], parentEntities.get(i).getData());
							}
						}
						adapter.notifyDataSetChanged();
						mPTRLayoutView.refreshFinish(0);
						Toast.makeText(getApplicationContext(), "刷新成功！", Toast.LENGTH_SHORT).show();
					}else if(result==-2){
						ToastUtils.showToast(context, jsonObject.optString("msg"));
						//登录失效，跳转登录界面
						Intent jhIntent = new Intent(context, LoginActivity.class);
						jhIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(jhIntent);
						MyApp.getInstance().exit();
						finish();
					}else{
						ToastUtils.showToast(context,jsonObject.optString("msg"));
						mPTRLayoutView.refreshFinish(1);
					}
				}catch (JSONException e) {
					e.printStackTrace();
					mPTRLayoutView.refreshFinish(1);
				}finally {
					if (loadingDialog!=null){
						loadingDialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Reminder dialog about signing out after watching; choosing "不再提示" stores "2" under the
	 * "windows" preference key.
	 */
	public void getWindows(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog);
		builder.setTitle("友情提示");
		builder.setPositiveButton("关闭",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("不再提示",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SPUtil.putString(context,"windows", "2");
			}
		});
		builder.setMessage("结束观看视频务必签退验证，否则将不计入学时");
		AlertDialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
	}

	/**
	 * Adapter with no data of its own: every call indexes the outer PList and datasets, so callers
	 * must notify it after changing either.
	 */
	class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
		private Context context;
		private LayoutInflater inflater;
		HashMap<Integer, View> lmap = new HashMap<Integer, View>();

		public MyExpandableListViewAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			// Groups are counted and addressed through PList by index.
			if (PList == null) {
				return 0;
			} else {
				return PList.length;
			}
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A title with no entry in datasets counts as a group with no lessons.
			if (datasets.get(PList[groupPosition]) == null) {
				return 0;
			} else {
				return datasets.get(PList[groupPosition]).size();
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return datasets.get(PList[groupPosition]);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return datasets.get(PList[groupPosition]).get(childPosition);
		}

		/**
		 * Group and child ids are only positions, which is why hasStableIds reports false.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder holder = null;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.group_video, null);
				holder.textView = (TextView) convertView.findViewById(R.id.group);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			holder.textView.setText(PList[groupPosition]);
			if (isExpanded) {
				holder.imageView.setImageResource(R.drawable.expanded);
			} else {
				holder.imageView.setImageResource(R.drawable.collapse);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (lmap.get(childPosition) == null) {
				//缓存池中不存在时创建一个View
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.itemvideo, null);
				holder.title = (TextView)convertView.findViewById(R.id.videotitle);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar2);
				convertView.setTag(holder);
			} else {
				holder=(ViewHolder)convertView.getTag();
			}
			holder.title.setText(datasets.get(PList[groupPosition]).get(childPosition).getCourseName());
			// A lesson with nothing learned shows a bar at 0.
			if (datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen()==0){
				holder.pb.setVisibility(View.VISIBLE);
				int looked = 0;
				int total = datasets.get(PList[groupPosition]).get(childPosition).getTimeLen();
				int percent = looked / total;
				holder.pb.setProgress(percent);
			}else{
				holder.pb.setVisibility(View.VISIBLE);
				// Scaling by 100 before the integer division yields a whole percent: 30 of 60
				// minutes gives 3000/60 = 50, and 59 of 60 truncates to 98.
				int looked = datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen()*100;
				int total = datasets.get(PList[groupPosition]).get(childPosition).getTimeLen();
				int percent = looked / total;
				holder.pb.setProgress(percent);
			}
			return convertView;
		}

		//返回true才能响应点击子view的事件
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * View references stored as a group row's tag so a recycled row skips findViewById.
	 */
	class GroupHolder {
		TextView textView;
		ImageView imageView;
	}

	/**
	 * View references stored as a lesson row's tag.
	 */
	public class ViewHolder {
		TextView title;
		ProgressBar pb;
	}

	//广播接收
	private ProgressReceiver mProgressRecevier;

	/**
	 * 动态注册广播
	 */
	private void registerReceiver() {
		if (mProgressRecevier != null) {
			return;
		}
		mProgressRecevier = new ProgressReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_PAGE_ONE);
		registerReceiver(mProgressRecevier, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when a receiver was registered, i.e. only after some player was
		// launched from this screen.
		if (mProgressRecevier != null) {
			unregisterReceiver(mProgressRecevier);
		}
	}

	/**
	 * Applies a player's progress report to the lesson at the reported group and child positions.
	 */
	private class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("tag", "刷新时间");
			if (intent.getAction().equals(ACTION_REFRESH_PAGE_ONE)) {
				//进度按秒传回，换算成分钟后更新列表
				int looked = intent.getIntExtra("progress", 0);
				int p_position = intent.getIntExtra("p_position", 0);
				int p_child = intent.getIntExtra("p_child", 0);
				// Integer division drops the leftover seconds: 185 seconds becomes 3 minutes.
				int now_length = looked/60;
				// A report whose positions no longer fit the current list, for example after a
				// refresh shrank it, is ignored.
				if (PList == null || p_position < 0 || p_position >= PList.length) {
					return;
				}
				List<ChildEntity> children = datasets.get(PList[p_position]);
				if (children == null || p_child < 0 || p_child >= children.size()) {
					return;
				}
				// The lesson object is the one held in datasets, so changing it here is enough for
				// the redraw to show the new progress bar.
				children.get(p_child).setLearnTimeLen(now_length);
				adapter.notifyDataSetChanged();
				// The latest minute value is also saved under "now_length".
				SPUtil.putInt(PeiYiActivity.this, "now_length",now_length);
			}
		}
	}
}
