/*
 * Collects identity details to start password recovery: a name, an ID card number and a car model
 * picked from a fixed list from A1 to C5. The list is shown in a PopupWindow under the
 * tv_select_input text, and the picked entry is kept in pickedType. Pressing b_sure sends the
 * three values with the stored token to UrlUtil.FindPwd. A result of 0 or more opens
 * MyForgetChangeActivity with the same values as extras, while any other result shows the server's
 * msg, and both branches finish this screen.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MyForgetActivity extends Activity {
	/**
	 * Created in onBefore on the first request and reused for later requests from this screen.
	 */
	LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_forget);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        MyApp.getInstance().addActivity(this);

        initView();
        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("验证信息");
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

    }
    /**
     * Anchor for the drop-down popup; it also displays the chosen car model.
     */
    TextView car_type;
    ListView mTypeLv;
    private List<String> carTypes;
    private ArrayAdapter<String> carTypeAdapter;
    /**
     * Replaced with a new instance by initSelectPopup on every tap of car_type.
     */
    private PopupWindow typeSelectPopup;
    public void initView(){
        car_type = (TextView) findViewById(R.id.tv_select_input);
        final EditText name = (EditText) findViewById(R.id.name);
        final EditText card = (EditText) findViewById(R.id.card);
        Button b_sure = (Button) findViewById(R.id.b_sure);
        car_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initSelectPopup builds a fresh list, adapter and popup on each tap, so the
                // isShowing check looks at the newly built, unshown popup.
                initSelectPopup();
                if (typeSelectPopup != null && !typeSelectPopup.isShowing()) {
                    // Dropped down directly under the anchor, 10 px lower, with no horizontal
                    // offset.
                    typeSelectPopup.showAsDropDown(car_type, 0, 10);
                }
            }
        });

        b_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are sent as typed, with no trimming or empty check.
                String s_name = name.getText().toString();
                String s_card = card.getText().toString();

                // pickedType is null until a class is picked, and is sent as is.
                update(s_card,s_name,pickedType);
            }
        });
    }
    /**
     * Holds the last tapped entry of carTypes, e.g. tapping position 5 stores "C1".
     */
    String pickedType;
    private void initSelectPopup(){
        // 初始化
        mTypeLv = new ListView(this);

        initCarTypes();
        // 适配器
        carTypeAdapter = new ArrayAdapter<String>(this,
                R.layout.popup_text_item,carTypes);
        mTypeLv.setAdapter(carTypeAdapter);
        mTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               String value= carTypes.get(position);
                    car_type.setText(value);
                pickedType = value;
                Log.e("position",  position+"icrs" + pickedType+"==");
                typeSelectPopup.dismiss();
            }
        });
        // Width is read from car_type when the popup is built, so the list matches the anchor's
        // current width; the true argument makes it focusable.
        typeSelectPopup = new PopupWindow(mTypeLv, car_type.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT,true);

        // 设置弹出框可获取焦点
        typeSelectPopup.setFocusable(true);
        // With outside touches enabled, tapping elsewhere closes the popup and leaves pickedType
        // unchanged.
        typeSelectPopup.setOutsideTouchable(true);
        typeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                typeSelectPopup.dismiss();
            }
        });

    }
    /**
     * A new list is built on every call, so repeated taps never add duplicates; insertion order
     * sets positions from A1 at 0 to C5 at 9.
     */
    private void initCarTypes() {
        carTypes = new ArrayList<String>();

        carTypes.add("A1");
        carTypes.add("A2");
        carTypes.add("A3");
        carTypes.add("B1");
        carTypes.add("B2");
        carTypes.add("C1");
        carTypes.add("C2");
        carTypes.add("C3");
        carTypes.add("C4");
        carTypes.add("C5");
    }

    public void update(final String s_card,final String s_name,final String s_type){
        LogUtils.showLog("=update",s_card+s_name+s_type);
        // LinkedHashMap keeps the parameters in insertion order: idCard, realName, carModel.
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("idCard",s_card);
        map.put("realName",s_name);
        map.put("carModel",s_type);
        // Same stored "token" value that MainActivity passes with its update request.
        String token = SPUtil.getString(this,"token");
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.FindPwd, map, token, new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);

                if (loadingDialog== null){
                    loadingDialog = new LoadingDialog(MyForgetActivity.this);
                }
                loadingDialog.show();

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("忘记密码认证失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(MyForgetActivity.this);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("忘记密码认证成功>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt gives 0 for a missing or non-numeric result, which counts as success
                    // here.
                    int result = jsonObject.optInt("result");
                    if (result >= 0){
                        // data is only logged; the next screen receives the values typed here, not
                        // anything from the reply.
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        LogUtils.showLog("忘记密码认证data>>" + jsonObject1);
                        Intent intent1 = new Intent(MyForgetActivity.this,MyForgetChangeActivity.class);
                        // The extras id_card_no, id_name and id_type carry exactly the three
                        // values sent to the server.
                        intent1.putExtra("id_card_no",s_card);
                        intent1.putExtra("id_name",s_name);
                        intent1.putExtra("id_type",s_type);
                        startActivity(intent1);
                        // Finishing after startActivity removes this screen, so back from the next
                        // screen does not return here.
                        finish();
                    }else {
						ToastUtils.showToast(MyForgetActivity.this, jsonObject.optString("msg"));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Dismisses after every reply, including a JSON parse failure, where the
                    // screen stays open because neither finish call is reached.
                    if (loadingDialog !=null){
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }
}
