/*
 * Shows a pull-to-refresh, two-level list of course groups and their videos, loaded from the
 * server, and starts a verified viewing session when an unfinished video is tapped. getProject (on
 * creation) and getProject4 (on pull-to-refresh) fill the shared PList array of group names and
 * the datasets map from group name to child list; the adapter, the child-click handler and the
 * progress receiver all read those two structures by group index. A tap goes through getOneInfo,
 * which checks the server-side progress and daily allowance, then to either the captcha dialog in
 * getInfo or the photo step in getInfoPai, depending on the stored CheckMethod. Each launch
 * registers ProgressReceiver, whose broadcasts write the new learned length back into the list
 * rows.
 */
package com.galvevik.jp.activity;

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
import android.view.Window;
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
 * Holds the list state in fields so that network callbacks, dialogs and the broadcast receiver can
 * update the same data the adapter draws.
 */
public class KeSiActivity extends Activity {
    private PTRLayoutView mPTRLayoutView;
    private SMRExpandView mSMRExpandView;
    /**
     * Keyed by group name, so two groups with the same name would share one entry, with the later
     * list winning; a group whose child list is empty never gets an entry.
     */
    private Map<String, List<ChildEntity>> datasets = new HashMap<>();
    /**
     * Group names in server order; the index into this array is the group position used by the
     * adapter, the click handler and the receiver. It stays null until the first successful load,
     * and getGroupCount reports 0 until then.
     */
    private String[] PList;
    List<ParentEntity> parentEntities;
    MyExpandableListViewAdapter adapter;
    Context context;
    Intent intents;
    /**
     * Keeps the most recently built captcha dialog; each call to getInfo replaces it.
     */
    AlertDialog r_dialog;
    /**
     * Created lazily by the first request that shows it, then reused by later requests; the
     * finally blocks dismiss it whether or not the response parsed.
     */
    private LoadingDialog loadingDialog;
    /**
     * Null means no receiver is registered; registerReceiver() uses this to register at most once,
     * and onDestroy uses it to decide whether to unregister.
     */
    private ProgressReceiver mProgressRecevier;
    /**
     * Intent action the receiver filters on; a progress broadcast must carry exactly this string
     * to update the list.
     */
    public static String ACTION_REFRESH_FOUR = "科四进度条";
    TextView tv;
    /**
     * Last captcha text read from the input field, refreshed both when the field is tapped and
     * when the confirm button is pressed.
     */
    private String codeStr;
    private CodeUtil codeUtil;
    /**
     * Messages with what equal to 1 redraw the list from the current data; all other codes only
     * get the default handling.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up the refresh view and
        // the list by id.
        setContentView(R.layout.activity_ke_san);
        context = this;
        // initView runs before the refresh listener is attached, because the listener is set on
        // mPTRLayoutView, which initView assigns.
        initView();

        PushAgent.getInstance(this).onAppStart();


        // Pulling down reloads the whole list through getProject4; there is no paging, so
        // load-more only redraws the current data and reports finish code 0 at once.
        mPTRLayoutView.setOnRefreshListener(new PTRLayoutView.OnRefreshListener() {
            @Override
            public void onRefresh(PTRLayoutView view) {
                getProject4();
            }

            @Override
            public void onLoadMore(PTRLayoutView view) {
                adapter.notifyDataSetChanged();
                mPTRLayoutView.loadmoreFinish(0);
            }
        });


    }
    public void initView(){
        mPTRLayoutView =  findViewById(R.id.refresh_view);
        mSMRExpandView = findViewById(R.id.elv_swipe_menu);

        // Starts empty so the adapter has a list to work with before the first response arrives.
        parentEntities = new ArrayList<ParentEntity>();
        adapter = new MyExpandableListViewAdapter();
        // The adapter is attached before getProject starts, so the asynchronous response can call
        // notifyDataSetChanged on an adapter already bound to the list.
        mSMRExpandView.setAdapter(adapter);
        getProject();

        mSMRExpandView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                // Each field is read by mapping the group position to its name through PList and
                // then indexing that group's child list in datasets.
                String vu=datasets.get(PList[groupPosition]).get(childPosition).getVU();
                int looked=datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen();
                final String vid=datasets.get(PList[groupPosition]).get(childPosition).getCourseCode();
                final int total=datasets.get(PList[groupPosition]).get(childPosition).getTimeLen();
                final String DHUrl=datasets.get(PList[groupPosition]).get(childPosition).getDHUrl();
                final String VideoName=datasets.get(PList[groupPosition]).get(childPosition).getCourseName();
                final int sign=datasets.get(PList[groupPosition]).get(childPosition).getSign();
                // Learned time at or above the video length means the video is finished, e.g.
                // looked 45 with total 45. Then sign 1 offers an uncounted replay, and any other
                // sign only shows a toast.
                if(looked>=total){
                    if(sign==1){
                        AlertDialog.Builder alertDialogBuilds = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog);
                        alertDialogBuilds.setTitle("友情提示");
                        alertDialogBuilds.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The replay player gets only the URL and the name, with no
                                // position or progress extras, and no receiver is registered on
                                // this path.
                                Intent intent=new Intent(KeSiActivity.this, DHPlayNoCertActivity.class);
                                intent.putExtra("DHUrl",DHUrl);
                                intent.putExtra("videoName",VideoName);
                                startActivity(intent);
                                dialog.dismiss();

                            }
                        });

                        alertDialogBuilds.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialogBuilds.setMessage("该课件已经学完，继续观看不会计入培训时长，您确定继续观看吗？");
                        AlertDialog dialogs = alertDialogBuilds.create();
                        Window dialogWindow  = dialogs.getWindow();
                        // Makes the dialog window background transparent so only the themed dialog
                        // content is drawn.
                        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                        dialogs.show();

                    }else{
                        ToastUtils.showToast(context,"该课件已学完，无需再看");
                    }
                }else{
                    // For an unfinished video, the server is asked for the current progress before
                    // any verification step is chosen.
                    getOneInfo( VideoName, DHUrl, vu,vid, looked,  groupPosition,  childPosition,  total);
                }
                // Returning false leaves the click unconsumed, so the list view's default
                // child-click handling still runs.
                return false;
            }
        });
    }

    /**
     * Sends the video code as vid to the Project2 endpoint with the stored token in the header.
     * The response decides whether the user is blocked by the daily limit, told the video is done,
     * or passed to the captcha or photo step.
     */
    public void getOneInfo(final String videoName, final String DHUrl, String vuid, final String vid, final int looked, final int group, final int child, final int total) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("vid", vid);
        NetUtils.getDataFromServerByJsonHeader(context, UrlUtil.Project2, map, SPUtil.getString(context, "token"),
                new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Shares the activity's single loading dialog with the other requests,
                        // creating it on first use.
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
                            JSONObject res = new JSONObject(response);
                            int result = res.optInt("result");
                            // A result of zero or more is success, -2 sends the user to login, and
                            // any other negative value just shows the server's msg.
                            if (result >= 0) {
                                JSONObject jb = res.optJSONObject("data");
                                int currentlLooked=jb.optInt("VideoLearnLen");
                                int dayLooked=jb.optInt("DayLearnLen");
                                int dayTotal=jb.optInt("DayLimitLen");
                                // getInt throws when MinTimeLen is absent; the catch below then
                                // ends the flow with no dialog, and the finally block still closes
                                // the loading dialog.
                                SPUtil.putInt(context, "MinTimeLen", jb.getInt("MinTimeLen"));


                                final int remain_more_day, remain_more_one;


                                // Remaining daily allowance versus remaining length of this video,
                                // the latter taken from the list values. Example: limit 120,
                                // learned today 100 gives 20; total 45, looked 30 gives 15; 20 is
                                // more than 15, so flag "2" is passed. With 110 learned today the
                                // allowance is 10, which is at most 15, so flag "1" is passed. In
                                // both cases order carries the daily remainder.
                                remain_more_day = dayTotal - dayLooked;
                                remain_more_one = total - looked;

                                // The daily cap is checked first. Server-side completion needs the
                                // server's learned length to equal the list's total exactly.
                                if (dayLooked >= dayTotal) {
                                    ToastUtils.showToast(context,"今天学习达到上限");




                                } else if (currentlLooked == total) {
                                    ToastUtils.showToast(context,"该视频已经学完");




                                } else {
                                    // CheckMethod "1" uses the captcha dialog and "2" the photo
                                    // step; "3" and any other value fall through, and nothing is
                                    // launched.
                                    String checkMethod = SPUtil.getString(context, "CheckMethod");
                                    if (checkMethod.equals("1")) {
                                        if (remain_more_day <= remain_more_one) {
                                            getInfo(videoName, DHUrl, currentlLooked, vuid, vid, group, child, "1", remain_more_day);
                                        } else {
                                            getInfo(videoName, DHUrl, currentlLooked, vuid, vid, group, child, "2", remain_more_day);
                                        }

                                    } else if (checkMethod.equals("2")) {
                                        if (remain_more_day <= remain_more_one) {
                                            getInfoPai(videoName, DHUrl, currentlLooked, vuid, vid, group, child, "1", remain_more_day);
                                        } else {
                                            getInfoPai(videoName, DHUrl, currentlLooked, vuid, vid, group, child, "2", remain_more_day);
                                        }

                                    } else if (checkMethod.equals("3")) {

                                    }

                                }

                            } else if (result == -2) {
                                ToastUtils.showToast(context, res.optString("msg"));
                                // Clears the session: opens login in a new task, then exits the
                                // app's activities through MyApp and finishes this one.
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                MyApp.getInstance().exit();
                                finish();
                            } else {
                                ToastUtils.showToast(context, res.optString("msg"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs after both parse success and JSONException, so the loading
                            // dialog never stays up after a response.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Builds and shows the captcha sign-in dialog. data is the server's learned length and is
     * forwarded as looked; flag and order come from getOneInfo's comparison of daily and per-video
     * remainders.
     */
    public void getInfo(final String videoName, final String DHUrl, final int data, final String vuid, final String vid, final int group, final int child, final String flag, final int order) {

        View mView = LayoutInflater.from(context).inflate(R.layout.activity_code, null);
        final EditText edit = (EditText) mView.findViewById(R.id.et);
        // Stored in a field rather than a local, so it holds the label of the last dialog built.
        tv = (TextView) mView.findViewById(R.id.textView);
        final ImageView image = (ImageView) mView.findViewById(R.id.image);
        /**
         * 获取验证码图片
         */
        codeUtil = CodeUtil.getInstance();
        // Tapping the image draws a new bitmap. The confirm button compares the typed text against
        // codeUtil.getCode(), which is read from the same field.
        image.setImageBitmap(codeUtil.createBitmap());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeUtil = CodeUtil.getInstance();
                Bitmap bitmap = codeUtil.createBitmap();
                image.setImageBitmap(bitmap);

            }
        });
//获取验证码



        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeStr = edit.getText().toString().trim();
                Log.e("codeStr",codeStr);
            }
        });

        AlertDialog.Builder alertDialogBuilds = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog);
        alertDialogBuilds.setTitle("学习签到");
        alertDialogBuilds.setIcon(R.drawable.ic_launcher);
        alertDialogBuilds.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Re-reads the input at confirm time so edits made after tapping the field are
                // used.
                codeStr = edit.getText().toString().trim();
                String code = codeUtil.getCode();
                Log.e("code", code + "do" + codeStr);
                // The comparison ignores letter case.
                if (code.equalsIgnoreCase(codeStr)) {

                    dialog.dismiss();
                    // Cancels the activity's Timer field. A cancelled Timer cannot take new tasks,
                    // and this is the only call made on it in this class.
                    timer.cancel();

                    // CheckTimeLen picks the player: "0" uses DHPlay0Activity with no random
                    // count, "1" uses DHPlay1Activity with a random count and mode 1, and anything
                    // else is read as an n-m range.
                    if (SPUtil.getString(KeSiActivity.this, "CheckTimeLen").equals("0")) {
                        Intent intent = new Intent(context, DHPlay0Activity.class);
                        intent.putExtra("vuid", vuid);
                        // progress_action, p_position and p_child go out with the player so that a
                        // later progress broadcast can name the row to update.
                        intent.putExtra("progress_action", "4");
                        intent.putExtra("p_position", group);
                        intent.putExtra("p_child", child);
                        intent.putExtra("looked", data);
                        // Start time in whole seconds since the epoch.
                        intent.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000));
                        intent.putExtra("vid", vid);
                        intent.putExtra("flag", flag);
                        intent.putExtra("order", order);
                        intent.putExtra("DHUrl", DHUrl);
                        intent.putExtra("videoName",videoName);
                        startActivity(intent);
                        Log.e("===DHPlay0Activity", order + "=" + data + "");
                        // Registered after the launch; repeated launches reuse the first receiver
                        // because of the null guard.
                        registerReceiver();
                    } else if (SPUtil.getString(KeSiActivity.this, "CheckTimeLen").equals("1")) {
                        // nextInt(2) yields 0 or 1, so random_flag is 3 or 4.
                        int random_flag = new Random().nextInt(2) + 3;
                        Intent intent = new Intent(context, DHPlay1Activity.class);
                        intent.putExtra("vuid", vuid);
                        intent.putExtra("progress_action", "4");
                        intent.putExtra("p_position", group);
                        intent.putExtra("p_child", child);
                        intent.putExtra("looked", data);
                        intent.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000));
                        intent.putExtra("vid", vid);
                        intent.putExtra("flag", flag);
                        intent.putExtra("order", order);
                        intent.putExtra("random_flag", random_flag);
                        intent.putExtra("mode_flag", 1);
                        intent.putExtra("DHUrl", DHUrl);
                        intent.putExtra("videoName",videoName);
                        startActivity(intent);
                        SPUtil.putInt(KeSiActivity.this, "looked_flag_more", data);//记录已学习的时间
                        SPUtil.putInt(KeSiActivity.this, "mode_flag", 1);
                        Log.e("===Play1Activity", order + "=" + data + "");
                        registerReceiver();
                    } else {
                        // Expects the stored value in the form n-m. For example, "2-5" gives n "2"
                        // and m "5"; a value with no dash makes indexOf return -1, and substring
                        // then throws.
                        String time_len = SPUtil.getString(KeSiActivity.this, "CheckTimeLen");
                        int f_flag = time_len.indexOf("-");
                        String n = time_len.substring(0, f_flag);
                        String m = time_len.substring(f_flag + 1, time_len.length());
                        Log.e("字符", "n" + n + "====m" + m);
                        // Equal bounds, such as "3-3", use a fixed count: n is saved as
                        // TimeLenFlag and passed as random_flag to DHPlayActivity.
                        if (n.equals(m)) {
                            SPUtil.putString(KeSiActivity.this, "TimeLenFlag", n);
                            Intent intent = new Intent(context, DHPlayActivity.class);
                            intent.putExtra("vuid", vuid);
                            intent.putExtra("progress_action", "4");
                            intent.putExtra("p_position", group);
                            intent.putExtra("p_child", child);
                            intent.putExtra("looked", data);
                            intent.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000));
                            intent.putExtra("vid", vid);
                            intent.putExtra("flag", flag);
                            intent.putExtra("order", order);
                            intent.putExtra("DHUrl", DHUrl);
                            intent.putExtra("videoName",videoName);
                            intent.putExtra("random_flag", Integer.valueOf(n));
                            startActivity(intent);
                            SPUtil.putInt(KeSiActivity.this, "looked_flag_more", data);//记录已学习的时间
                            Log.e("===PlayActivity", order + "=" + data + "");
                            registerReceiver();
                        } else {
                            // Picks a whole number in the range n to m inclusive: for "2-5",
                            // nextInt(4) gives 0 to 3, and adding 2 gives 2 to 5.
                            int random_flag = new Random().nextInt(Integer.valueOf(m) - Integer.valueOf(n) + 1) + Integer.valueOf(n);//控制随机数在n,m内

                            Intent intent = new Intent(context, DHPlayMoreActivity.class);
                            intent.putExtra("vuid", vuid);
                            intent.putExtra("progress_action", "4");
                            intent.putExtra("p_position", group);
                            intent.putExtra("p_child", child);
                            intent.putExtra("looked", data);
                            intent.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000));
                            intent.putExtra("vid", vid);
                            intent.putExtra("flag", flag);
                            intent.putExtra("order", order);
                            intent.putExtra("random_flag", random_flag);
                            intent.putExtra("mode_flag", 2);
                            intent.putExtra("DHUrl", DHUrl);
                            intent.putExtra("videoName",videoName);
                            startActivity(intent);
                            // Both the chosen count and the starting learned length are persisted
                            // along with the launch.
                            SPUtil.putInt(KeSiActivity.this, "random_flag_more", random_flag);
                            SPUtil.putInt(KeSiActivity.this, "looked_flag_more", data);//记录已学习的时间
                            Log.e("===Play1duoActivity", order + "=" + data + "");
                            registerReceiver();
                        }
                    }
                } else if (codeStr != null && !TextUtils.isEmpty(codeStr)) {
                    Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                }


            }
        });

        alertDialogBuilds.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });
        // The custom view supplies the captcha image and input; the window background is cleared
        // just as in the replay dialog.
        alertDialogBuilds.setView(mView);
        r_dialog = alertDialogBuilds.create();
        Window dialogWindow1 = r_dialog.getWindow();
        dialogWindow1.setBackgroundDrawableResource(android.R.color.transparent);
        r_dialog.show();
    }

