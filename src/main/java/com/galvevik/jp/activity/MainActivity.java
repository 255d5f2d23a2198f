/*
 * Builds the app's main screen as a FragmentTabHost with four tabs, each described by a MenuItem
 * holding a label, a drawable resource id and the fragment class shown in R.id.main_frame1111.
 * onCreate fills the menu list first, because getView reads it by index while each tab is added.
 * It then registers the activity with MyApp, starts analytics and push, asks the server for update
 * data and finally requests camera and storage permissions. The update reply is stored through
 * SPUtil and handed to UpdateManager when its Status is non-zero, while a result of -2 opens
 * LoginActivity and calls MyApp.getInstance().exit().
 */
package com.galvevik.jp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.AppPublicUtil;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.fragment.Main2;
import com.galvevik.jp.fragment.Main3;
import com.galvevik.jp.fragment.Main4;
import com.galvevik.jp.fragment.MainPage3;
import com.galvevik.jp.util.APKVersionCodeUtils;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UpdateManager;
import com.galvevik.jp.util.UrlUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

	FragmentTabHost mHost;
	/**
	 * Created by getView on its first call and reused for every later tab indicator.
	 */
	private LayoutInflater inflater = null;

	private ArrayList<MenuItem> menuItems = null;
	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult gets it back but only
	 * forwards to super.
	 */
	private int RESULT_CODE_CAMERA = 1;
	/**
	 * Created in onBefore on the first update request and reused if getUpdate runs again.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// List order is tab order: item i becomes tab i, and getView(i) reads the same index, so
		// the list must be complete before the loop below.
		menuItems = new ArrayList<MenuItem>();
		menuItems.add(new MenuItem("科目考核", R.drawable.menu_item_2, Main2.class));
		menuItems.add(new MenuItem("理论培训", R.drawable.menu_item_3, Main3.class));
		menuItems.add(new MenuItem("从业培训", R.drawable.menu_item_video, MainPage3.class));
		menuItems.add(new MenuItem("个人中心", R.drawable.menu_item_4, Main4.class));

		mHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab; the fragment of the selected tab is placed in the
		// container R.id.main_frame1111.
		mHost.setup(this, this.getSupportFragmentManager(), R.id.main_frame1111);

		for (int i = 0, len = menuItems.size(); i < len; i++) {
			// Tab按钮添加文字和图片
			TabHost.TabSpec tabSpec = mHost.newTabSpec(menuItems.get(i).getName()).setIndicator(getView(i));
			// The menu name is the tab tag, and the fragment class is handed to the tab host with
			// a null argument bundle.
			mHost.addTab(tabSpec, menuItems.get(i).getClassT(), null);

			 //设置tabHost标签间的分隔线为空。
			 mHost.getTabWidget().setDividerDrawable(null);
			 // 设置Tab按钮的背景
			 mHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.white);

		}
		// Registering here lets the MyApp.getInstance().exit() call on the -2 response path reach
		// this activity too.
		MyApp.getInstance().addActivity(this);

		//umeng
		UMConfigure.setLogEnabled(true);
		UMConfigure.setEncryptEnabled(true);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		// The other activities in this package also call onAppStart when they are created.
		mPushAgent.onAppStart();

		// The request is asynchronous, so the permission check below runs without waiting for the
		// server reply.
		getUpdate();

		checkPermission();
	}

	private void checkPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){// 如果 API level 是大于等于 23(Android 6.0) 时
			try {
				// All three permissions are requested together if any one of them is missing.
				if (this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
						|| this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					this.requestPermissions(new String[]{Manifest.permission.CAMERA
							, Manifest.permission.READ_EXTERNAL_STORAGE
							, Manifest.permission.WRITE_EXTERNAL_STORAGE
							}, RESULT_CODE_CAMERA);
				}
			} catch (Exception e) {
                e.printStackTrace();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	/**
	 * 版本升级
	 */
	public void getUpdate() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The installed version code is sent as a decimal string, e.g. version code 12 is sent as
		// "12".
		params.put("appType", AppPublicUtil.AppId);
		params.put("osVersion", String.valueOf(APKVersionCodeUtils.getVersionCode(this)));
		// Login token saved under key "token" through SPUtil, passed to the request together with
		// the parameters.
		String token = SPUtil.getString(this, "token");
		NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.Update, params,token, new StringCallback() {

			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				if(loadingDialog == null ){
					loadingDialog = new LoadingDialog(MainActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtils.showLog("升级失败>>" + e.getMessage());
				ToastUtils.showNetErrorToast(MainActivity.this);
				loadingDialog.dismiss();
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtils.showLog("升级成功>>" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// optInt gives 0 when "result" is missing or not numeric, so such a reply
					// takes the success branch.
					int result = jsonObject.optInt("result");
					// Three cases: 0 or more stores update data, -2 forces a new login, and any
					// other negative value such as -1 only ends in the dialog being dismissed.
					if (result >= 0) {
						JSONObject jsonObject1 = jsonObject.getJSONObject("data");
						LogUtils.showLog("升级data>>" + jsonObject1);
						// getJSONObject and getString throw JSONException on a missing key, which
						// is caught below, so nothing is stored.
						int ApkCode = Integer.parseInt(jsonObject1.getString("ApkCode"));
						int Status = Integer.parseInt(jsonObject1.getString("Status"));
						String ApkUrl = jsonObject1.getString("ApkUrl");
						String Prompt = jsonObject1.getString("Prompt");
						// All four values are saved under these keys even when Status is 0, so the
						// stored data always reflects the latest reply.
						SPUtil.putString(MainActivity.this, "apkurl", ApkUrl);
						SPUtil.putString(MainActivity.this, "update_point", Prompt);
						SPUtil.putInt(MainActivity.this, "apkCode", ApkCode);
						SPUtil.putInt(MainActivity.this, "isupdate", Status);
						// Any non-zero Status starts the update check, not only 1.
						if (Status != 0) {
							updateversion();
						}
					}else if (result == -2){
						ToastUtils.showToast(MainActivity.this, jsonObject.optString("msg"));
						Intent intent2 = new Intent(MainActivity.this, LoginActivity.class);
						intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Login is started before exit() and finish(), so the login screen remains
						// once the registered activities close.
						startActivity(intent2);
						MyApp.getInstance().exit();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally {
					// The finally block dismisses the dialog after every reply, including the -2
					// path and a JSON parse failure.
					if (loadingDialog != null){
						loadingDialog.dismiss();
					}
				}
			}
		});
	}

	// 版本升级
	private void updateversion() {
		// A new UpdateManager bound to this activity is built on each call.
		new UpdateManager(MainActivity.this).checkUpdate();
	}

	// ===================主界面选项卡 =========================
	// 自定义一个布局
	private View getView(int i) {
		if (inflater == null) {
			inflater = LayoutInflater.from(this);
		}
		// Inflated without a parent; the tab host attaches it as the tab indicator.
		View view = inflater.inflate(R.layout.main_tablehost_item, null);
		TextView title = (TextView) view.findViewById(R.id.unread_msg_number);
		ImageView imageView = (ImageView) view.findViewById(R.id.main_tablehost_item_image);
		    title.setText(menuItems.get(i).getName());
			// getId() is the drawable resource id, applied as the image background rather than its
			// source.
			imageView.setBackgroundDrawable(getResources().getDrawable(menuItems.get(i).getId()));
		return view;
	}

	/**
	 * Holds one tab's label, drawable resource id and fragment class, read by onCreate and
	 * getView.
	 */
	class MenuItem{
		String name;
		int id;
		Class classT;

		public MenuItem (String name ,int id,Class classT){
			this.name = name;
			this.id = id;
			this.classT = classT;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public Class getClassT() {
			return classT;
		}

		public void setClassT(Class classT) {
			this.classT = classT;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call below so the time spent on this screen is
		// tracked.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}




}
