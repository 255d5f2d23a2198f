/*
 * Lets the signed-in user change their password. The click handler in initView checks the three
 * fields in a fixed order and compares the old password with the value stored under "user_pwd"
 * through SPUtil. Only input that passes every check reaches tijiao, which sends old and new
 * passwords to UrlUtil.ResetPwd with the stored "token". If the reply is successful, it opens
 * LoginActivity, calls MyApp exit and closes this screen. Otherwise it shows the server's "msg"
 * and closes. One loading dialog is shared by the request callbacks: onBefore creates it lazily
 * and shows it, and the error and response callbacks dismiss it.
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

public class MyPasswordActivity extends Activity {
    /**
     * Stays null until the first request's onBefore creates it; later requests reuse the same
     * dialog.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, or the window
        // rejects the request.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_my_password);
        // The title layout is installed only here, after the content view, so title_back and
        // title_name can be looked up only from this point on.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        MyApp.getInstance().addActivity(this);

        initView();


        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_back);
        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("修改密码");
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

        final EditText old_pwd = (EditText) findViewById(R.id.oldpwd);
        final EditText now_pwd1 = (EditText) findViewById(R.id.newpsd1);
        final EditText now_pwd2 = (EditText) findViewById(R.id.newpsd2);

        Button b_up = (Button) findViewById(R.id.b_up);
        b_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldpwd = old_pwd.getText().toString();
                String newpwd1 = now_pwd1.getText().toString();
                String newpwd2 = now_pwd2.getText().toString();
                // Read on every click, so the comparison uses whatever value is stored at that
                // moment.
                String mima = SPUtil.getString(MyPasswordActivity.this, "user_pwd");


                // The checks run in order and only the first failing one shows a toast. For
                // example, "12345" / "abcdef" / "abcdef" passes the empty check but fails the
                // length check, because 5 <= 5.
                if(oldpwd.length() == 0 || newpwd1.length() == 0 || newpwd2.length() == 0) {
                    Toast.makeText(MyPasswordActivity.this, "三项必填不能为空", Toast.LENGTH_SHORT).show();
                }
                else if(oldpwd.length() <= 5 || newpwd1.length() <= 5|| newpwd2.length() <= 5) {
                    Toast.makeText(MyPasswordActivity.this, "密码长度需要6位以上", Toast.LENGTH_SHORT).show();
                }
                else if(!oldpwd.equals(mima)){
                    Toast.makeText(MyPasswordActivity.this, "原密码错误", Toast.LENGTH_SHORT).show();
                }
                else if(oldpwd.equals(newpwd1)){
                    Toast.makeText(MyPasswordActivity.this, "新密码不能和原密码相同", Toast.LENGTH_SHORT).show();
                }
                else if(!newpwd1.equals(newpwd2))
                {
                    Toast.makeText(MyPasswordActivity.this, "新密码和确认密码应该相同", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    tijiao(oldpwd, newpwd1, newpwd2);
                }

            }
        });
    }


    /**
     * Only oldPwd and newPwd go into the parameters; LinkedHashMap keeps them in insertion order.
     */
    public void tijiao(String oldPwd, String newPwd, String rePwd) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        NetUtils.getDataFromServerByJsonHeader(MyPasswordActivity.this, UrlUtil.ResetPwd, params, SPUtil.getString(MyPasswordActivity.this,"token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(MyPasswordActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.showLog("修改密码失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(MyPasswordActivity.this);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtils.showLog("修改密码成功>>" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // optInt gives 0 when "result" is missing, so a reply without that key counts
                    // as success, the same as any value of zero or above.
                    if (obj.optInt("result") >= 0) {
                        Intent intent = new Intent(MyPasswordActivity.this, LoginActivity.class);
                        // NEW_TASK lets the login screen start on its own before MyApp exit and
                        // finish close this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        MyApp.getInstance().exit();
                        ToastUtils.showToast(MyPasswordActivity.this, obj.optString("msg"));
                        finish();
                    } else {
                        ToastUtils.showToast(MyPasswordActivity.this, obj.optString("msg"));
                        finish();


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showNetErrorToast(MyPasswordActivity.this);
                } finally {
                    // Runs for both branches and for parse errors, so the dialog never stays up
                    // after a reply arrives.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

}