/**
 * Created along with the activity.
 */
Timer timer=new Timer();
    /**
     * Photo-verification route. It picks V2PhotoTakeActivity on API 21 and above and
     * V2PhotoActivity below that, keeps the intent in the intents field, and passes the same row
     * and progress extras as the captcha path, but without start_time.
     */
    public void getInfoPai(String videoName,String dhUrl,int data, String vuid, String vid,  int group,  int child, String flag, int order) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             intents = new Intent(context, V2PhotoTakeActivity.class);
        } else {
            intents = new Intent(context, V2PhotoActivity.class);
        }
        intents.putExtra("vuid", vuid);
        intents.putExtra("progress_action", "4");
        intents.putExtra("p_position", group);
        intents.putExtra("p_child", child);
        intents.putExtra("looked", data);
        intents.putExtra("vid", vid);
        intents.putExtra("flag", flag);
        intents.putExtra("order", order);
       intents.putExtra("DHUrl",dhUrl);
        intents.putExtra("videoName",videoName);
        startActivity(intents);
        // Instead of a start_time extra, the starting learned length and the start time in seconds
        // are saved to preferences under lookedstart and timestart.
        SPUtil.putInt(this, "lookedstart", data);//记录已学习的时间
        SPUtil.putString(this, "timestart", String.valueOf(System.currentTimeMillis()/1000));//记录开始时间
        Log.e("===shijain", order + "=" + data + "");
        registerReceiver();
    }



    /**
     * First load of the course list: posts an empty parameter map with the token header to
     * Project4 and shows the loading dialog while it waits.
     */
    public void getProject() {

            LinkedHashMap<String, String> map = new LinkedHashMap<>();

            NetUtils.getDataFromServerByJsonHeader(context, UrlUtil.Project4, map, SPUtil.getString(context,"token"),
                    new StringCallback() {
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
                            LogUtils.showLog("科四失败>>" + e.getMessage());
                            ToastUtils.showNetErrorToast(context);
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.showLog("科四成功>>" + response);

                            try {
                                JSONObject res = new JSONObject(response);
                                int result = res.optInt("result");
                                String msg = res.optString("msg");
                                if (result >= 0) {
                                    // Result 201 only posts "201_" plus msg under the
                                    // showPage2Empty tag and leaves the list unchanged; any other
                                    // non-negative result posts "200_" plus msg and rebuilds the
                                    // list.
                                    if (result == 201) {
                                        EventBus.getDefault().post("201_" + msg, "showPage2Empty");
                                    } else {
                                        EventBus.getDefault().post("200_" + msg, "showPage2Empty");

                                        // The raw data array is cached in preferences under
                                        // listproject4 before parsing.
                                        String json = res.optString("data");
                                        SPUtil.putString(context, "listproject4", json);

                                        // Parses the array into ParentEntity objects with
                                        // fastjson, then rebuilds PList from item names and maps
                                        // each name to its child list. The inner loop stores the
                                        // same entry once per child, so groups with no children
                                        // get no entry. Unlike getProject4, datasets is not
                                        // cleared first, but only names in the new PList are read.
                                        parentEntities = JSON.parseArray(json, ParentEntity.class);
                                        PList = new String[parentEntities.size()];
                                        for (int i = 0; i < PList.length; i++) {

                                            Log.e("title", "parentEntities.size():" + parentEntities.size());
                                            PList[i] = parentEntities.get(i).getItemName();
                                            for (int j = 0; j < parentEntities.get(i).getData().size(); j++) {
                                                datasets.put(PList[i], parentEntities.get(i).getData());
                                            }
                                        }

                                        adapter.notifyDataSetChanged();
                                    }

                                } else if (result == -2) {
                                    ToastUtils.showToast(context, res.optString("msg"));
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    MyApp.getInstance().exit();
                                    finish();
                                } else {
                                    ToastUtils.showToast(context, res.optString("msg"));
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
     * Pull-to-refresh reload of the same endpoint. It shows no loading dialog but closes one if it
     * exists, clears datasets before rebuilding, and reports refreshFinish 0 for success or 1 for
     * failure.
     */
    public void getProject4() {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        NetUtils.getDataFromServerByJsonHeader(context, UrlUtil.Project4, map, SPUtil.getString(context,"token"),
                new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("==科四失败>>" + e.getMessage());
                        // Code 1 tells the refresh view the reload failed, so it can end its
                        // pulling state.
                        mPTRLayoutView.refreshFinish(1);
                        Toast.makeText(getApplicationContext(), "刷新失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("==科四成功>>" + response);

                        try {
                            JSONObject res = new JSONObject(response);
                            int result = res.optInt("result");
                            String msg = res.optString("msg");
                            if (result >= 0) {
                                if (result == 201) {
                                    EventBus.getDefault().post("201_" + msg, "showPage2Empty");
                                    // A 201 result counts as a finished refresh, but the list
                                    // keeps its previous contents.
                                    mPTRLayoutView.refreshFinish(0);
                                } else {
                                    EventBus.getDefault().post("200_" + msg, "showPage2Empty");

                                    String json = res.optString("data");
                                    SPUtil.putString(context, "listproject4", json);

                                    parentEntities = JSON.parseArray(json, ParentEntity.class);
                                    PList = new String[parentEntities.size()];
                                    // Clearing first drops entries for groups no longer returned,
                                    // so PList and datasets describe the same set of groups.
                                    datasets.clear();
                                    for (int i = 0; i < PList.length; i++) {

                                        Log.e("title", "parentEntities.size():" + parentEntities.size());
                                        PList[i] = parentEntities.get(i).getItemName();
                                        for (int j = 0; j < parentEntities.get(i).getData().size(); j++) {
                                            datasets.put(PList[i], parentEntities.get(i).getData());
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    mPTRLayoutView.refreshFinish(0);
                                    Toast.makeText(getApplicationContext(), "刷新成功！", Toast.LENGTH_SHORT).show();
                                }

                            } else if (result == -2) {
                                // On -2 the refresh view is not finished, because the activity is
                                // finishing and handing over to login.
                                ToastUtils.showToast(context, res.optString("msg"));
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                MyApp.getInstance().exit();
                                finish();
                            } else {
                                ToastUtils.showToast(context, res.optString("msg"));
                                mPTRLayoutView.refreshFinish(1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response is reported to the refresh view as a failure.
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
     * Caches the title and progress bar of a child row so reused views skip findViewById.
     */
    public class ViewHolder {
        TextView title;
        ProgressBar pb;
    }

    /**
     * Caches the title and the expand arrow of a group row.
     */
    class GroupHolder {
        TextView textView;
        ImageView imageView;
    }
    /**
     * Reads PList and datasets directly on every call, so any change to them must be followed by
     * notifyDataSetChanged. Ids are plain positions, and hasStableIds is false, which matches ids
     * that shift when the data is reloaded.
     */
    class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Before the first successful load, PList is null and the list shows no groups.
            if(PList==null){
                return 0;
            }
            return PList.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group with no datasets entry, for example one returned with no children, reports
            // zero children.
            if(datasets.get(PList[groupPosition])==null){
                return 0;
            }
            return datasets.get(PList[groupPosition]).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return datasets.get(PList[groupPosition]);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return datasets.get(PList[groupPosition]).get(childPosition);
        }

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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupHolder holder;
            View view;
            if (convertView == null) {
                holder = new GroupHolder();
                // Inflated without a parent only when no recycled view is offered; recycled views
                // carry their holder in the tag.
                view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_video, null);
                holder.textView = (TextView) view.findViewById(R.id.group);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GroupHolder) convertView.getTag();
            }
            holder.textView.setText(PList[groupPosition]);
            // The arrow icon follows the group's current expanded state on every redraw.
            if (isExpanded) {
                holder.imageView.setImageResource(R.drawable.expanded);
            } else {
                holder.imageView.setImageResource(R.drawable.collapse);
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.itemvideo, null);
                holder.title = (TextView) view.findViewById(R.id.videotitle);
                holder.pb = (ProgressBar) view.findViewById(R.id.progressBar2);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(datasets.get(PList[groupPosition]).get(childPosition).getCourseName());
            // A learned length of 0 gives 0 / total = 0. Otherwise the bar shows a truncated
            // percentage, e.g. 30 of 45 gives 3000 / 45 = 66.
            if(datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen()==0){
                holder.pb.setVisibility(View.VISIBLE);
                int current = datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen();
                int total = datasets.get(PList[groupPosition]).get(childPosition).getTimeLen();
                int bfb = (current/total);
                holder.pb.setProgress(bfb);

            }
            else{
                holder.pb.setVisibility(View.VISIBLE);
                int current=datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen();
                int total = datasets.get(PList[groupPosition]).get(childPosition).getTimeLen();
                int bfb=(current*100/total);
                holder.pb.setProgress(bfb);

            }
            return view;
        }

    }
    /**
     * Registers the progress receiver once; later calls return at once while mProgressRecevier is
     * set.
     */
    private void registerReceiver() {
        if (mProgressRecevier != null) {
            return;
        }
        mProgressRecevier = new ProgressReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_FOUR);
        // Registered at runtime, so it only hears broadcasts while it stays registered, up to
        // onDestroy.
        registerReceiver(mProgressRecevier, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressRecevier != null) {
            unregisterReceiver(mProgressRecevier);
        }
    }
    /**
     * Applies progress broadcasts to the in-memory list: it finds the row by group and child
     * position and stores the new learned length.
     */
    private class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_REFRESH_FOUR)) {
                int progress1 = intent.getIntExtra("progress", 0);
                int p_position1=intent.getIntExtra("p_position",0);
                int p_child1=intent.getIntExtra("p_child",0);
                // The progress extra is divided by 60 with truncation, e.g. 150 becomes 2, and
                // that value is stored as the learned length.
                int progress2=progress1/60;
                // Positions may be stale after a refresh has shortened or reordered the list, so
                // out-of-range group or child indexes are ignored rather than indexed.
                if (PList == null || p_position1 < 0 || p_position1 >= PList.length) {
                    return;
                }
                List<ChildEntity> children = datasets.get(PList[p_position1]);
                if (children == null || p_child1 < 0 || p_child1 >= children.size()) {
                    return;
                }
                // The change lives only in the current entity objects; the next reload replaces
                // them with server data.
                children.get(p_child1).setLearnTimeLen(progress2);
                adapter.notifyDataSetChanged();
                // The same value is also saved to preferences under now_length.
                SPUtil.putInt(KeSiActivity.this,"now_length",progress2);//记录已学习的时间
            }
        }
    }


}
