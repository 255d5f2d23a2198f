/*
 * Shows the signed-in user's training session records, fetched from the server once when the
 * screen opens. onCreate calls intView, which creates the layout manager, the backing list and the
 * empty-state label, starts the request, and wraps the list in the adapter. onCreate then attaches
 * the layout manager and adapter to the RecyclerView. The response handler either appends one
 * NewsList per returned record and refreshes the adapter, or shows the label when there are none.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.AppManager;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.adapter.NewsListAdapter2;
import com.galvevik.jp.decoration.MDLinearRvDividerDecoration;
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

public class DetailYiActivity extends Activity {
	    private RecyclerView mRecyclerView;
	    private NewsListAdapter2 mAdapter;  
	    private LoadingDialog loadingDialog;
	    private RecyclerView.LayoutManager mLayoutManager;
	    /**
	     * Backing list shared with mAdapter; only the response handler fills it, and the adapter
	     * shows new rows after notifyDataSetChanged.
	     */
	    ArrayList<NewsList> list;
	    TextView flag;
	    @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_detailyi);  
	        AppManager.getAppManager().addActivity(this);
	        intView();
	        mRecyclerView = (RecyclerView) findViewById(R.id.newslist);  
	        // mLayoutManager and mAdapter are assigned inside intView, so intView must run before
	        // these two calls.
	        mRecyclerView.setLayoutManager(mLayoutManager);  
	        mRecyclerView.setAdapter(mAdapter);  
	        mRecyclerView.addItemDecoration(new MDLinearRvDividerDecoration(this, LinearLayoutManager.VERTICAL));

	    }  

	    public void intView(){
	        mLayoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);  
	        list=new ArrayList<>();
	        flag=(TextView) findViewById(R.id.flag);

        	// The response handler uses mAdapter and mRecyclerView, which are assigned only after
        	// this call returns.
        	getData();
	        mAdapter = new NewsListAdapter2(list);  
	        
	    }
	    private void getData() {

			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			// The request carries one parameter, km set to "1", plus the token saved under the
			// "token" key as a header argument.
			map.put("km", "1");

			NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.TrainLog, map, SPUtil.getString(this, "token"),
					  new StringCallback() {

						@Override
						public void onBefore(Request request, int id) {
							super.onBefore(request, id);
							// The loading dialog is created on first use and reused for later
							// requests.
							if (loadingDialog == null) {
								loadingDialog = new LoadingDialog(DetailYiActivity.this);
							}
							loadingDialog.show();
						}

						@Override
						public void onError(Call call, Exception e, int id) {
		                    LogUtils.showLog("1培训详情失败>>" + e.getMessage());
		                    ToastUtils.showNetErrorToast(DetailYiActivity.this);
							loadingDialog.dismiss();
						}

						@Override
						public void onResponse(String response, int id) {
							LogUtils.showLog("1培训详情成功>>" + response);

							try {
								JSONObject obj = new JSONObject(response);
								int result = obj.optInt("result");
								// Any non-negative result counts as success, so 0 and 1 both read
								// the data array; a negative result shows the server's msg as a
								// toast instead.
								if (result >=0) {
									JSONArray array = obj.optJSONArray("data");
									// Zero records switch to the empty state: the label becomes
									// visible with a no-records message and the list is removed
									// from the layout.
									if (array.length() == 0) {
										flag.setVisibility(View.VISIBLE);
										mRecyclerView.setVisibility(View.GONE);
										flag.setText("暂时没有培训记录");
									} else {
										flag.setVisibility(View.GONE);
										mRecyclerView.setVisibility(View.VISIBLE);
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj1 = (JSONObject) array.get(i);
											// getString throws JSONException when a key is
											// missing, which jumps to the catch block and skips
											// notifyDataSetChanged for any rows already added.
											String StartTime=obj1.getString("StartTime");
											String EndTime=obj1.getString("EndTime");
											String TimeLen=obj1.getString("TimeLen");
											String IPAddr=obj1.getString("IPAddr");
											String PhoneModel=obj1.getString("PhoneModel");
											String IsUpload=obj1.getString("IsUpload");
											
											list.add(new NewsList(StartTime, EndTime, TimeLen, IPAddr, PhoneModel, IsUpload));
										}
										mAdapter.notifyDataSetChanged();
									}
								} else {
									ToastUtils.showToast(DetailYiActivity.this, obj.optString("msg"));

								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								// Runs after success, a non-success result or a parse failure, so
								// the dialog closes on every response path.
								if (loadingDialog != null)
									loadingDialog.dismiss();
							}
						}
					});

		}
}
