/*
 * Takes and uploads an exam photo. A tap on the button or the image checks permissions and opens
 * the system camera, which writes a PNG under DCIM/Camera. The system crop screen then cuts that
 * shot to a 144:176 JPEG, and the cropped bitmap is scaled, base64-encoded and posted to the
 * server. The shot and crop file names live in fields that onSaveInstanceState keeps, because
 * onActivityResult needs them after the external apps return. On a non-negative server result,
 * launch extras choose how the screen ends: reopen the exam, return RESULT_OK to the caller, or
 * post an event.
 */
package com.galvevik.jp.onlineexam;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.galvevik.jp.R;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 *
 * 考试拍照
 */
public class ExamPhotoActivity extends FragmentActivity {

    /**
     * Request codes for the camera and crop screens, passed by openCamera and crop and read back
     * in onActivityResult.
     */
    public static final int TAKE_CAMERA = 1;
    public static final int REQUEST_CROP_IMAGE_BIG = 2;
    File file;
    /**
     * Read from the launch intent in onCreate. After a successful upload, isAgain is tested before
     * isEnd, so it wins if both are set.
     */
    private boolean isAgain;

    private boolean isEnd;
    /**
     * Requested in full in onCreate, and again from requestPermissions when camera or storage
     * access is missing. The grant results are never acted on, so the camera opens only on a later
     * tap once access is granted.
     */
    private final String BASIC_PERMISSIONS[] = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,

    };


    //控件部件
    private Button btn;

    private ImageView pic;
    /**
     * Besides holding the face guide image, this view's message queue is used to defer decoding of
     * the cropped photo in onActivityResult.
     */
    private ImageView pic2;// 人脸区域

    /**
     * The exam JSON, timings, photo count and pageType are not used here. upload forwards them
     * unchanged to ExamActivity.start once the photo is accepted.
     */
    public static void startAgain(Context context, String json, int time, int smallTime, int photoCount, String pageType) {
        Intent intent = new Intent(context, ExamPhotoActivity.class);
        intent.putExtra("isAgain", true);
        intent.putExtra("json", json);
        intent.putExtra("pageType", pageType);
        intent.putExtra("time", time);
        intent.putExtra("smallTime", smallTime);
        intent.putExtra("photoCount", photoCount);
        context.startActivity(intent);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ExamPhotoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Started for a result. The caller gets RESULT_OK only when the upload succeeds, since no
     * other path sets a result.
     */
    public static void startEnd(Activity context, int requestCode) {
        Intent intent = new Intent(context, ExamPhotoActivity.class);
        intent.putExtra("isEnd", true);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Created on the first upload in onBefore and reused for later uploads.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // recreated while the camera or crop app was in front
            // Without these restored names, onActivityResult would build a file from an empty name
            // after the activity is recreated.
            path = savedInstanceState.getString("path");
            cropPath = savedInstanceState.getString("cropPath");
        }
        setContentView(R.layout.acticity_exam_phototake);

        // The mode flags are read once per creation and decide the exit route in update.
        isAgain = this.getIntent().getBooleanExtra("isAgain", false);
        isEnd = this.getIntent().getBooleanExtra("isEnd", false);


        //定义控件部分
        final TextView title = ((TextView) findViewById(R.id.title_name));
        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        btn = (Button) findViewById(R.id.btn);
        pic = (ImageView) findViewById(R.id.pic);
        pic2 = (ImageView) findViewById(R.id.pic2); //人脸区域

        // The button and the photo view start the same permission-then-camera flow.
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions();
            }
        });
        pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions();
            }
        });


        //标题名字
        title.setText("考试拍照");


        //监听事件
        title_back.setOnClickListener(new OnClickListener() {
            // The title back tap does nothing, in line with onKeyDown, which also blocks the back
            // key.
            @Override
            public void onClick(View v) {
            }
        });

        //初始化运行时权限
        RxPermissions rxPermission = new RxPermissions(this);
        // Each permission result is emitted on its own, and every branch below is empty. This
        // request only prompts the user early.
        rxPermission.requestEach(BASIC_PERMISSIONS)
                .subscribe(new Consumer<Permission>() {

                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // 用户已经同意该权限
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                        }
                    }
                });

        ImageView faceView = (ImageView) findViewById(R.id.pic2);
        Glide.with(this).load(R.drawable.face).into(faceView);
        PushAgent.getInstance(this).onAppStart();

        MyApp.getInstance().addActivity(this);
    }

    private void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(ExamPhotoActivity.this);
        // Only these three permissions are needed for the camera. If any is missing, the whole
        // list is requested and the method returns without opening the camera, so the user must
        // tap again.
        if (rxPermissions.isGranted(Manifest.permission.CAMERA) &&
                rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openCamera();
            return;
        } else {
            rxPermissions.requestEach(BASIC_PERMISSIONS)
                    .subscribe(new Consumer<Permission>() {

                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                // 用户已经同意该权限
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            } else {
                                // 用户拒绝了该权限，并且选中『不再询问』
                            }
                        }
                    });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera or crop app may cause this activity to be destroyed. These names let
        // onActivityResult find the files afterwards.
        outState.putString("path", path);
        outState.putString("cropPath", cropPath);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    //更新图片到服务器
    public void update(Bitmap bitMap) {
        //压缩图片
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the result is always about 144x176 whatever the input
        // shape. For example, a 288x352 crop scales by 0.5 on both axes, while 600x800 scales by
        // 0.24 and 0.22 and is slightly stretched.
        matrix.postScale((float) 144 / bitMap.getWidth(), (float) 176 / bitMap.getHeight()); // 长和宽放大缩小的比例
        bitMap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);

        // 将bitmap转化为base64字符串
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the least lossy JPEG setting. Base64.DEFAULT wraps the output with line
        // breaks, and the server receives it that way.
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] bitmapBytes = stream.toByteArray();
        String base64 = android.util.Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("base64", base64);

        // The request carries the stored login token, and the callbacks below drive the loading
        // dialog and the exit route.
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.ExamUploadPhoto, params, SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(ExamPhotoActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The decode path is cleared so the failed photo is not reused. The user stays on
                // this screen and can take another photo.
                tempPath = "";
                LogUtils.showLog("图片上传失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(ExamPhotoActivity.this);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("图片上传成功>>" + response);
                try {
                    JSONObject jsObj = new JSONObject(response);
                    int result = jsObj.optInt("result");
                    // A non-negative result means the photo was accepted. Every negative result,
                    // -9 included, toasts the server message and keeps the screen open for a
                    // retake.
                    if (result >= 0) {
                        if (isAgain) {
                            ExamActivity.start(ExamPhotoActivity.this, getIntent().getStringExtra("json"), getIntent().getIntExtra("time", 0),
                                    getIntent().getIntExtra("smallTime", 0), getIntent().getIntExtra("photoCount", 0), getIntent().getStringExtra("pageType"));
                            finish();
                        } else if (isEnd) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // An empty payload is posted under the "startExamLooper" tag, so
                            // subscribers of that tag are notified before this screen closes.
                            EventBus.getDefault().post("", "startExamLooper");
                            finish();
                        }
                    } else if (result == -9) {
                        //重新拍照
                        tempPath = "";
                        ToastUtils.showToast(ExamPhotoActivity.this, jsObj.optString("msg"));
                    } else {
                        //重新拍照
                        tempPath = "";
                        ToastUtils.showToast(ExamPhotoActivity.this, jsObj.optString("msg"));
                    }
                } catch (JSONException e) {
                    tempPath = "";
                    e.printStackTrace();
                    ToastUtils.showNetErrorToast(ExamPhotoActivity.this);
                } finally {
                    // The finally block dismisses the dialog on success, on a rejected photo and
                    // on unparsable JSON alike.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Holds the file to decode: the camera shot after TAKE_CAMERA, then the crop output after
     * REQUEST_CROP_IMAGE_BIG.
     */
    private String tempPath = "";
    private String cropPath = "";
    private String path = "";
    private void openCamera() {
        //1.打开系统的相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Only the bare file name is stored, for example "1700000000000.png". Callers join it to
        // DCIM/Camera each time it is needed.
        path = System.currentTimeMillis() + ".png";
        String fileDir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";

        File file = new File(fileDir, path);
        // The camera app can only write its output if this directory exists.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoURI = FileProvider.getUriForFile(this, getPackageName()+".FileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/", path)));
        }

        // These extras go to the camera app, which may ignore them.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra("fullScreen", false);
        intent.putExtra("showActionIcons", false);
        startActivityForResult(intent, TAKE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. The user stays here and can tap again.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_CAMERA:
                    //裁剪拍摄照片
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/", path);
                    tempPath = file.getPath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(this, getPackageName()+".FileProvider", file);
                        crop(uri);
                    } else {
                        crop(Uri.fromFile(file));
                    }
                    break;

                case REQUEST_CROP_IMAGE_BIG:
                    //上传裁剪后的照片
                    tempPath = cropPath;
                    try {
                        // The posted task runs after onActivityResult returns. Decoding and the
                        // upload start then happen on the main thread.
                        pic2.post(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = BitmapFactory.decodeFile(tempPath);
                                if (bitmap != null) { // no picture from the crop app: as a cancelled crop
                                    update(bitmap);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP"); //打开系统自带的裁剪图片的intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The 144:176 crop ratio matches the upload size in update, so scaling there keeps the
        // face in proportion.
        intent.putExtra("aspectX", 144);// 裁剪框比例
        intent.putExtra("aspectY", 176);
        intent.putExtra("scale", true);
        // With return-data set to false, the crop app writes to the output file instead of
        // returning a bitmap in the intent. That is why onActivityResult decodes cropPath.
        intent.putExtra("return-data", false);
        // Each crop gets a fresh name from the current time. The name is saved in
        // onSaveInstanceState so it survives recreation.
        cropPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
        intent.putExtra("output", Uri.fromFile(new File(cropPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, REQUEST_CROP_IMAGE_BIG);
    }

    /**
     * Returns the screen width in pixels from the context's display metrics.
     */
    public static int getDisplayWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Returns the screen height in pixels from the context's display metrics.
     */
    public static int getDisplayHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }


    /**
     * 递归删除文件或者目录
     *
     * @param file
     */
    public static void delete(File file) {
        // Children are deleted before their directory, because a non-empty directory cannot be
        // deleted. A null listing is treated as empty. Failed deletes are not reported.
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen cannot be left before an upload
        // finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

}
