/*
 * Runs a timed multiple-choice exam. The question JSON passed in the launching Intent is parsed
 * into a list of questions, and each question is paired by index with an Item that holds the
 * chosen option positions. fillItem shows the question at currentIndex and records taps into that
 * Item, while the previous/next buttons and the answer-card dialog move currentIndex. A Handler
 * ticks once per second, counting totalTime down from maxTime minutes. When time runs out or the
 * hand-in is confirmed, photoCount decides whether answers are submitted directly or a photo
 * screen opens first. submit turns every Item into letter answers, encrypts them, posts them, and
 * opens the result screen when the server's result is not negative.
 */
package com.galvevik.jp.onlineexam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.AesBase64;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.galvevik.jp.R;
import com.galvevik.jp.base.BaseActivity;
import com.galvevik.jp.base.RBaseAdapter;
import com.galvevik.jp.base.RViewHolder;
import com.galvevik.jp.model.ExamData;
import com.galvevik.jp.model.ExamResponse;
import com.galvevik.jp.util.JsonUtils;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.galvevik.jp.view.MyImageSpan;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 在线考试
 */
public class ExamActivity extends BaseActivity {

    /**
     * Raw question JSON taken from the Intent and parsed once in doWork.
     */
    private String json;
    /**
     * Questions in display order; an index into this list is the same key used in options.
     */
    private List<ExamResponse.DataBean> datas = new ArrayList<>();
    /**
     * Zero-based index of the question on screen; the navigation checks keep it within
     * 0..datas.size()-1.
     */
    private int currentIndex = 0;
    /**
     * Answers keyed by question index; each Item's result map uses option positions (0=A to 3=D)
     * as both key and value, so it acts as a set of choices.
     */
    private Map<Integer, Item> options = new HashMap<>();
    /**
     * Seconds left; starts at maxTime*60 and drops by one on each Handler tick.
     */
    private int totalTime = 0;
    /**
     * Whole exam length in minutes; with totalTime it gives the elapsed seconds used by the
     * minimum-time and photo checks.
     */
    private int maxTime;
    /**
     * Minimum minutes before a hand-in is accepted; half of it is the point where a mid-exam photo
     * is requested.
     */
    private int minTime;
    /**
     * Selects the hand-in path: 1 submits directly, 2 and 3 open ExamPhotoActivity first, and 3
     * also pauses the exam for a photo at half of minTime.
     */
    private int photoCount;
    /**
     * Not used during the exam itself; it is passed on to the result screen.
     */
    private String pageType;

