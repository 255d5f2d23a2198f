/*
 * Login screen for the app. On creation it builds the views, refills saved credentials, fetches
 * the area list, reports app start to the push agent and asks for camera and storage permissions.
 * The area picked in ChooseCity is stored in key and sent with getLogin. getLogin either saves the
 * user's data and opens MainActivity, or shows a confirmation dialog whose buttons lead to
 * getLogin1 or getLogin2. All four network callbacks share the one loadingDialog field: it is
 * created lazily in onBefore and dismissed in onError or in the finally block of onResponse.
 */
package com.galvevik.jp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.util.APKVersionCodeUtils;
import com.galvevik.jp.util.CustomLoginDialog;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.cookie.CookieJarImpl;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.CookieJar;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Account field; its text is sent as strIdCard by all three login requests.
     */
    EditText name;
    /**
     * Password field; its text is sent as strPwd and is also written to SPUtil under user_pwd
     * after a successful login.
     */
    EditText password;

    /**
     * Its checked state is passed to SPUtil.saveToPre on every successful login.
     */
    CheckBox checkBox;
    Button login;
    String AesKey = "YOUR_AES_KEY_HERE";
    /**
     * Opens ChooseCity; its label shows the chosen area, or the prompt when the picker returns an
     * empty name.
     */
    Button choose;
    String choosetex;
    String androidSdkName = "安卓SDK";
    /**
     * Request code for the permission request in onCreate; onRequestPermissionsResult does not
     * check it.
     */
    int RESULT_CODE_CAMERA=1;
    /**
     * Area code returned by ChooseCity under "city" and sent as areaSign; it stays null until an
     * area has been chosen.
     */
    String key;
    /**
     * One dialog shared by every request; each onBefore creates it only if it is still null, so
     * all requests reuse the same instance.
     */
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        // The layout is set only after the no-title feature was requested, because Android
        // requires window features to be requested before content is added.
        setContentView(R.layout.activity_login);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MyApp.getInstance().addActivity(this);
        initView();
        // The area list is requested right away, so it can be stored in SPUtil before the user
        // opens the picker.
        getChoose();
        this.setFinishOnTouchOutside(false);
        //获取推送实例
        PushAgent mPushAgent = PushAgent.getInstance(LoginActivity.this);
        //统计应用启动数据
        mPushAgent.onAppStart();
        // Runtime permissions exist only from API 23, so older devices skip the check entirely.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                // If any one of the three permissions is missing, all three are requested together
                // in one dialog.
                if (checkSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED||checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED||checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            RESULT_CODE_CAMERA);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only delegates; whether the user grants or denies the permissions changes nothing on
        // this screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //初始化布局
    public void initView() {
        name = (EditText) findViewById(R.id.name);
        password = (EditText) findViewById(R.id.password);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        login = (Button) findViewById(R.id.login);
        TextView forget = (TextView) findViewById(R.id.forget);
        TextView type = (TextView) findViewById(R.id.type);
        type.setText("当前版本"+ APKVersionCodeUtils.getVerName(this));

        // The name and password fields are refilled from SPUtil only when SPUtil.readPassword
        // returns true, which ties them to the remember flag saved by saveToPre.
        if (SPUtil.readPassword(this)) {
            SPUtil.readFromPre(this, name, password);
        }

        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, MyForgetActivity.class);
                startActivity(intent);
            }
        });
        choose = (Button) findViewById(R.id.choose);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ChooseCity.class);
                // Request code 1 is what onActivityResult checks for.
                startActivityForResult(intent,1);
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Names with a half-width colon and names with no colon both reach getLogin with
                 // the field's full text. Only a name that has a full-width colon and no
                 // half-width one is stopped with a toast: "ab：cd" gets the toast, while "ab:cd"
                 // logs in.
                 if (name.getText().toString().contains(":")) {
                     name.getText().toString().substring(name.getText().toString().indexOf(":")+1);
                   getLogin();
                } else {
                    if(name.getText().toString().contains("：")){
                        Toast.makeText(LoginActivity.this, "冒号请输入半角冒号", Toast.LENGTH_LONG).show();
                    }else {
                        getLogin();
                    }
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result code 3 is handled; any other code leaves the button label and
        // key unchanged.
        if(requestCode==1&&resultCode==3){
            String str=data.getStringExtra("result");
             // A null or empty name resets the label to the prompt and keeps the previous key, so
             // an area chosen earlier is still sent.
             if(str==null||str.equals("")){
                 choose.setText("请选择区域");
             }else {
                 choose.setText(str);
                 key = data.getStringExtra("city");
             }
        }
    }
    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


    /**
     * First login step. It sends account, password, a fixed appV of "1" and the chosen area. The
     * reply's School field decides between logging in directly and asking the user to confirm
     * their details.
     */
    public void getLogin() {
        Map<String, String> map = new HashMap<>();
        map.put("strIdCard", name.getText().toString());
        map.put("strPwd", password.getText().toString());
        map.put("appV", "1");
        map.put("areaSign",key);
        // The callbacks run in order: onBefore shows the loading dialog, then either onError or
        // onResponse closes it.
        NetUtils.getDataFromServerByJson(this, UrlUtil.Login, map, new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(LoginActivity.this);
                }
                loadingDialog.show();
                loadingDialog.setLoadingText("登录中");
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("登录失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(LoginActivity.this);
                // Dismissing here mirrors the finally block of onResponse, so the dialog closes on
                // network failure too.
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                // 响应中含有 Token，不记录内容
                LogUtils.showLog("登录成功>>");

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt returns 0 when result is absent, and 0 passes the check below, so a
                    // reply without result is treated as success.
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    if (result >= 0) {
                        // 登陆
                        JSONObject data = jsonObject.getJSONObject("data");
                        // getString throws JSONException when a key is missing. Execution then
                        // jumps to the catch, any SPUtil values already written stay stored, and
                        // MainActivity is not opened.
                        String School = data.getString("School");
                        // An empty School means the account can log in directly; any other value
                        // sends the user to the confirmation dialog.
                        if (School.equals("")) {
                            String trainType = data.getString("TrainType");
                            // Maps the licence class to the stored car type. C1, C2, C3 and C5 map
                            // to "1", A2 and B2 to "2", A1, A3 and B1 to "3", and anything else
                            // falls back to "1". For example, "B2" stores "2".
                            if (trainType.equals("C1") || trainType.equals("C2") || trainType.equals("C3") || trainType.equals("C5")) {
                                //全都模式
                                SPUtil.putString(LoginActivity.this, "User_car_type", "1");

                            } else if (trainType.equals("A2") || trainType.equals("B2")) {
                                //货车
                                SPUtil.putString(LoginActivity.this, "User_car_type", "2");

                            } else if (trainType.equals("A1") || trainType.equals("A3") || trainType.equals("B1")) {
                                //公交车
                                SPUtil.putString(LoginActivity.this, "User_car_type", "3");

                            } else {
                                SPUtil.putString(LoginActivity.this, "User_car_type", "1");
                            }
                            // The raw class is kept separately from the mapped type above.
                            SPUtil.putString(LoginActivity.this, "MyCenter_car_type", trainType);

                            SPUtil.putString(LoginActivity.this, "MyCenter_number", data.getString("StuNum"));

                            SPUtil.putString(LoginActivity.this, "UserName", data.getString("UserName"));
                            SPUtil.putString(LoginActivity.this, "headurl", data.getString("HeadIcon"));
                            // The stored password is taken from the input field, not from the
                            // server reply.
                            SPUtil.putString(LoginActivity.this, "user_pwd", password.getText().toString());
                            SPUtil.putString(LoginActivity.this, "CheckMethod", data.getString("CheckMethod"));
                            SPUtil.putString(LoginActivity.this, "CheckTimeLen", data.getString("CheckTimeLen"));
                            // Token is read with getString, so a reply without it fails the whole
                            // login through the catch.
                            SPUtil.putString(LoginActivity.this, "token", data.getString("Token"));
                            // Sex uses optString, so a missing Sex is stored as an empty string
                            // instead of aborting.
                            SPUtil.putString(LoginActivity.this, "sex", data.optString("Sex"));
                            // Saved last, so the remember choice is written only after every
                            // required field was read.
                            SPUtil.saveToPre(LoginActivity.this, name.getText().toString(), password.getText().toString(), checkBox.isChecked());
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing this screen keeps the back button on MainActivity from
                            // returning to the login screen.
                            finish();
                        } else {
                            // stuNum is captured by the "不正确" listener and passed to getLogin2.
                            String stuNum = data.getString("StuNum");
                            String trainType = data.getString("TrainType");
                            CustomLoginDialog.Builder builder = new CustomLoginDialog.Builder(LoginActivity.this);
                            // The dialog shows the server's msg together with the student number,
                            // class and school the user must confirm.
                            builder.setMessage(msg, stuNum, trainType, School);
                            //设置你的操作事项
                            builder.setTitleButton(new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveButton("正确",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Confirmation leads to the second login request,
                                            // which skips the School check.
                                            getLogin1();
                                        }
                                    });
                            builder.setNegativeButton("不正确",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            getLogin2(stuNum);
                                        }
                                    });


                            builder.create().show();
                        }

                    } else {
                        // The server's msg is shown unchanged as the error.
                        ToastUtils.showToast(LoginActivity.this, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the loading dialog after a reply on every path,
                    // including a JSON error.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }
    /**
     * Fetches the area list. On success the raw "data" text is stored in SPUtil under qulist; on
     * failure nothing is stored.
     */
    public void getChoose() {
        NetUtils.getChooses(this, UrlUtil.GetChoose, new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(LoginActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("区域失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(LoginActivity.this);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                // Unlike the login callbacks, this one logs the full response text.
                LogUtils.showLog("区域成功>>" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.optInt("result");
                    // The same rule as getLogin applies: a missing result reads as 0 and is stored
                    // as a success.
                    if (result >= 0) {
                        SPUtil.putString(LoginActivity.this, "qulist",jsonObject.optString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Second login step, reached only through the dialog's "正确" button. It sends the same account
     * and password but no areaSign, and it never checks School, so a successful reply always opens
     * MainActivity.
     */
    public void getLogin1() {
        Map<String, String> map = new HashMap<>();
        map.put("strIdCard", name.getText().toString());
        map.put("strPwd", password.getText().toString());
        map.put("appV", "1");
        NetUtils.getDataFromServerByJson(this, UrlUtil.Login1, map, new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(LoginActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("登录失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(LoginActivity.this);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                // 响应中含有 Token，不记录内容
                LogUtils.showLog("登录成功>>");

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.optInt("result");
                    if (result >= 0) {
                        // 登陆
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The class mapping and stored keys match getLogin, so MainActivity sees
                        // the same preferences whichever path led there.
                        String trainType = data.getString("TrainType");
                        if (trainType.equals("C1") || trainType.equals("C2") || trainType.equals("C3") || trainType.equals("C5")) {
                            //全都模式
                            SPUtil.putString(LoginActivity.this, "User_car_type", "1");

                        } else if (trainType.equals("A2") || trainType.equals("B2")) {
                            //货车
                            SPUtil.putString(LoginActivity.this, "User_car_type", "2");

                        } else if (trainType.equals("A1") || trainType.equals("A3") || trainType.equals("B1")) {
                            //公交车
                            SPUtil.putString(LoginActivity.this, "User_car_type", "3");

                        } else {
                            SPUtil.putString(LoginActivity.this, "User_car_type", "1");
                        }
                        SPUtil.putString(LoginActivity.this, "MyCenter_car_type",trainType);
                        SPUtil.putString(LoginActivity.this, "MyCenter_number", data.getString("StuNum"));
                        SPUtil.putString(LoginActivity.this, "UserName", data.getString("UserName"));
                        SPUtil.putString(LoginActivity.this, "headurl", data.getString("HeadIcon"));
                        SPUtil.putString(LoginActivity.this, "user_pwd", password.getText().toString());
                        SPUtil.putString(LoginActivity.this, "CheckMethod", data.getString("CheckMethod"));
                        SPUtil.putString(LoginActivity.this, "CheckTimeLen", data.getString("CheckTimeLen"));
                        SPUtil.putString(LoginActivity.this, "token", data.getString("Token"));
                        SPUtil.putString(LoginActivity.this, "sex", data.optString("Sex"));
                        // Both branches pass the checkbox state unchanged, the same as the single
                        // call in getLogin.
                        if (checkBox.isChecked()) {
                            SPUtil.saveToPre(LoginActivity.this, name.getText().toString(), password.getText().toString(), true);
                        } else {
                            SPUtil.saveToPre(LoginActivity.this, name.getText().toString(), password.getText().toString(), false);
                        }
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        // The success toast is shown after finish(), which works because the toast
                        // is tied to the app context rather than this window's lifetime.
                        ToastUtils.showOkToast(LoginActivity.this, "登录成功");
                    } else {
                        ToastUtils.showToast(LoginActivity.this, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }
    /**
     * Reached through the dialog's "不正确" button. It reports the account and the student number the
     * user rejected, then tells the user to contact the driving school.
     */
    public void getLogin2(String stuNum) {
        Map<String, String> map = new HashMap<>();
        map.put("strIdCard", name.getText().toString());
        map.put("stuNum", stuNum);
        // Uses NetUtils.getDatano rather than getDataFromServerByJson like the two login requests.
        NetUtils.getDatano(this, UrlUtil.Login2, map, new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(LoginActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("登录失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(LoginActivity.this);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("登录成功>>" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.optInt("result");
                         // getString throws JSONException when msg is absent, which jumps to the
                         // catch and skips the toast below.
                         Log.e("==bu",jsonObject.getString("msg"));
                    // Whatever result the server returns, the user sees the same prompt to contact
                    // the school.
                    if (result >= 0) {
                        ToastUtils.showToast(LoginActivity.this, "请联系驾校核实信息");
                    } else {
                        ToastUtils.showToast(LoginActivity.this, "请联系驾校核实信息");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }
    /**
     * Takes a View so it can serve as a click handler. Cookies are cleared only when OkHttpUtils'
     * client uses CookieJarImpl; with any other jar nothing happens.
     */
    public void clearSession(View v) {
        CookieJar cookieJar = OkHttpUtils.getInstance().getOkHttpClient().cookieJar();
        //清除Cookie
        if (cookieJar instanceof CookieJarImpl) {
            ((CookieJarImpl) cookieJar).getCookieStore().removeAll();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen, brings up the home screen and then ends the whole process with
        // System.exit, so no other activity stays alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            System.exit(0);
            return true;

        }
        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
