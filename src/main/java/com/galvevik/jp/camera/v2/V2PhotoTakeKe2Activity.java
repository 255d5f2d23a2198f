/*
 * Takes a face photo with the system camera, has an external crop app cut it to a 144:176 frame,
 * then uploads it as Base64 JPEG to sign in or sign out of a video study session. A tap on the
 * button or the image runs requestPermissions, then openCamera; the camera result goes to crop,
 * and the crop result is decoded and passed to update. When the upload succeeds, sign-in opens
 * DHPlayKe2Activity, while sign-out calls submitTime to post the study period and then broadcast
 * "closePlay". The fields path and cropPath link these separate result callbacks, so they are kept
 * in the saved instance state in case the activity is recreated while another app is in front.
 */
package com.galvevik.jp.camera.v2;

import android.Manifest;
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.AppPublicUtil;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.galvevik.jp.R;
import com.galvevik.jp.activity.player.DHPlayKe2Activity;
import com.galvevik.jp.activity.v2.Ke2VideoListActivity;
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

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Callers launch this screen through start or startWithTime, which fill in the extras that
 * onCreate reads; isSign picks the sign-in or sign-out flow for the title, the upload and the step
 * after a successful upload.
 */
public class V2PhotoTakeKe2Activity extends FragmentActivity {
    /**
     * Request code for the camera; onActivityResult sends this result on to crop.
     */
    public static final int TAKE_CAMERA = 1; //调取照相机
    /**
     * Request code for the crop app; onActivityResult decodes cropPath and uploads it when this
     * result arrives.
     */
    public static final int REQUEST_CROP_IMAGE_BIG = 2;// 裁剪大图
    /**
     * Requested as a group both on start and when the camera cannot open yet, although
     * requestPermissions checks only CAMERA and the two storage permissions before it opens the
     * camera.
     */
    private final String[] BASIC_PERMISSIONS = {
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
    private Button btn;
    private ImageView pic;
    private ImageView pic2;
    private int kemu;
    private int mode;
    private String videoUrl;
    private String videoId;
    private boolean isSign;
    /**
     * Read from the "studyTime" extra, which only startWithTime sets, so it is 0 after start;
     * submitTime sends it divided by 60.
     */
    private int studyTime;

    private String videoName;
    /**
     * Created on the first upload's onBefore and reused for later attempts in the same activity.
     */
    LoadingDialog loadingDialog;
    // 存放照相后的图片临时路径
    private String tempPath = "";

    // 存放裁剪后的图片临时路径
    private String cropPath = "";
    // 存放照相后的图片路径
    private String path = "";
    /**
     * Camera output file from the last openCamera call; it stays null until the camera has been
     * opened, and the back button deletes it.
     */
    File file;


    /**
     * Launches without a "studyTime" extra, so a later sign-out reports period "0".
     */
    public static void start(Context context, int kemu, int mode, Ke2VideoListActivity.Item item, boolean isSign) {
        Intent intent = new Intent(context, V2PhotoTakeKe2Activity.class);
        intent.putExtra("kemu", kemu);
        intent.putExtra("mode", mode);
        intent.putExtra("isSign", isSign);
        intent.putExtra("videoUrl", item.getDhUrl());
        intent.putExtra("videoId", item.getId());
        intent.putExtra("videoName", item.getName());
        context.startActivity(intent);
    }

    /**
     * Same extras as start, plus studyTime, which a sign-out turns into the "period" value.
     */
    public static void startWithTime(Context context, int kemu, int mode, Ke2VideoListActivity.Item item, boolean isSign, int studyTime) {
        Intent intent = new Intent(context, V2PhotoTakeKe2Activity.class);
        intent.putExtra("kemu", kemu);
        intent.putExtra("mode", mode);
        intent.putExtra("isSign", isSign);
        intent.putExtra("videoUrl", item.getDhUrl());
        intent.putExtra("videoId", item.getId());
        intent.putExtra("videoName", item.getName());
        intent.putExtra("studyTime", studyTime);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // recreated while the camera or crop app was in front
            path = savedInstanceState.getString("path");
            cropPath = savedInstanceState.getString("cropPath");
        }
        setContentView(R.layout.acticity_v2_phototake);
        // Missing int extras default to 0 and missing strings to null; videoId and videoName are
        // only passed on to the player or the period upload.
        kemu = getIntent().getIntExtra("kemu", 0);
        mode = getIntent().getIntExtra("mode", 0);
        isSign = getIntent().getBooleanExtra("isSign", false);
        videoUrl = getIntent().getStringExtra("videoUrl");
        videoId = getIntent().getStringExtra("videoId");
        videoName = getIntent().getStringExtra("videoName");
        studyTime = getIntent().getIntExtra("studyTime", 0);
        TextView title = findViewById(R.id.title_name);
        LinearLayout left = findViewById(R.id.title_back);

        btn = findViewById(R.id.btn);
        pic = findViewById(R.id.pic);
        pic2 = findViewById(R.id.pic2);
        // The button and the pic image do the same thing, so a tap on either one restarts the
        // capture flow.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });

        if (isSign) {
            title.setText("签到");
        } else {
            title.setText("签退");
        }

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the camera's file is removed here; the cropped JPEG at cropPath stays on
                // storage.
                if (file != null) {
                    delete(file);
                }
                finish();
            }
        });
        // Asks for every permission in BASIC_PERMISSIONS when the screen opens; the subscriber
        // does nothing in any branch, and openCamera is reached only later through
        // requestPermissions.
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.requestEach(BASIC_PERMISSIONS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                        } else {
                            // Denied permission with ask never again
                        }
                    }
                });
        // pic2 is the same view as the field pic2; it shows the face drawable, and later only its
        // post() is used to run the decode.
        ImageView imageView = findViewById(R.id.pic2);
        Glide.with(this).load(R.drawable.face).into(imageView);
        PushAgent.getInstance(this).onAppStart();
        MyApp.getInstance().addActivity(this);
    }

    /**
     * Opens the camera right away when CAMERA and both storage permissions are held; if not, it
     * asks again and ignores the result, so the user has to tap once more after granting.
     */
    private void requestPermissions() {
        RxPermissions rxPermission = new RxPermissions(this);
        if (rxPermission.isGranted(Manifest.permission.CAMERA) &&
                rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                rxPermission.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openCamera();
        } else {
            rxPermission.requestEach(BASIC_PERMISSIONS)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                // `permission.name` is granted !
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // Denied permission without ask never again
                            } else {
                                // Denied permission with ask never again
                            }
                        }
                    });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera file name and the crop output path, which onCreate restores so that
        // onActivityResult can still find them after recreation.
        super.onSaveInstanceState(outState);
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

    /**
     * Scales the bitmap to exactly 144x176 on each axis separately, so a 720x880 crop uses a
     * factor of 0.2 on both axes, while a 1000x1000 crop gets 0.144 wide and 0.176 tall and is
     * stretched.
     */
    public void update(final Bitmap source) {

        Matrix matrix = new Matrix();
        matrix.postScale(144f / source.getWidth(), 176f / source.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; the bytes are encoded with Base64.DEFAULT,
        // which adds line breaks to the string.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] photo = baos.toByteArray();
        final String photo_string = Base64.encodeToString(photo, Base64.DEFAULT);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("file", photo_string);
        // The "type" value depends only on isSign; every other parameter is the same for sign-in
        // and sign-out.
        if (isSign) {
            params.put("type", "11");
        } else {
            params.put("type", "13");
        }
        // mode and kemu go out as decimal strings, with kemu under the key "part".
        params.put("mode", mode + "");
        params.put("part", kemu + "");

        // Sends the token saved under "token" in SPUtil along with the request; the callbacks
        // below run when the request completes.
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.UPLOAD_PHOTO, params,
                SPUtil.getString(this, "token"), new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The dialog is shown before the request goes out; onError and onResponse
                        // later dismiss it.
                        if (null == loadingDialog) {
                            loadingDialog = new LoadingDialog(V2PhotoTakeKe2Activity.this);
                        }
                        loadingDialog.show();
                    }

                    // A network failure clears tempPath, shows the network toast and closes the
                    // screen, so the user has to start the flow again from the previous page.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        tempPath = "";
                        LogUtils.showLog("签到失败>>" + e.getMessage());
                        ToastUtils.showNetErrorToast(V2PhotoTakeKe2Activity.this);
                        finish();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("签到成功>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.optInt("result");
                            // A result of 0 or more counts as success, and a missing "result" key
                            // reads as 0; -9 and every other negative value show the server's
                            // "msg" and leave the screen open, so the user can retake the photo.
                            if (result >= 0) {
                                if (isSign) {
                                    DHPlayKe2Activity.start(V2PhotoTakeKe2Activity.this,
                                            videoName, videoUrl, videoId, mode, kemu);
                                    finish();
                                } else {
                                    // Sign-out sends the same Base64 string again with the period
                                    // upload, and the screen stays open until that second request
                                    // succeeds.
                                    submitTime(photo_string);
                                }
                            } else if (result == -9) {
                                tempPath = "";
                                ToastUtils.showToast(V2PhotoTakeKe2Activity.this, jsonObject.optString("msg"));
                            } else {
                                tempPath = "";
                                ToastUtils.showToast(V2PhotoTakeKe2Activity.this, jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            tempPath = "";
                            e.printStackTrace();
                        } finally {
                            // The finally block dismisses the dialog after success, server error
                            // or unparsable JSON alike.
                            if (null != loadingDialog) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                }

        );
    }

    /**
     * No loading dialog is shown here, and a network error only shows a toast, so the screen stays
     * open and the user can try the whole capture again.
     */
    private void submitTime(String photoString) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("file", photoString);
        params.put("vid", videoId);
        params.put("mode", mode + "");
        params.put("part", kemu + "");
        // Integer division drops the remainder, so a studyTime of 150 sends "2" and anything under
        // 60 sends "0".
        params.put("period", String.valueOf(studyTime / 60));
        params.put("os", AppPublicUtil.modelversion);
        params.put("appType", AppPublicUtil.AppId);
        params.put("model", AppPublicUtil.modelname);
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.UPLOAD_PERIOD, params,
                SPUtil.getString(this, "token"), new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showNetErrorToast(V2PhotoTakeKe2Activity.this);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("上传学时成功>>" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.optInt("result");
                            if (result >= 0) {
                                // Posts an empty string with the tag "closePlay", so only
                                // subscribers registered for that tag receive it, and then closes
                                // this screen.
                                EventBus.getDefault().post("", "closePlay");
                                finish();
                            } else if (result == -9) {
                                ToastUtils.showToast(V2PhotoTakeKe2Activity.this, jsonObject.optString("msg"));
                            } else {
                                ToastUtils.showToast(V2PhotoTakeKe2Activity.this, jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

        );
    }

    /**
     * Names the photo after the current millisecond with a .png suffix under DCIM/Camera and keeps
     * only the name in path; onActivityResult rebuilds the same File from that directory and path.
     */
    private void openCamera() {
        // 调用系统相机
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        // 照片路径
        path = System.currentTimeMillis() + ".png";
        String dir = Environment.getExternalStorageDirectory().getPath()
                + "/DCIM/Camera/";
        file = new File(dir, path);
        // Creates DCIM/Camera if needed so the camera app can write its output there.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // From API 24 the output is handed over as a content URI whose FileProvider authority is
        // the package name plus ".FileProvider"; older versions get a plain file URI to the same
        // file.
        if (Build.VERSION.SDK_INT >= 24) {
            Uri fileUri = FileProvider.getUriForFile(this,
                    getPackageName() + ".FileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加临时权限,代表我访问你这个uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                    .fromFile(new File(Environment
                            .getExternalStorageDirectory().getPath()
                            + "/DCIM/Camera/", path)));
        }
        // 前后摄像头切换
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        // 是否全屏
        intent.putExtra("fullScreen", false);
        // 是否显示拍照，保存等ui
        intent.putExtra("showActionIcons", false);
        // The result comes back to onActivityResult with TAKE_CAMERA.
        startActivityForResult(intent, TAKE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera or crop, is ignored and
        // leaves every field as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_CAMERA:
                    // Relies on path still holding the name that openCamera chose, which is why
                    // path is saved and restored across recreation.
                    File file = new File(Environment
                            .getExternalStorageDirectory().getPath()
                            + "/DCIM/Camera/", path);
                    // tempPath points at the full camera image only until the crop result arrives
                    // and replaces it with cropPath.
                    tempPath = file.getPath();
                    if (Build.VERSION.SDK_INT >= 24) {
                        crop(FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", file));
                    } else {
                        crop(Uri.fromFile(file));
                    }
                    break;
                case REQUEST_CROP_IMAGE_BIG:
                    // cropPath was set in crop just before the crop app was launched, and it is
                    // restored in onCreate if the activity was recreated.
                    tempPath = cropPath;
                    try {
                        // Posting to pic2 runs the decode and the upload on the UI thread after
                        // the result callback has returned.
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
            }
        }
    }

    // 图片裁剪
    private void crop(Uri data) {
        // Sends the image to an external crop app through the CROP action; the result comes back
        // with REQUEST_CROP_IMAGE_BIG.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and up the input is a content URI, so the crop app needs this read grant
            // to open it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授权读取
        }
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        // A 144:176 frame matches the size update scales to, so an image cropped to that ratio
        // scales by the same factor on both axes.
        intent.putExtra("aspectX", 144);//裁剪框宽的比例
        intent.putExtra("aspectY", 176);//裁剪框高的比例
        intent.putExtra("scale", true);
        // 不返回数据
        intent.putExtra("return-data", false);

        // A new millisecond-named .jpg path is used for each crop, so it never overwrites the
        // camera's .png file.
        cropPath = Environment.getExternalStorageDirectory().getPath()
                + "/DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(cropPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CROP_IMAGE_BIG);
    }

    // 获取屏幕宽
    public static int getDisplayWidth(Context context) {
        // Width in pixels from the context's current display metrics.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // 获取屏幕高
    public static int getDisplayHeight(Context context) {
        // Height in pixels from the context's current display metrics.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Deletes recursively: a file is removed directly, and a directory has its children deleted
     * depth-first before it is removed itself. A path that is neither a file nor a directory, for
     * example one that does not exist, is left alone, and the boolean results of delete are
     * ignored.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null when the directory cannot be listed; that case is treated
            // like an empty directory, so only the directory itself is deleted.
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
}
