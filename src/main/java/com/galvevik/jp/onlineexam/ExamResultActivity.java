/*
 * Shows an exam result from launch extras. The score, pass mark and total set the pass or fail
 * icon and text, whether retry is shown, and a circle progress of score out of total. Retry
 * requests exam info for the same pageType and, on success, opens ExamTipsActivity with the
 * returned fields and closes this screen. Both back controls just finish.
 */
package com.galvevik.jp.onlineexam;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.base.BaseActivity;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.galvevik.jp.view.CircleProgress;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamResultActivity extends BaseActivity {
    private RelativeLayout topLayout;
    private LinearLayout backLayout;
    private ImageView back;
    private TextView title;
    private TextView backPage;
    private TextView again;
    private ConstraintLayout picLayout;
    private CircleProgress progress;
    private ImageView resultMsg;
    private TextView scoreTextView;
    private TextView tips;

    private LoadingDialog loadingDialog;

    /**
     * The pass mark is passed as level. pageType is sent back as "part" when the user retries.
     */
    public static void start(Context context, int score, int level, int total, String pageType){
        Intent intent = new Intent(context, ExamResultActivity.class);
        intent.putExtra("score", score);
        intent.putExtra("level", level);
        intent.putExtra("total", total);
        intent.putExtra("pageType", pageType);

        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_exam_result;
    }

    @Override
    public void doWork() {
        super.doWork();

        // The views must be bound before the result below fills them.
        initView();

        score = getIntent().getIntExtra("score", 0);
        level = getIntent().getIntExtra("level", 0);
        // The total defaults to 1 rather than 0, so the progress maximum is never zero when the
        // extra is missing.
        total = getIntent().getIntExtra("total", 1);
        pageType = getIntent().getStringExtra("pageType");

        // Passing means score >= level. With a pass mark of 90, a score of 90 passes and hides
        // retry, while 89 fails and shows it. If both extras are missing, 0 >= 0 counts as a pass.
        if (score>=level) {
            resultMsg.setImageResource(R.mipmap.icon_blue_exam_result);
            tips.setText("及格");
            scoreTextView.setText(score+"");
            scoreTextView.setText(score+"");
            again.setVisibility(View.GONE);
        } else {
            resultMsg.setImageResource(R.mipmap.icon_orange_exam_result);
            tips.setText("不及格");
            scoreTextView.setText(score+"");
            again.setVisibility(View.VISIBLE);
        }

        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        again.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toExam();
            }
        });

        // Example: a score of 92 with a total of 100 draws about 92 percent of the circle.
        progress.setValue(score);
        progress.setMaxValue(total);
        progress.postInvalidate();
    }

    private int score;
    private int level;
    private int total;
    private String pageType;

    /**
     * Requests exam info for the same exam part, sending the stored login token as the header
     * value.
     */
    private void toExam() {
        Map<String, String> params = new HashMap<>();
        params.put("part", pageType);

        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.GetExamInfo, params, SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(ExamResultActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("考试信息失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(ExamResultActivity.this);
                // The dialog was created in onBefore, which runs before this error callback.
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("考试信息成功>>" + response);
                try {
                    JSONObject jsObj = new JSONObject(response);
                    int result = jsObj.optInt("result");
                    String msg = jsObj.optString("msg");
                    // A non-negative result means success; any negative result shows the server's
                    // msg text and stays on this screen.
                    if (result >= 0) {
                        String data = jsObj.optString("data");
                        // "data" holds a nested JSON string and is parsed a second time. If it is
                        // not a JSON object, the net error toast shows and no screen opens.
                        JSONObject infoObj = new JSONObject(data);
                        ExamTipsActivity.start(ExamResultActivity.this, pageType, infoObj.optString("CarType"),
                                infoObj.optInt("ExamTL"), infoObj.optInt("Count"), infoObj.optString("Level"), infoObj.optString("Tip"),
                                infoObj.optInt("MinTL"), infoObj.optInt("PicNum"));
                        // Finishing here keeps the old result screen out of the back stack behind
                        // the new exam tips screen.
                        finish();
                    } else {
                        ToastUtils.showToast(ExamResultActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showNetErrorToast(ExamResultActivity.this);
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }
    /**
     * Looks up all views from the layout set by getLayoutId. It must run before doWork touches any
     * of them.
     */
    private void initView() {
        picLayout = (ConstraintLayout) findViewById(R.id.picLayout);
        resultMsg = (ImageView) findViewById(R.id.resultMsg);
        scoreTextView = (TextView) findViewById(R.id.scoreTextView);
        tips = (TextView) findViewById(R.id.tips);
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        backLayout = (LinearLayout) findViewById(R.id.backLayout);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        backPage = (TextView) findViewById(R.id.backPage);
        again = (TextView) findViewById(R.id.again);
        progress = (CircleProgress) findViewById(R.id.progress);
    }
}
