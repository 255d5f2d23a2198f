/*
 * Personal-center tab: every onResume refills name, number, car type and photo from SPUtil, so
 * changes made in other screens show on return. List rows are matched by their tag text to an
 * action; 学时统计 instead runs a request with the saved token and, on success, hands the raw reply to
 * AboutTimeActivity. A reply with result -2 sends the user to LoginActivity and closes the app's
 * screens through MyApp.
 */
package com.galvevik.jp.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.activity.AboutAppActivity;
import com.galvevik.jp.activity.AboutTimeActivity;
import com.galvevik.jp.activity.DetailYiActivity;
import com.galvevik.jp.activity.LoginActivity;
import com.galvevik.jp.activity.MyInforomActivity;
import com.galvevik.jp.activity.NotificationListActivity;
import com.galvevik.jp.activity.OpinionActicity;
import com.galvevik.jp.adapter.PersonSetAdapter;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心:登录时保存的姓名、学号、车型和头像(点开个人资料),下面是PersonSetAdapter的六项。
 */
public class Main4 extends Fragment {

    private ImageView photo;
    private TextView name;
    private TextView number;
    private TextView carType;
    /**
     * Created on the first study-time request and reused for later taps.
     */
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main4, container, false);
        photo = (ImageView) view.findViewById(R.id.main4_photo);
        name = (TextView) view.findViewById(R.id.main4_name);
        number = (TextView) view.findViewById(R.id.main4_number);
        carType = (TextView) view.findViewById(R.id.main4_car_type);
        view.findViewById(R.id.main4_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyInforomActivity.class));
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.main4_list);
        listView.setAdapter(new PersonSetAdapter(getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag text, not its position, picks the action, so rows can be reordered
                // in PersonSetAdapter without changes here; a tag not listed does nothing.
                String item = (String) view.getTag();
                if ("学时统计".equals(item)) {
                    getStudyTime();
                } else if ("培训明细".equals(item)) {
                    startActivity(new Intent(getActivity(), DetailYiActivity.class));
                } else if ("联系客服".equals(item)) {
                    // ACTION_DIAL with no number opens the phone dialer with an empty number.
                    startActivity(new Intent(Intent.ACTION_DIAL));
                } else if ("意见反馈".equals(item)) {
                    startActivity(new Intent(getActivity(), OpinionActicity.class));
                } else if ("关于软件".equals(item)) {
                    startActivity(new Intent(getActivity(), AboutAppActivity.class));
                } else if ("通知消息".equals(item)) {
                    startActivity(new Intent(getActivity(), NotificationListActivity.class));
                }
            }
        });
        return view;
    }

    /**
     * 个人资料里可能改了性别或头像,每次回到本页都重新显示
     */
    @Override
    public void onResume() {
        super.onResume();
        name.setText(SPUtil.getString(getActivity(), "UserName", ""));
        // Missing values fall back to "", so the label then reads just "学号:" or "车型:".
        number.setText("学号:" + SPUtil.getString(getActivity(), "MyCenter_number", ""));
        carType.setText("车型:" + SPUtil.getString(getActivity(), "MyCenter_car_type", ""));
        // Only "1" picks the nan picture; any other value, including a missing one, picks nv.
        if ("1".equals(SPUtil.getString(getActivity(), "sex"))) {
            photo.setImageDrawable(getResources().getDrawable(R.drawable.nan));
        } else {
            photo.setImageDrawable(getResources().getDrawable(R.drawable.nv));
        }
        // The sex picture stays as a placeholder; a non-empty headurl replaces it once the
        // download arrives.
        String headurl = SPUtil.getString(getActivity(), "headurl", "");
        if (!headurl.equals("")) {
            // For headurl "a.jpg" the address is UrlUtil.Uri followed by
            // "new_jt/Uploads/Photo/a.jpg".
            NetUtils.getDataFromServerByGet(getActivity(), UrlUtil.Uri + "new_jt/Uploads/Photo/" + headurl, new BitmapCallback() {
                @Override
                public void onResponse(Bitmap response, int id) {
                    photo.setImageBitmap(response);
                }

                // On a failed download the sex picture set above stays.
                @Override
                public void onError(Call call, Exception e, int id) {

                }
            });
        }
    }

    /**
     * 学时统计:取到学时后把原始返回交给AboutTimeActivity
     */
    public void getStudyTime() {
        // The request carries no fields; the user is identified only by the token sent as a
        // header.
        HashMap<String, String> params = new HashMap<String, String>();
        String token = SPUtil.getString(getActivity(), "token");
        NetUtils.getDataFromServerByJsonHeader(getActivity(), UrlUtil.StudyTime, params, token, new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getActivity());
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("学时统计失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(getActivity());
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("学时统计>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.optInt("result");
                    // Any result of 0 or more counts as success and the whole raw reply is passed
                    // on for AboutTimeActivity to read.
                    if (result >= 0) {
                        Intent intent = new Intent(getActivity(), AboutTimeActivity.class);
                        intent.putExtra("json", response);
                        startActivity(intent);
                    } else if (result == -2) {
                        ToastUtils.showToast(getActivity(), jsonObject.optString("msg"));
                        Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                        MyApp.getInstance().exit();
                        getActivity().finish();
                    } else {
                        ToastUtils.showToast(getActivity(), jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every outcome here, including a reply that is not valid JSON, so the
                    // dialog never stays open after a response.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }
}
