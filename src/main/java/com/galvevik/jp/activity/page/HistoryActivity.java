/*
 * Shows a list of training-session log records for one course section, fetched from the TrainLog
 * endpoint. A caller launches it through start with a type code. onCreate reads that code and
 * builds the views through intView, and intView calls getData, which maps the code to a km request
 * parameter and a header title before firing an asynchronous request. The response callback parses
 * each record into a NewsList, appends it to the shared list, and shows either the list or, when
 * there are none, the flag view. The loading dialog is created lazily in onBefore and dismissed in
 * both the error and the response callback.
 */
package com.galvevik.jp.activity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.AppManager;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.adapter.HistoryAdapter;
import com.galvevik.jp.model.NewsList;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends Activity {
    private RecyclerView mRecyclerView;
    private HistoryAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Record rows shown by mAdapter; created empty in intView, then appended to by onResponse and
     * never cleared, so the screen holds the result of the single request made during onCreate.
     */
    ArrayList<NewsList> list;
    /**
     * Placeholder view shown instead of mRecyclerView when the server returns an empty data array.
     */
    LinearLayout flag;
    private LoadingDialog loadingDialog;
    /**
     * Type code received from the launching Intent; onCreate replaces this default before getData
     * switches on it.
     */
    private String type = "";

    /**
     * Launches the screen with the section code under the "type" extra; the codes getData
     * understands are "0" to "6".
     */
    public static void start(Context mContext, String type) {
        Intent intent = new Intent(mContext, HistoryActivity.class);
        intent.putExtra("type", type);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the Intent carries no "type" extra this is null, and the switch in getData then
        // throws a NullPointerException, as switching on a null String does in Java.
        type = getIntent().getStringExtra("type");
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history);
        AppManager.getAppManager().addActivity(this);
        LinearLayout backlayout = findViewById(R.id.title_back);
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // intView must run first: it creates mLayoutManager and mAdapter, which the next lines
        // attach, and until then both are null.
        intView();
        mRecyclerView = findViewById(R.id.newslist);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Sets up the list state and starts the load; getData is called before mAdapter exists, so its
     * callback relies on running after onCreate has finished, when mAdapter and mRecyclerView are
     * both assigned.
     */
    public void intView() {
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        list = new ArrayList<NewsList>();
        flag = findViewById(R.id.flag);
        getData();
        mAdapter = new HistoryAdapter(list);
    }

    /**
     * Translates the type code into the km query value and the header text, e.g. type "3" sends
     * km=12 and sets the occupational second-part title; any code outside "0" to "6" matches no
     * case, so the request goes without km and the title keeps its layout text.
     */
    private void getData() {
        LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
        TextView title = findViewById(R.id.title_name);
        switch (type) {
            case "0":
                mapParams.put("km", "1");
                title.setText("理论培训第一部分");
                break;
            case "1":
                mapParams.put("km", "4");
                title.setText("理论培训第四部分");
                break;
            case "2":
                mapParams.put("km", "11");
                title.setText("从业培训第一部分");
                break;
            case "3":
                mapParams.put("km", "12");
                title.setText("从业培训第二部分");
                break;
            case "4":
                title.setText("从业培训第四部分");
                mapParams.put("km", "14");
                break;
            case "5":
                mapParams.put("km", "21");
                title.setText("面授培训第一部分");
                break;
            case "6":
                mapParams.put("km", "24");
                title.setText("面授培训第四部分");
                break;
        }

        // Sends the parameters together with the token stored under "token" in SPUtil; the
        // callbacks below drive the dialog and the list.
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.TrainLog, mapParams, SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The dialog is kept in the field and reused rather than recreated on each
                // request.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(HistoryActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("1培训详情失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(HistoryActivity.this);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("1培训详情成功>>" + response);
                try {
                    JSONObject root = new JSONObject(response);
                    int code = root.optInt("result");
                    // Any non-negative result counts as success; a negative one shows the server's
                    // msg text instead.
                    if (code >= 0) {
                        JSONArray subjets = root.optJSONArray("data");
                        // An empty data array swaps the list out for the flag view.
                        if (subjets.length() == 0) {
                            flag.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            flag.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < subjets.length(); i++) {
                                // getString throws JSONException when a field is absent; the catch
                                // below then stops the loop, keeping rows already added but
                                // skipping notifyDataSetChanged.
                                JSONObject subjet = (JSONObject) subjets.get(i);
                                String StartTime = subjet.getString("StartTime");
                                String EndTime = subjet.getString("EndTime");
                                String TimeLen = subjet.getString("TimeLen");
                                String IPAddr = subjet.getString("IPAddr");
                                String PhoneModel = subjet.getString("PhoneModel");
                                String IsUpload = subjet.getString("IsUpload");
                                list.add(new NewsList(StartTime, EndTime, TimeLen, IPAddr, PhoneModel, IsUpload));
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showToast(HistoryActivity.this, root.optString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success, server error and parse failure alike, so the dialog is
                    // closed after any response.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }
            }
        });
    }

}
