/*
 * Shows a two-level list of course groups and their videos, loaded from the Cert4List endpoint,
 * and sends the learner into playback after a few checks. Group titles live in PList and each
 * title's courses in datasets; the adapter, the click handler and the progress receiver all look
 * up PList[group] in datasets, so the two must be rebuilt together. Tapping an unfinished course
 * asks the server for daily limits in getOneInfo, which branches on the saved CheckMethod to a
 * captcha dialog (getInfo) or a photo capture (getInfoPai). Each launch registers at most one
 * ProgressReceiver, whose broadcasts write the learned length back into the list and redraw it.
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
 * Description:科四
 */
public class PeiSiActivity extends Activity {

    private PTRLayoutView mPTRLayoutView;
    /**
     * Broadcast action that ProgressReceiver filters on; a matching intent carries "progress",
     * "p_position" and "p_child" extras that name the course to update.
     */
    public static String ACTION_REFRESH_PAGE_FOUR = "从业培训第四部分进度条";
    private SMRExpandView mSMRExpandView;
    private LoadingDialog loadingDialog;
    /**
     * Holds the captcha generator used to draw the image in getInfo; the confirm button later
     * compares input against this same instance's getCode(), so a redraw must go through it too.
     */
    private CodeUtil codeUtil;
    /**
     * Last text read from the captcha field, set both when the field is tapped and when the
     * confirm button is pressed.
     */
    private String codeStr;
    AlertDialog r_dialog;
    TextView tv;
    MyExpandableListViewAdapter adapter;
    /**
     * Intent built by getInfoPai for the photo-check screen; it is replaced on every call.
     */
    Intent intents;
    private ProgressReceiver mProgressRecevier;
    Context context;
    /**
     * Parsed group list from the last successful Cert4List response; PList and datasets are filled
     * from it.
     */
    List<ParentEntity> parentEntities;
    /**
     * Maps a group title to its course list; the adapter reaches it only through PList, so a key
     * not in PList is never shown.
     */
    private Map<String, List<ChildEntity>> datasets = new HashMap<String, List<ChildEntity>>();
    /**
     * Group titles in server order, where index equals the group position in the expandable list;
     * it stays null until the first successful load, and getGroupCount treats null as zero groups.
     */
    private String[] PList;

