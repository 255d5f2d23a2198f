/*
 * Collects a new password twice and submits it to the password-reset endpoint, together with
 * identity details passed in the launching Intent. The button handler in initView validates the
 * two fields and only then calls upInfo. upInfo posts the request with the stored token and shows
 * a shared loading dialog while it runs. The screen closes itself once the server answers with
 * parseable JSON, whatever the result code.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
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

public class MyForgetChangeActivity extends Activity {
    /**
     * Created on the first request and reused for later ones; shown in onBefore and dismissed on
     * error or after the response.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and the custom title layout is set
        // only after the content view exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_my_forgetchange);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        MyApp.getInstance().addActivity(this);
        // initView runs after setContentView so that findViewById can resolve the password fields
        // and the button.
        initView();
        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("验证信息");
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyForgetChangeActivity.this.finish();
            }
        });
        PushAgent.getInstance(MyForgetChangeActivity.this).onAppStart();
    }

    public void initView() {
        final EditText pwd1 = (EditText) findViewById(R.id.newpsd1);
        final EditText pwd2 = (EditText) findViewById(R.id.newpsd2);
        Button b_up = (Button) findViewById(R.id.b_up);
        b_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String psd1 = pwd1.getText().toString();
                String psd2 = pwd2.getText().toString();
                // The identity extras are read from the launching Intent on every tap; a missing
                // extra yields null, which upInfo passes on as it is.
                String idcard = getIntent().getStringExtra("id_card_no");
                String idname = getIntent().getStringExtra("id_name");
                String idtype = getIntent().getStringExtra("id_type");
                // Checks run in order: both fields filled, both longer than 5 characters, then
                // equal. For example, "abc12" typed twice fails the length check before equality
                // is ever compared.
                if (psd1.length() == 0 || psd2.length() == 0) {
                    Toast.makeText(MyForgetChangeActivity.this, "两项必填不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (psd1.length() > 5 && psd2.length() > 5) {
                        if (psd1.equals(psd2)) {
                            upInfo(psd1, idcard, idname, idtype);
                        } else {
                            Toast.makeText(MyForgetChangeActivity.this, "新密码和确认密码应该相同", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MyForgetChangeActivity.this, "密码长度需要6位以上", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    /**
     * idCard and realName are sent under their own names, type as carModel and psd1 as newPwd.
     */
    public void upInfo(String psd1, String idCard, String realName, String type) {
        LogUtils.showLog("tijiao", idCard + "===code" + realName);
        // The map keeps the four parameters in insertion order for whatever NetUtils builds from
        // it.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("idCard", idCard);
        params.put("realName", realName);
        params.put("carModel", type);
        params.put("newPwd", psd1);
        // Sends the token saved under "token" in shared preferences; the callbacks below run when
        // the request starts, fails or returns.
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.RESEtPASSWORD, params, SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Built once and kept in the field, so repeated submissions reuse the same dialog.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(MyForgetChangeActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("忘记密码失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(MyForgetChangeActivity.this);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("忘记密码成功>>" + response);
                try {
                    JSONObject jo = new JSONObject(response);
                    // optInt returns 0 when "result" is absent or not a number, so such a reply
                    // takes the else branch.
                    int result = jo.optInt("result");
                    // Only 200 counts as success; both branches show the server's msg and close
                    // the screen, and the success branch also logs the data object.
                    if (result == 200) {
                        JSONObject data = jo.optJSONObject("data");
                        LogUtils.showLog("忘记密码data>>" + data);
                        ToastUtils.showToast(MyForgetChangeActivity.this, jo.optString("msg"));
                        MyForgetChangeActivity.this.finish();
                    } else {
                        ToastUtils.showToast(MyForgetChangeActivity.this, jo.optString("msg"));
                        MyForgetChangeActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showNetErrorToast(MyForgetChangeActivity.this);
                } finally {
                    // Dismisses the dialog on every parsing path, including the exception.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

}
