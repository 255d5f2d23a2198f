/*
 * Shows the part-three screen: a grid and a list whose items each open a detail screen with their
 * own "flags" value, an image that plays one fixed video, and two menu buttons that fetch the
 * part-three video list from the server. initView, called from onCreate, looks up the views, sets
 * the adapters, sizes the list to fit all its rows, and wires every click handler. getList sends
 * the request. Its callback shows a shared loading dialog, then either opens the video list screen
 * with the raw response or shows a toast, and hides the dialog when it is done.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.activity.v2.Ke2VideoListActivity;
import com.galvevik.jp.adapter.MyGridAdapter3;
import com.galvevik.jp.adapter.Project3downAdapter;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.galvevik.jp.widget.MyGridView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_project3 extends Activity {

    MyGridView gridview;
    ListView list;
    private TextView menu1, menu2;

    /**
     * Built by the first request's onBefore and reused for later requests.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_project3);
        initView();

    }

    public void initView() {
        gridview = findViewById(R.id.gridview);
        list = findViewById(R.id.list_views);
        // The menu views are looked up here, ahead of the listener setup further down in this
        // method, which needs them to be non-null.
        menu1 = findViewById(R.id.menu1);
        menu2 = findViewById(R.id.menu2);
        gridview.setAdapter(new MyGridAdapter3(this));
        list.setAdapter(new Project3downAdapter(this));
        // Must follow setAdapter, since the height is computed from the list's adapter.
        setListViewHeightBasedOnChildren(list);
        ImageView yejian = findViewById(R.id.yejian);
        yejian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 播放某一段视频
                Intent intent = new Intent(Fragment_project3.this, VideoActivity.class);
                // Unlike the grid and the list, this image always plays the single video from
                // UrlUtil.s6, passed under "v_url".
                intent.putExtra("v_url", UrlUtil.s6);
                startActivity(intent);
            }
        });
        // Grid positions 0 to 3 open the detail screen with "flags" set to "3_" plus the position,
        // so the last cell sends "3_3"; any other position does nothing.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {   //position  点击的gridView的位置

                if (position == 0) {
                    Intent intent = new Intent(Fragment_project3.this, MyDetailActivity.class);
                    intent.putExtra("flags", "3_0");
                    startActivity(intent);

                } else if (position == 1) {
                    Intent intent = new Intent(Fragment_project3.this, MyDetailActivity.class);
                    intent.putExtra("flags", "3_1");
                    startActivity(intent);

                } else if (position == 2) {
                    Intent intent = new Intent(Fragment_project3.this, MyDetailActivity.class);
                    intent.putExtra("flags", "3_2");
                    startActivity(intent);

                } else if (position == 3) {
                    Intent intent = new Intent(Fragment_project3.this, MyDetailActivity.class);
                    intent.putExtra("flags", "3_3");
                    startActivity(intent);

                }
            }

        });


        // Rows are matched by the string tag on each row view; each of the three known tags opens
        // the detail screen with its own flag from "kesan_1" to "kesan_3", and other tags do
        // nothing.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getId() == R.id.list_views) {
                    String infos = (String) view.getTag();
                    if (infos.equals("对开车有敬畏心")) {
                        Intent intent = new Intent(Fragment_project3.this, MyDetailActivity.class);
                        intent.putExtra("flags", "kesan_1");
                        startActivity(intent);
                    } else if (infos.equals("对速度有感知力")) {
                        Intent intent = new Intent(Fragment_project3.this, MyDetailActivity.class);
                        intent.putExtra("flags", "kesan_2");
                        startActivity(intent);
                    } else if (infos.equals("对盲区有概念")) {
                        Intent intent = new Intent(Fragment_project3.this, MyDetailActivity.class);
                        intent.putExtra("flags", "kesan_3");
                        startActivity(intent);
                    }

                }

            }

        });

        // Same request as part two but with kemu 3: menu1 asks for mode 1 and menu2 for mode 2.
        menu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getList(3,1);

            }
        });

        menu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getList(3,2);

            }
        });

    }

    /**
     * 获取视频列表
     */
    private void getList(int kemu,int mode) {
        // Both values are sent as strings, so getList(3, 2) sends part "3" and mode "2"; the
        // stored "token" value goes along with the request.
        LinkedHashMap params = new LinkedHashMap<>();
        params.put("part", "" + kemu);
        params.put("mode", "" + mode);
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.DRIVE_GET_LIST, params,
                SPUtil.getString(this, "token"), new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(Fragment_project3.this);
                        }
                        loadingDialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("科目视频列表失败>>" + e.getMessage());
                        ToastUtils.showNetErrorToast(Fragment_project3.this);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("科目视频列表成功>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing or non-numeric "result" reads as 0 through optInt and so
                            // follows the success branch; only a negative value shows the server's
                            // "msg".
                            if (jsonObject.optInt("result") >= 0) {
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                // An empty or absent data array shows a notice; otherwise the full
                                // raw response goes to the list screen.
                                if (jsonArray == null || jsonArray.length() == 0) {
                                    ToastUtils.showToast(Fragment_project3.this, "暂未分配课件");
                                } else {
                                    Ke2VideoListActivity.start(Fragment_project3.this, kemu, mode, response);
                                }
                            } else {
                                ToastUtils.showToast(Fragment_project3.this, jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showNetErrorToast(Fragment_project3.this);
                        } finally {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                });
    }

    //									动态设置listview高度
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Adds up each row's measured height plus the dividers between rows and sets that total as
        // the list's layout height, so every row is laid out at once; without a list or adapter,
        // nothing changes.
        if (listView == null) return;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // With no view to recycle, the adapter builds a new row for each position only so it
            // can be measured.
            View listItem = listAdapter.getView(i, null, listView);
            // A spec of 0 is the unspecified measure mode, so each row measures at its natural
            // size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers are counted once per gap: four rows of 80 px with a 1 px divider make 320 + 1 ×
        // 3 = 323 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