    /**
     * Redraws the list when it receives a message whose what is 1; other messages are only passed
     * on to the base handler.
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
     * Shared timer that the captcha confirm handler cancels once the code matches.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain refresh_view and elv_swipe_menu, since initView looks both up
        // right after this.
        setContentView(R.layout.activity_ke_san);
        // Kept as a field so the anonymous callbacks and dialogs below can use the activity as
        // their context.
        context = this;
        // Builds the adapter and starts the first load before the refresh listener is attached
        // below.
        initView();
        PushAgent.getInstance(this).onAppStart();

        mPTRLayoutView.setOnRefreshListener(new PTRLayoutView.OnRefreshListener() {
            @Override
            public void onRefresh(PTRLayoutView view) {
                // Pull-to-refresh reloads through getProject4, which clears datasets first and
                // reports success or failure to the refresh view.
                getProject4();
            }

            @Override
            public void onLoadMore(PTRLayoutView view) {
                // Load-more fetches nothing; it only redraws the current rows and ends the
                // load-more state with code 0.
                adapter.notifyDataSetChanged();
                mPTRLayoutView.loadmoreFinish(0);
            }
        });
    }

    public void initView() {
        mPTRLayoutView = (PTRLayoutView) findViewById(R.id.refresh_view);
        mSMRExpandView = (SMRExpandView) findViewById(R.id.elv_swipe_menu);
        parentEntities = new ArrayList<>();
        // The adapter reads PList and datasets directly, so it can be attached before any data
        // arrives and shows nothing until PList is set.
        adapter = new MyExpandableListViewAdapter();
        mSMRExpandView.setAdapter(adapter);
        // The first load and pull-to-refresh both use Cert4List.
        getProject();
        //二级列表点击
        mSMRExpandView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Every course field is read through PList[groupPosition] into datasets, the same
                // lookup the adapter uses to draw this row.
                String vuid = datasets.get(PList[groupPosition]).get(childPosition).getVU();
                int looked = datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen();
                String vid = datasets.get(PList[groupPosition]).get(childPosition).getCourseCode();
                int total = datasets.get(PList[groupPosition]).get(childPosition).getTimeLen();
                String DHUrl = datasets.get(PList[groupPosition]).get(childPosition).getDHUrl();
                String videoName = datasets.get(PList[groupPosition]).get(childPosition).getCourseName();
                // A value of 1 allows a finished course to be replayed after confirmation; any
                // other value only shows a toast.
                int is_sign = datasets.get(PList[groupPosition]).get(childPosition).getSign();
                //判断当前课程是否已经学完
                if (looked >= total) {
                    // The confirm dialog warns that further watching is not counted toward
                    // training time, and on yes it opens DHPlayNoCertActivity with just the URL
                    // and name, with no progress extras and no receiver registration.
                    if (is_sign == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog);
                        builder.setTitle("友情提示");
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog1, int which) {
                                Intent intent = new Intent(PeiSiActivity.this, DHPlayNoCertActivity.class);
                                intent.putExtra("DHUrl", DHUrl);
                                intent.putExtra("videoName", videoName);
                                startActivity(intent);
                                dialog1.dismiss();
                            }
                        });
                        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog1, int which) {
                                dialog1.dismiss();
                            }
                        });
                        builder.setMessage("该课件已经学完，继续观看不会计入培训时长，您确定继续观看吗？");
                        AlertDialog dialog0 = builder.create();
                        dialog0.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 通用透明色
                        dialog0.show();
                    } else {
                        ToastUtils.showToast(context, "该课件已学完，无需再看");
                    }
                } else {
                    // Unfinished courses go to the server for the daily-limit check before any
                    // playback starts.
                    getOneInfo(videoName, DHUrl, vuid, vid, looked, groupPosition, childPosition, total);
                }
                // Returning false leaves the event unconsumed, so the list view still applies its
                // default child-click handling.
                return false;
            }
        });
    }

    //判断学习上限
    public void getOneInfo(final String videoName, final String DHUrl, final String vuid, final String vid, final int looked, final int groupPosition, final int childPosition, final int timeLen) {
        // The only request parameter is the course code sent as "vid".
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("vid", vid);
        NetUtils.getDataFromServerByJsonHeader(context, UrlUtil.Project2, map, SPUtil.getString(context, "token"), new StringCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The loading dialog is created once and reused by both this request and
                // getProject.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("科四失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(context);
                loadingDialog.dismiss();

            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("科四成功>>" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    int isSuccess = object.optInt("result");
                    // Any non-negative result counts as success here; -2 means the session is no
                    // longer valid, and other negatives only show the server message.
                    if (isSuccess >= 0) {
                        JSONObject jsonObject = object.optJSONObject("data");
                        // watched is the server's length for this video; it, not the locally
                        // cached looked value, is what is passed on to the playback screens.
                        int watched = jsonObject.optInt("VideoLearnLen");//当前视频观看时长n
                        int byDay = jsonObject.optInt("DayLearnLen");//当天累计观看时长t
                        int DayUpper = jsonObject.optInt("DayLimitLen");//每天学习时长上限U
                        // Unlike the optInt calls above, getInt throws JSONException when
                        // MinTimeLen is missing, which skips the rest of this block; the finally
                        // clause still dismisses the dialog.
                        int minlen = jsonObject.getInt("MinTimeLen");
                        SPUtil.putInt(context, "MinTimeLen", minlen);
                        // T is the daily allowance left and n the part of this video not yet
                        // learned; for example, a limit of 240 with 200 used gives T = 40, and a
                        // video of 45 with 10 learned gives n = 35.
                        int T = DayUpper - byDay;//每日学习上限剩余时长
                        int n = timeLen - looked;//当前视频剩余时间
                        // The daily-limit check comes before the finished-video check, so once the
                        // limit is reached even a finished video only reports the limit.
                        if (byDay >= DayUpper) {
                            ToastUtils.showToast(context, "今天学习达到上限");
                        } else if (watched == timeLen) {
                            ToastUtils.showToast(context, "该视频已经学完");
                        } else {
                            // CheckMethod is read from preferences saved elsewhere: "1" leads to
                            // the captcha dialog, "2" to the photo capture, and "3" or any other
                            // value starts nothing.
                            String CheckMethod = SPUtil.getString(context, "CheckMethod");
                            if (CheckMethod.equals("1")) {
                                //心跳检测
                                if (T <= n) {
                                    getInfo(videoName, DHUrl, watched, vuid, vid, groupPosition, childPosition, "1", T);
                                } else {
                                    getInfo(videoName, DHUrl, watched, vuid, vid, groupPosition, childPosition, "2", T);
                                }
                            } else if (CheckMethod.equals("2")) {
                                //拍照检测
                                if (T <= n) {
                                    getInfoPai(videoName, DHUrl, watched, vuid, vid, groupPosition, childPosition, "1", T);
                                } else {
                                    getInfoPai(videoName, DHUrl, watched, vuid, vid, groupPosition, childPosition, "2", T);
                                }
                            } else if (CheckMethod.equals("3")) {
                                //无检测
                            }
                        }
                    } else if (isSuccess == -2) {
                        // For result -2 the user is sent to LoginActivity, the app's activities
                        // are closed through MyApp.exit(), and this screen finishes.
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
                    // Runs on success, server error and JSON failure alike, so the loading dialog
                    // shown in onBefore is always closed after a response.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    //心跳检测
    public void getInfo(String videoName, final String DHUrl, final int watched, final String vuid, final String vid, final int groupPosition, final int childPosition, final String flag, final int T) {
        //验证码弹窗
        View view = LayoutInflater.from(context).inflate(R.layout.activity_code, null);
        final EditText et = (EditText) view.findViewById(R.id.et);
        // tv is a field, so it points to the text view of the most recently built dialog.
        tv = (TextView) view.findViewById(R.id.textView);
        final ImageView image = (ImageView) view.findViewById(R.id.image);
        // A fresh bitmap is drawn each time the dialog opens, which replaces the code stored in
        // the shared CodeUtil instance.
        codeUtil = CodeUtil.getInstance();
        Bitmap bitmap = codeUtil.createBitmap();
        //将bitmap显示在界面上
        image.setImageBitmap(bitmap);
        // Tapping the image redraws the captcha; the confirm handler reads getCode() from the same
        // instance, so a new image also changes the expected answer.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeUtil = CodeUtil.getInstance();
                Bitmap bitmap = codeUtil.createBitmap();
                image.setImageBitmap(bitmap);
            }
        });
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取用户输入的验证码字符串
                codeStr = et.getText().toString().trim();
                Log.e("codeStr", codeStr);
            }
        });
        // builder设置标题显示和内容显示、按钮点击事件监听
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog);
        builder.setTitle("学习签到");
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 获取用户输入的验证码字符串
                codeStr = et.getText().toString().trim();
                // 获取生成的验证码
                String code_right = codeUtil.getCode();
                Log.e("code", code_right + "do" + codeStr);
                // 判断验证码是否正确，显示相应的信息
                if (code_right.equalsIgnoreCase(codeStr)) {
                    dialog.dismiss();
                    timer.cancel();
                    // CheckTimeLen picks the player: "0" opens DHPlay0Activity, "1" opens
                    // DHPlay1Activity, and anything else is read as a range "n-m".
                    if (SPUtil.getString(PeiSiActivity.this, "CheckTimeLen").equals("0")) {
                        Intent intent = new Intent(context, DHPlay0Activity.class);
                        intent.putExtra("vuid", vuid);
                        intent.putExtra("progress_action", "p4");
                        intent.putExtra("p_position", groupPosition);
                        intent.putExtra("p_child", childPosition);
                        intent.putExtra("looked", watched);
                        // The start time is the current time in whole seconds since the epoch,
                        // sent as a string.
                        intent.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000)); //当前时间
                        intent.putExtra("vid", vid);
                        intent.putExtra("flag", flag);
                        // "order" carries T, the daily allowance left, so the player knows how
                        // much more may be counted today.
                        intent.putExtra("order", T);//每日时长减去播放时长
                        intent.putExtra("DHUrl", DHUrl);
                        intent.putExtra("videoName", videoName);
                        startActivity(intent);
                        Log.e("===DHPlay0Activity", T + "=" + watched);
                        // Registers the progress receiver after the player is started so its
                        // broadcasts can update this list; repeated calls keep only the first
                        // receiver.
                        registerReceiver();
                    } else if (SPUtil.getString(PeiSiActivity.this, "CheckTimeLen").equals("1")) {
                        Random ranNum = new Random();
                        // nextInt(2) yields 0 or 1, so random_flag is always 3 or 4.
                        int random_flag = ranNum.nextInt(2) + 3;
                        Intent intent = new Intent(context, DHPlay1Activity.class);
                        intent.putExtra("vuid", vuid);
                        intent.putExtra("progress_action", "p4");
                        intent.putExtra("p_position", groupPosition);
                        intent.putExtra("p_child", childPosition);
                        intent.putExtra("looked", watched);
                        intent.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000)); //当前时间
                        intent.putExtra("vid", vid);
                        intent.putExtra("flag", flag);
                        intent.putExtra("order", T);//每日时长减去播放时长
                        intent.putExtra("random_flag", random_flag);
                        intent.putExtra("mode_flag", 1);
                        intent.putExtra("DHUrl", DHUrl);
                        intent.putExtra("videoName", videoName);
                        startActivity(intent);
                        // The starting watched value and the mode are also stored in preferences
                        // under looked_flag_more and mode_flag.
                        SPUtil.putInt(PeiSiActivity.this, "looked_flag_more", watched);
                        SPUtil.putInt(PeiSiActivity.this, "mode_flag", 1);
                        Log.e("===Play1Activity", T + "=" + watched);
                        registerReceiver();
                    } else {
                        // Here CheckTimeLen must contain a hyphen with an integer on each side;
                        // for "3-3" both n and m are "3".
                        String data = SPUtil.getString(PeiSiActivity.this, "CheckTimeLen");
                        final String n = data.substring(0, data.indexOf("-"));    // 截取开始
                        final String m = data.substring(data.indexOf("-") + 1, data.length());    // 截取结束
                        Log.e("字符", "n" + n + "====m" + m);
                        // 这里是验证码输入正确后的处理方法
                        if (n.equals(m)) {
                            SPUtil.putString(PeiSiActivity.this, "TimeLenFlag", n);
                            Intent intent = new Intent(context, DHPlayActivity.class);
                            intent.putExtra("vuid", vuid);
                            intent.putExtra("progress_action", "p4");
                            intent.putExtra("p_position", groupPosition);
                            intent.putExtra("p_child", childPosition);
                            intent.putExtra("looked", watched);
                            intent.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000)); //当前时间
                            intent.putExtra("vid", vid);
                            intent.putExtra("flag", flag);
                            intent.putExtra("order", T);//每日时长减去播放时长
                            intent.putExtra("DHUrl", DHUrl);
                            intent.putExtra("videoName", videoName);
                            intent.putExtra("random_flag", Integer.valueOf(n));
                            startActivity(intent);
                            SPUtil.putInt(PeiSiActivity.this, "looked_flag_more", watched);
                            Log.e("===PlayActivity", T + "=" + watched);
                            registerReceiver();
                        } else {
                            Random ranNum = new Random();
                            // nextInt(m - n + 1) + n picks a value from n to m inclusive; for
                            // "2-5" that is nextInt(4) + 2, giving 2, 3, 4 or 5.
                            int random_flag = ranNum.nextInt(Integer.valueOf(m) - Integer.valueOf(n) + 1) + Integer.valueOf(n);
                            Intent intent = new Intent(context, DHPlayMoreActivity.class);
                            intent.putExtra("vuid", vuid);
                            intent.putExtra("progress_action", "p4");
                            intent.putExtra("p_position", groupPosition);
                            intent.putExtra("p_child", childPosition);
                            intent.putExtra("looked", watched);
                            intent.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000)); //当前时间
                            intent.putExtra("vid", vid);
                            intent.putExtra("flag", flag);
                            intent.putExtra("order", T);//每日时长减去播放时长
                            intent.putExtra("random_flag", random_flag);
                            intent.putExtra("mode_flag", 2);
                            intent.putExtra("DHUrl", DHUrl);
                            intent.putExtra("videoName", videoName);
                            startActivity(intent);
                            // The chosen random_flag and the starting watched value are saved so
                            // they can be read back from preferences later.
                            SPUtil.putInt(PeiSiActivity.this, "random_flag_more", random_flag);
                            SPUtil.putInt(PeiSiActivity.this, "looked_flag_more", watched);
                            Log.e("===Play1duoActivity", T + "=" + watched);
                            registerReceiver();
                        }
                    }
                } else {
                    // 这里是验证码输入错误后的处理方法（这里选择toast提示）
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
        r_dialog = builder.create();
        // The transparent background lets the inflated captcha layout supply the dialog's look.
        r_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        r_dialog.show();
    }

    //拍照检测
    public void getInfoPai(final String videoName, final String DHUrl, final int watched, final String vuid, final String vid, final int groupPosition, final int childPosition, final String flag, final int T) {
        // Devices at API level 21 or above use V2PhotoTakeActivity, and older ones use
        // V2PhotoActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intents = new Intent(context, V2PhotoTakeActivity.class);
        } else {
            intents = new Intent(context, V2PhotoActivity.class);
        }
        // The photo screen gets the same progress extras as the players except start_time, which
        // is stored in preferences below instead.
        intents.putExtra("vuid", vuid);
        intents.putExtra("progress_action", "p4");
        intents.putExtra("p_position", groupPosition);
        intents.putExtra("p_child", childPosition);
        intents.putExtra("looked", watched);
        intents.putExtra("vid", vid);
        intents.putExtra("flag", flag);
        intents.putExtra("order", T);//每日时长减去播放时长
        intents.putExtra("DHUrl", DHUrl);
        intents.putExtra("videoName", videoName);
        startActivity(intents);
        // lookedstart and timestart hold the starting watched value and the start time in whole
        // seconds since the epoch.
        SPUtil.putInt(PeiSiActivity.this, "lookedstart", watched);
        SPUtil.putString(PeiSiActivity.this, "timestart", String.valueOf(System.currentTimeMillis() / 1000));
        Log.e("===shijain", T + "=" + watched);
        registerReceiver();
    }

    //获取科四信息
    public void getProject() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // An empty parameter map is sent; the token from preferences goes in the request header.
        NetUtils.getDataFromServerByJsonHeader(context, UrlUtil.Cert4List, map, SPUtil.getString(context, "token"), new StringCallback() {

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
                LogUtils.showLog("从业培训科四失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(context);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("从业培训科四成功>>" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    int isSuccess = object.optInt("result");
                    String msg = object.optString("msg");
                    if (isSuccess >= 0) {
                        // A result of 201 leaves the current list untouched and posts the empty-page event.
                        if (isSuccess == 201) {
                            // The event goes to subscribers tagged "showPage3Empty", with the
                            // server message prefixed by the result code.
                            EventBus.getDefault().post("201_" + msg, "showPage3Empty");
                        } else {
                            EventBus.getDefault().post("200_" + msg, "showPage3Empty");
                            String obj = object.optString("data");
                            SPUtil.putString(context, "listproject4", obj);
                            // The raw data string is saved under "listproject4" before parsing.
                            // Entries are added to datasets by title, so a title that appears twice
                            // keeps only the later group's courses.
                            parentEntities = JSON.parseArray(obj, ParentEntity.class);
                            // PList is rebuilt to the new group count; datasets is not cleared
                            // here, so titles from an earlier load that are missing now stay as
                            // keys but are no longer shown.
                            PList = new String[parentEntities.size()]; //大标题列表
                            for (int i = 0; i < PList.length; i++) {
                                Log.e("title", "parentEntities.size():" + parentEntities.size());
                                PList[i] = parentEntities.get(i).getItemName();
                                // The inner loop stores the same list for the title once per
                                // child, so a group with no courses is never added and
                                // getChildrenCount reports 0 for it.
                                for (int j = 0; j < parentEntities.get(i).getData().size(); j++) {
                                    datasets.put(PList[i], parentEntities.get(i).getData());
                                }
                            }
                            // Redraws the list from the new PList and datasets.
                            adapter.notifyDataSetChanged();
                        }
                    } else if (isSuccess == -2) {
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

    //刷新获取科四信息
    public void getProject4() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // Same request as getProject, but with no loading dialog; progress is shown by the
        // pull-to-refresh view instead.
        NetUtils.getDataFromServerByJsonHeader(context, UrlUtil.Cert4List, map, SPUtil.getString(context, "token"), new StringCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("==科四失败>>" + e.getMessage());
                // Any network failure ends the refresh with code 1, the same code used below for
                // server and parse errors; success uses 0.
                mPTRLayoutView.refreshFinish(1);
                Toast.makeText(getApplicationContext(), "刷新失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("==科四成功>>" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    int isSuccess = object.optInt("result");
                    String msg = object.optString("msg");
                    if (isSuccess >= 0) {
                        if (isSuccess == 201) {
                            // A 201 result counts as a finished refresh with code 0 but leaves the
                            // list as it was.
                            EventBus.getDefault().post("201_" + msg, "showPage3Empty");
                            mPTRLayoutView.refreshFinish(0);
                        } else {
                            EventBus.getDefault().post("200_" + msg, "showPage3Empty");
                            String obj = object.optString("data");
                            SPUtil.putString(context, "listproject4", obj);
                            parentEntities = JSON.parseArray(obj, ParentEntity.class);
                            PList = new String[parentEntities.size()]; //大标题列表
                            // Unlike getProject, the map is cleared before refilling, so titles
                            // missing from this response disappear from datasets.
                            datasets.clear();
                            for (int i = 0; i < PList.length; i++) {
                                Log.e("title", "parentEntities.size():" + parentEntities.size());
                                PList[i] = parentEntities.get(i).getItemName();
                                for (int j = 0; j < parentEntities.get(i).getData().size(); j++) {
                                    datasets.put(PList[i], parentEntities.get(i).getData());
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // The refresh ends with code 0 only after the list has been redrawn.
                            mPTRLayoutView.refreshFinish(0);
                            Toast.makeText(getApplicationContext(), "刷新成功！", Toast.LENGTH_SHORT).show();
                        }
                    } else if (isSuccess == -2) {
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
                    // loadingDialog is never shown by this request, but one left open by an
                    // earlier request is closed here.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Shows PList entries as groups and the matching datasets lists as children; it reads the
     * activity's fields on each call, so notifyDataSetChanged is enough after they change.
     */
    class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            if (PList == null) {
                return 0;
            }
            return PList.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A title with no entry in datasets is shown as a group with no children.
            if (datasets.get(PList[groupPosition]) == null) {
                return 0;
            }
            return datasets.get(PList[groupPosition]).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the whole child list for the group, not the title string.
            return datasets.get(PList[groupPosition]);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return datasets.get(PList[groupPosition]).get(childPosition);
        }

        /**
         * IDs are plain positions and hasStableIds is false, so IDs change whenever the lists are
         * reordered or rebuilt.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder groupHolder = null;
            // Standard view recycling: a new row is inflated once and its views are cached in a
            // GroupHolder tag for reuse.
            if (convertView == null) {
                groupHolder = new GroupHolder();
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.group_video, null);
                groupHolder.textView = (TextView) convertView.findViewById(R.id.group);
                groupHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            groupHolder.textView.setText(PList[groupPosition]);
            // The arrow image shows the expanded or collapsed state each time the row is bound.
            if (isExpanded) {//ture is Expanded or false is not isExpanded
                groupHolder.imageView.setImageResource(R.drawable.expanded);
            } else {
                groupHolder.imageView.setImageResource(R.drawable.collapse);
            }
            return convertView;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder childHolder = null;
            // Child rows reuse convertView the same way, with a ViewHolder holding the title and
            // progress bar.
            if (convertView == null) {
                childHolder = new ViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.itemvideo, null);
                childHolder.title = (TextView) convertView.findViewById(R.id.videotitle);
                childHolder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar2);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ViewHolder) convertView.getTag();
            }
            childHolder.title.setText(datasets.get(PList[groupPosition]).get(childPosition).getCourseName());
            // A course with no learned length shows an empty bar, since 0 divided by the total is
            // 0.
            if (datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen() == 0) {
                childHolder.pb.setVisibility(View.VISIBLE);
                int looked = 0;
                int progress = looked / datasets.get(PList[groupPosition]).get(childPosition).getTimeLen();
                childHolder.pb.setProgress(progress);
            } else {
                childHolder.pb.setVisibility(View.VISIBLE);
                // Progress is a whole percentage by integer division; for example, 15 learned of a
                // 40 total gives 1500 / 40 = 37.
                int looked = datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen() * 100;
                int progress = looked / datasets.get(PList[groupPosition]).get(childPosition).getTimeLen();
                childHolder.pb.setProgress(progress);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    //子列表
    public class ViewHolder {
        TextView title;
        ProgressBar pb;
    }

    //组列表
    class GroupHolder {
        TextView textView;
        ImageView imageView;
    }

    /**
     * Every playback path calls this after starting its screen; the receiver stays registered
     * until onDestroy.
     */
    private void registerReceiver() {
        // The first call creates and registers the one ProgressReceiver; onDestroy releases it.
        if (mProgressRecevier != null) {
            return;
        }
        mProgressRecevier = new ProgressReceiver();
        IntentFilter i = new IntentFilter();
        i.addAction(ACTION_REFRESH_PAGE_FOUR);
        registerReceiver(mProgressRecevier, i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only unregisters when a receiver was created, since the activity may be destroyed
        // without any course ever being opened.
        if (mProgressRecevier != null) {
            unregisterReceiver(mProgressRecevier);
        }
    }

    /**
     * Applies progress broadcasts to the in-memory list so rows redraw without a new request to
     * the server.
     */
    private class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_REFRESH_PAGE_FOUR)) {
                int looked = intent.getIntExtra("progress", 0);
                int Pposition = intent.getIntExtra("p_position", 0);  //一级列表
                int Pchild = intent.getIntExtra("p_child", 0);  //二级列表
                // The "progress" extra is divided by 60 using integer division; for example, 125
                // becomes 2.
                int now_length = looked / 60;
                // Broadcasts whose positions fall outside the current PList or child list are
                // ignored, which covers a list that was reloaded while playback was running.
                if (PList == null || Pposition < 0 || Pposition >= PList.length) {
                    return;
                }
                List<ChildEntity> children = datasets.get(PList[Pposition]);
                if (children == null || Pchild < 0 || Pchild >= children.size()) {
                    return;
                }
                // Changes the entity held in datasets, so the new value stays in memory until the
                // next reload replaces the list.
                children.get(Pchild).setLearnTimeLen(now_length);
                adapter.notifyDataSetChanged();
                // The last applied length is also stored under now_length.
                SPUtil.putInt(PeiSiActivity.this, "now_length", now_length);
            }
        }
    }
}
