/*
 * Shows the subject-one practice menu and turns each choice into a question set loaded from the
 * local question bank. Menu entries either open a detail screen directly or, after a confirmation
 * dialog, store a target intent in the intent field and a query in the static SQL field, then call
 * initData. initData runs that query on a worker thread against data.db, fills the static results
 * list and hands it to Question.result, then messages handler, which dismisses the progress dialog
 * and starts the stored intent on the main thread. The center menu fetches exam settings from the
 * server, and startup may ask the server whether the question bank has updates.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.dialog.UpdateDbDialog;
import com.galvevik.jp.exam.Question;
import com.galvevik.jp.exam.QuestionActivity;
import com.galvevik.jp.exam.QuestionController;
import com.galvevik.jp.exam.Result;
import com.galvevik.jp.exam_controller.MainTabController;
import com.galvevik.jp.onlineexam.ExamTipsActivity;
import com.galvevik.jp.util.DBUtil;
import com.galvevik.jp.util.PackageUtil;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_project1 extends Activity {

    /**
     * Bank file name, used both when copying the file out of assets and when opening it with
     * openOrCreateDatabase.
     */
    private static final String DB_NAME = "data.db";

    LinearLayout random, chapter, test, error_book, collect_book, sequence;
    LinearLayout gui;//科一规
    LinearLayout ji;//科一纪

    /**
     * Pending screen to open once loading finishes; click handlers assign it before initData, and
     * the worker thread and handler read it later, so it must be set first.
     */
    Intent intent;

    /**
     * Progress dialog created by initData or initDatas and dismissed either by handler or on the
     * empty-result path.
     */
    ProgressDialog dialog;

    private MainTabController mtc;

    /**
     * Query the worker in initData runs; because it is static and read on another thread, callers
     * assign it immediately before initData, and the last assignment wins.
     */
    public static String SQL;

    /**
     * Shared list, cleared at the start of each load and then assigned to Question.result, which
     * holds the same list object, not a copy.
     */
    public static ArrayList<Result> results = new ArrayList<Result>();

    TextView centerMenu;
    /**
     * Created lazily on the first exam-info request, then reused for later requests.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_project1);

        initView();
        // Wrong-answer and collection buttons use this controller to check that marked questions
        // exist before querying.
        mtc = new MainTabController(this);
    }

    public void initView() {

        sequence = (LinearLayout) findViewById(R.id.shunxu);
        error_book = (LinearLayout) findViewById(R.id.error);
        collect_book = (LinearLayout) findViewById(R.id.collect);
        random = (LinearLayout) findViewById(R.id.radom);
        chapter = (LinearLayout) findViewById(R.id.zhangjie);
        test = (LinearLayout) findViewById(R.id.moni);
        gui = (LinearLayout) findViewById(R.id.t_keyigui);
        ji = (LinearLayout) findViewById(R.id.t_keyiji);
        centerMenu = (TextView) findViewById(R.id.centerMenu);

        // Both detail entries open MyDetailActivity and differ only in the flags extra.
        gui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Fragment_project1.this, MyDetailActivity.class);
                intent.putExtra("flags", "keyi_gui");
                startActivity(intent);
            }
        });

        ji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Fragment_project1.this, MyDetailActivity.class);
                intent.putExtra("flags", "keyi_ji");
                startActivity(intent);
            }
        });

        // Sequence, random and exam entries go through the confirmation dialog in getWindows; the
        // chapter entry only shows a toast.
        sequence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindows("顺序");
            }
        });

        random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindows("随机");
            }
        });

        chapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(Fragment_project1.this, "暂未开通");
            }
        });

        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindows("考试");
            }
        });

        error_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("===", mtc.checkWrongDataExist() + "===");
                // Only when the controller reports wrong answers are the intent and query set;
                // initData still handles an empty result with its own toast.
                if (mtc.checkWrongDataExist()) {
                    intent = new Intent(Fragment_project1.this, QuestionActivity.class);
                    intent.putExtra("is_exam", false);
                    intent.putExtra("mode", QuestionController.MODE_WRONG);
                    // Assigned before initData because the worker thread reads SQL as soon as it
                    // starts.
                    Fragment_project1.SQL = "select * from JfProblem where errorflag='1' and subject_type in (1)";
                    initData();
                } else {
                    Toast.makeText(Fragment_project1.this, "还没有做错题", Toast.LENGTH_SHORT).show();
                }
            }
        });

        collect_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mtc.checkCollectedDataExist()) {
                    intent = new Intent(Fragment_project1.this, QuestionActivity.class);
                    intent.putExtra("is_exam", false);
                    intent.putExtra("mode", QuestionController.MODE_COLLECT);
                    // Same pattern as the wrong-answer book, but it filters on collectflag and
                    // opens collection mode.
                    Fragment_project1.SQL = "select * from JfProblem where collectflag='1' and subject_type in (1)";
                    initData();
                } else {
                    Toast.makeText(Fragment_project1.this, "还没有收藏题", Toast.LENGTH_SHORT).show();
                }
            }
        });

        centerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toExam();
            }
        });
        // The update check runs only when MyCenter_number is non-empty and differs from
        // updateNumber; "" skips it, "5" vs "5" skips it, "5" vs "4" calls check().
        String centerNumber = SPUtil.getString(this, "MyCenter_number", "");
        String updateNumber = SPUtil.getString(this, "updateNumber", "");
        Log.e("tag", "centerNumber:" + centerNumber + " updateNumber:" + updateNumber);
        if (!"".equals(centerNumber)) {
            if (!centerNumber.equals(updateNumber)) {
                check();
            }
        }
    }

    /**
     * 获取考试信息
     */
    private void toExam() {
        // Requests part 1 exam settings, sending the stored token as a header.
        Map<String, String> params = new HashMap<>();
        params.put("part", "1");
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.GetExamInfo, params, SPUtil.getString(this, "token"), new StringCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(Fragment_project1.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("考试信息失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(Fragment_project1.this);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("考试信息成功>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    // A result of zero or more counts as success; data is a JSON string parsed a
                    // second time, and missing keys come back as "" or 0 from optString and optInt
                    // before being passed to ExamTipsActivity.
                    if (result >= 0) {
                        String data = jsonObject.optString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        String CarType = jsonObject1.optString("CarType");
                        int ExamTL = jsonObject1.optInt("ExamTL");
                        int Count = jsonObject1.optInt("Count");
                        String Level = jsonObject1.optString("Level");
                        String Tip = jsonObject1.optString("Tip");
                        int MinTL = jsonObject1.optInt("MinTL");
                        int PicNum = jsonObject1.optInt("PicNum");
                        ExamTipsActivity.start(Fragment_project1.this, "1", CarType, ExamTL, Count, Level, Tip, MinTL, PicNum);
                    } else {
                        ToastUtils.showToast(Fragment_project1.this, msg);
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed; the finally block still dismisses the
                    // loading dialog.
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
     * The label passed in selects the branch run on confirmation; a label matching no branch just
     * closes the dialog.
     */
    public void getWindows(final String str) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                android.R.style.Theme_Holo_Light_Dialog);

        builder.setTitle("友情提示");
        // The positive button only closes the dialog; the negative button is the one that starts
        // practice.
        builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (str.equals("顺序")) {
                    intent = new Intent(Fragment_project1.this, QuestionActivity.class);
                    intent.putExtra("is_exam", false);
                    intent.putExtra("mode", QuestionController.MODE_SEQUENCE);
                    intent.putExtra("project_flag", "1");
                    // The car type from preferences is joined into the query text, and sequence
                    // mode keeps only questions with type up to 3.
                    Fragment_project1.SQL = "select * from JfProblem where type <=3  and  subject_type in (1) and car_type=" + SPUtil.getString(Fragment_project1.this, "User_car_type");
                    initData();
                } else if (str.equals("考试")) {
                    // Exam mode opens QuestionActivitys with is_exam true and draws 100 random
                    // rows through SQLite's RANDOM() ordering.
                    intent = new Intent(Fragment_project1.this, QuestionActivitys.class);
                    intent.putExtra("is_exam", true);
                    intent.putExtra("mode", QuestionController.MODE_TEST);
                    intent.putExtra("project_flag", "1");
                    Fragment_project1.SQL = "select * from JfProblem where car_type=" + SPUtil.getString(Fragment_project1.this, "User_car_type") + " and  subject_type in (1) order by RANDOM() limit 100";
                    initData();
                } else if (str.equals("专项")) {
                    // This branch uses a local intent and starts ChapterActivity at once, so
                    // neither the intent field nor SQL is touched.
                    Intent intent = new Intent(Fragment_project1.this, ChapterActivity.class);
                    intent.putExtra("mode", QuestionController.MODE_CHAPTER);
                    intent.putExtra("project_flag", "1");
                    startActivity(intent);
                } else if (str.equals("随机")) {
                    intent = new Intent(Fragment_project1.this, QuestionActivity.class);
                    intent.putExtra("is_exam", false);
                    intent.putExtra("mode", QuestionController.MODE_RANDOM);
                    // Random mode draws up to 500 random rows for the user's car type.
                    Fragment_project1.SQL = "select * from JfProblem where car_type=" + SPUtil.getString(Fragment_project1.this, "User_car_type") + " and  subject_type in (1) order by RANDOM() limit 500";
                    initData();
                }

                // The confirmation dialog closes right away while loading goes on behind the
                // separate progress dialog.
                dialog.dismiss();
            }
        });

        builder.setMessage("本题库只作为考前练习，不计入驾培理论学时！是否继续进行练习？");

        AlertDialog dialog = builder.create();
        // Transparent window background, so only the Holo dialog content is drawn.
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        dialog.show();

    }


    /**
     * Created on the activity's thread, so messages sent from the worker run here on the main
     * thread; any message dismisses the progress dialog and starts whatever intent currently
     * holds.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            dialog.dismiss();
            startActivity(intent);

        }
    };

    /**
     * Builds a fixed set of up to 40 type-1 and 60 type-2 subject-one questions, overwriting SQL
     * for each pass and ignoring any query set by a caller.
     */
    public void initDatas() {
        results.clear();

        dialog = new ProgressDialog(this);
        dialog.setTitle("loading");
        dialog.show();

        new Thread() {
            public void run() {
                DBUtil mDBUtil = new DBUtil(Fragment_project1.this);
                mDBUtil.openDatabase();
                // Called for its side effect: openDatabase copies data.db from assets when it is
                // absent, so the query below has a bank to read.
                tabIsExist("JfProblem");
                SQLiteDatabase dbs = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
                Cursor cs = null;
                for (int k = 0; k < 2; k++) {
                    if (k == 0) {
                        SQL = "select * from JfProblem where type='1'" + " and  subject_type in(1" + ")";
                        cs = dbs.rawQuery(SQL, null);
                    } else {
                        SQL = "select * from JfProblem where type='2'" + " and  subject_type in (1" + ")";
                        cs = dbs.rawQuery(SQL, null);
                    }


                    // Column positions are looked up once per cursor; getColumnIndex returns -1
                    // for a column the table lacks.
                    int q_id = cs.getColumnIndex("q_id");
                    int question = cs.getColumnIndex("question");
                    int ta = cs.getColumnIndex("ta");
                    int a = cs.getColumnIndex("a");
                    int b = cs.getColumnIndex("b");
                    int c = cs.getColumnIndex("c");
                    int d = cs.getColumnIndex("d");
                    int imageurl = cs.getColumnIndex("imageurl");
                    int subject_type = cs.getColumnIndex("subject_type");
                    int car_type = cs.getColumnIndex("car_type");
                    int type = cs.getColumnIndex("type");
                    int unit = cs.getColumnIndex("unit");
                    int unit_id = cs.getColumnIndex("unit_id");
                    int bestanswer = cs.getColumnIndex("bestanswer");
                    int errorflag = cs.getColumnIndex("errorflag");
                    int collectflag = cs.getColumnIndex("collectflag");

                    int p = 0;
                    while (cs.moveToNext()) {

                        Result bean = new Result();
                        Log.e("===q_id", q_id + "===");
                        bean.setQ_id(cs.getString(q_id));
                        bean.setQuestion(cs.getString(question));
                        bean.setAnswer(cs.getString(ta));
                        bean.setItem1(cs.getString(a));
                        bean.setItem2(cs.getString(b));
                        bean.setItem3(cs.getString(c));
                        bean.setItem4(cs.getString(d));
                        bean.setUrl(cs.getString(imageurl));
                        bean.setSubject_type(cs.getString(subject_type));
                        bean.setCar_type(cs.getString(car_type));
                        bean.setType(cs.getString(type));
                        bean.setUnit(cs.getString(unit));
                        bean.setUnit_id(cs.getString(unit_id));
                        bean.setBanswer(cs.getString(bestanswer));
                        bean.setErrorflag(cs.getString(errorflag));
                        bean.setCollectflag(cs.getString(collectflag));

                        results.add(bean);
                        // 第一类题取 40 道，第二类题取 60 道
                        if (k == 0) {
                            // p counts rows added before the current one, so row 40 is added with
                            // p at 39 and the loop breaks with exactly 40; a shorter result just
                            // ends the loop earlier.
                            if (p == 39) {
                                break;
                            }
                        } else {
                            if (p == 59) {
                                break;
                            }
                        }

                        p++;

                    }

                }

                // The list is published before the message, so QuestionActivity sees it loaded
                // when handler starts it.
                Question.result = results;

                handler.sendEmptyMessage(0);
                cs.close();
                dbs.close();
            }
        }.start();
    }


    /**
     * Runs whatever query SQL holds and loads every row, with no cap.
     */
    public void initData() {
        results.clear();

        dialog = new ProgressDialog(this);
        dialog.setTitle("loading");
        dialog.show();
        new Thread() {
            public void run() {
                DBUtil mDBUtil = new DBUtil(Fragment_project1.this);
                mDBUtil.openDatabase();
                tabIsExist("JfProblem");
                SQLiteDatabase dbs = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
                Cursor cs = dbs.rawQuery(SQL, null);

                int q_id = cs.getColumnIndex("q_id");
                int question = cs.getColumnIndex("question");
                int ta = cs.getColumnIndex("ta");
                int a = cs.getColumnIndex("a");
                int b = cs.getColumnIndex("b");
                int c = cs.getColumnIndex("c");
                int d = cs.getColumnIndex("d");
                int imageurl = cs.getColumnIndex("imageurl");
                int subject_type = cs.getColumnIndex("subject_type");
                int car_type = cs.getColumnIndex("car_type");
                int type = cs.getColumnIndex("type");
                int unit = cs.getColumnIndex("unit");
                int unit_id = cs.getColumnIndex("unit_id");
                int bestanswer = cs.getColumnIndex("bestanswer");
                int errorflag = cs.getColumnIndex("errorflag");
                int collectflag = cs.getColumnIndex("collectflag");
                // An exception stops reading, but the rows already added stay in results.
                try {
                    while (cs.moveToNext()) {
                        Result bean = new Result();
                        Log.e("===q_id", q_id + "===");
                        bean.setQ_id(cs.getString(q_id));
                        bean.setQuestion(cs.getString(question));
                        bean.setAnswer(cs.getString(ta));
                        bean.setItem1(cs.getString(a));
                        bean.setItem2(cs.getString(b));
                        bean.setItem3(cs.getString(c));
                        bean.setItem4(cs.getString(d));
                        bean.setUrl(cs.getString(imageurl));
                        bean.setSubject_type(cs.getString(subject_type));
                        bean.setCar_type(cs.getString(car_type));
                        bean.setType(cs.getString(type));
                        bean.setUnit(cs.getString(unit));
                        bean.setUnit_id(cs.getString(unit_id));
                        bean.setBanswer(cs.getString(bestanswer));
                        bean.setErrorflag(cs.getString(errorflag));
                        bean.setCollectflag(cs.getString(collectflag));
                        results.add(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("tag", e.getMessage());
                }
                // With no rows, nothing is started; the dialog is dismissed and a toast shown on
                // the main looper, and the cursor and database are closed before returning.
                if (results.isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // The message follows the pending intent's mode, read with a default
                            // of 0: wrong mode, collect mode, or a general no-questions text.
                            ToastUtils.showToast(Fragment_project1.this, intent.getIntExtra("mode", 0) == QuestionController.MODE_WRONG ? "还没有做错题" : intent.getIntExtra("mode", 0) == QuestionController.MODE_COLLECT ? "还没有收藏题" : "暂无题目");
                        }
                    });
                    cs.close();
                    dbs.close();
                    return;
                }
                Log.e("tag", results.size() + "总大小" + " SQL" + SQL);
                Question.result = results;
                handler.sendEmptyMessage(0);
                cs.close();
                dbs.close();
            }
        }.start();
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name; a count above 0 gives
     * true, and any exception gives false.
     */
    public boolean tabIsExist(String tabName) {
        boolean result = false;
        // This runs before the null check, so even a null name triggers the first-run copy.
        SQLiteDatabase dbs = this.openDatabase();
        if (tabName == null) {
            return false;
        }

        try {
            String sql = "select count(*) asc from sqlite_master where type ='table' and name =?";
            // If openDatabase returned null, this throws, and the catch below turns it into false.
            Cursor cursor = dbs.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                Log.e("==startcount", count + "=");
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            // 查询失败时视为表不存在
        }

        return result;
    }

    /**
     * Finds the app's databases folder, copies data.db from assets on first use, then opens the
     * file; any exception makes it return null.
     */
    private SQLiteDatabase openDatabase() {

        try {
            ContentValues packageMap = PackageUtil.getAppInfo(this);
            String packageName = packageMap.getAsString("packageName");
            // Example: with a data directory of "/data" and package "com.galvevik.jp" this gives
            // "/data/data/com.galvevik.jp/databases/".
            String dbfolder = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + packageName + "/databases/";
            // dbfolder already ends with a slash, so the doubled slash names the same file as f
            // below.
            String filename = dbfolder + "/" + "data.db";
            File dirFile = new File(dbfolder);

            if (!dirFile.exists()) {
                // mkdir creates only the last folder, so the parent must already exist.
                dirFile.mkdir();
            }

            File f = new File(dbfolder, DB_NAME);

            // 首次使用时从 assets 复制题库
            if (!f.exists()) {
                InputStream is;
                Log.e("db_file", "!exists");

                AssetManager am = this.getAssets();
                try {
                    is = am.open(DB_NAME);
                    FileOutputStream fos = new FileOutputStream(f);
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }

                    fos.close();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partial copy would count as present next time and never be recopied.
                    f.delete();
                }
            }
            // Opens the copied file, or creates an empty database at this path if the copy did not
            // happen.
            return SQLiteDatabase.openOrCreateDatabase(filename, null);
        } catch (Exception e) {

            return null;
        }
    }


    /**
     * 查询题库是否有更新，有则弹出更新提示
     */
    private void check() {
        // Sends only the stored token; failures are logged and do not reach the user.
        NetUtils.getDataFromServerByJsonHeader1(this, UrlUtil.AskQuestionBank, SPUtil.getString(this, "token"), new StringCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("科一题信息失败>>" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("科一题信息成功>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    if (result >= 0) {
                        String data = jsonObject.optString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        String title = jsonObject1.optString("Title");
                        String subhead = jsonObject1.optString("Subhead");
                        int count = jsonObject1.optInt("Count");
                        // A Count of zero means nothing new, so the dialog appears only for one or
                        // more updates.
                        if (count >= 1) {
                            showUpdateDbDialog(title, subhead, count);
                        }
                    } else {
                        // A negative result shows the server's msg as a toast.
                        ToastUtils.showToast(Fragment_project1.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the update dialog with the server's title, subtitle and count as text, then shows it.
     */
    private void showUpdateDbDialog(final String title, final String subhead, final int count) {
        UpdateDbDialog dialog = new UpdateDbDialog(this, R.style.CenterDialogStyle);
        dialog.setT1(title);
        dialog.setT2(subhead);
        dialog.setNum(String.valueOf(count));
        dialog.setListener(new UpdateDbDialog.OnDialogClickListener() {
            @Override
            public void sure() {

            }
        });
        dialog.showDialog();
    }
}
