/*
 * A dialog that refreshes the local question table from the server in three rounds while it shows
 * progress. The download button starts a thread that moves the bar from 0 to 11. At step 9 that
 * thread requests part 1. Part 1's response requests part 4, and part 4's response or error
 * requests part 5. Every outcome of part 5 calls startWrite. Each successful, non-empty response
 * becomes DbParams rows on the shared queue, and that part's old JfProblem rows are deleted.
 * startWrite then drains the queue into the table on a worker thread, moving the bar from 10 to
 * 100. The dialog's view is built in onCreate on first show, so setT1 and setT2 must be called
 * before that.
 */
package com.galvevik.jp.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.model.DbParams;
import com.galvevik.jp.util.PackageUtil;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新题库时提示框
 */
public class UpdateDbDialog extends Dialog{

    /**
     * Used to inflate the layout and to reach preferences, assets, the database path and toasts.
     */
    private Context mContext;
    /**
     * Called by the finish screen's button, after the dialog is dismissed.
     */
    private OnDialogClickListener listener;//监听
    /**
     * Called by the close icon, after the dialog is dismissed; it uses the same sure() callback as
     * listener.
     */
    private OnDialogClickListener cancelListener;//取消监听
    private String t1 = "";
    private String t2 = "";
    private String num = "";

    private int type = -1;

    /**
     * Held as fields because startWrite's posted tasks change them after init has returned.
     */
    private LinearLayout downloading;
    private RelativeLayout finishLayout;
    private ProgressBar progress;//进度条
    /**
     * Set from both the ramp thread and startWrite, always through tasks posted to the main
     * looper.
     */
    private TextView tipsNum;//进度条底部的进度数显示

    /**
     * Filled by the three response callbacks and drained by startWrite's worker thread; the
     * concurrent queue lets both sides touch it without an outside lock.
     */
    ConcurrentLinkedQueue<DbParams> queue = new ConcurrentLinkedQueue<>();
    /**
     * This one name is used both for the asset that seeds the database and for the file under the
     * app's database folder.
     */
    private String DB_NAME = "data.db";

    private TextView tips2;

    public UpdateDbDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public OnDialogClickListener getListener() {
        return listener;
    }

    public void setListener(OnDialogClickListener onDialogClickListener) {
        this.listener = onDialogClickListener;
    }

