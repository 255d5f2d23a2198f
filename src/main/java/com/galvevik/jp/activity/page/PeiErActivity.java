/*
 * Loads a server list of training course groups and shows it in an expandable list, with a
 * progress bar on each course row. The group names go into PList in server order, and each group's
 * course list goes into datasets under its name; the adapter, the click handler and the broadcast
 * receiver all read these two structures by group and child position. Tapping an unfinished course
 * asks the server for the day's limits. It then opens either a captcha sign-in dialog or a camera
 * screen, and either one leads on to a player. The player is chosen from stored preferences and is
 * handed the row's group and child positions. After a player is launched, a receiver is registered
 * once; it writes the reported progress back into the matching row and redraws the list.
 */
package com.galvevik.jp.activity.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.chy.srlibrary.PTRLayoutView;
import com.chy.srlibrary.expandview.SMRExpandView;
import com.galvevik.jp.R;
import com.galvevik.jp.activity.LoginActivity;
import com.galvevik.jp.activity.player.DHPlay0Activity;
import com.galvevik.jp.activity.player.DHPlay1Activity;
import com.galvevik.jp.activity.player.DHPlayActivity;
import com.galvevik.jp.activity.player.DHPlayMoreActivity;
import com.galvevik.jp.activity.player.DHPlayNoCertActivity;
import com.galvevik.jp.camera.v2.V2PhotoTakeActivity;
import com.galvevik.jp.camera1.v2.V2PhotoActivity;
import com.galvevik.jp.model.ChildEntity;
import com.galvevik.jp.model.ParentEntity;
import com.galvevik.jp.util.CodeUtil;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Holds the list state (PList, datasets, adapter) that the server loads replace and that the
 * progress receiver edits in place; the adapter must be notified after every change to it.
 */
