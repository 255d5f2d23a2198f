/*
 * Shows the part-two screen: a grid of entries that each open a detail screen, a list whose rows
 * each play a video, and two menu buttons that fetch a video list from the server. onCreate looks
 * up the menu views and then calls initView. initView attaches the adapters, sizes the list to fit
 * all its rows, and wires every click handler. The menu handlers call getList, whose callback
 * shows one shared loading dialog before the request, hides it when the request ends, and then
 * either opens the video list screen or shows a toast.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.activity.v2.Ke2VideoListActivity;
import com.galvevik.jp.adapter.MyGridAdapter;
import com.galvevik.jp.adapter.Project2downAdapter;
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

public class Fragment_project2 extends Activity {

    private ListView list;
    private MyGridView gridview;
    private TextView menu1, menu2;

    /**
     * Created by the first request's onBefore and reused for every later request, so repeated taps
     * show the same dialog instead of stacking new ones.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_project2);
        // The menu views must be found before initView, because initView attaches click listeners
        // to them and would hit null references otherwise.
        menu1 = findViewById(R.id.menu1);
        menu2 = findViewById(R.id.menu2);
        initView();

    }

    public void initView() {
        gridview = findViewById(R.id.gridview);
        list = findViewById(R.id.listview1);
        gridview.setAdapter(new MyGridAdapter(this));

        list.setAdapter(new Project2downAdapter(this));
        // Runs after setAdapter because it reads the adapter back from the list; with no adapter
        // set, it would return without changing the height.
        setListViewHeightBasedOnChildren(list);

        // Grid positions 0 to 7 open the detail screen with the position, as a string, in the
        // "flags" extra, so tapping the third cell sends "2"; any other position does nothing.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {   //position  点击的gridView的位置

                if (position == 0) {
                    Intent intent = new Intent(Fragment_project2.this, MyDetailActivity.class);
                    intent.putExtra("flags", "0");
                    startActivity(intent);

                } else if (position == 1) {
                    Intent intent = new Intent(Fragment_project2.this, MyDetailActivity.class);
                    intent.putExtra("flags", "1");
                    startActivity(intent);

                } else if (position == 2) {
                    Intent intent = new Intent(Fragment_project2.this, MyDetailActivity.class);
                    intent.putExtra("flags", "2");
                    startActivity(intent);

                } else if (position == 3) {
                    Intent intent = new Intent(Fragment_project2.this, MyDetailActivity.class);
                    intent.putExtra("flags", "3");
                    startActivity(intent);

                } else if (position == 4) {
                    Intent intent = new Intent(Fragment_project2.this, MyDetailActivity.class);
                    intent.putExtra("flags", "4");
                    startActivity(intent);

                } else if (position == 5) {
                    Intent intent = new Intent(Fragment_project2.this, MyDetailActivity.class);
                    intent.putExtra("flags", "5");
                    startActivity(intent);

                } else if (position == 6) {
                    Intent intent = new Intent(Fragment_project2.this, MyDetailActivity.class);
                    intent.putExtra("flags", "6");
                    startActivity(intent);

                } else if (position == 7) {
                    Intent intent = new Intent(Fragment_project2.this, MyDetailActivity.class);
                    intent.putExtra("flags", "7");
                    startActivity(intent);

                }

            }

        });


        // Rows are told apart by the string stored as each row view's tag, not by position; each
        // of the five known tags opens the video player with its own UrlUtil constant under
        // "v_url", and any other tag does nothing.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getId() == R.id.listview1) {
                    String infos = (String) view.getTag();
                    if (infos.equals("定点起步")) {
                        Intent intent = new Intent(Fragment_project2.this, VideoActivity.class);
                        intent.putExtra("v_url", UrlUtil.s1);
                        startActivity(intent);
                    } else if (infos.equals("侧方停车")) {
                        Intent intent = new Intent(Fragment_project2.this, VideoActivity.class);
                        intent.putExtra("v_url", UrlUtil.s2);
                        startActivity(intent);
                    } else if (infos.equals("直角转弯")) {
                        Intent intent = new Intent(Fragment_project2.this, VideoActivity.class);
                        intent.putExtra("v_url", UrlUtil.s3);
                        startActivity(intent);
                    } else if (infos.equals("曲线行驶")) {
                        Intent intent = new Intent(Fragment_project2.this, VideoActivity.class);
                        intent.putExtra("v_url", UrlUtil.s4);
                        startActivity(intent);
                    } else if (infos.equals("倒车入库")) {
                        Intent intent = new Intent(Fragment_project2.this, VideoActivity.class);
                        intent.putExtra("v_url", UrlUtil.s5);
                        startActivity(intent);
                    }

                }

            }

        });

        // Both menu buttons request kemu 2: menu1 asks for mode 1 and menu2 for mode 2.
        menu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getList(2,1);

            }
        });

        menu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getList(2,2);

            }
        });

    }

    /**
     * 获取视频列表
     */
    private void getList(int kemu,int mode) {
        // Both values are sent as strings under "part" and "mode", so getList(2, 1) sends part "2"
        // and mode "1"; the value saved under the "token" key goes along with the request.
        LinkedHashMap params = new LinkedHashMap<>();
        params.put("part", "" + kemu);
        params.put("mode", "" + mode);
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.DRIVE_GET_LIST, params,
                SPUtil.getString(this, "token"), new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The dialog is built only on the first request and shown again for each
                        // later one.
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(Fragment_project2.this);
                        }
                        loadingDialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("科目视频列表失败>>" + e.getMessage());
                        ToastUtils.showNetErrorToast(Fragment_project2.this);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("科目视频列表成功>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt gives 0 when "result" is missing or not a number, so such a
                            // response follows the success branch; only a negative result shows
                            // the server's "msg" text.
                            if (jsonObject.optInt("result") >= 0) {
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                // An empty or absent data array shows a notice; otherwise the whole
                                // raw response, not just data, is passed to the list screen.
                                if (jsonArray == null || jsonArray.length() == 0) {
                                    ToastUtils.showToast(Fragment_project2.this, "暂未分配课件");
                                } else {
                                    Ke2VideoListActivity.start(Fragment_project2.this, kemu, mode, response);
                                }
                            } else {
                                ToastUtils.showToast(Fragment_project2.this, jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showNetErrorToast(Fragment_project2.this);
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
        // Sums the measured height of every row plus one divider between each pair of rows and
        // fixes the list's layout height to that total, so the whole list is laid out at once; a
        // null list or adapter leaves the height unchanged.
        if (listView == null) return;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Passing null as the recycled view makes the adapter build a fresh row view for each
            // position just to measure it.
            View listItem = listAdapter.getView(i, null, listView);
            // A spec of 0 for both sizes is the unspecified measure mode, so each row reports its
            // natural height with no width limit.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px, since
        // only the gaps between rows get a divider.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

}
