/*
 * Sends a new phone number typed by the user to UrlUtil.ChangePhone, together with the token
 * stored through SPUtil. The number is not checked locally, so whatever text is in the field is
 * sent, including an empty string. Any reply that parses as JSON closes the screen. A successful
 * reply only logs its "data" object, and a failed one first shows the server's "msg". A loading
 * dialog is created lazily in onBefore and dismissed in the error and response callbacks.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPhoneActivity extends Activity {
    /**
     * Created on the first onBefore and reused by later requests from this screen.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the custom title bar to be accepted.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_my_phone);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        MyApp.getInstance().addActivity(this);

        // Wires the confirm button before the title bar handlers are set up.
        initView();


        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_back);
        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("修改手机号");
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //启动App的方法
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
    }

    public void initView() {
        final EditText phone = (EditText) findViewById(R.id.e_phone);
        Button btn = (Button) findViewById(R.id.sure);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read at click time, so each press sends the field's current text.
                String s = phone.getText().toString();
                Log.e("=新手机号",s);
                getUp(s);

            }
        });
    }


    public void getUp(String s){
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The only request parameter; the token travels separately through NetUtils.
        params.put("phone",s);


        NetUtils.getDataFromServerByJsonHeader(MyPhoneActivity.this, UrlUtil.ChangePhone, params, SPUtil.getString(MyPhoneActivity.this,"token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(MyPhoneActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.showLog("修改手机号失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(MyPhoneActivity.this);
                // Network failures keep the screen open after the error toast, so the user can
                // press confirm again.
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtils.showLog("修改手机号成功>>" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // optInt defaults to 0, so a reply without "result" is treated as success.
                    if (obj.optInt("result") >= 0) {
                        LogUtils.showLog("修改手机号data>>" + obj.optJSONObject("data"));
                        // Closes without a toast; the user sees success only by returning to the
                        // previous screen.
                        finish();
                    } else {
                        ToastUtils.showToast(MyPhoneActivity.this, obj.optString("msg"));
                        finish();
                    }
                } catch (JSONException e) {
                    // A parse error only prints the stack trace; no toast is shown and the screen
                    // stays open.
                    e.printStackTrace();
                } finally {
                    // Dismisses the dialog on every reply path, including parse errors.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }


}