public class PeiErActivity extends Activity {
    Context context;
    AlertDialog r_dialog;
    Intent intents;
    /**
     * Handler() with no looper argument binds to the thread that creates the activity, so a
     * message with what == 1 redraws the list on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Broadcast action that ProgressReceiver filters on. The intent carries "progress" in seconds,
     * plus "p_position" and "p_child" to locate the row; the field is public static so other
     * components can send it.
     */
    public static String ACTION_REFRESH_PAGE_TWO = "从业培训第二部分进度条";
    /**
     * Group name to that group's course list. Because the key is the name, two groups with the
     * same name share one entry and the later group's list replaces the earlier one.
     */
    private Map<String, List<ChildEntity>> datasets = new HashMap<>();
    MyExpandableListViewAdapter adapter;
    List<ParentEntity> parentEntities;
    /**
     * Group names indexed by group position; it stays null until the first successful load, and
     * until then the adapter reports zero groups.
     */
    private String[] PList;
    /**
     * Captcha generator used by the sign-in dialog; the confirm button compares the typed text
     * with getCode() on this same instance.
     */
    private CodeUtil codeUtil;
    private String codeStr;
    TextView tv;
    /**
     * Registered lazily by registerReceiver() and unregistered in onDestroy; a non-null value
     * means it is already registered.
     */
    private ProgressReceiver mProgressRecevier;
    private FrameLayout emptyLayout;
    private TextView emptyText;
    /**
     * Created lazily and shared by getProject and getOneInfo, whose callbacks show it in onBefore
     * and dismiss it afterwards.
     */
    private LoadingDialog loadingDialog;
    private SMRExpandView mSMRExpandView; //可以滑动删除的列表视图
    private PTRLayoutView mPTRLayoutView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView() looks up its views, and initView() also starts
        // the first list request.
        setContentView(R.layout.activity_pei_er);
        context = this;
        initView();
        PushAgent.getInstance(this).onAppStart();
        // Pull-down runs getProject1(), which ends the refresh itself. Load-more has no paging: it
        // only redraws and reports finish at once with code 0.
        mPTRLayoutView.setOnRefreshListener(new PTRLayoutView.OnRefreshListener() {
            @Override
            public void onRefresh(PTRLayoutView view) {
                getProject1();
            }

            @Override
            public void onLoadMore(PTRLayoutView view) {
                // 加载更多事件
                adapter.notifyDataSetChanged();
                mPTRLayoutView.loadmoreFinish(0);
            }
        });
    }

    /**
     * The adapter is created and attached before getProject() is called, so the response's
     * notifyDataSetChanged() always has an adapter to act on.
     */
    public void initView() {
        mPTRLayoutView = (PTRLayoutView) findViewById(R.id.refresh_view);
        emptyLayout = (FrameLayout) findViewById(R.id.emptyLayout);
        emptyText = (TextView) findViewById(R.id.emptyText);
        mSMRExpandView = (SMRExpandView) findViewById(R.id.elv_swipe_menu);
        parentEntities = new ArrayList<>();
        adapter = new MyExpandableListViewAdapter(this);
        mSMRExpandView.setAdapter(adapter);
        // Logs the list JSON cached under "listproject1" by the most recent successful load.
        Log.e("==parents", SPUtil.getString(context, "listproject1") + "===");
        getProject();
        mSMRExpandView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Each lookup goes through PList[groupPosition] into datasets, the same path the
                // adapter uses to draw the row, so the clicked row and the entity read here match.
                String vu = datasets.get(PList[groupPosition]).get(childPosition).getVU();
                final int looked = datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen();
                final String vid = datasets.get(PList[groupPosition]).get(childPosition).getCourseCode();
                final int total = datasets.get(PList[groupPosition]).get(childPosition).getTimeLen();
                final String DHUrl = datasets.get(PList[groupPosition]).get(childPosition).getDHUrl();
                final String VideoName = datasets.get(PList[groupPosition]).get(childPosition).getCourseName();
                int sign = datasets.get(PList[groupPosition]).get(childPosition).getSign();
                // 视屏学习完成
                if (looked >= total) {
                    if (sign == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog);
                        builder.setTitle("友情提示");

                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The rewatch player gets only the URL and the title, and no
                                // receiver is registered in this branch, so progress from this
                                // playback is not written back to the row.
                                Intent intent = new Intent(PeiErActivity.this, DHPlayNoCertActivity.class);
                                intent.putExtra("DHUrl", DHUrl);
                                intent.putExtra("videoName", VideoName);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setMessage("该课件已经学完，继续观看不会计入培训时长，您确定继续观看吗？");
                        AlertDialog dialog = builder.create();
                        // A transparent window background lets the Holo light dialog theme draw
                        // without the default dialog frame.
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.show();
                    } else {
                        ToastUtils.showToast(context, "该课件已学完，无需再看");
                    }
                } else {
                    getOneInfo(VideoName, DHUrl, vu, vid, looked, groupPosition, childPosition, total);
                }
                // Returning false means the click is not reported as consumed by this listener.
                return false;
            }
        });
    }

    /**
     * Shows the captcha sign-in dialog. On a correct code it starts a player chosen by the
     * "CheckTimeLen" preference: "0" opens DHPlay0Activity, "1" opens DHPlay1Activity, and an
     * "n-m" range opens DHPlayActivity when n equals m and DHPlayMoreActivity otherwise. Every
     * branch passes the row's group and child positions, the learned length, the course ids, the
     * flag and the order from getOneInfo. Every branch then calls registerReceiver() so the
     * player's progress broadcasts can update the row.
     */
    public void getInfo(final String videoName, final String DHUrl, final int looked, final String vuid, final String vid, final int group, final int child, final String flag, final int order) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_code, null);
        final EditText edit = (EditText) view.findViewById(R.id.et);
        tv = (TextView) view.findViewById(R.id.textView);
        final ImageView image = (ImageView) view.findViewById(R.id.image);
        codeUtil = CodeUtil.getInstance();
        // The bitmap and the code later read by getCode() both come from the shared CodeUtil
        // instance; tapping the image draws a new bitmap from that same instance.
        image.setImageBitmap(codeUtil.createBitmap());

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeUtil = CodeUtil.getInstance();
                Bitmap bitmap = codeUtil.createBitmap();
                image.setImageBitmap(bitmap);
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button reads the field again, so codeStr always holds the text as it
                // was when confirm was pressed, whatever this listener stored before.
                codeStr = edit.getText().toString().trim();
                Log.e("codeStr", codeStr);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog);
        builder.setTitle("学习签到");
        builder.setIcon(R.drawable.ic_launcher);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                codeStr = edit.getText().toString().trim();
                String code = codeUtil.getCode();
                Log.e("code", code + "do" + codeStr);
                // The match ignores case, so a code of "aB3k" accepts the input "AB3K".
                if (code.equalsIgnoreCase(codeStr)) {
                    dialog.dismiss();
                    // Cancels the activity's Timer; a cancelled java.util.Timer rejects any later
                    // schedule call, so it cannot be reused afterwards.
                    timer.cancel();
                    if (SPUtil.getString(PeiErActivity.this, "CheckTimeLen").equals("0")) {
                        Intent intent = new Intent(context, DHPlay0Activity.class);
                        intent.putExtra("vuid", vuid);
                        intent.putExtra("progress_action", "p2");
                        intent.putExtra("p_position", group);
                        intent.putExtra("p_child", child);
                        intent.putExtra("looked", looked);
                        // Start time in whole seconds from currentTimeMillis(); for example
                        // 12345678 ms becomes "12345".
                        intent.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000));
                        intent.putExtra("vid", vid);
                        intent.putExtra("flag", flag);
                        intent.putExtra("order", order);
                        intent.putExtra("DHUrl", DHUrl);
                        intent.putExtra("videoName", videoName);
                        startActivity(intent);
                        Log.e("===DHPlay0Activity", "" + order + "=" + looked);
                        // Called after the player starts so its progress broadcasts reach
                        // ProgressReceiver; if the receiver is already registered, the call does
                        // nothing.
                        registerReceiver();
                    } else if (SPUtil.getString(PeiErActivity.this, "CheckTimeLen").equals("1")) {
                        // nextInt(2) returns 0 or 1, so cf is 3 or 4.
                        int cf = 3 + new Random().nextInt(2);
                        Intent intent = new Intent(context, DHPlay1Activity.class);
                        intent.putExtra("vuid", vuid);
                        intent.putExtra("progress_action", "p2");
                        intent.putExtra("p_position", group);
                        intent.putExtra("p_child", child);
                        intent.putExtra("looked", looked);
                        intent.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000));
                        intent.putExtra("vid", vid);
                        intent.putExtra("flag", flag);
                        intent.putExtra("order", order);
                        intent.putExtra("random_flag", cf);// 3或者4
                        intent.putExtra("mode_flag", 1);
                        intent.putExtra("DHUrl", DHUrl);
                        intent.putExtra("videoName", videoName);
                        startActivity(intent);
                        // The learned length and mode 1 are also saved to preferences, alongside
                        // the intent extras.
                        SPUtil.putInt(PeiErActivity.this, "looked_flag_more", looked);
                        SPUtil.putInt(PeiErActivity.this, "mode_flag", 1);
                        Log.e("===Play1Activity", "" + order + "=" + looked);
                        registerReceiver();
                    } else { // "n-m" 形式的区间
                        String info = SPUtil.getString(PeiErActivity.this, "CheckTimeLen");
                        String n = info.substring(0, info.indexOf("-"));
                        String m = info.substring(info.indexOf("-") + 1, info.length());
                        Log.e("字符", "n" + n + "====m" + m);
                        // Equal bounds mean a fixed count: n is stored as "TimeLenFlag" and passed
                        // directly as random_flag.
                        if (n.equals(m)) {
                            SPUtil.putString(PeiErActivity.this, "TimeLenFlag", n);
                            Intent intent = new Intent(context, DHPlayActivity.class);
                            intent.putExtra("vuid", vuid);
                            intent.putExtra("progress_action", "p2");
                            intent.putExtra("p_position", group);
                            intent.putExtra("p_child", child);
                            intent.putExtra("looked", looked);
                            intent.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000));
                            intent.putExtra("vid", vid);
                            intent.putExtra("flag", flag);
                            intent.putExtra("order", order);
                            intent.putExtra("random_flag", Integer.valueOf(n));
                            intent.putExtra("DHUrl", DHUrl);
                            intent.putExtra("videoName", videoName);
                            startActivity(intent);
                            SPUtil.putInt(PeiErActivity.this, "looked_flag_more", looked);
                            Log.e("===PlayActivity", "" + order + "=" + looked);
                            registerReceiver();
                        } else {
                            // nextInt(m - n + 1) returns a value from 0 to m - n, so c falls in
                            // n..m inclusive. For "2-5", nextInt(4) gives 0 to 3 and c is 2 to 5.
                            // m must be at least n, because nextInt needs a positive bound.
                            int c = Integer.valueOf(n) + new Random().nextInt(Integer.valueOf(m) - Integer.valueOf(n) + 1);
                            Intent intent = new Intent(context, DHPlayMoreActivity.class);
                            intent.putExtra("vuid", vuid);
                            intent.putExtra("progress_action", "p2");
                            intent.putExtra("p_position", group);
                            intent.putExtra("p_child", child);
                            intent.putExtra("looked", looked);
                            intent.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000));
                            intent.putExtra("vid", vid);
                            intent.putExtra("flag", flag);
                            intent.putExtra("order", order);
                            intent.putExtra("random_flag", c);// n 到 m 之间
                            intent.putExtra("mode_flag", 2);
                            intent.putExtra("DHUrl", DHUrl);
                            intent.putExtra("videoName", videoName);
                            startActivity(intent);
                            // The chosen count and the learned length are saved to preferences
                            // together with the mode 2 launch.
                            SPUtil.putInt(PeiErActivity.this, "random_flag_more", c);
                            SPUtil.putInt(PeiErActivity.this, "looked_flag_more", looked);
                            Log.e("===Play1duoActivity", "" + order + "=" + looked + "cflag" + c);
                            registerReceiver();
                        }
                    }
                } else {
                    // TextUtils.isEmpty already returns true for null. An empty entry shows a
                    // prompt to enter the code; a wrong non-empty entry shows an error toast.
                    if (codeStr == null || TextUtils.isEmpty(codeStr)) {
                        Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(view);
        // r_dialog always refers to the most recently shown sign-in dialog.
        r_dialog = builder.create();
        r_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        r_dialog.show();
    }

    /**
     * Asks the server (UrlUtil.Project2) about one course, sending "vid" and the stored token. If
     * the day's limit is not reached and the server does not report the course as complete, it
     * opens the sign-in step chosen by the "CheckMethod" preference: "1" opens the captcha dialog
     * and "2" opens the camera screen. The server's VideoLearnLen, not the locally shown length,
     * is what gets passed on.
     */
    public void getOneInfo(final String videoName, final String DHUrl, final String vuid, final String vid, final int looked, final int group, final int child, final int total) {
        LinkedHashMap<String, String> maporder = new LinkedHashMap<>();
        maporder.put("vid", vid);
        NetUtils.getDataFromServerByJsonHeader(context, UrlUtil.Project2, maporder, SPUtil.getString(context, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("科一失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(context);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("科一成功>>" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    int result = object.optInt("result");
                    // Any non-negative result is success; -2 sends the user back to login, and any
                    // other negative result only shows the server message.
                    if (result >= 0) {
                        JSONObject data = object.optJSONObject("data");
                        // optInt falls back to 0 for a missing field. getInt for MinTimeLen
                        // instead throws JSONException when the field is absent, and the catch
                        // then skips the rest, so no sign-in step opens.
                        final int VideoLearnLen = data.optInt("VideoLearnLen");
                        final int DayLearnLen = data.optInt("DayLearnLen");
                        final int DayLimitLen = data.optInt("DayLimitLen");
                        SPUtil.putInt(context, "MinTimeLen", data.getInt("MinTimeLen"));
                        // order is the day's remaining allowance and order_new is what remains of
                        // this course. For example, a limit of 120 with 100 learned gives order
                        // 20; a course total of 45 with 30 looked gives order_new 15; 20 > 15
                        // selects flag "2", and flag "1" is used only when order <= order_new.
                        final int order = DayLimitLen - DayLearnLen;
                        int order_new = total - looked;//课件总时长-已学习时长
                        // The daily limit is checked before course completion. Completion here
                        // requires the server's length to equal the total exactly.
                        if (DayLearnLen >= DayLimitLen) {
                            ToastUtils.showToast(context, "今天学习达到上限");
                        } else if (VideoLearnLen == total) {
                            ToastUtils.showToast(context, "该视频已经学完");
                        } else {
                            String method = SPUtil.getString(context, "CheckMethod");
                            if (method.equals("1")) {
                                if (order <= order_new) {
                                    getInfo(videoName, DHUrl, VideoLearnLen, vuid, vid, group, child, "1", order);
                                } else {
                                    getInfo(videoName, DHUrl, VideoLearnLen, vuid, vid, group, child, "2", order);
                                }
                            } else if (method.equals("2")) {
                                if (order <= order_new) {
                                    getInfoPai(videoName, DHUrl, VideoLearnLen, vuid, vid, group, child, "1", order);
                                } else {
                                    getInfoPai(videoName, DHUrl, VideoLearnLen, vuid, vid, group, child, "2", order);
                                }
                            } else if (method.equals("3")) {
                            }
                        }
                    } else if (result == -2) {
                        ToastUtils.showToast(context, object.optString("msg"));
                        Intent intent = new Intent(context, LoginActivity.class);
                        // Login is started with NEW_TASK before MyApp.exit() and finish() run, so
                        // the login screen is already launching while this screen closes.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        MyApp.getInstance().exit();
                        finish();
                    } else {
                        ToastUtils.showToast(context, object.optString("msg"));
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
     * Opens the camera sign-in screen: API 21 (LOLLIPOP) and above use V2PhotoTakeActivity, and
     * older versions use V2PhotoActivity. Unlike getInfo, no start_time extra is sent; instead the
     * start time in seconds and the learned length are saved to preferences as "timestart" and
     * "lookedstart" before the receiver is registered.
     */
    public void getInfoPai(String videoName, String DHUrl, int looked, String vuid, String vid, int group, int child, String flag, int order) {
        //调用相机
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intents = new Intent(context, V2PhotoTakeActivity.class);
        } else {
            intents = new Intent(context, V2PhotoActivity.class);
        }
        intents.putExtra("vuid", vuid);
        intents.putExtra("progress_action", "p2");
        intents.putExtra("p_position", group);
        intents.putExtra("p_child", child);
        intents.putExtra("looked", looked);
        intents.putExtra("vid", vid);
        intents.putExtra("flag", flag);
        intents.putExtra("order", order);
        intents.putExtra("DHUrl", DHUrl);
        intents.putExtra("videoName", videoName);
        startActivity(intents);
        SPUtil.putInt(PeiErActivity.this, "lookedstart", looked);
        SPUtil.putString(this, "timestart", String.valueOf(System.currentTimeMillis() / 1000));
        registerReceiver();
    }


    /**
     * Initial list load from UrlUtil.Cert2List with no parameters, only the token. Result 201
     * posts "201_" plus the message to the EventBus tag "showPage3Empty" and stops. Any other
     * non-negative result first posts "200_" plus the message; a result of 0 with data "[]" shows
     * the empty layout. Otherwise the data JSON is cached and parsed into PList and datasets.
     */
    public void getProject() {
        LinkedHashMap<String, String> maporder = new LinkedHashMap<>();
        NetUtils.getDataFromServerByJsonHeader(context, UrlUtil.Cert2List, maporder, SPUtil.getString(context, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("科一失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(context);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("科一成功>>" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    if (result >= 0) {
                        if (result == 201) {
                            // 显示无课程
                            EventBus.getDefault().post("201_" + msg, "showPage3Empty");
                            // This return is inside the try, so the finally block still dismisses
                            // the loading dialog.
                            return;
                        }
                        EventBus.getDefault().post("200_" + msg, "showPage3Empty");
                        String data = object.optString("data");
                        if (result == 0) {
                            if (data.equals("[]")) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        emptyLayout.setVisibility(View.GONE);
                        SPUtil.putString(context, "listproject1", data);
                        // fastjson maps each array element to a ParentEntity; the raw JSON is
                        // cached first under "listproject1".
                        parentEntities = JSON.parseArray(data, ParentEntity.class);
                        PList = new String[parentEntities.size()];
                        // The inner loop stores the same list once per child, so the net effect is
                        // one entry per group that has at least one child. A group with no
                        // children gets no entry, and getChildrenCount then returns 0 for it.
                        for (int i = 0; i < PList.length; i++) {
                            Log.e("title", "parentEntities.size():" + parentEntities.size());
                            PList[i] = parentEntities.get(i).getItemName();
                            for (int j = 0; j < parentEntities.get(i).getData().size(); j++) {
                                datasets.put(PList[i], parentEntities.get(i).getData());
                            }
                        }

                        adapter.notifyDataSetChanged();
                    } else if (result == -2) {
                        ToastUtils.showToast(context, object.optString("msg"));
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        MyApp.getInstance().exit();
                        finish();
                    } else {
                        ToastUtils.showToast(context, object.optString("msg"));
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

    // 刷新
    public void getProject1() {
        LinkedHashMap<String, String> maporder = new LinkedHashMap<>();
        // Same request and branching as getProject, with no loading dialog. Every path that clears
        // the busy state also closes the pull-to-refresh spinner: refreshFinish(0) on success, on
        // 201 and on an empty list, and refreshFinish(1) on a network error, a negative result
        // other than -2, or bad JSON.
        NetUtils.getDataFromServerByJsonHeader(context, UrlUtil.Cert2List, maporder, SPUtil.getString(context, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                mPTRLayoutView.refreshFinish(1);
                Toast.makeText(getApplicationContext(), "刷新失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    if (result >= 0) {
                        if (result == 201) {
                            // 显示无课程
                            EventBus.getDefault().post("201_" + msg, "showPage3Empty");
                            mPTRLayoutView.refreshFinish(0);
                            return;
                        }
                        EventBus.getDefault().post("200_" + msg, "showPage3Empty");
                        String data = object.optString("data");
                        if (result == 0) {
                            if (data.equals("[]")) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                mPTRLayoutView.refreshFinish(0);
                                return;
                            }
                        }
                        emptyLayout.setVisibility(View.GONE);
                        SPUtil.putString(context, "listproject1", data);
                        parentEntities = JSON.parseArray(data, ParentEntity.class);
                        PList = new String[parentEntities.size()];
                        // datasets is cleared before rebuilding, so groups the server no longer
                        // returns lose their entries.
                        datasets.clear();
                        for (int i = 0; i < PList.length; i++) {
                            Log.e("title", "parentEntities.size():" + parentEntities.size());
                            PList[i] = parentEntities.get(i).getItemName();
                            for (int j = 0; j < parentEntities.get(i).getData().size(); j++) {
                                datasets.put(PList[i], parentEntities.get(i).getData());
                            }
                        }

                        // The adapter is notified before the refresh finishes, so the new rows are
                        // in place when the spinner closes.
                        adapter.notifyDataSetChanged();
                        mPTRLayoutView.refreshFinish(0);
                        Toast.makeText(getApplicationContext(), "刷新成功！", Toast.LENGTH_SHORT).show();
                    } else if (result == -2) {
                        ToastUtils.showToast(context, object.optString("msg"));
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        MyApp.getInstance().exit();
                        finish();
                    } else {
                        ToastUtils.showToast(context, object.optString("msg"));
                        mPTRLayoutView.refreshFinish(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mPTRLayoutView.refreshFinish(1);
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Caches the group row's views in the row's tag so a recycled group row skips findViewById.
     */
    class GroupHolder {
        TextView textView;
        ImageView imageView;
    }

    public class ViewHolder {
        TextView title;
        ProgressBar pb;
    }

    /**
     * Reads the activity's PList and datasets directly rather than keeping its own copy, so every
     * change to them must be followed by notifyDataSetChanged().
     */
    class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
        private Context context;
        private LayoutInflater inflater;
        HashMap<Integer, View> lmap = new HashMap<>();

        public MyExpandableListViewAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Group position selects a name through PList, and the name selects the child list
            // from datasets.
            return datasets.get(PList[groupPosition]).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (lmap.get(childPosition) == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.itemvideo, null);
                holder.title = (TextView) view.findViewById(R.id.videotitle);
                holder.pb = (ProgressBar) view.findViewById(R.id.progressBar2);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.title.setText(datasets.get(PList[groupPosition]).get(childPosition).getCourseName());
            if (datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen() == 0) {
                holder.pb.setVisibility(View.VISIBLE);
                int looked = 0;
                int total = datasets.get(PList[groupPosition]).get(childPosition).getTimeLen();
                int percent = looked / total;
                holder.pb.setProgress(percent);
            } else {
                holder.pb.setVisibility(View.VISIBLE);
                int looked = datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen() * 100;
                int total = datasets.get(PList[groupPosition]).get(childPosition).getTimeLen();
                int percent = looked / total;
                holder.pb.setProgress(percent);
            }

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // There is no datasets entry for a group without children, so a null lookup reports 0
            // children.
            if (datasets.get(PList[groupPosition]) == null) {
                return 0;
            }
            return datasets.get(PList[groupPosition]).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return datasets.get(PList[groupPosition]);
        }

        @Override
        public int getGroupCount() {
            // Until the first load fills PList, the list shows no groups.
            if (PList == null) {
                return 0;
            }
            return PList.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder = null;
            if (convertView == null) {
                holder = new GroupHolder();

                convertView = inflater.inflate(R.layout.group_video, null);
                holder.textView = (TextView) convertView.findViewById(R.id.group);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.textView.setText(PList[groupPosition]);

            if (isExpanded) {
                holder.imageView.setImageResource(R.drawable.expanded);
            } else {
                holder.imageView.setImageResource(R.drawable.collapse);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // The ids returned are plain positions, which change when the list is reloaded, so
            // they are declared unstable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }

    //============================计时=========================
    private int recLen = 16;
    /**
     * java.util.Timer that getInfo cancels after a correct captcha.
     */
    Timer timer = new Timer();

    //======================更新播放进度=============================
    private void registerReceiver() {
        if (mProgressRecevier != null) {
            return;
        }
        mProgressRecevier = new ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();

        // The filter matches only ACTION_REFRESH_PAGE_TWO, so ProgressReceiver sees no other
        // action.
        intentFilter.addAction(ACTION_REFRESH_PAGE_TWO);


        registerReceiver(mProgressRecevier, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressRecevier != null) {
            unregisterReceiver(mProgressRecevier);
        }
    }

    /**
     * Turns a player's progress broadcast into a row update: seconds are converted to whole
     * minutes (125 becomes 2). The value is written into the child entity in place, the list is
     * redrawn, and the minutes are saved as "now_length".
     */
    private class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_REFRESH_PAGE_TWO)) {
                int now_len = intent.getIntExtra("progress", 0);
                int p_position = intent.getIntExtra("p_position", 0);
                int p_child = intent.getIntExtra("p_child", 0);
                int reed_time = now_len / 60;// 分钟

                // Positions come from the broadcast and the list may have been reloaded since the
                // player started, so both indexes are checked against the current PList and
                // datasets before use.
                if (PList == null || p_position < 0 || p_position >= PList.length) {
                    return;
                }
                List<ChildEntity> children = datasets.get(PList[p_position]);
                if (children == null || p_child < 0 || p_child >= children.size()) {
                    return;
                }
                children.get(p_child).setLearnTimeLen(reed_time);
                adapter.notifyDataSetChanged();
                SPUtil.putInt(PeiErActivity.this, "now_length", reed_time);
            }
        }
    }

    /**
     * Shows a reminder about signing out after watching. "Close" only dismisses it; the other
     * button also saves "windows" = "2" in preferences.
     */
    public void getWindows() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog);
        builder.setTitle("友情提示");

        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SPUtil.putString(context, "windows", "2");
            }
        });

        builder.setMessage("结束观看视频务必签退验证，否则将不计入学时");


        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }
}
