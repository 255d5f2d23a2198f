/*
 * Shows a grouped list of course videos built from a JSON string handed in through the intent, and
 * opens a course screen when a course row is tapped. start packs kemu, mode and that JSON into the
 * intent. doWork reads them back, builds the title and calls parseVideo, which flattens each group
 * and its Sub courses into one Item list and hands it to initAdapter. Each onResume separately
 * asks the server, through getInfo, for a notice shown in the tips view; that reply never changes
 * the list. secondsToStr and parseStr format a course's length for its row.
 */
package com.galvevik.jp.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.base.BaseActivity;
import com.galvevik.jp.base.RBaseAdapter;
import com.galvevik.jp.base.RViewHolder;
import com.galvevik.jp.camera.v2.V2PhotoTakeKe2Activity;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：科目二视频类表
 */
public class Ke2VideoListActivity extends BaseActivity {
    /**
     * View type for group header rows; course rows use 0, and getViewType picks between the two.
     */
    public static final int TYPE=1001;
    private RecyclerView recyclerView;
    private TextView tips;

    /**
     * Read from the intent with 0 as the default, then sent both to the server query and to the
     * course screen.
     */
    private int kemu;
    private int mode;
    /**
     * Raw JSON passed in by the caller; parseVideo reads it once from doWork.
     */
    private String response;
    private LoadingDialog loadingDialog;
    private List<JSONObject> datas = new ArrayList<>();
    private RBaseAdapter<JSONObject> adapter;

    /**
     * Callers must pass the whole server reply, including its result and data fields, as response,
     * because the list is parsed from it here and never fetched again.
     */
    public static void start(Context context, int kemu, int mode,String response){
        Intent intent = new Intent(context, Ke2VideoListActivity.class);
        intent.putExtra("kemu", kemu);
        intent.putExtra("mode", mode);
        intent.putExtra("response", response);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ke1_video_list;
    }

    @Override
    public void preInlate() {
        super.preInlate();
    }

