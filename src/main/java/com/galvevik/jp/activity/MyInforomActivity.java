/*
 * Shows the signed-in user's profile, fetched with the stored token when the screen is created,
 * and offers links to change the phone number or password plus a confirmed logout. getInfo fills
 * the text fields and saves the sex value to preferences, then posts a message to mHandler.
 * mHandler downloads the avatar named by HeadIcon or falls back to a default picture chosen by
 * sex. A profile result of -2 opens the login screen and calls the application's exit. Logout
 * wipes preferences except updateNumber and does the same, on network failure as well as on any
 * parsed reply. Separate loading dialogs serve the profile and logout requests.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.galvevik.jp.widget.CircleImageView;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInforomActivity extends Activity {
	/**
	 * Dialog for the logout request only; loadingDialogs serves the profile request. Each is
	 * created on the first onBefore of its request.
	 */
	private LoadingDialog loadingDialog;
	LoadingDialog loadingDialogs;
	CircleImageView i_photo;
	/**
	 * Assigned in initView and filled from the profile response, so initView must run before
	 * getInfo.
	 */
	TextView name, card, phone, address, shcool;
	/**
	 * Avatar file name from the last profile response; null or empty makes mHandler show a default
	 * picture instead.
	 */
	String s_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_inforom);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		MyApp.getInstance().addActivity(this);
		initView();
		LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("个人资料");
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		getInfo();
		PushAgent.getInstance(MyInforomActivity.this).onAppStart();
	}

	/**
	 * The parameter map is empty; the token header is the only per-user value sent.
	 */
	public void getInfo() {
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.PERINFO, params, SPUtil.getString(MyInforomActivity.this, "token"), new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				if (loadingDialogs == null) {
					loadingDialogs = new LoadingDialog(MyInforomActivity.this);
				}
				loadingDialogs.show();
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtils.showLog("个人信息失败>>" + e.getMessage());
				ToastUtils.showNetErrorToast(MyInforomActivity.this);
				loadingDialogs.dismiss();
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtils.showLog("个人信息成功>>" + response);
				try {
					JSONObject jo = new JSONObject(response);
					int result = jo.optInt("result");
					// Any non-negative result counts as success; -2 is handled separately, and
					// other negatives only show the server's msg.
					if (result>=0) {
						// getJSONObject and getString throw JSONException when a key is missing,
						// which lands in the catch. No text field is updated unless every key
						// through Sex is present.
						JSONObject data = jo.getJSONObject("data");
						LogUtils.showLog("个人信息data>>" + data);
						String name_s=data.getString("UserName");
						String card_s=data.getString("IdCard");
						String phone_s=data.getString("Phone");
						String address_s=data.getString("AreaName");
						String shcool_s=data.getString("SchoolName");
						s_photo=data.getString("HeadIcon");
						// Sex goes to preferences because mHandler reads it back from there to
						// choose the default avatar.
						SPUtil.putString(MyInforomActivity.this, "sex", data.getString("Sex"));
						Log.e("===","" + name_s +card_s);
						name.setText(name_s);
						card.setText(card_s);
						phone.setText(phone_s);
						address.setText(address_s);
						shcool.setText(shcool_s);
						// Avatar loading is handed to mHandler after the text fields are set.
						Message msg=new Message();
						msg.what=1;
						mHandler.sendMessage(msg);
					}else if(result==-2){
						ToastUtils.showToast(MyInforomActivity.this,jo.optString("msg"));
						Intent intent = new Intent(MyInforomActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MyInforomActivity.this.startActivity(intent);
						MyApp.getInstance().exit();
						MyInforomActivity.this.finish();
					}else {
						ToastUtils.showToast(MyInforomActivity.this,jo.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showNetErrorToast(MyInforomActivity.this);
				} finally {
					if (loadingDialogs != null) {
						loadingDialogs.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Created as a field on the UI thread, so it uses the main looper and touches i_photo there.
	 * Only what == 1 does any work.
	 */
	Handler mHandler = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 1:

					// With no HeadIcon, the saved Sex value picks the picture: "1" gives
					// R.drawable.nan, anything else gives R.drawable.nv.
					if (s_photo==null||s_photo.equals("")){
						if (SPUtil.getString(MyInforomActivity.this,"sex").equals("1")){
							i_photo.setImageDrawable(getResources().getDrawable(R.drawable.nan));
						}else {
							i_photo.setImageDrawable(getResources().getDrawable(R.drawable.nv));
						}
					}else {
						// The URL is UrlUtil.Uri plus the Uploads/Photo folder plus the file name.
						// For example, HeadIcon "a.jpg" gives Uri + "new_jt/Uploads/Photo/a.jpg".
						// A failed download leaves the current image in place.
						NetUtils.getDataFromServerByGet(MyInforomActivity.this,
								UrlUtil.Uri + "new_jt/Uploads/Photo/" + s_photo, new BitmapCallback() {
									@Override
									public void onResponse(Bitmap response, int id) {
										i_photo.setImageBitmap(response);
									}

									@Override
									public void onError(Call call, Exception e, int id) {

									}
								});					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

	};

	public void initView() {
		LinearLayout l_password = (LinearLayout) findViewById(R.id.password);
		LinearLayout l_phone = (LinearLayout) findViewById(R.id.lphone);
		LinearLayout l_exit = (LinearLayout) findViewById(R.id.exit);
		name = (TextView) findViewById(R.id.name);
		card = (TextView) findViewById(R.id.card);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		shcool = (TextView) findViewById(R.id.shcool);
		i_photo = (CircleImageView) findViewById(R.id.i_photo);

		l_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both the phone and password links finish this screen after starting the next
				// one, so this profile is not left on the back stack.
				Intent intent = new Intent(MyInforomActivity.this, MyPhoneActivity.class);
				MyInforomActivity.this.startActivity(intent);
				finish();
			}
		});
		l_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInforomActivity.this, MyPasswordActivity.class);
				MyInforomActivity.this.startActivity(intent);
				finish();
			}
		});
		l_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getexit runs only from the positive button; the negative button just closes the
				// dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(MyInforomActivity.this, android.R.style.Theme_Holo_Light_Dialog);
				builder.setTitle("温馨提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getexit();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setMessage("确认退出吗");
				AlertDialog dialog = builder.create();
				// The transparent window background lets the Holo dialog theme draw without the
				// default frame behind it.
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.show();
			}

		});
	}

	/**
	 * The logout request sends an empty parameter map, so the token header is all that identifies
	 * the session.
	 */
	public void getexit() {
		HashMap<String, String> params = new HashMap<String, String>();
		NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.OUTLOGIN, params,  SPUtil.getString(MyInforomActivity.this, "token"), new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(MyInforomActivity.this);
				}
				loadingDialog.show();
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtils.showLog("退出失败>>" + e.getMessage());
				ToastUtils.showNetErrorToast(MyInforomActivity.this);
				// On network failure the user is still logged out locally. updateNumber is read
				// first and written back after clear, so it is the only preference that survives.
				String updateNumber = SPUtil.getString(MyInforomActivity.this, "updateNumber", "");
				SPUtil.clear(MyInforomActivity.this);
				SPUtil.putString(MyInforomActivity.this, "updateNumber", updateNumber);
				Intent intent = new Intent(MyInforomActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyInforomActivity.this.startActivity(intent);
				MyApp.getInstance().exit();
				MyInforomActivity.this.finish();
				loadingDialog.dismiss();
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtils.showLog("退出成功>>" + response);
				try {
					JSONObject jo = new JSONObject(response);
					int result = jo.optInt("result");
					// Both result branches run the same local logout, so the server's answer does
					// not change the outcome. Only unparseable JSON leaves the user on this
					// screen.
					if (result >= 0) {
						String updateNumber = SPUtil.getString(MyInforomActivity.this, "updateNumber", "");
						SPUtil.clear(MyInforomActivity.this);
						SPUtil.putString(MyInforomActivity.this, "updateNumber", updateNumber);
						Intent intent = new Intent(MyInforomActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MyInforomActivity.this.startActivity(intent);
						MyApp.getInstance().exit();
						MyInforomActivity.this.finish();
					} else {
						String updateNumber = SPUtil.getString(MyInforomActivity.this, "updateNumber", "");
						SPUtil.clear(MyInforomActivity.this);
						SPUtil.putString(MyInforomActivity.this, "updateNumber", updateNumber);
						Intent intent = new Intent(MyInforomActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MyInforomActivity.this.startActivity(intent);
						MyApp.getInstance().exit();
						MyInforomActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Dismisses the logout dialog on every parsing path, including the exception.
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				}
			}

		});
	}
}