    /**
     * @param minute     倒计时总时长，单位：分钟
     * @param smallMinute 最小考试时长，单位：分钟
     */
    public static void start(Context context, String json, int minute, int smallMinute, int photoCount, String pageType) {
        // Packs the launch arguments under the keys doWork reads back; minute is stored as
        // "maxTime" and smallMinute as "smallTime".
        Intent intent = new Intent(context, ExamActivity.class);
        intent.putExtra("json", json);
        intent.putExtra("maxTime", minute);
        intent.putExtra("smallTime", smallMinute);
        intent.putExtra("photoCount", photoCount);
        intent.putExtra("pageType", pageType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exam;
    }

    private RelativeLayout topLayout;
    private LinearLayout backLayout;//返回按钮
    private ImageView back;//返回按钮对应图片
    private TextView title;//倒计时
    private TextView submit;//交卷
    private LinearLayout content;//题目父布局
    private TextView desc;//题目描述
    private ImageView pic;//题目对应图片
    private RecyclerView recyclerView;//当前题目选项
    private LinearLayout bottomLayout;//下方父布局
    private LinearLayout leftMenu;//上一页按钮
    private TextView current;//当前第几页数字
    private TextView totalView;//总有多少页数字
    private LinearLayout rightMenu;//下一页按钮
    private LinearLayout tiLayout;//卡检按钮


    /**
     * Must run before initListener and fillItem, which use these views.
     */
    private void initView() {
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        backLayout = (LinearLayout) findViewById(R.id.backLayout);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        submit = (TextView) findViewById(R.id.submit);
        content = (LinearLayout) findViewById(R.id.content);
        desc = (TextView) findViewById(R.id.desc);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        leftMenu = (LinearLayout) findViewById(R.id.leftMenu);
        current = (TextView) findViewById(R.id.current);
        totalView = (TextView) findViewById(R.id.totalView);
        rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
        tiLayout = (LinearLayout) findViewById(R.id.tiLayout);
        pic = (ImageView) findViewById(R.id.pic);
    }

    private void initListener() {
        leftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first question instead of moving to index -1.
                if (currentIndex - 1 < 0) {
                    ToastUtils.showToast(ExamActivity.this, "当前已是第1题");
                    return;
                }
                currentIndex--;
                fillItem();
            }
        });
        rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the last question so fillItem never reads past the end of datas.
                if (currentIndex + 1 >= datas.size()) {
                    ToastUtils.showToast(ExamActivity.this, "当前已是最后1题");
                    return;
                }
                currentIndex++;
                fillItem();
            }
        });
        tiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the indexes of answered questions (those with at least one chosen
                // option) for the answer card to colour; unanswered indexes are left out.
                Map<Integer, Integer> map = new HashMap<>();
                Iterator<Map.Entry<Integer, Item>> iterator = options.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Item> next = iterator.next();
                    Integer key = next.getKey();
                    Item value = next.getValue();
                    if (value.getResult().size() != 0) {
                        map.put(key, key);
                    }
                }
                // A jump from the card sets currentIndex directly and redraws; the card's submit
                // button goes through the same confirmation dialog as the top bar.
                ExamDialog.show(ExamActivity.this, datas.size(), currentIndex, map, new ExamDialog.OnDialogClickListener() {
                    @Override
                    public void click(int position) {
                        currentIndex = position;
                        fillItem();
                    }

                    @Override
                    public void submit() {
                        showBackDialog();
                    }
                });
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBackDialog();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBackDialog();
            }
        });

    }

    /**
     * Shows the question at currentIndex: the title with its type icon, an optional picture, and a
     * new adapter over up to four options. It runs again on every navigation, so the option list
     * is rebuilt each time.
     */
    private void fillItem() {
        ExamResponse.DataBean item = datas.get(currentIndex);
        final int type = item.getType();
        desc.setText(setLeftImage(String.valueOf(item.getType()), item.getTitle()));
        // An empty image URL hides the picture; otherwise the picture is loaded from PHOTO_URI
        // plus the question's path.
        if (!"".equals(item.getImageUrl())) {
            pic.setVisibility(View.VISIBLE);
            Glide.with(this).load(UrlUtil.PHOTO_URI + item.getImageUrl()).into(pic);
        } else {
            pic.setVisibility(View.GONE);
        }
        // Empty option strings are skipped, so list positions line up with A to D only when blanks
        // come last; these positions are what get stored and later turned into letters.
        List<String> list = new ArrayList<>();

        if (!"".equals(item.getOptionA()))
            list.add(item.getOptionA());
        if (!"".equals(item.getOptionB()))
            list.add(item.getOptionB());
        if (!"".equals(item.getOptionC()))
            list.add(item.getOptionC());
        if (!"".equals(item.getOptionD()))
            list.add(item.getOptionD());

        final RBaseAdapter<String> adapter = new RBaseAdapter<String>(this, R.layout.item_exam, list) {
            @Override
            protected void fillItem(RViewHolder holder, String o, int position) {
                ImageView status = (ImageView) holder.getView(R.id.status);
                TextView content = (TextView) holder.getView(R.id.content);
                content.setText(o);
                // Looks up the selection by currentIndex at bind time, so the icon reflects the
                // answer for the question on screen.
                Item item = options.get(currentIndex);
                int result = R.mipmap.icon_params_a;
                // Each of the four positions has its own plain/selected icon pair; a position past
                // 3 keeps the plain A icon.
                switch (position) {
                    case 0://A

                        if (item.getResult().containsKey(position)) {
                            result = R.mipmap.icon_params_a_selected;
                        } else {
                            result = R.mipmap.icon_params_a;
                        }
                        break;
                    case 1:
                        if (item.getResult().containsKey(position)) {
                            result = R.mipmap.icon_params_b_selected;
                        } else {
                            result = R.mipmap.icon_params_b;
                        }
                        break;
                    case 2:
                        if (item.getResult().containsKey(position)) {
                            result = R.mipmap.icon_params_c_selected;
                        } else {
                            result = R.mipmap.icon_params_c;
                        }
                        break;
                    case 3:
                        if (item.getResult().containsKey(position)) {
                            result = R.mipmap.icon_params_d_selected;
                        } else {
                            result = R.mipmap.icon_params_d;
                        }
                        break;
                }

                status.setImageResource(result);
            }

            @Override
            protected int getViewType(String o, int position) {
                return 0;
            }
        };
        adapter.setOnItemClickListener(new RBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RViewHolder holder, View view, int position) {
                Item item = options.get(currentIndex);

                ExamResponse.DataBean bean = datas.get(currentIndex);
                // Types 1 and 2 allow one answer: the map is cleared and only the tapped position
                // is kept, so tapping C after A leaves {2=2}. Other types toggle, so tapping A,
                // then C, then A again also leaves {2=2}.
                if (type == 1 || type == 2) {
                    item.getResult().clear();
                    item.getResult().put(position, position);
                } else {
//            不定项
                    if (item.getResult().containsKey(position)) {
                        item.getResult().remove(position);
                    } else {
                        item.getResult().put(position, position);
                    }
                }
                // Rebinds all rows so every icon is redrawn from the updated map.
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);


        // Shows the 1-based position, e.g. "3/" next to a total of "20".
        current.setText((currentIndex + 1) + "/");
        totalView.setText(datas.size() + "");
    }


    /**
     * Reads the Intent extras, parses the questions and creates one empty Item per question, then
     * sets up views and listeners and schedules the first tick one second later.
     */
    @Override
    public void doWork() {
        super.doWork();
        EventBus.getDefault().register(this);
        json = getIntent().getStringExtra("json");
        pageType = getIntent().getStringExtra("pageType");
        maxTime = getIntent().getIntExtra("maxTime", 0);
        minTime = getIntent().getIntExtra("smallTime", 0);
        photoCount = getIntent().getIntExtra("photoCount", 0);
        // For example, a maxTime of 45 gives 2700 seconds.
        totalTime = maxTime * 60;
        ExamResponse examResponse = JsonUtils.parseByGson(json, ExamResponse.class);
        // If parsing fails, the method returns before the views, listeners or timer are set up.
        if (examResponse == null) {//说明json解析错误
            return;
        }
        datas.clear();
        options.clear();
        datas.addAll(examResponse.getData());
        // Creating an Item for every index means options.get(i) in fillItem, the adapter and
        // submit always finds an entry.
        for (int i = 0; i < datas.size(); i++) {
            Item op = new Item();
            Map<Integer, Integer> result = new HashMap();
            op.setResult(result);
            op.setType(datas.get(i).getType());
            options.put(i, op);
        }

        initView();
        initListener();
        fillItem();
        // what == 1 is the only message the Handler acts on.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private LoadingDialog loadingDialog;

    /**
     * Builds one ExamData per question, in datas order, holding the id, the type and the answer
     * letters. The list is JSON-encoded under "examData", encrypted and posted with the stored
     * token.
     */
    private void submit() {
        Map<String, String> param = new HashMap<>();
        List<ExamData> examData = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            ExamData ed = new ExamData();
            ed.setId(datas.get(i).getId());
            ed.setType(datas.get(i).getType());
            Item item = options.get(i);
            StringBuffer answer = new StringBuffer();
            // HashMap iteration order is not defined, so the chosen positions are collected and
            // sorted before they become letters.
            List<Integer> keys = new ArrayList<>();
            Iterator<Map.Entry<Integer, Integer>> iterator = item.getResult().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Integer> next = iterator.next();
                int key = next.getKey();
                keys.add(key);
            }
            // An unanswered question still gets an entry, with an empty answer string.
            if (keys.isEmpty()) {
                ed.setAnswer(answer.toString());
                examData.add(ed);
                continue;
            }
            Collections.sort(keys);
            // Positions 0 to 3 become A to D in ascending order; for example, choices {2,0} become
            // "AC".
            for (int j = 0; j < keys.size(); j++) {
                if (keys.get(j) == 0) {
                    answer.append("A");
                } else if (keys.get(j) == 1) {
                    answer.append("B");
                } else if (keys.get(j) == 2) {
                    answer.append("C");
                } else if (keys.get(j) == 3) {
                    answer.append("D");
                }
            }

            ed.setAnswer(answer.toString());
            examData.add(ed);
        }
        param.put("examData", new Gson().toJson(examData));
        String aes = NetUtils.mapToJson(param);
        // The whole parameter JSON is AES-encrypted to Base64 text and sent as a single form
        // parameter with an empty name.
        aes = AesBase64.aesEncrypt(aes, "YOUR_AES_KEY");
        OkHttpUtils.post().url(UrlUtil.ExamUpload).
                addParams("", aes).
                addHeader("Authorization", "BasicAuth " + SPUtil.getString(this, "token")).
                build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The loading dialog is created once and reused by later submits.
                if (loadingDialog == null) loadingDialog = new LoadingDialog(ExamActivity.this);
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("交卷失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(ExamActivity.this);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("交卷成功>>" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int result = json.optInt("result");
                    String msg = json.optString("msg");
                    JSONObject data = json.optJSONObject("data");
                    // Score and Level fall back to 0 when the response has no data object.
                    int score = data != null ? data.optInt("Score") : 0;
                    int level = data != null ? data.optInt("Level") : 0;
                    // A non-negative result counts as success: the timer is stopped so no tick
                    // fires after finish, and the result screen opens. A negative result shows the
                    // server's msg and leaves the exam open.
                    if (result >= 0) {
                        handler.removeCallbacksAndMessages(null);
                        ExamResultActivity.start(ExamActivity.this, score, level, datas.size(), pageType);
                        finish();
                    } else {
                        ToastUtils.showToast(ExamActivity.this, msg);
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
     * Each what == 1 message is one second. The tick posts the next one itself, except when time
     * is up or when the mid-exam photo pauses the countdown.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                totalTime--;
                // At zero no further tick is posted: photoCount 1 submits, and 2 or 3 open the
                // end-of-exam photo screen with 1.
                if (totalTime <= 0) {
//                    时间已用完
                    if (photoCount == 1) {
                        handler.removeCallbacksAndMessages(null);
                        submit();
                    } else if (photoCount == 2) {
                        handler.removeCallbacksAndMessages(null);
                        ExamPhotoActivity.startEnd(ExamActivity.this, 1);
                    } else if (photoCount == 3) {
                        handler.removeCallbacksAndMessages(null);
                        ExamPhotoActivity.startEnd(ExamActivity.this, 1);
                    }
                } else {
                    title.setText("倒计时:" + convertTime(totalTime));
                    // Elapsed seconds are maxTime*60 - totalTime. With minTime 30, this matches
                    // once 900 seconds have passed; for photoCount 3 the countdown then pauses
                    // until a "startExamLooper" event restarts it.
                    int smallSecond = minTime * 60;
                    if (smallSecond / 2 == (maxTime * 60 - totalTime)) {
//                        已考试最少时长的一半,弹出拍照提示
                        if (photoCount == 3) {
                            handler.removeCallbacksAndMessages(null);
                            ExamPhotoActivity.start(ExamActivity.this);
                        } else {
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }
        }
    };

    /**
     * Splits seconds into h:mm:ss and drops the hour part when it is zero; 3725 gives m=62, h=1,
     * mm=2, s=5, so "01:02:05", while 125 gives "02:05".
     */
    private String convertTime(int totalTime) {
        int m = totalTime / 60;
        int h = m / 60;
        int mm = m % 60;
        int s = totalTime % 60;
        if (h == 0) {
            return convert(mm) + ":" + convert(s);
        } else {
            return convert(h) + ":" + convert(mm) + ":" + convert(s);
        }
    }

    private String convert(int i) {
        // Pads single digits with a leading zero so each field has two characters.
        return i < 10 ? ("0" + i) : ("" + i);
    }


    /**
     * Answer state for one question; result serves as the set of chosen positions. Option
     * selection reads the question's own type rather than the type stored here.
     */
    public class Item {
        private Map<Integer, Integer> result;
        private int type;

        public Map<Integer, Integer> getResult() {
            return result;
        }

        public void setResult(Map<Integer, Integer> result) {
            this.result = result;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Puts two spaces before the text and draws the first one as the question-type icon through
     * MyImageSpan, sized to the icon's own width and height; types "1", "2" and "3" each have
     * their own icon.
     */
    public SpannableString setLeftImage(String type, String content) {
        SpannableString ss = new SpannableString("  " + content);//两个空格

        Drawable d = null;
        if ("1".equals(type)) {
            d = getResources().getDrawable(R.mipmap.icon_radio_type2);
        } else if ("2".equals(type)) {
            d = getResources().getDrawable(R.mipmap.icon_radio_type1);
        } else if ("3".equals(type)) {
            d = getResources().getDrawable(R.mipmap.icon_radio_type3);
        }
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new MyImageSpan(d);
        // The span covers only the first space, so the second stays as a gap between the icon and
        // the title.
        ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Removes pending ticks so the Handler stops working on a closed screen, and unregisters the
     * EventBus subscription made in doWork.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Restarts the countdown after the mid-exam photo pause; the one tick posted here schedules
     * the ones after it.
     */
    @Subscriber(tag = "startExamLooper")
    public void startExamLooper(String msg) {
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * A RESULT_OK for request code 1 (the same number passed to ExamPhotoActivity.startEnd) stops
     * the timer and submits the answers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            handler.removeCallbacksAndMessages(null);
            submit();
        }
    }

    /**
     * The back key is consumed and sent to the confirmation dialog, so the exam is not left
     * without it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Confirmation dialog shared by the back button, the back key, the top submit button and the
     * answer card's submit button.
     */
    private void showBackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
        builder.setTitle("友情提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Refuses a hand-in until minTime minutes have passed; with maxTime 60 and minTime
                // 20, it is allowed once totalTime is 2400 or less.
                if (maxTime * 60 - totalTime < minTime * 60) {
                    ToastUtils.showToast(ExamActivity.this, "交卷时间最少" + minTime + "分钟");
                    return;
                }
                // Uses the same photoCount branches as time expiry, stopping the timer before
                // either path.
                if (photoCount == 1) {
                    handler.removeCallbacksAndMessages(null);
                    submit();
                } else if (photoCount == 2) {
                    handler.removeCallbacksAndMessages(null);
                    ExamPhotoActivity.startEnd(ExamActivity.this, 1);
                } else if (photoCount == 3) {
                    handler.removeCallbacksAndMessages(null);
                    ExamPhotoActivity.startEnd(ExamActivity.this, 1);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage("您确定现在交卷吗？");
        AlertDialog dialog = builder.create();
        // A transparent window background lets the Holo dialog theme draw without the default
        // frame colour.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }
}
