/*
 * Exam-notice screen: start packs the eight settings into an Intent, doWork reads them back into
 * fields and fills the labels, and the start button sends part, carType and count to
 * GetExamQuestion. A reply with at least one question goes on as the raw string, with examTL,
 * minTL, picNum and part, to ExamPhotoActivity.startAgain, and this screen then finishes. No
 * question is parsed into objects here; the only check is whether the data array has items.
 */
package com.galvevik.jp.onlineexam;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.base.BaseActivity;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试须知: shows the exam settings of GetExamInfo. 开始考试 fetches the questions and hands the
 * raw answer on to the start photo, which opens the exam.
 */
public class ExamTipsActivity extends BaseActivity {

    /**
     * Filled in doWork; getQuestion reads these fields, and its button is only wired there, so
     * they are always set before a request.
     */
    private String part;
    private String carType;
    private int examTL;
    private int count;
    private String level;
    private String tip;
    private int minTL;
    private int picNum;

    private LoadingDialog loadingDialog;

    /**
     * @param part   "1" 科目一, "5" 科目四
     * @param examTL 考试时长，单位：分钟
     * @param minTL  最短交卷时间，单位：分钟
     * @param picNum 拍照次数
     */
    public static void start(Context context, String part, String carType, int examTL, int count, String level,
                             String tip, int minTL, int picNum) {
        Intent intent = new Intent(context, ExamTipsActivity.class);
        intent.putExtra("part", part);
        intent.putExtra("carType", carType);
        intent.putExtra("examTL", examTL);
        intent.putExtra("count", count);
        intent.putExtra("level", level);
        intent.putExtra("tip", tip);
        intent.putExtra("minTL", minTL);
        intent.putExtra("picNum", picNum);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exam_tips;
    }

    @Override
    public void doWork() {
        super.doWork();
        part = getIntent().getStringExtra("part");
        carType = getIntent().getStringExtra("carType");
        // A missing int extra reads as 0 and a missing string as null, so opening the screen
        // without start shows labels like "考试时长：0分钟" and "车型：null".
        examTL = getIntent().getIntExtra("examTL", 0);
        count = getIntent().getIntExtra("count", 0);
        level = getIntent().getStringExtra("level");
        tip = getIntent().getStringExtra("tip");
        minTL = getIntent().getIntExtra("minTL", 0);
        picNum = getIntent().getIntExtra("picNum", 0);

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.backLayout);
        TextView subject = (TextView) findViewById(R.id.subject);
        TextView carTypeView = (TextView) findViewById(R.id.carType);
        TextView examTime = (TextView) findViewById(R.id.examTime);
        TextView countView = (TextView) findViewById(R.id.count);
        TextView levelView = (TextView) findViewById(R.id.level);
        TextView minTime = (TextView) findViewById(R.id.minTime);
        TextView picNumView = (TextView) findViewById(R.id.picNum);
        TextView tipView = (TextView) findViewById(R.id.tip);
        Button startExam = (Button) findViewById(R.id.startExam);

        // "1" shows 科目一 and "5" shows 科目四; any other part is shown as it is, e.g. "2" gives
        // "考试科目：2".
        subject.setText("考试科目：" + ("1".equals(part) ? "科目一" : "5".equals(part) ? "科目四" : part));
        carTypeView.setText("车型：" + carType);
        examTime.setText("考试时长：" + examTL + "分钟");
        countView.setText("题量：" + count + "题");
        // level is a string and shown verbatim, e.g. "90" gives "合格分：90分".
        levelView.setText("合格分：" + level + "分");
        minTime.setText("最短交卷时间：" + minTL + "分钟");
        picNumView.setText("拍照次数：" + picNum + "次");
        tipView.setText(tip);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        startExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getQuestion();
            }
        });
    }

    /**
     * 获取考试题目. A list with at least one question goes on, as the raw answer, to the start photo.
     */
    private void getQuestion() {
        Map<String, String> params = new HashMap<>();
        params.put("part", part);
        params.put("carType", carType);
        // Sent as a decimal string, e.g. a count of 100 becomes "100".
        params.put("count", count + "");
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.GetExamQuestion, params, SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Created on the first tap and reused if the user starts again after a failed
                // request.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(ExamTipsActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("考试题目失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(ExamTipsActivity.this);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("考试题目成功>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    // Any result of 0 or more counts as success; a negative result shows the
                    // server's msg and leaves the user here.
                    if (result >= 0) {
                        JSONArray data = jsonObject.optJSONArray("data");
                        // A missing or empty data array keeps the user on this screen, so 开始考试 can
                        // be tapped again.
                        if (data == null || data.length() == 0) {
                            ToastUtils.showToast(ExamTipsActivity.this, "暂无考试题目");
                        } else {
                            // Finishing here means going back from the exam does not return to
                            // this notice.
                            ExamPhotoActivity.startAgain(ExamTipsActivity.this, response, examTL, minTL, picNum, part);
                            finish();
                        }
                    } else {
                        ToastUtils.showToast(ExamTipsActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every response path, including a reply that is not valid JSON.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }
}
