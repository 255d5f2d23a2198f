/*
 * Photo sign-out screen that reuses the photo capture of its superclass and overrides only update.
 * update receives the image as a string and posts it, with the session data, to UrlUtil.UPDATE
 * using the stored token. The loading dialog shown in onBefore is the superclass's loadingDialog
 * field. A result of 0 or more closes the screen with the server message. -9 keeps the screen open
 * for another photo. Any other result broadcasts the start-of-session progress to the action named
 * in the intent and then closes.
 */
package com.galvevik.jp.camera.v2;

import android.content.Intent;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.AppPublicUtil;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照签退：拍照、裁剪同 V2PhotoTakePai1Activity，上传签退学时
 */
public class V2PhotoTakeBackActivity extends V2PhotoTakePai1Activity {

    @Override
    public void update(String imgStr) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", getIntent().getStringExtra("vid"));
        // The start time comes from the timestart preference. The end time is now in whole
        // seconds, so 12345678 ms gives 12345.
        params.put("starttime", SPUtil.getString(this, "timestart"));
        params.put("endtime", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("period", getIntent().getStringExtra("period"));
        params.put("model", AppPublicUtil.modelname); // 手机型号
        params.put("os", AppPublicUtil.modelversion); // 操作系统号
        params.put("file", imgStr);

        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.UPDATE, params, SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Created only once and then kept, so repeated uploads reuse one dialog.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(V2PhotoTakeBackActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("拍照签退失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(V2PhotoTakeBackActivity.this);
                finish();
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("拍照签退成功>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt gives 0 when result is missing or not a number, which the next test
                    // treats as success.
                    int result = jsonObject.optInt("result");
                    if (result >= 0) {  // 成功
                        LogUtils.showLog("拍照签退data>>" + jsonObject.optJSONObject("data"));
                        ToastUtils.showToast(V2PhotoTakeBackActivity.this, jsonObject.optString("msg"));
                        finish();
                    } else if (result == -9) {
                        // 留在本页重新拍照
                        ToastUtils.showToast(V2PhotoTakeBackActivity.this, "人脸比对失败");
                    } else {
                        ToastUtils.showToast(V2PhotoTakeBackActivity.this, jsonObject.optString("msg"));
                        // 签退失败：列表进度退回到本次开始时
                        Intent intent = new Intent(getIntent().getStringExtra("action"));
                        // lookedstart is multiplied by 60 before it is sent, so 12 gives 720; a
                        // missing value gives 0.
                        intent.putExtra("progress", SPUtil.getInt(V2PhotoTakeBackActivity.this, "lookedstart", 0) * 60);
                        intent.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
                        intent.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
                        sendBroadcast(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    // If the reply is not valid JSON, the screen stays open and shows no message.
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the -9 retry, so the dialog does not stay up
                    // after a reply.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }
}
