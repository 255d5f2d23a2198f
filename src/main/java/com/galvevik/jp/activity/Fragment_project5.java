/*
 * Shows the practice screen for question subject 5 and turns each button into a question session,
 * a detail page or an online-exam request. Practice buttons store a target Intent in the intent
 * field and a query in the static SQL field, then call initData. initData runs that query on a
 * worker thread against data.db, fills the static results list and hands it to Question.result.
 * The main-thread handler then dismisses the progress dialog and starts the stored Intent.
 * openDatabase, reached through tabIsExist, copies data.db out of the assets on first use, and
 * toExam fetches exam settings from the server before opening ExamTipsActivity.
 */
package com.galvevik.jp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class Fragment_project5 extends Activity {
    /**
     * Static list shared with the question screens: initData assigns this same list object to
     * Question.result, so the results.clear() at the start of the next load also empties what
     * Question.result sees.
     */
    public static ArrayList<Result> results = new ArrayList<>();
    /**
     * Progress dialog shown while a load runs; the handler and the empty-result path dismiss
     * whichever instance the latest initData call created.
     */
    ProgressDialog dialog;
    /**
     * Target screen for the next successful load, set by a click handler before initData and read
     * by the handler once loading finishes.
     */
    Intent intent;
    /**
     * Query that initData runs; it must be assigned before initData is called, because the worker
     * thread reads it when it starts.
     */
    public static String SQL;
    private static final String DB_NAME = "data.db";
    LinearLayout sequence, error_book, collect_book, random, chapter, test;
    /**
     * Created with the no-argument constructor during activity construction on the main thread, so
     * it is bound to the main looper and messages sent from the loader threads run on the UI
     * thread.
     */
    private Handler handler = new Handler() {
    // Any message closes the progress dialog and opens the screen held in intent; the message's
    // what value is ignored.
    public void handleMessage(Message msg) {
            dialog.dismiss();
            startActivity(intent);
        }
    };

    /**
     * Answers whether wrong or collected questions exist before the wrong-question and collection
     * buttons start a load.
     */
    private MainTabController mtc;
    TextView centerMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_project5);
        initView();
        // Created after initView, which is fine because the listeners only use mtc when they are
        // clicked.
        mtc=new MainTabController(this);
    }

    /**
     * Binds the screen's buttons and attaches a click listener to each; most practice buttons
     * route through getWindows or initData, while the two detail buttons open MyDetailActivity
     * directly.
     */
    public void initView(){
        sequence = findViewById(R.id.shunxu);
        error_book = findViewById(R.id.error);
        collect_book = findViewById(R.id.collect);
        random = findViewById(R.id.radom);
        chapter = findViewById(R.id.zhangjie);
        test = findViewById(R.id.moni);
        centerMenu = findViewById(R.id.centerMenu);
        LinearLayout kesi_gui = findViewById(R.id.kesi_gui);
        LinearLayout kesi_ji = findViewById(R.id.kesi_ji);
        // The local intent here shadows the intent field, so these two buttons leave the screen
        // that a later load would open untouched; the flags extra tells MyDetailActivity which of
        // the two was tapped.
        kesi_gui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Fragment_project5.this, MyDetailActivity.class);
                intent.putExtra("flags", "kesi_gui");
                startActivity(intent);
            }
        });
        kesi_ji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Fragment_project5.this, MyDetailActivity.class);
                intent.putExtra("flags", "kesi_ji");
                startActivity(intent);
            }
        });
        // Sequence, random and exam buttons first ask for confirmation in getWindows; the string
        // passed selects the branch there.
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
        // This button only shows a toast and starts no load.
        chapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(Fragment_project5.this,"暂未开通");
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
                Log.e("===",mtc.checkWrongDataExist()+"===");
                // Loads only when the controller reports wrong answers; otherwise a toast is shown
                // and intent and SQL keep their previous values.
                if(mtc.checkWrongDataExist()){
                    intent = new Intent(Fragment_project5.this, QuestionActivity.class);
                    intent.putExtra("is_exam", false);
                    intent.putExtra("mode", QuestionController.MODE_WRONG);
                    // Wrong-question mode filters on errorflag '1' within subject 5, without the
                    // car_type filter that the getWindows queries apply.
                    SQL="select * from JfProblem where errorflag='1' and subject_type in (5)";
                    initData();
                }else {
                    Toast.makeText(Fragment_project5.this,"还没有做错题",Toast.LENGTH_SHORT).show();
                }
            }
        });
        collect_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mtc.checkCollectedDataExist()){
                    intent = new Intent(Fragment_project5.this, QuestionActivity.class);
                    intent.putExtra("is_exam", false);
                    intent.putExtra("mode", QuestionController.MODE_COLLECT);
                    // Same flow as the wrong-question button, filtering on collectflag '1'
                    // instead.
                    SQL="select * from JfProblem where collectflag='1' and subject_type in (5)";
                    initData();
                }else {
                    Toast.makeText(Fragment_project5.this,"还没有收藏题",Toast.LENGTH_SHORT).show();
                }
            }
        });
        centerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toExam();


            }
        });
    }

    /**
     * Requests exam settings for part 5 from the server and, on a non-negative result code, opens
     * ExamTipsActivity with them; the loading dialog is shown before the request and dismissed on
     * error and after every response.
     */
    private void toExam() {
        Map<String, String> params = new HashMap<>();
        params.put("part", "5");
        // The request carries the stored login token from SPUtil under the key "token" alongside
        // the part parameter.
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.GetExamInfo, params, SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Created lazily on the first request and reused by later ones.
                if (loadingDialog == null) loadingDialog = new LoadingDialog(Fragment_project5.this);
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("考试信息失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(Fragment_project5.this);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("考试信息成功>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt returns 0 when result is missing or not a number, so a reply without
                    // a result field takes the success branch.
                    int result = jsonObject.optInt("result");
                    String msg=jsonObject.optString("msg");
                    if (result >= 0) {
                        // data holds a JSON object encoded as a string, so it is parsed a second
                        // time; if it is missing, optString gives an empty string and the
                        // JSONObject constructor throws, landing in the catch below.
                        String data=jsonObject.optString("data");
                        JSONObject dataObj=new JSONObject(data);
                        // Passes subject "5" plus the exam settings; a missing number field
                        // arrives as 0 and a missing text field as an empty string.
                        ExamTipsActivity.start(Fragment_project5.this, "5",
                                dataObj.optString("CarType"),
                                dataObj.optInt("ExamTL"),
                                dataObj.optInt("Count"),
                                dataObj.optString("Level"),
                                dataObj.optString("Tip"),
                                dataObj.optInt("MinTL"),
                                dataObj.optInt("PicNum"));
                    } else {
                        ToastUtils.showToast(Fragment_project5.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, server error and parse failure alike, so the loading
                    // dialog never stays open after a response.
                    if (loadingDialog != null) loadingDialog.dismiss();
                }
            }
        });
    }
    private LoadingDialog loadingDialog;
    /**
     * Shows a confirmation dialog and, only if the user continues, sets intent and SQL for the
     * chosen mode and starts the load.
     */
    public void getWindows(final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
        builder.setTitle("友情提示");
        // The positive button only closes the dialog; the negative button below is the one that
        // starts the chosen mode.
        builder.setPositiveButton("否", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type.equals("顺序")) {
                    intent = new Intent(Fragment_project5.this, QuestionActivity.class);
                    intent.putExtra("is_exam", false);
                    intent.putExtra("mode", QuestionController.MODE_SEQUENCE);
                    intent.putExtra("project_flag", "5");
                    // Sequence mode takes subject 5 questions with type at most 3 for the car type
                    // saved under User_car_type; the value is inserted into the SQL text unquoted.
                    SQL = "select * from JfProblem where type <=3  and  subject_type in (5)"+" and car_type="+SPUtil.getString(Fragment_project5.this,"User_car_type");
                    initData();
                } else if (type.equals("考试")) {
                    // Exam mode opens QuestionActivitys rather than QuestionActivity and sets
                    // is_exam to true.
                    intent = new Intent(Fragment_project5.this, QuestionActivitys.class);
                    intent.putExtra("is_exam", true);
                    intent.putExtra("mode", QuestionController.MODE_TEST);
                    intent.putExtra("project_flag", "5");
                    // ORDER BY RANDOM() LIMIT 100 draws at most 100 distinct rows per exam; with
                    // 60 matching rows, all 60 are returned in a shuffled order.
                    SQL = "select * from JfProblem where car_type="+SPUtil.getString(Fragment_project5.this,"User_car_type")+" and  subject_type in (5) order by RANDOM() limit 100";
                    initData();
                } else if (type.equals("专项")) {
                    // This branch starts ChapterActivity directly with a local Intent, with no
                    // database load and no change to the intent field.
                    Intent intent = new Intent(Fragment_project5.this, ChapterActivity.class);
                    intent.putExtra("mode", QuestionController.MODE_CHAPTER);
                    intent.putExtra("project_flag", "5");
                    startActivity(intent);
                } else if (type.equals("随机")) {
                    intent = new Intent(Fragment_project5.this, QuestionActivity.class);
                    intent.putExtra("is_exam", false);
                    intent.putExtra("mode", QuestionController.MODE_RANDOM);
                    // Random mode draws up to 500 shuffled rows with the same filter as exam mode,
                    // but opens the regular question screen.
                    SQL = "select * from JfProblem where car_type="+SPUtil.getString(Fragment_project5.this,"User_car_type")+" and  subject_type in (5) order by RANDOM() limit 500";
                    initData();
                }
                // Runs after every branch, including a type string that matches none of them.
                dialog.dismiss();
            }
        });
        builder.setMessage("本题库只作为考前练习，不计入驾培理论学时！是否继续进行练习？");
        AlertDialog dialog = builder.create();
        // Replaces the window background with a transparent color before the dialog is shown.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();


    }

    /**
     * Builds a fixed-size set: the first 20 subject 5 questions of type 1 followed by the first 30
     * of type 2, in database order, then opens intent as initData does.
     */
    public void initDatas() {
        results.clear();

        dialog = new ProgressDialog(this);
        dialog.setTitle("loading");
        dialog.show();
        // Database work runs off the main thread; the handler message brings control back to the
        // UI thread to start the screen.
        new Thread() {
            public void run() {
                DBUtil dbUtil = new DBUtil(Fragment_project5.this);
                dbUtil.openDatabase();
                Cursor cursor = null;
                // Called first because it reaches openDatabase, which copies data.db out of the
                // assets if it is not there yet; its boolean result is not used here.
                tabIsExist("JfProblem");
                SQLiteDatabase db = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
                // first pass takes up to 20 questions of type 1, second pass up to 30 of type 2
                for (int i = 0; i < 2; i++) {
                    int count = 0;
                    if (i == 0) {
                        SQL = "select * from JfProblem where type='1' and  subject_type in (5)";
                        cursor = db.rawQuery(SQL, null);
                    } else {
                        SQL = "select * from JfProblem where type='2' and  subject_type in (5)";
                        cursor = db.rawQuery(SQL, null);
                    }
                    int q_id = cursor.getColumnIndex("q_id");
                    int question = cursor.getColumnIndex("question");
                    int ta = cursor.getColumnIndex("ta");
                    int a = cursor.getColumnIndex("a");
                    int b = cursor.getColumnIndex("b");
                    int c = cursor.getColumnIndex("c");
                    int d = cursor.getColumnIndex("d");
                    int url = cursor.getColumnIndex("imageurl");
                    int subject_type = cursor.getColumnIndex("subject_type");
                    int car_type = cursor.getColumnIndex("car_type");
                    int type = cursor.getColumnIndex("type");
                    int unit = cursor.getColumnIndex("unit");
                    int unit_id = cursor.getColumnIndex("unit_id");
                    int banswer = cursor.getColumnIndex("bestanswer");
                    int errflag = cursor.getColumnIndex("errorflag");
                    int collectflag = cursor.getColumnIndex("collectflag");
                    while (cursor.moveToNext()) {
                        Result result1 = new Result();
                        Log.e("===q_id",q_id+"===");
                        result1.setQ_id(cursor.getString(q_id));
                        result1.setQuestion(cursor.getString(question));
                        result1.setAnswer(cursor.getString(ta));
                        result1.setItem1(cursor.getString(a));
                        result1.setItem2(cursor.getString(b));
                        result1.setItem3(cursor.getString(c));
                        result1.setItem4(cursor.getString(d));
                        result1.setUrl(cursor.getString(url));
                        result1.setSubject_type(cursor.getString(subject_type));
                        result1.setCar_type(cursor.getString(car_type));
                        result1.setType(cursor.getString(type));
                        result1.setUnit(cursor.getString(unit));
                        result1.setUnit_id(cursor.getString(unit_id));
                        result1.setBanswer(cursor.getString(banswer));
                        result1.setErrorflag(cursor.getString(errflag));
                        result1.setCollectflag(cursor.getString(collectflag));
                        results.add(result1);
                        // The limit check runs after the row is added, so count 19 stops the first
                        // pass at exactly 20 rows and count 29 stops the second at 30; a pass with
                        // fewer rows simply ends when the cursor does.
                        if (i == 0) {
                            if (count == 19) {
                                break;
                            }
                        } else {
                            if (count == 29) {
                                break;
                            }
                        }
                        count++;

                    }
                }
                // Hands the list itself to the question screen before the handler opens it.
                Question.result = results;
                handler.sendEmptyMessage(0);
                cursor.close();
                db.close();
            }

        }.start();


    }

    /**
     * Runs the current SQL on a worker thread, maps each row to a Result and either opens intent
     * or, with no rows, shows a mode-specific toast instead.
     */
    public void initData() {
        // Cleared on the caller's thread before the worker starts, so rows from an earlier load
        // never mix with this one.
        results.clear();
        dialog = new ProgressDialog(this);
        dialog.setTitle("loading");
        dialog.show();
        new Thread() {
            public void run() {
                DBUtil dbUtil = new DBUtil(Fragment_project5.this);
                dbUtil.openDatabase();
                tabIsExist("JfProblem");
                // Context.openOrCreateDatabase resolves DB_NAME inside the app's databases
                // directory, which is where openDatabase copies the bundled file.
                SQLiteDatabase db = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
                Cursor cursor = db.rawQuery(SQL, null);
                // Column indexes are looked up once per query; a column the query lacks gives -1.
                int q_id = cursor.getColumnIndex("q_id");
                int question = cursor.getColumnIndex("question");
                int ta = cursor.getColumnIndex("ta");
                int a = cursor.getColumnIndex("a");
                int b = cursor.getColumnIndex("b");
                int c = cursor.getColumnIndex("c");
                int d = cursor.getColumnIndex("d");
                int url = cursor.getColumnIndex("imageurl");
                int subject_type = cursor.getColumnIndex("subject_type");
                int car_type = cursor.getColumnIndex("car_type");
                int type = cursor.getColumnIndex("type");
                int unit = cursor.getColumnIndex("unit");
                int unit_id = cursor.getColumnIndex("unit_id");
                int banswer = cursor.getColumnIndex("bestanswer");
                int errflag = cursor.getColumnIndex("errorflag");
                int collectflag = cursor.getColumnIndex("collectflag");
                while (cursor.moveToNext()) {
                    Result result1 = new Result();
                    Log.e("===q_id",q_id+"===");
                    result1.setQ_id(cursor.getString(q_id));
                    result1.setQuestion(cursor.getString(question));
                    result1.setAnswer(cursor.getString(ta));
                    result1.setItem1(cursor.getString(a));
                    result1.setItem2(cursor.getString(b));
                    result1.setItem3(cursor.getString(c));
                    result1.setItem4(cursor.getString(d));
                    result1.setUrl(cursor.getString(url));
                    result1.setSubject_type(cursor.getString(subject_type));
                    result1.setCar_type(cursor.getString(car_type));
                    result1.setType(cursor.getString(type));
                    result1.setUnit(cursor.getString(unit));
                    result1.setUnit_id(cursor.getString(unit_id));
                    result1.setBanswer(cursor.getString(banswer));
                    result1.setErrorflag(cursor.getString(errflag));
                    result1.setCollectflag(cursor.getString(collectflag));
                    results.add(result1);
                }
                // With no matching rows the screen is not opened; dialog and toast work is posted
                // to the main looper because this code runs on the worker thread.
                if (results.isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // Picks the message from the mode extra: MODE_WRONG gives the
                            // wrong-question text, MODE_COLLECT the collection text, and any other
                            // mode, or a missing extra read as 0, the general text.
                            ToastUtils.showToast(Fragment_project5.this, intent.getIntExtra("mode", 0) == QuestionController.MODE_WRONG ? "还没有做错题" : intent.getIntExtra("mode", 0) == QuestionController.MODE_COLLECT ? "还没有收藏题" : "暂无题目");
                        }
                    });
                    cursor.close();
                    db.close();
                    return;
                }
                // Only reached with at least one row, so the question screen never opens on an
                // empty list from this method.
                Question.result = results;
                handler.sendEmptyMessage(0);
                cursor.close();
                db.close();
            }

        }.start();


    }

    /**
     * Reports whether a table of that name exists in sqlite_master, after trimming surrounding
     * spaces from the name.
     */
    public boolean tabIsExist(String tabName) {
        // Opening comes before the null check, so even a null name triggers the first-run copy in
        // openDatabase.
        SQLiteDatabase db = openDatabase();
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        try {
            // Bound as a parameter, so the name is matched as a value; column 0 of the single
            // result row is the match count.
            String sql = "select count(*) asc from sqlite_master where type ='table' and name =?";
            Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                Log.e("==startcount",count+"=");
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {

        }
        // false when the name is null, the table is missing or any step throws, including a null
        // database from openDatabase.
        return result;
    }

    /**
     * Ensures data.db exists in the app's databases directory, copying it from the assets when
     * absent, and opens it by path.
     */
    private SQLiteDatabase openDatabase() {
        try {
            String packageName = PackageUtil.getAppInfo(this).getAsString("packageName");
            // Environment.getDataDirectory() is normally "/data", so for a package p this yields
            // "/data/data/p/databases/".
            String path = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + packageName + "/databases/";
            // The extra slash gives ".../databases//data.db", which names the same file as dbfile
            // below.
            String dbPath = path + "/" + DB_NAME;
            File dirFile = new File(path);
            // mkdir creates only the last directory, which is enough because the package directory
            // above it already exists.
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            File dbfile = new File(path, DB_NAME);
            // copy the bundled database out of the assets on first use
            if (!dbfile.exists()) {
                InputStream in = null;
                AssetManager am = getAssets();
                try {
                    in = am.open(DB_NAME);
                    FileOutputStream fos = new FileOutputStream(dbfile);
                    // Copies in 1 KB chunks; read returns -1 at the end of the asset, which ends
                    // the loop.
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    while ((count = in.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partial copy would count as present next time and never be recopied.
                    dbfile.delete();
                }
            }
            // Opens the file at the full path, creating an empty database there if the copy did
            // not produce one.
            return SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        } catch (Exception e) {

        }
        // Reached when any step above throws, for example when the app info lookup fails.
        return null;
    }
}
