/*
 * Loads the user's notifications from UrlUtil.NOTIFICITION with the stored token and lists their
 * titles and times. The content list is shared. The response callback appends one NoInfo per
 * "data" element, the inner adapter reads the list directly, and the row click listener indexes it
 * by position. A click passes the clicked entry's title and body to NotificationActivity. The list
 * must exist before the adapter is attached and the request starts, because getCount reads its
 * size.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.model.NoInfo;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListActivity extends Activity{
    /**
     * Filled only by getInfo's response callback; the adapter has no copy, so it must be told to
     * refresh after changes.
     */
    ArrayList<NoInfo> content;

    ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_notificationlist);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        MyApp.getInstance().addActivity(this);

        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_back);
        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("通知");
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //启动App的方法
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        ListView listView = (ListView)findViewById(R.id.list);

        // Created before setAdapter, because the ListView may call getCount, which dereferences
        // this list, right away.
        content = new ArrayList<>();
        adapter = new ListAdapter(this);
        listView.setAdapter(adapter);
        // Runs once per onCreate, and responses append without clearing, so the list starts empty
        // for each new screen.
        getInfo();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(NotificationListActivity.this, NotificationActivity.class);
                // The position maps directly to content, because the adapter shows the list in the
                // same order.
                intent.putExtra("title",content.get(position).getTitle());
                intent.putExtra("text",content.get(position).getBody());
                startActivity(intent);
            }
        });
    }

    public void getInfo() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        NetUtils.getDataFromServerByJsonHeader(NotificationListActivity.this, UrlUtil.NOTIFICITION, params, SPUtil.getString(NotificationListActivity.this, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // No loading dialog is shown; the list simply stays empty until the reply arrives.
                super.onBefore(request, id);

            }

            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.showLog("通知>>" + e.getMessage());
                ToastUtils.showNetErrorToast(NotificationListActivity.this);

            }

            @Override
            public void onResponse(String s, int i) {
                LogUtils.showLog("通知>>" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // A missing "result" reads as 0 and counts as success.
                    if (obj.optInt("result") >= 0) {
                        // getJSONArray throws when "data" is missing or not an array; the catch
                        // below then leaves the list as it was.
                        JSONArray data = obj.getJSONArray("data");
                        for (int k = 0; k < data.length(); k++) {
                            JSONObject arrayobj = (JSONObject) data.get(k);
                            // optString returns an empty string for a missing key, so incomplete
                            // items are still added with blank fields.
                            String id=arrayobj.optString("Id");
                            String Title = arrayobj.optString("Title");
                            String Body = arrayobj.optString("Body");
                            String AddTime = arrayobj.optString("AddTime");
                            content.add(new NoInfo(id,Title,Body,AddTime));

                        }
                        // Refreshes once after the whole loop instead of once per item.
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(NotificationListActivity.this, obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inner class so it can read the outer content list; it holds no data of its own.
     */
    class ListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public ListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return content.size();
        }

        @Override
        public Object getItem(int position) {
            return content.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, because entries have no numeric key on this
            // side.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated only when none is recycled, and its two TextViews are
            // cached in the tag so findViewById runs once per row view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_notificition, null);

                viewHolder.title = (TextView) convertView.findViewById(R.id.item_title);
                viewHolder.time = (TextView) convertView.findViewById(R.id.item_time);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Reached for new and recycled rows alike, so every row is refilled with the current
            // position's data.
            viewHolder.title.setText(content.get(position).getTitle());
            viewHolder.time.setText(content.get(position).getTime());



            return convertView;
        }

    }

    /**
     * Holds the two text fields of one row view between reuses.
     */
    class ViewHolder {

        TextView title;
        TextView time;


    }

}
