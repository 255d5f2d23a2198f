/*
 * Shows the user's course items as an expandable list grouped by item name, and routes a tapped
 * item to a video player after a check step. getProject (first load) and getProject1
 * (pull-to-refresh) fetch the list from UrlUtil.Project1. Both fill PList with the group names in
 * order and fill datasets with each name's child list, and the inner adapter reads only these two.
 * A tap on an unfinished item calls getOneInfo, which checks the daily allowance on
 * UrlUtil.Project2. It then hands off to getInfo (a captcha dialog) or getInfoPai (a photo
 * activity). Each launch registers ProgressReceiver, which writes the learned time broadcast back
 * from the player into the matching ChildEntity and redraws the list.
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

public class KeYiActivity extends Activity {
    private PTRLayoutView mPTRLayoutView;
    private SMRExpandView mSMRExpandView;
    MyExpandableListViewAdapter adapter;
    /**
     * Holds the parsed server list and is replaced on each successful load. The adapter never
     * reads it directly; only PList and datasets feed the view.
     */
    List<ParentEntity> parentEntities;
    /**
     * Keyed by group name from PList. Two groups with the same item name end up sharing the list
     * of whichever was stored last, because the map keeps one value per key.
     */
    private Map<String, List<ChildEntity>> datasets = new HashMap<String, List<ChildEntity>>();
    /**
     * Group names in display order. It stays null until the first successful load, and the adapter
     * treats null as zero groups. Every group position used in this class indexes this array.
     */
    private String[] PList;
    /**
     * Keeps the most recently shown captcha dialog from getInfo.
     */
    AlertDialog r_dialog;
    /**
     * Last text read from the captcha field. It is overwritten when the field is tapped and again
     * when the confirm button is pressed.
     */
    private String codeStr;
    private CodeUtil codeUtil;
    Context context;
    TextView tv;
    /**
     * Reused for every photo-check launch in getInfoPai. The API level decides which activity
     * class it targets.
     */
    Intent intents;
    private ProgressReceiver mProgressRecevier;
    /**
     * Action string the player broadcasts carry. ProgressReceiver ignores any intent with a
     * different action.
     */
    public static String ACTION_REFRESH_ONE = "科一进度条";

    /**
     * A message with what == 1 redraws the list. Any other code only reaches the default handling.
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
     * Created lazily by the first request's onBefore, then shared by getProject and getOneInfo, so
     * at most one loading dialog instance exists.
     */
    private LoadingDialog loadingDialog;
    private int recLen = 16;
    /**
     * Cancelled when a captcha is accepted. A java.util.Timer cannot schedule tasks after
     * cancel().
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ke_yi);
        context = this;
        // initView must run before the refresh listener is set, because it looks up mPTRLayoutView
        // and also starts the first list request.
        initView();
        // Tells the push library that the app started.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        // Pull-to-refresh reloads through getProject1, which shows no loading dialog and reports
        // its outcome through refreshFinish. Load-more has nothing to page, because each response
        // carries the whole list. It only redraws and ends the load with status 0.
        mPTRLayoutView.setOnRefreshListener(new PTRLayoutView.OnRefreshListener() {
            @Override
            public void onRefresh(PTRLayoutView view) {
                getProject1();
            }

            @Override
            public void onLoadMore(PTRLayoutView view) {
                adapter.notifyDataSetChanged();
                mPTRLayoutView.loadmoreFinish(0);
            }
        });
    }

    public void initView() {
        mPTRLayoutView = (PTRLayoutView) findViewById(R.id.refresh_view);
        mSMRExpandView = (SMRExpandView) findViewById(R.id.elv_swipe_menu);
        // Starts empty so the screen has a list object before the first response arrives.
        parentEntities = new ArrayList<>();
        // The adapter is attached before any data exists. It shows nothing until PList is set and
        // notifyDataSetChanged is called.
        adapter = new MyExpandableListViewAdapter(this);
        mSMRExpandView.setAdapter(adapter);
        // Logs the raw list cached under "listproject1" by an earlier successful load.
        Log.e("==parents", SPUtil.getString(context, "listproject1") + "===");
        // Asynchronous: the list fills in later, from the network callback.
        getProject();
        mSMRExpandView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, final View v, final int groupPosition, final int childPosition, long id) {
                // Every field below comes from the same ChildEntity, found by group name then
                // child index. This only works while PList and datasets still match the positions
                // the list view was drawn with.
                final String vu = datasets.get(PList[groupPosition]).get(childPosition).getVU();
                final int learnTimeLen = datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen();
                final String courseCode = datasets.get(PList[groupPosition]).get(childPosition).getCourseCode();
                final int timeLen = datasets.get(PList[groupPosition]).get(childPosition).getTimeLen();
                final String DHUrl = datasets.get(PList[groupPosition]).get(childPosition).getDHUrl();
                final String VideoName = datasets.get(PList[groupPosition]).get(childPosition).getCourseName();
                int sign = datasets.get(PList[groupPosition]).get(childPosition).getSign();
                // An item counts as finished once learned length reaches the required length. For
                // example, timeLen 45 with learnTimeLen 45 or more takes this branch.
                if (learnTimeLen >= timeLen) {
                    // Only sign == 1 allows a rewatch, and the rewatch uses the no-certification
                    // player. Any other sign just shows a toast.
                    if(sign == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context,android.R.style.Theme_Holo_Light_Dialog);
                        builder.setTitle("友情提示");
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(KeYiActivity.this, DHPlayNoCertActivity.class);
                                intent.putExtra("DHUrl",DHUrl);
                                intent.putExtra("videoName",VideoName);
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
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.show();
                    }else {
                        ToastUtils.showToast(KeYiActivity.this.context, "该课件已学完，无需再看");
                    }
                } else {
                    // The item's VU value travels on as vuid and its course code as vid. The
                    // learned and required lengths go along for the allowance check.
                    getOneInfo(VideoName,DHUrl,vu, courseCode, learnTimeLen, groupPosition, childPosition, timeLen);
                }
                // Returning false leaves the click unconsumed, so the list view still runs its
                // default child-click handling.
                return false;
            }
        });
    }

    /**
     * Shows the captcha sign-in dialog, then picks a player from the "CheckTimeLen" preference.
     * data is the server's learned length for the video, and order is the remaining daily
     * allowance computed in getOneInfo. flag is "1" when that allowance runs out no later than the
     * item, otherwise "2". All extras are passed through to the player unchanged.
     */
    public void getInfo(final String videoName,final String DHUrl,final int data, final String vuid, final String vid, final int p_position, final int p_child, final String flag, final int order) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_code, null);
        final EditText edit = (EditText) view.findViewById(R.id.et);
        tv = (TextView) view.findViewById(R.id.textView);
        final ImageView image = (ImageView) view.findViewById(R.id.image);
        // CodeUtil.getInstance() is used for both drawing and checking, so the code compared on
        // confirm is the one from the last bitmap created.
        codeUtil = CodeUtil.getInstance();
        Bitmap bitmap = codeUtil.createBitmap();
        image.setImageBitmap(bitmap);
        // Tapping the image draws a new code, which replaces the one the confirm check will
        // compare against.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeUtil = CodeUtil.getInstance();
                Bitmap bitmap = codeUtil.createBitmap();
                image.setImageBitmap(bitmap);
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                codeStr = edit.getText().toString().trim();
                Log.e("codeStr", codeStr);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context,android.R.style.Theme_Holo_Light_Dialog);
        builder.setTitle("学习签到");
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The field is read again at confirm time, so the check does not depend on the
                // field having been tapped first.
                codeStr = edit.getText().toString().trim();
                String code = codeUtil.getCode();
                Log.e("code", code + "do" + codeStr);
                // Comparison ignores case, so "aB3d" matches a drawn "AB3D".
                if (code.equalsIgnoreCase(codeStr)) {
                    dialog.dismiss();
                    timer.cancel();
                    // "CheckTimeLen" selects the player. "0" and "1" pick fixed players, and any
                    // other value is parsed as a range "n-m" further down.
                    if (SPUtil.getString(KeYiActivity.this,"CheckTimeLen").equals("0")) {
                        Intent in = new Intent(context, DHPlay0Activity.class);
                        in.putExtra("vuid", vuid);
                        in.putExtra("progress_action", "1");
                        in.putExtra("p_position", p_position);
                        in.putExtra("p_child", p_child);
                        in.putExtra("looked", data);
                        // Start time in whole seconds since the epoch, which the player receives
                        // as a string.
                        in.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000));
                        in.putExtra("vid", vid);
                        in.putExtra("flag", flag);
                        in.putExtra("order", order);
                        in.putExtra("DHUrl",DHUrl);
                        in.putExtra("videoName",videoName);
                        startActivity(in);
                        Log.e("===DHPlay0Activity", order + "=" + data);
                        // Registering after startActivity still catches every progress broadcast,
                        // because this activity stays alive underneath the player. Later calls do
                        // nothing.
                        registerReceiver();
                    }else if (SPUtil.getString(KeYiActivity.this,"CheckTimeLen").equals("1")){
                        // nextInt(2) returns 0 or 1, so cflag is 3 or 4.
                        int cflag = new Random().nextInt(2)+3;
                        Intent in = new Intent(context, DHPlay1Activity.class);
                        in.putExtra("vuid", vuid);
                        in.putExtra("progress_action", "1");
                        in.putExtra("p_position", p_position);
                        in.putExtra("p_child", p_child);
                        in.putExtra("looked", data);
                        in.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000));
                        in.putExtra("vid", vid);
                        in.putExtra("flag", flag);
                        in.putExtra("order", order);
                        in.putExtra("random_flag", cflag);
                        in.putExtra("mode_flag", 1);
                        in.putExtra("DHUrl",DHUrl);
                        in.putExtra("videoName",videoName);
                        startActivity(in);
                        // Persists the learned length and mode alongside the extras, under keys
                        // shared with the other launch paths.
                        SPUtil.putInt(KeYiActivity.this,"looked_flag_more",data);
                        SPUtil.putInt(KeYiActivity.this,"mode_flag",1);
                        Log.e("===Play1Activity", order + "=" + data);
                        registerReceiver();
                    } else {
                            // CheckTimeLen holds a range in the form "n-m"
                            String CheckTimeLen = SPUtil.getString(KeYiActivity.this,"CheckTimeLen");
                            // The value must contain a '-'. Without one, indexOf returns -1 and
                            // substring(0, -1) throws. Splitting "2-5" here gives n = "2" and m =
                            // "5".
                            String n =CheckTimeLen.substring(0,CheckTimeLen.indexOf("-"));
                            String m =CheckTimeLen.substring(CheckTimeLen.indexOf("-")+1,CheckTimeLen.length());
                            Log.e("字符","n"+n+"====m"+m);
                            // When both ends are equal, the count is fixed. It is saved as
                            // "TimeLenFlag" and sent as random_flag, so "3-3" sends 3.
                            if (n.equals(m)){
                                SPUtil.putString(KeYiActivity.this,"TimeLenFlag",n);
                                Intent in = new Intent(context, DHPlayActivity.class);
                                in.putExtra("vuid", vuid);
                                in.putExtra("progress_action", "1");
                                in.putExtra("p_position", p_position);
                                in.putExtra("p_child", p_child);
                                in.putExtra("looked", data);
                                in.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000));
                                in.putExtra("vid", vid);
                                in.putExtra("flag", flag);
                                in.putExtra("order", order);
                                in.putExtra("random_flag", Integer.valueOf(n));
                                in.putExtra("DHUrl",DHUrl);
                                in.putExtra("videoName",videoName);
                                startActivity(in);
                                SPUtil.putInt(KeYiActivity.this,"looked_flag_more",data);
                                Log.e("===PlayActivity", order + "=" + data);
                                registerReceiver();
                            }else {
                                // Picks uniformly from n to m inclusive. For "2-5", nextInt(4)
                                // yields 0 to 3, and adding 2 gives 2 to 5. The range needs n ≤ m,
                                // since nextInt throws for a bound below 1.
                                int cflag = new Random().nextInt(Integer.valueOf(m)-Integer.valueOf(n)+1)+ Integer.valueOf(n);
                                Intent in = new Intent(context, DHPlayMoreActivity.class);
                                in.putExtra("vuid", vuid);
                                in.putExtra("progress_action", "1");
                                in.putExtra("p_position", p_position);
                                in.putExtra("p_child", p_child);
                                in.putExtra("looked", data);
                                in.putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000));
                                in.putExtra("vid", vid);
                                in.putExtra("flag", flag);
                                in.putExtra("order", order);
                                in.putExtra("random_flag", cflag);
                                in.putExtra("mode_flag", 2);
                                in.putExtra("DHUrl",DHUrl);
                                in.putExtra("videoName",videoName);
                                startActivity(in);
                                // Unlike the fixed-count path, the drawn count is also saved under
                                // "random_flag_more".
                                SPUtil.putInt(KeYiActivity.this,"random_flag_more",cflag);
                                SPUtil.putInt(KeYiActivity.this,"looked_flag_more",data);
                                Log.e("===Play1duoActivity", order + "=" + data+ "cflag" +cflag);
                                registerReceiver();
                            }

                    }
                } else {
                    // A wrong non-empty code shows an error toast. An empty field shows a prompt
                    // toast and dismisses the dialog.
                    if (codeStr != null && !TextUtils.isEmpty(codeStr)) {
                        Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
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
        // The transparent window background lets the Holo dialog theme draw without the default
        // frame.
        r_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        r_dialog.show();

    }

    /**
     * Posts vid to UrlUtil.Project2 with the stored token, then uses the returned daily figures to
     * decide whether to start a check. looked and timeLen are the item's local learned and
     * required lengths from the tapped row.
     */
    public void getOneInfo( final String videoName,final String DHUrl,final String vuid,
                            final String vid, final int looked, final int p_position,
                            final int p_child, final int timeLen) {
        LinkedHashMap<String, String> params1 = new LinkedHashMap<>();
        params1.put("vid", vid);
        NetUtils.getDataFromServerByJsonHeader(context, UrlUtil.Project2, params1, SPUtil.getString(context, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Shares the lazily created loadingDialog with getProject, so one instance is
                // reused across requests.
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
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.optInt("result");
                    // Any non-negative result is treated as success. -2 sends the user to login,
                    // and any other negative code only shows the server message.
                    if (result >= 0) {
                        JSONObject jsonObj = jsonObject.optJSONObject("data");
                        int VideoLearnLen = jsonObj.optInt("VideoLearnLen");
                        int DayLearnLen = jsonObj.optInt("DayLearnLen");
                        int DayLimitLen = jsonObj.optInt("DayLimitLen");
                        // getInt, unlike the optInt calls above, throws when "MinTimeLen" is
                        // missing. The catch below absorbs that, so no check starts.
                        int MinTimeLen = jsonObj.getInt("MinTimeLen");
                        SPUtil.putInt(context, "MinTimeLen", MinTimeLen);
                        // l1 is what is left of today's allowance and l2 is what is left of this
                        // item. For example, limit 240 and learned 200 give l1 = 40, while timeLen
                        // 45 and looked 30 give l2 = 15. Then l1 > l2 and flag "2" is chosen, and
                        // l1 is passed as order either way.
                        int l1 = DayLimitLen - DayLearnLen;
                        int l2 = timeLen - looked;
                        // Once the day's learned length reaches the limit, only a toast is shown
                        // and no check starts.
                        if (DayLearnLen >= DayLimitLen) {
                            ToastUtils.showToast(KeYiActivity.this.context, "今天学习达到上限");
                        } else {
                            String CheckMethod = SPUtil.getString(KeYiActivity.this.context, "CheckMethod");
                            // "CheckMethod" "1" uses the captcha dialog and "2" the photo check.
                            // "3" and any other value start nothing.
                            if (CheckMethod.equals("1")) {
                                if (l1 <= l2) {
                                    getInfo(videoName,DHUrl,VideoLearnLen, vuid, vid, p_position, p_child, "1", l1);
                                } else {
                                    getInfo(videoName,DHUrl,VideoLearnLen, vuid, vid, p_position, p_child, "2", l1);
                                }
                            } else if (CheckMethod.equals("2")) {
                                if (l1 <= l2) {
                                    getInfoPai(videoName,DHUrl,VideoLearnLen, vuid, vid, p_position, p_child, "1", l1);
                                } else {
                                    getInfoPai(videoName,DHUrl,VideoLearnLen, vuid, vid, p_position, p_child, "2", l1);
                                }
                            } else if (CheckMethod.equals("3")) {

                            }

                        }
                    } else if (result == -2) {
                        ToastUtils.showToast(context, jsonObject.optString("msg"));
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        MyApp.getInstance().exit();
                        KeYiActivity.this.finish();
                    } else {
                        ToastUtils.showToast(context, jsonObject.optString("msg"));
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
     * Photo-check launch for CheckMethod "2". It sends the same extras as getInfo except
     * start_time. Instead, the learned length and start second are written to preferences under
     * "lookedstart" and "timestart".
     */
    public void getInfoPai(final String videoName,final String DHUrl,int data, String vuid, String vid, int p_position, int p_child, final String flag, final int order) {
       // API 21 (Lollipop) and above use V2PhotoTakeActivity, and older releases use
       // V2PhotoActivity.
       if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
           intents = new Intent(context, V2PhotoTakeActivity.class);
       }else {
           intents = new Intent(context, V2PhotoActivity.class);
       }
        intents.putExtra("vuid", vuid);
        intents.putExtra("progress_action", "1");
        intents.putExtra("p_position", p_position);
        intents.putExtra("p_child", p_child);
        intents.putExtra("looked", data);
        intents.putExtra("vid", vid);
        intents.putExtra("flag", flag);
        intents.putExtra("order", order);
        intents.putExtra("DHUrl",DHUrl);
        intents.putExtra("videoName",videoName);
        startActivity(intents);
        SPUtil.putInt(this, "lookedstart", data);
        SPUtil.putString(this, "timestart", String.valueOf(System.currentTimeMillis() / 1000));
        // Registers the progress receiver, the same as after every captcha launch.
        registerReceiver();
    }

    /**
     * Group rows come from PList and child rows from datasets under that group's name. Both must
     * be updated before notifyDataSetChanged, or positions point at stale lists.
     */
    class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;
        HashMap<Integer, View> lmap = new HashMap<>();
        private Context context;

        public MyExpandableListViewAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            // The group count is the length of PList, which the group views index.
            if (PList == null) {
                return 0;
            } else {
                return PList.length;
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group whose name has no entry in datasets, for example one whose item list was
            // empty, shows no children.
            if (datasets.get(PList[groupPosition]) == null) {
                return 0;
            } else {
                return datasets.get(PList[groupPosition]).size();
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the group's child list rather than its name.
            return datasets.get(PList[groupPosition]);

        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return datasets.get(PList[groupPosition]).get(childPosition);

        }

        /**
         * Ids are plain positions, which is why hasStableIds reports false.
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

        /**
         * Recycles group rows through the GroupHolder kept in the view tag, so findViewById runs
         * only when a row is first inflated.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            KeYiActivity.GroupHolder holder;
            if (convertView == null) {
                holder = new KeYiActivity.GroupHolder();
                convertView = inflater.inflate(R.layout.group_video, null);
                holder.textView = (TextView) convertView.findViewById(R.id.group);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (KeYiActivity.GroupHolder) convertView.getTag();
            }
            holder.textView.setText(PList[groupPosition]);
            if (isExpanded) {//true is Expanded or false is not isExpanded
                holder.imageView.setImageResource(R.drawable.expanded);
            } else {
                holder.imageView.setImageResource(R.drawable.collapse);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (lmap.get(childPosition) == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.itemvideo, null);
                holder.title = (TextView) convertView.findViewById(R.id.videotitle);
                holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The title is the item's course name, read fresh on every bind.
            holder.title.setText(datasets.get(PList[groupPosition]).get(childPosition).getCourseName());
            // Items with no learned time show an empty bar.
            if (datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen() == 0) {
                holder.pb.setVisibility(View.VISIBLE);
                int percent = 0 / datasets.get(PList[groupPosition]).get(childPosition).getTimeLen();
                holder.pb.setProgress(percent);
            } else {
                holder.pb.setVisibility(View.VISIBLE);
                int looked = datasets.get(PList[groupPosition]).get(childPosition).getLearnTimeLen();
                // Integer percent of required length, rounded down: looked 30 of timeLen 45 gives
                // 3000 / 45 = 66.
                int percent = (looked * 100) / datasets.get(PList[groupPosition]).get(childPosition).getTimeLen();
                holder.pb.setProgress(percent);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


    }

    /**
     * Caches the title and progress views of a child row in its tag.
     */
    public class ViewHolder {
        TextView title;
        ProgressBar pb;
    }

    /**
     * Caches the name and expand-arrow views of a group row in its tag.
     */
    class GroupHolder {
        TextView textView;
        ImageView imageView;
    }


    /**
     * First load of the course list, with the loading dialog showing. Unlike getProject1, it does
     * not clear datasets before filling it, so stale names stay in the map but are never reached
     * through PList.
     */
    public void getProject() {
        LinkedHashMap<String, String> params1 = new LinkedHashMap<>();
        NetUtils.getDataFromServerByJsonHeader(context, UrlUtil.Project1, params1, SPUtil.getString(context, "token"), new StringCallback() {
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
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    if (result >= 0) {
                        // Result 201 posts "201_" plus the message to the "showPage2Empty" event
                        // tag and leaves the list untouched. The finally block still closes the
                        // loading dialog after this return.
                        if (result==201){
                            EventBus.getDefault().post("201_"+msg,"showPage2Empty");
                            return;
                        }
                        // The "200_" post under the same tag precedes every list rebuild.
                        EventBus.getDefault().post("200_"+msg,"showPage2Empty");
                        String data = jsonObject.optString("data");
                        // Caches the raw data string under "listproject1" before parsing. initView
                        // logs it on the next start.
                        SPUtil.putString(context, "listproject1", data);
                        parentEntities = JSON.parseArray(data, ParentEntity.class);
                        // PList is rebuilt at the new size, so group positions follow the server's
                        // order.
                        PList = new String[parentEntities.size()];
                        for (int i = 0; i < PList.length; i++) {
                            Log.e("title", "parentEntities.size():" + parentEntities.size());
                            PList[i] = parentEntities.get(i).getItemName();
                            // The put repeats once per child with the same list, so each group
                            // name ends with exactly one entry. A group with an empty data list
                            // gets no entry.
                            for (int j = 0; j < parentEntities.get(i).getData().size(); j++) {
                                datasets.put(PList[i], parentEntities.get(i).getData());
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else if (result == -2) {
                        ToastUtils.showToast(context, jsonObject.optString("msg"));
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        MyApp.getInstance().exit();
                        KeYiActivity.this.finish();
                    } else {
                        ToastUtils.showToast(context, jsonObject.optString("msg"));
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
     * Pull-to-refresh version of getProject, with no loading dialog. It clears datasets before
     * refilling, so groups the server no longer sends disappear. It ends every path with
     * refreshFinish: 0 for success or a 201 result, 1 for error, failure codes or bad JSON. The -2
     * path leaves the screen instead.
     */
    public void getProject1() {
        LinkedHashMap<String, String> params1 = new LinkedHashMap<>();
        NetUtils.getDataFromServerByJsonHeader(context, UrlUtil.Project1, params1, SPUtil.getString(context, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure ends the pull gesture with failure status 1 and a short toast.
                mPTRLayoutView.refreshFinish(1);
                Toast.makeText(getApplicationContext(), "刷新失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    if (result >= 0) {
                        if (result==201){
                            EventBus.getDefault().post("201_"+msg,"showPage2Empty");
                            // A 201 result still ends the gesture as a success, but keeps the old
                            // list on screen.
                            mPTRLayoutView.refreshFinish(0);
                            return;
                        }
                        EventBus.getDefault().post("200_"+msg,"showPage2Empty");
                        String data = jsonObject.optString("data");
                        SPUtil.putString(context, "listproject1", data);
                        parentEntities = JSON.parseArray(data, ParentEntity.class);
                        PList = new String[parentEntities.size()];
                        // Clearing here, before the loop, keeps only the names from this response
                        // in datasets.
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
                    } else if (result == -2) {
                        ToastUtils.showToast(context, jsonObject.optString("msg"));
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        MyApp.getInstance().exit();
                        KeYiActivity.this.finish();
                    } else {
                        ToastUtils.showToast(context, jsonObject.optString("msg"));
                        mPTRLayoutView.refreshFinish(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mPTRLayoutView.refreshFinish(1);
                } finally {
                    // Closes the loading dialog if another request left it open.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }


    /**
     * Reminds the user that the video session must end with a sign-out check. "不再提示" also stores
     * "windows" as "2" in preferences.
     */
    public void getWindows() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,android.R.style.Theme_Holo_Light_Dialog);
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

    /**
     * Every launch path calls this right after startActivity, so progress broadcasts reach this
     * screen while the player runs. The first call registers the one receiver; onDestroy releases it.
     */
    private void registerReceiver() {
        // Ensures only one ProgressReceiver exists, however many launches call this.
        if (mProgressRecevier != null) {
            return;
        }
        mProgressRecevier = new ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_ONE);
        // Uses the Context overload taking a receiver and filter. The no-argument name here only
        // overloads it.
        registerReceiver(mProgressRecevier, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if a launch actually registered the receiver.
        if (mProgressRecevier != null) {
            unregisterReceiver(mProgressRecevier);
        }
    }

    /**
     * Applies progress broadcasts from the players to the list. The broadcast's p_position and
     * p_child are the positions this screen put into the launch intent.
     */
    private class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context content, Intent intent) {
            if (ACTION_REFRESH_ONE.equals(intent.getAction())) {
                // 从intent中拿到进度条的值
                int progress = intent.getIntExtra("progress", 0);
                // Missing extras default to 0, which points at the first group and first child.
                int position = intent.getIntExtra("p_position", 0);

                int p_child = intent.getIntExtra("p_child", 0);
                // Integer division by 60 before storing, so a broadcast value of 1830 becomes 30.
                progress = progress / 60;
                // Drops broadcasts whose positions fall outside the current list, for example
                // after a refresh has shrunk it.
                if (PList == null || position < 0 || position >= PList.length) {
                    return;
                }
                List<ChildEntity> children = datasets.get(PList[position]);
                if (children == null || p_child < 0 || p_child >= children.size()) {
                    return;
                }
                // Updates the shared ChildEntity in place, so the redraw and later tap checks both
                // see the new learned length.
                children.get(p_child).setLearnTimeLen(progress);
                adapter.notifyDataSetChanged();
                // Also saves the latest value under "now_length" in preferences.
                SPUtil.putInt(KeYiActivity.this, "now_length", progress);
            }
        }
    }
}
