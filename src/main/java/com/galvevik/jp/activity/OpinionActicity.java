/*
 * Feedback screen: the user enters feedback text and a contact, and both are posted to
 * UrlUtil.PUTFEED together with the stored token. initView wires the send button after
 * setContentView has built the views. getOpinion shows a loading dialog while the request runs and
 * then acts on the server's result code. A non-negative code thanks the user and closes the
 * screen. A code of -2 sends the user to LoginActivity and calls MyApp.exit. Any other code shows
 * the server's msg and closes.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 意见反馈
 * */
public class OpinionActicity extends Activity{

    /**
     * Created on the first send and reused for later sends; both onError and onResponse dismiss
     * it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title has to be requested before setContentView, and its layout can only be
        // set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_opinion);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        // These ids come from the title layout installed on the line above, so the lookups have to
        // follow setFeatureInt.
        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("意见反馈");
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();

        // Reports the start to the Umeng push agent, as SplashActivity and VideoActivity also do
        // in onCreate.
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Must run after setContentView, because it looks up the two inputs and the send button in the
     * inflated layout.
     */
    public  void initView(){
        final EditText et_content = (EditText) findViewById(R.id.et_content);
        final EditText et_contact  = (EditText) findViewById(R.id.et_contact);
        Button btn_send = (Button) findViewById(R.id.btn_send);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String content = et_content.getText().toString().trim();
                String contact = et_contact.getText().toString().trim();
                // Both fields are checked after trimming, so an entry of "   " counts as empty:
                // the toast is shown and no request is sent.
                if(content.isEmpty() || contact.isEmpty()){
                    Toast.makeText(OpinionActicity.this,"输入的信息不能为空",Toast.LENGTH_LONG).show();
                }else {
                    getOpinion(content,contact);
                }
            }
        });

    }


    public void getOpinion(String content,String contact){
        // A LinkedHashMap keeps insertion order, so iterating it yields phone, remark, appType in
        // that order.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The contact input goes under the key phone and the feedback text under remark.
        map.put("phone",contact);
        map.put("remark",content);
        map.put("appType","1");
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.PUTFEED, map,SPUtil.getString(this,"token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Lazy creation means repeated taps on send reuse one dialog instead of stacking
                // new ones.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(OpinionActicity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("意见反馈失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(OpinionActicity.this);
                // Relies on onBefore having run first and created the dialog.
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("意见反馈>>" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // optInt returns 0 when "result" is missing or not numeric. For example,
                    // {"msg":"x"} gives 0, which takes the success branch below.
                    int result = object.optInt("result");
                    if (result >= 0) {
                        String data = object.optString("data");
                        Toast.makeText(OpinionActicity.this,"感谢您的反馈,我们会尽快处理您的意见",Toast.LENGTH_SHORT).show();
                        finish();
                    }else if(result==-2){
                        ToastUtils.showToast(OpinionActicity.this,object.optString("msg"));
                        Intent i = new Intent(OpinionActicity.this,LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        MyApp.getInstance().exit();
                        finish();

                    } else {
                        // Other negative codes, such as -1, also close the screen after showing
                        // msg, so the text the user typed is lost.
                        ToastUtils.showToast(OpinionActicity.this,object.optString("msg"));
                        finish();
                    }
                } catch (JSONException e) {
                    // If the response is not JSON, the network error toast appears and the screen
                    // stays open.
                    e.printStackTrace();
                    ToastUtils.showNetErrorToast(OpinionActicity.this);
                } finally {

                    // The finally block runs for every branch above and for a JSONException, so
                    // the dialog is dismissed whenever a response arrives.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }


}