    @Override
    public void doWork() {
        super.doWork();
        LinearLayout title_back=(LinearLayout)findViewById(R.id.title_back);
        TextView title_name=(TextView)findViewById(R.id.title_name);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The field's current value, 0, is the fallback when the extra is absent.
        kemu=getIntent().getIntExtra("kemu",kemu);
        mode=getIntent().getIntExtra("mode",mode);
        response=getIntent().getStringExtra("response");
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        tips=(TextView)findViewById(R.id.tips);
        // The list is parsed before the title is built, so rows are ready as soon as the layout
        // is.
        parseVideo();
        // The title joins a subject label for kemu 2 or 3 with a preview or review label for mode
        // 1 or 2; any other value adds nothing, so kemu 2 with mode 2 gives "科目二操规范性课程复习".
        StringBuffer sb=new StringBuffer();
        if(kemu==2){
            sb.append("科目二");
        }else if(kemu==3){
            sb.append("科目三");
        }
        if(mode==1){
            sb.append("操规范性课程预习");
        }else if(mode==2){
            sb.append("操规范性课程复习");
        }
        title_name.setText(sb.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the notice is refreshed each time and not
        // only on first open.
        getInfo();
    }

    private void getInfo(){
        // The server receives part as the kemu number and mode as text, and the stored token is
        // sent as a header.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("part",""+kemu);
        params.put("mode",""+mode);
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.GET_PERIOD, params, SPUtil.getString(this, "token"),
                new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("科目视频获取信息失败>>" + e.getMessage());
                        ToastUtils.showNetErrorToast(Ke2VideoListActivity.this);
                    }

                    // Here response is the server reply, not the field of the same name.
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("科目视频获取信息成功>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.optInt("result");
                            String msg = jsonObject.optString("msg");
                            // A result of zero or more counts as success, and msg then fills the
                            // banner, which is shown only when msg is non-empty; a negative result
                            // shows msg as a toast instead.
                            if (result >= 0) {
                                if (tips != null) {
                                    tips.setText(msg);
                                    if (!"".equals(msg)){
                                        tips.setVisibility(View.VISIBLE);
                                    }else {
                                        tips.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                ToastUtils.showToast(Ke2VideoListActivity.this, jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Flattens groups into one list in reading order, with each group row followed directly by its
     * Sub courses. For data [{Id:"a",Sub:[x,y]},{Id:"b"}] the list is a, x, y, b, and only a and b
     * are marked as groups.
     */
    private void parseVideo(){
        try {
            JSONObject jsonObject=new JSONObject(response);
            int result=jsonObject.optInt("result");
            String msg=jsonObject.optString("msg");
            if(result>=0){
                JSONArray data=jsonObject.optJSONArray("data");
                // With no data the adapter is never set, so the list stays empty.
                if(data==null||data.length()==0){
                    datas.clear();
                }else{
                    datas.clear();
                    List<Item> list=new ArrayList<>();
                    for(int i=0;i<data.length();i++){
                        JSONObject object=data.optJSONObject(i);
                        String id=object.optString("Id");
                        String itemName=object.optString("ItemName");
                        Item entry=new Item();
                        entry.setId(id);
                        entry.setName(itemName);
                        entry.setGroup(true);
                        // Group rows carry no length; only course rows get TimeLen.
                        entry.setTime(0);
                        list.add(entry);
                        // A group without a Sub array still gets its header row.
                        if(object.optJSONArray("Sub")!=null){
                            JSONArray array=object.getJSONArray("Sub");
                            for(int j=0;j<array.length();j++){
                                JSONObject courseObject= (JSONObject) array.get(j);
                                String CourseCode=courseObject.optString("CourseCode");
                                String CourseName=courseObject.optString("CourseName");
                                String DHUrl=courseObject.optString("DHUrl");
                                int TimeLen=courseObject.optInt("TimeLen");
                                Item item=new Item();
                                item.setId(CourseCode);
                                item.setName(CourseName);
                                item.setGroup(false);
                                item.setTime(TimeLen);
                                item.setDhUrl(DHUrl);
                                list.add(item);
                            }
                        }
                    }
                    initAdapter(list);
                }
            }else{
                ToastUtils.showToast(this,jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            if(loadingDialog!=null){
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * One row of the flattened list, either a group header or a playable course; id holds the
     * group Id or the CourseCode.
     */
    public static class Item{
        private String id;
        private String name;
        /**
         * Length in seconds, as rendered by secondsToStr.
         */
        private long time;
        private boolean isGroup;
        private String dhUrl;

        /**
         * Setters store "" for null and getters return "" for null, so the string fields never
         * come back as null.
         */
        public String getDhUrl() {
            return dhUrl==null?"":dhUrl;
        }

        public void setDhUrl(String dhUrl) {
            this.dhUrl = dhUrl==null?"":dhUrl;
        }

        public String getId() {
            return id==null?"":id;
        }

        public void setId(String id) {
            this.id = id==null?"":id;
        }

        public String getName() {
            return name==null?"":name;
        }

        public void setName(String name) {
            this.name = name==null?"":name;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public boolean isGroup() {
            return isGroup;
        }

        public void setGroup(boolean group) {
            isGroup = group;
        }
    }

    /**
     * A null list becomes an empty one. Each row picks its view type through getViewType: group
     * rows show only the name, and course rows show the name and the formatted length.
     */
    private void initAdapter(List<Item> list){
        if (list == null){
            list = new ArrayList<>();
        }
        final RBaseAdapter<Item> adapter=new RBaseAdapter<Item>(
                this,
                R.layout.item_main_video_title_sub,
                list)
        {
            @Override
            protected void fillItem(RViewHolder holder, Item item, int position) {
                if(holder.getType()==0){
                    TextView videoName=(TextView)holder.getView(R.id.videoName);
                    TextView time1=(TextView) holder.getView(R.id.time1);
                    videoName.setText(item.getName());
                    time1.setText(secondsToStr(item.getTime()));
                }else if(holder.getType()==TYPE){
                    TextView text=(TextView) holder.getView(R.id.text);
                    text.setText(item.getName());
                }
            }

            @Override
            protected int getViewType(Item item, int position) {
                return item.isGroup()?TYPE:0;
            }
        };
        adapter.setOnItemClickListener(new RBaseAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(RViewHolder viewHolder, View view, int position) {
                // The item is looked up by position at click time; tapping a group header does
                // nothing.
                Item item = adapter.getItemData(position);
                if (!item.isGroup()){
                    // Passes the course Item together with kemu and mode, so the next screen knows
                    // which course and which part it belongs to.
                    V2PhotoTakeKe2Activity.start(Ke2VideoListActivity.this,kemu,mode,item,true);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Formats seconds as mm:ss, or h:mm:ss from one hour on, e.g. 45 -> "00:45", 125 -> "02:05",
     * 3725 -> "1:02:05". Hours are not padded.
     */
    public static String secondsToStr(long seconds) {
        long hour;
        long minute;
        long second;
        // Splits into three ranges: under a minute keeps only seconds, under an hour splits into
        // minutes and seconds, and anything longer also takes whole hours.
        if (seconds>=60){
            if (seconds>=60*60){
                hour = seconds/3600;
                long temp=seconds%3600;
                minute=temp/60;
                temp=temp%60;
                second=temp%60;
            }else {
                minute = seconds/60;
                second = seconds%60;
                hour = 0;
            }
        }else {
            minute = 0;
            hour = 0;
            second = seconds;
        }
        if (hour>0){
            return hour+":"+parseStr(minute)+":"+parseStr(second);
        }
        return parseStr(minute)+":"+parseStr(second);
    }

    /**
     * Pads to at least two digits, so 5 gives "05" and 12 gives "12".
     */
    private static String parseStr(long code) {
        if (code >=10) {
            return code+"";
        } else {
            return "0" + code;
        }
    }

}
