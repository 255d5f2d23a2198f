/*
 * Shows whether the user's face-recognition comparison source meets requirements and lets the user
 * ask the server to fetch it again. The starting state comes from the "code" intent extra, and
 * only code 2 exposes the button. The button switches the image and calls getUpdata. getUpdata
 * sends the stored token and maps the numeric result of the reply to an image, a status line and
 * an explanatory dialog built by getWindows. The loading dialog is closed on every response path.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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

public class FaceSourceActivity extends Activity {
    private LoadingDialog loadingDialog;
    TextView textView;
    /**
     * textView and imageView are kept as fields because the response handler rewrites them after
     * initView has set them up.
     */
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title must be requested before setContentView, and setFeatureInt then fills it
        // with the title layout, so these three calls keep this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_facesource);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        MyApp.getInstance().addActivity(this);
        LinearLayout title_back_btn = (LinearLayout) findViewById(R.id.title_back);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("人脸识别对比源");
        title_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceSourceActivity.this.finish();
            }
        });
        // Tells the push SDK's PushAgent that the app has started; this happens on every creation
        // of this screen.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        initView();
    }

    public void initView() {
        textView = (TextView) findViewById(R.id.textView);
        Button button = (Button) findViewById(R.id.button);
        imageView = (ImageView) findViewById(R.id.imageView);
        TextView textView2 = (TextView) findViewById(R.id.textView2);
        // A missing extra reads as 0, the same as an explicit 0, so both show only the no-source
        // message. Any code other than 0 or 2 leaves all four views as the layout defines them.
        if (getIntent().getIntExtra("code", 0) == 0) {
            textView2.setVisibility(View.VISIBLE);
            textView2.setText("暂无人脸比对源");
        } else if (getIntent().getIntExtra("code", 0) == 2) {
            button.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.jingtuy));
            textView.setText("您的人脸识别比对源符合要求");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dongtu drawable stays up while the request runs, and the response
                    // handler replaces it for results 0 to 3.
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.dongtu));
                    getUpdata();
                }
            });
        }

    }

    public void getUpdata() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // The request carries only the token saved under the "token" key.
        NetUtils.getDataFromServerByJsonHeader1(this, UrlUtil.FACESOURCEGET, SPUtil.getString(this, "token"),
                new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The loading dialog is created on first use and reused on later taps of
                        // the button.
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(FaceSourceActivity.this);
                        }
                        loadingDialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("重新获取对比源失败>>" + e.getMessage());
                        ToastUtils.showNetErrorToast(FaceSourceActivity.this);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("重新获取对比源成功>>" + response);

                        try {
                            JSONObject obj = new JSONObject(response);
                            int result = obj.optInt("result");
                            // Each result from 0 to 3 sets the image, the status text and a
                            // dialog. Only result 2 uses jingtuy and the meets-requirements text.
                            // For example, result 3 shows jingtun with a message asking the user
                            // to retake the front photo at the driving school. Any other value
                            // shows the server's msg as a toast and leaves the views unchanged, so
                            // dongtu stays.
                            if(result==0){
                                // data is only logged; the views depend on result alone.
                                JSONObject data = obj.optJSONObject("data");
                                LogUtils.showLog("重新获取对比源data>>" + data);
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.jingtun));
                                textView.setText("您的人脸识别比对源不符合要求");
                                getWindows("新的人脸比对源获取失败，造成这样的原因可能如下:","1、您未在计时系统中修改人脸识别比对源（去驾校重拍正面照）;2、或已经修改但系统还未上传（可晚会再试）");
                            }else if(result==1){
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.jingtun));
                                textView.setText("您的人脸识别比对源不符合要求");
                                getWindows("温馨提醒:","已有最新的人脸比对源，但处理失败，请稍后再试");
                            }else if(result==2){
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.jingtuy));
                                textView.setText("您的人脸识别比对源符合要求");
                                getWindows("温馨提醒:","比对源更新成功，你可以继续参加培训了！");
                            }else if(result==3){
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.jingtun));
                                textView.setText("您的人脸识别比对源不符合要求");
                                getWindows("温馨提醒:","新的比对源仍不符合要求，您需要重新去驾校采集正面照！");
                            }else{
                                ToastUtils.showToast(FaceSourceActivity.this, obj.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Closes the dialog after every response path, including a parse
                            // failure.
                            if (loadingDialog != null)
                                loadingDialog.dismiss();
                        }
                    }
                });

    }

    /**
     * Builds a Holo light themed dialog with the given title and message and shows it at once.
     * Both buttons only dismiss it, so which one the user taps has no other effect.
     */
    public void getWindows(String title, String meg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
        builder.setTitle(title);
        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setMessage(meg);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
    }
}