    public OnDialogClickListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(OnDialogClickListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Builds the view, wires the three buttons and keeps references to the views that other
     * methods update later; onCreate calls it once.
     */
    private View init() {
        View view = View.inflate(mContext, R.layout.dialog_update_db, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the cancel callback runs, so the callback sees a
                // closed dialog.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.sure();
                }
            }
        });

        // Holds the title and the download button; it is hidden when the download starts.
        final LinearLayout updateLayout = (LinearLayout) view.findViewById(R.id.updateLayout);//更新页面

        updateLayout.setVisibility(View.VISIBLE);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);

        Button download = (Button) view.findViewById(R.id.download);//开始下载

        // A null or empty t1 leaves whatever title text the layout already has.
        if (t1 != null && !"".equals(t1)) {
            title.setText(t1);
        }

        if (t2 != null && !"".equals(t2)) {
            subtitle.setText(t2);
        }


        downloading = (LinearLayout) view.findViewById(R.id.downloading);

        progress = (ProgressBar) view.findViewById(R.id.progress);

        tipsNum = (TextView) view.findViewById(R.id.tipsNum);

        TextView tips = (TextView) view.findViewById(R.id.tips);


        // The bar runs 0 to 100: the ramp thread covers 0 to 11, and startWrite sets 10 plus a
        // share of 90.
        progress.setMax(100);
        progress.setProgress(0);

        // Switches from the prompt to the downloading view and starts a thread that moves the bar
        // and starts the first request.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLayout.setVisibility(View.GONE);

                downloading.setVisibility(View.VISIBLE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass reads the bar's current value, posts that value plus one to
                        // the main thread and sleeps 300 ms. It stops once the bar is above 10, so
                        // about 11 passes, or roughly 3.3 seconds.
                        while (true) {
                            if (progress.getProgress() <= 10) {//控制0-10的进度由这里完成
                                final int currentProgress = progress.getProgress() + 1;
                                // A ProgressBar must be changed on the main thread, so each step
                                // is posted to the main looper.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.setProgress(currentProgress);
                                        if (tipsNum != null) {
                                            tipsNum.setText(progress.getProgress() + "%");
                                        }
                                    }
                                });

                                // When the next value is 9, after about eight 300 ms sleeps or 2.4
                                // seconds, the chain of part requests starts from this background
                                // thread.
                                if (currentProgress == 9) {
                                    //在这里调用科一的获取更新
                                    getTi1();
                                }

                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }).start();
            }
        });

        // The finish screen; startWrite's last row makes it visible in place of the downloading
        // view.
        finishLayout = (RelativeLayout) view.findViewById(R.id.finishLayout2);//完成页面

        // startWrite sets it to the number of queued rows before writing them.
        tips2 = (TextView) view.findViewById(R.id.tips2);//更新的数量显示

        Button sure = (Button) view.findViewById(R.id.sure);//我知道了

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the outer listener is told the update has
                // been acknowledged.
                dismiss();

                if (listener != null) {
                    listener.sure();
                }
            }
        });

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This blocks only taps outside the dialog; the back key can still cancel it.
        setCanceledOnTouchOutside(false);

        // Dialog calls onCreate on the first show(), so the titles set with setT1 and setT2 are
        // read at that point and never again.
        setContentView(init());
    }

    /**
     * Does nothing if the dialog is already showing. show() runs first so the window exists with
     * its content before its size is changed.
     */
    public void showDialog() {
        if (!isShowing()) {
            show();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The dialog takes four fifths of the screen width; for example, 1080 px gives 1080 *
            // 4 / 5 = 864 px.
            lp.width = getDisplayWidth(mContext) * 4 / 5;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(lp);
            getWindow().setGravity(Gravity.CENTER);
        }
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public void setT2(String t2) {
        this.t2 = t2;
    }

    public void setNum(String num) {
        this.num = num;
    }

    /**
     * Width of the whole display in pixels, taken from the resources' display metrics.
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取科一的题库以及科一的更新
     */
    private void getTi1() {
        // Requests the part 1 bank. A response queues its rows and starts part 4. An error only
        // logs and toasts, so no later part is requested.
        Map<String, String> params = new HashMap<>();

        params.put("part", "1");

        // The saved token is sent as the auth header, and the part parameter picks which bank the
        // server returns.
        NetUtils.getDataFromServerByJsonHeader(mContext, UrlUtil.GetQuestionBank, params, SPUtil.getString(mContext, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("科一题库更新失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(mContext);
            }

            @Override
            public void onResponse(String response, int id) {
                // Part 4 is requested before this body is parsed, so it starts even when part 1
                // returns a failure result or malformed JSON.
                getTi2();
                LogUtils.showLog("科一题库更新成功>>" + response);

                try {
                    JSONObject jo = new JSONObject(response);
                    // optInt returns 0 when result is missing, and the check below counts 0 as
                    // success.
                    int result = jo.optInt("result");
                    String msg = jo.optString("msg");

                    if (result >= 0) {//成功
                        JSONArray array = jo.optJSONArray("data");

                        // With data missing or empty, nothing is queued and cleanType1 is skipped,
                        // so the old part 1 rows stay in the table.
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);

                                int questionId = o.optInt("Id");
                                String title = o.optString("Title");
                                String optiona = o.optString("OptionA");
                                String optionb = o.optString("OptionB");
                                String optionc = o.optString("OptionC");
                                String optiond = o.optString("OptionD");
                                String image = o.optString("ImageUrl");
                                String answer = o.optString("Answer");
                                int unitId = o.optInt("UnitId");
                                int type = o.optInt("Type");
                                int part = o.optInt("Part");
                                String carType = o.optString("CarType");
                                String remark = o.optString("Remark");
                                int status = o.optInt("Status");

                                DbParams dbParams = new DbParams();

                                dbParams.setId(questionId);
                                dbParams.setTitle(title);
                                dbParams.setOptionA(optiona);
                                dbParams.setOptionB(optionb);
                                dbParams.setOptionC(optionc);
                                dbParams.setOptionD(optiond);
                                dbParams.setImageUrl(image);
                                dbParams.setAnswer(answer);
                                dbParams.setUnitId(unitId);
                                dbParams.setType(type);
                                // The part comes from which request this is, 1 here, not from the
                                // row's Part field; startWrite stores it as subject_type.
                                dbParams.setPart(1);
                                dbParams.setCarType(carType);
                                dbParams.setRemark(remark);
                                dbParams.setStatus(status);

                                // Rows are only queued here; startWrite inserts them after the
                                // part 5 response arrives.
                                queue.add(dbParams);
                            }

                            // The old part 1 rows are deleted at once, while the new ones are
                            // written later by startWrite.
                            cleanType1();
                        }
                    } else {
                        // Shows the server's message; part 4 has already been requested above.
                        ToastUtils.showToast(mContext, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取科四的题库以及科四的更新
     */
    private void getTi2() {
        // Requests the part 4 bank. Its response or error both go on to part 5, so the chain
        // always reaches startWrite from here.
        Map<String, String> params = new HashMap<>();

        params.put("part", "4");

        NetUtils.getDataFromServerByJsonHeader(mContext, UrlUtil.GetQuestionBank, params, SPUtil.getString(mContext, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("科四题库更新失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(mContext);
                // Part 1's old rows may already be gone: part 5's answer writes what is queued.
                getTi3();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("科四题库更新成功>>" + response);

                // Part 5 is requested before parsing, so it follows even a failure result or bad
                // JSON for part 4.
                getTi3();

                try {
                    JSONObject jo = new JSONObject(response);
                    int result = jo.optInt("result");
                    String msg = jo.optString("msg");

                    if (result >= 0) {//成功
                        JSONArray array = jo.optJSONArray("data");

                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);

                                int questionId = o.optInt("Id");
                                String title = o.optString("Title");
                                String optiona = o.optString("OptionA");
                                String optionb = o.optString("OptionB");
                                String optionc = o.optString("OptionC");
                                String optiond = o.optString("OptionD");
                                String image = o.optString("ImageUrl");
                                String answer = o.optString("Answer");
                                int unitId = o.optInt("UnitId");
                                int type = o.optInt("Type");
                                int part = o.optInt("Part");
                                String carType = o.optString("CarType");
                                String remark = o.optString("Remark");
                                int status = o.optInt("Status");

                                DbParams dbParams = new DbParams();

                                dbParams.setId(questionId);
                                dbParams.setTitle(title);
                                dbParams.setOptionA(optiona);
                                dbParams.setOptionB(optionb);
                                dbParams.setOptionC(optionc);
                                dbParams.setOptionD(optiond);
                                dbParams.setImageUrl(image);
                                dbParams.setAnswer(answer);
                                dbParams.setUnitId(unitId);
                                dbParams.setType(type);
                                // Fixed to 4, which becomes subject_type and matches the delete in
                                // cleanType4.
                                dbParams.setPart(4);
                                dbParams.setCarType(carType);
                                dbParams.setRemark(remark);
                                dbParams.setStatus(status);

                                queue.add(dbParams);
                            }

                            // Deletes old part 4 rows only when the response brought at least one
                            // new row.
                            cleanType4();
                        }
                    } else {
                        ToastUtils.showToast(mContext, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取从业资格的题库以及更新
     */
    private void getTi3() {
        // Requests the part 5 bank, the last link of the chain. Every outcome ends in startWrite,
        // so rows queued by parts 1 and 4 get written even if this request fails.
        Map<String, String> params = new HashMap<>();

        params.put("part", "5");

        NetUtils.getDataFromServerByJsonHeader(mContext, UrlUtil.GetQuestionBank, params, SPUtil.getString(mContext, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("从业题库更新失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(mContext);
                // Parts 1 and 4 may already have deleted their old rows: write what they queued.
                startWrite();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("从业题库更新成功>>" + response);
                try {
                    JSONObject jo = new JSONObject(response);
                    int result = jo.optInt("result");
                    String msg = jo.optString("msg");

                    // As in the other parts, a missing result reads as 0 and counts as success.
                    if (result >= 0) {//成功
                        JSONArray array = jo.optJSONArray("data");

                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);

                                int questionId = o.optInt("Id");
                                String title = o.optString("Title");
                                String optiona = o.optString("OptionA");
                                String optionb = o.optString("OptionB");
                                String optionc = o.optString("OptionC");
                                String optiond = o.optString("OptionD");
                                String image = o.optString("ImageUrl");
                                String answer = o.optString("Answer");
                                int unitId = o.optInt("UnitId");
                                int type = o.optInt("Type");
                                int part = o.optInt("Part");
                                String carType = o.optString("CarType");
                                String remark = o.optString("Remark");
                                int status = o.optInt("Status");

                                DbParams dbParams = new DbParams();

                                dbParams.setId(questionId);
                                dbParams.setTitle(title);
                                dbParams.setOptionA(optiona);
                                dbParams.setOptionB(optionb);
                                dbParams.setOptionC(optionc);
                                dbParams.setOptionD(optiond);
                                dbParams.setImageUrl(image);
                                dbParams.setAnswer(answer);
                                dbParams.setUnitId(unitId);
                                dbParams.setType(type);
                                dbParams.setPart(5);
                                dbParams.setCarType(carType);
                                dbParams.setRemark(remark);
                                dbParams.setStatus(status);

                                queue.add(dbParams);
                            }

                            // On success cleanType5 runs before startWrite, so the delete finishes
                            // before the writer thread opens the database.
                            cleanType5();
                        }

                        // Also reached when the data array is empty, to write what parts 1 and 4
                        // queued.
                        startWrite();

                    } else {
                        ToastUtils.showToast(mContext, msg);
                        startWrite();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    startWrite();
                }
            }
        });
    }


    /**
     * Opens data.db in the app's database folder. The first time, it seeds the file from the
     * bundled asset. Any exception makes it return null, and cleanType1, 4, 5 and startWrite use
     * the result without a null check.
     */
    private SQLiteDatabase openDatabase() {
        try {
            /*** 本地的目录 */
            String packName = PackageUtil.getAppInfo(mContext).getAsString("packageName");
            // The folder where Context.openOrCreateDatabase keeps data.db, as the practice loaders read it.
            String file_path = mContext.getDatabasePath(DB_NAME).getParent() + "/";
            File dir = new File(file_path);
            // file_path already ends with a slash, so this path has a doubled slash but names the
            // same file as dbf.
            String db_file_name = file_path + "/" + DB_NAME;

            Log.e("tag", "" + file_path);

            // mkdir creates only the last folder level.
            if (!dir.exists())//判断文件夹是否存在，不存在就新建 
                dir.mkdir();

            boolean is_have_db = false;
            File dbf = new File(file_path, DB_NAME);//判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库 
            if (dbf.exists()) {
                is_have_db = true;
            } else {
                Log.e("db_file", "!exists");
            }

            // The asset is copied only when no file exists, so an existing database is reused with
            // its current rows.
            if (!is_have_db) {//不存在数据库，执行复制
                AssetManager am = mContext.getAssets();
                InputStream is = null;
                try {
                    is = am.open(DB_NAME);
                    FileOutputStream os = new FileOutputStream(dbf);
                    // Copies in 1 KB chunks until read returns -1 at the end of the asset.
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    while ((count = is.read(buffer)) > 0) {
                        os.write(buffer, 0, count);
                    }
                    os.close();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partial copy would count as present next time and never be recopied.
                    dbf.delete();
                }
            }

            // If the copy failed and the file was removed, this creates an empty database without
            // the JfProblem table.
            return SQLiteDatabase.openOrCreateDatabase(db_file_name, null);
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * type=1的题目清空，后面的数据将用新的更新
     */
    public void cleanType1() {
        // Each clean opens its own connection and closes it after a single delete.
        SQLiteDatabase db = openDatabase();
        // subject_type holds the part number that startWrite stores from setPart, so this removes
        // only part 1 rows.
        String oldSql = "delete from JfProblem where subject_type in(1)";
        db.execSQL(oldSql);
        db.close();
    }

    /**
     * type=4的题目清空，后面的数据将用新的更新
     */
    public void cleanType4() {
        SQLiteDatabase db = openDatabase();
        String oldSql = "delete from JfProblem where subject_type in(4)";
        db.execSQL(oldSql);
        db.close();
    }

    /**
     * type =5的题目清空，后面的数据将用新的更新
     */
    public void cleanType5() {
        SQLiteDatabase db = openDatabase();
        String oldSql = "delete from JfProblem where subject_type in(5)";
        db.execSQL(oldSql);
        db.close();
    }

    /**
     * Set by startWrite to the queue size before draining; it is the divisor for the 10 to 100
     * progress.
     */
    int total = 0;
    /**
     * Counts the rows taken from the queue. Neither field is reset, so the values carry over if
     * startWrite runs again on the same dialog.
     */
    int written = 0;

    /**
     * Drains the queue into JfProblem on a new thread, one insert per queued row. Each row posts
     * bar and text updates to the main thread, and reaching the last row switches to the finish
     * screen.
     */
    private void startWrite() {
        //开启一个线程，10-100区间的进度在这里控制
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This connection stays open for the whole drain, one insert per row.
                SQLiteDatabase db = openDatabase();

                Log.e("tag", queue.size() + "总大小");

                // Captured before draining, so the finish text shows how many rows were queued
                // across all three parts.
                final int count = queue.size();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        tips2.setText("已更新" + count + "道");
                    }
                });

                total = queue.size();

                // When every part was empty or failed, the dialog closes without the finish screen
                // and without calling listener.
                if (total == 0) {
                    dismiss();
                } else {
                    while (queue.size() > 0) {
                        synchronized (this) {
                            DbParams dp = queue.poll();

                            // An empty queue right after poll marks the last row. The switch to
                            // the finish screen is posted before that row is inserted, so it can
                            // appear while the last insert is still running.
                            if (queue.size() == 0) {//最后一条
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (downloading != null) {
                                            downloading.setVisibility(View.GONE);
                                        }

                                        if (finishLayout != null) {
                                            finishLayout.setVisibility(View.VISIBLE);
                                        }

                                        // Copies the saved MyCenter_number preference into
                                        // updateNumber, on the main thread, once the last row is
                                        // reached.
                                        String oldnum = SPUtil.getString(mContext, "MyCenter_number", "");
                                        SPUtil.putString(mContext, "updateNumber", oldnum);
                                    }
                                });
                            }

                            // Each queued DbParams becomes one JfProblem row, keyed by the
                            // server's Id.
                            ContentValues ins = new ContentValues();

                            ins.put("id", dp.getId());//主键
                            ins.put("question", dp.getTitle());//标题
                            ins.put("a", dp.getOptionA());//a选项
                            ins.put("b", dp.getOptionB());//b选项
                            ins.put("c", dp.getOptionC());//c选项
                            ins.put("d", dp.getOptionD());//d选项
                            // Letter answers become digit strings through look; for example "AC"
                            // is stored as "13".
                            ins.put("ta", look(dp.getAnswer()));//答案
                            // On Android, optString returns "null" for a JSON null, so that text
                            // is treated like an empty URL; for example "img/1.png" is stored as
                            // "/img/1.png".
                            if (dp.getImageUrl() != null && !"".equals(dp.getImageUrl()) && !"null".equals(dp.getImageUrl())) {
                                ins.put("imageurl", "/" + dp.getImageUrl());//图片地址
                            } else {
                                ins.put("imageurl", "");//图片地址
                            }
                            // 1, 4 or 5, matching the clean methods' delete conditions.
                            ins.put("subject_type", dp.getPart());//题库来源
                            // The car type comes from the user's saved preference, not from the
                            // row's CarType field.
                            ins.put("car_type", SPUtil.getString(mContext, "User_car_type"));
                            ins.put("type", dp.getType());//题目类型
                            // Both unit columns are set to 0, whatever UnitId the server sent.
                            ins.put("unit", 0);//所属单元id
                            ins.put("unit_id", 0);//所属单元id
                            ins.put("bestanswer", dp.getRemark());//最佳回答
                            ins.put("errorflag", 0);//标记错题
                            ins.put("collectflag", 0);//收藏标识
                            // The empty string is passed as the null-column hack; the insert's
                            // result is not checked.
                            db.insert("JfProblem", "", ins);
                            // This task is posted before this row's bar update below, so the
                            // percent text trails the bar by about one row.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    if (tipsNum != null) {
                                        tipsNum.setText(progress.getProgress() + "%");
                                    }
                                }
                            });
                            System.out.println("写入数据库");

                        } //同步锁

                        //已经用10%了
                        written++;
                        // The increment above runs on the worker thread and outside the lock, and
                        // this task reads written when it runs on the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Maps rows written onto 10 to 100 using integer division; for
                                // example 600 of 1200 gives 10 + 45 = 55. It reads written when
                                // the task runs.
                                int currentProgress = 10 + (written * 90 / total);

                                if (progress != null) {
                                    progress.setProgress(currentProgress);
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }


    /**
     * 将答案字母转换为对应的数字
     */
    public String look(String target) {
        // target must not be null; optString returns "" rather than null, and "" falls through to
        // the final empty result.
        if (target.equals("A")) {
            return "1";
        } else if (target.equals("B")) {
            return "2";
        } else if (target.equals("C")) {
            return "3";
        } else if (target.equals("D")) {
            return "4";
        } else if (target.equals("ABCD")) {
            return "1234";
        } else if (target.equals("ABC")) {
            return "123";
        } else if (target.equals("ABD")) {
            return "124";
        } else if (target.equals("ACD")) {
            return "134";
        } else if (target.equals("BCD")) {
            return "234";
        } else if (target.equals("AB")) {
            return "12";
        } else if (target.equals("AC")) {
            return "13";
        } else if (target.equals("AD")) {
            return "14";
        } else if (target.equals("BC")) {
            return "23";
        } else if (target.equals("BD")) {
            return "24";
        } else if (target.equals("CD")) {
            // Only single letters and the listed letter sets in A to D order are mapped; for
            // example "BA" or "AE" returns "".
            return "34";
        } else {
            return "";
        }
    }

    /**
     * A single callback shared by the finish button (listener) and the close icon
     * (cancelListener).
     */
    public interface OnDialogClickListener {
        void sure();
    }


}
