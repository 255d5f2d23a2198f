/*
 * Verifies the user with a photo: the front camera takes a picture, the system crop screen trims
 * it to a 144:176 shape, and the result is scaled, JPEG-encoded, Base64-encoded and posted to the
 * server. A button tap or an image tap leads to openCamera, which starts the camera for
 * TAKE_CAMERA. onActivityResult then calls crop, which starts the crop screen for
 * REQUEST_CROP_IMAGE_BIG, and the crop result goes to update. The path and cropPath fields carry
 * file locations between these steps and are kept across activity recreation. When the server
 * accepts the photo, the video player is started with a random count taken from the stored
 * "CheckTimeLen" range, and this screen closes.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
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
import com.galvevik.jp.activity.player.DHPlayPaiSActivity;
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
import java.util.Random;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照随机验证
 */

public class V2PhotoTakePaiSActivity extends FragmentActivity {

    /**
     * The button and the pic image both start the same capture flow through requestPermissions.
     */
    private Button btn;
    private ImageView pic, pic2;

    /**
     * This list is requested once in onCreate and again in requestPermissions when access is
     * missing. Only CAMERA and the two storage entries are checked before the camera opens.
     */
    private final String[] BASIC_PERMISSIONS = new String[]{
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
    /**
     * Absolute path of the image being handled. It is set to the camera file, then to the crop
     * output, and the posted Runnable reads it when decoding.
     */
    private String tempPath = "";
    /**
     * The two request codes tell camera results apart from crop results in onActivityResult.
     */
    static public final int TAKE_CAMERA = 1;
    static public final int REQUEST_CROP_IMAGE_BIG = 2;
    /**
     * Full path of the crop output file. crop sets it and REQUEST_CROP_IMAGE_BIG reads it, so it
     * is saved in onSaveInstanceState.
     */
    private String cropPath = "";
    /**
     * Holds only the file name of the camera photo. openCamera and the TAKE_CAMERA branch each
     * join it to the same DCIM/Camera directory, so both must build that directory the same way.
     */
    private String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // recreated while the camera or crop app was in front
            path = savedInstanceState.getString("path");
            cropPath = savedInstanceState.getString("cropPath");
        }
        setContentView(R.layout.acticity_v2_phototake);
        TextView title_name = findViewById(R.id.title_name);
        LinearLayout title_back = findViewById(R.id.title_back);
        btn = findViewById(R.id.btn);
        pic = findViewById(R.id.pic);
        pic2 = findViewById(R.id.pic2);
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
        title_name.setText("验证");
        title_back.setVisibility(View.INVISIBLE);
        // The results of this startup request are not used. Access is checked again on each tap in
        // requestPermissions.
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity or Fragment instance
        rxPermissions
                .requestEach(BASIC_PERMISSIONS)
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

        // Shows the face drawable in pic2 through Glide.
        ImageView resImageView = (ImageView) findViewById(R.id.pic2);
        Glide.with(V2PhotoTakePaiSActivity.this)
                .load(R.drawable.face)
                .into(resImageView);
        /**
         * 开启应用启动日志统计
         */
        PushAgent.getInstance(this).onAppStart();
        //将此activity添加到list集合中管理
        MyApp.getInstance().addActivity(this);
    }

    LoadingDialog loadingDialog;

    /**
     * Opens the camera at once if camera, write-storage and read-storage access are all granted.
     * Otherwise it requests the whole list, and the subscriber does not open the camera, so the
     * camera opens only on a later tap after access is granted.
     */
    private void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(V2PhotoTakePaiSActivity.this); // where this is an Activity or Fragment instance
        if (rxPermissions.isGranted(android.Manifest.permission.CAMERA)
                && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && rxPermissions.isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openCamera();
        } else {
            rxPermissions
                    .requestEach(BASIC_PERMISSIONS)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            //拒绝了权限的申请
                            if (!permission.granted) {
                                if (permission.shouldShowRequestPermissionRationale) {
                                } else {
                                }
                            }
                        }
                    });
        }
    }

    /**
     * tempPath is not saved because the crop branch sets it again from cropPath.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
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
     * 打开相机
     */
    private void openCamera() {
        /**
         * 系统自带相机的调用方式
         * **/
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in milliseconds plus ".png", for example "12345.png",
        // which keeps each capture distinct.
        path = System.currentTimeMillis() + ".png";
        /**在sdk里拼手机内置sd卡路径和/DCIM/Camera/ */
        String dir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        File out = new File(dir, path);
        // Creates the DCIM/Camera directory if needed so the camera app has somewhere to write the
        // photo.
        if (!out.getParentFile().exists()) {
            out.getParentFile().mkdirs();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //适配android7.0
            Uri uri = FileProvider.getUriForFile(V2PhotoTakePaiSActivity.this, getPackageName() + ".FileProvider", out);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            //小于7.0
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/", path)));
        }
        // These extras are not part of the standard capture intent, so a camera app may ignore
        // them.
        takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);//读取到这个值那么就是前置摄像头，如果是0反之就是后置摄像头
        takePictureIntent.putExtra("fullScreen", false);
        takePictureIntent.putExtra("showActionIcons", false);
        startActivityForResult(takePictureIntent, TAKE_CAMERA);
    }

    /**
     * activityresult返回数据
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed camera or crop step ends the flow here, and the user has to tap
        // again.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {//resultCode != RESULT_OK 表示失败
            return;
        }

        switch (requestCode) {
            case TAKE_CAMERA://相机返回，进入裁剪
                // Rebuilds the camera file location from path, in the same way openCamera did.
                File outImage = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/", path);
                tempPath = outImage.getPath();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(V2PhotoTakePaiSActivity.this, getPackageName() + ".FileProvider", outImage);
                    crop(uri);
                } else {
                    Uri uri = Uri.fromFile(outImage);
                    //调用系统裁剪
                    crop(uri);
                }
                break;
            case REQUEST_CROP_IMAGE_BIG://裁剪返回，进入服务请求
                // From here on, tempPath points at the crop output instead of the camera photo.
                tempPath = cropPath;
                try {
                    // Posting to pic2 runs the decode and upload on the main thread after
                    // onActivityResult has returned.
                    pic2.post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap newBmp;
                            Bitmap bitmap = BitmapFactory.decodeFile(tempPath);
                            if (bitmap == null) {
                                return; // no picture from the crop app: as a cancelled crop
                            }
                            Matrix matrix = new Matrix();
                            // Scales each side independently to exactly 144x176. A 288x352 crop
                            // gets factors of 0.5 and 0.5. A 300x300 crop gets 0.48 and about
                            // 0.587, so it is stretched to fit.
                            float scaleWidth = 144.0F / bitmap.getWidth();
                            float scaleHeight = 176.0F / bitmap.getHeight();
                            matrix.postScale(scaleWidth, scaleHeight);
                            newBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            if(newBmp != null){
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // The image is compressed as JPEG at quality 100. Base64.DEFAULT
                                // inserts line breaks into the encoded text.
                                newBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                byte[] data = baos.toByteArray();
                                String str = Base64.encodeToString(data, Base64.DEFAULT);
                                update(str);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * 裁剪图片
     **/
    private void crop(Uri uri) {
        //调用系统裁剪
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // On Android 7.0 and later the input is a content URI, so the crop app needs the read
        // grant to open it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        cropIntent.setDataAndType(uri, "image/*");//sdk7.0以上不能用file://格式
        cropIntent.putExtra("crop", "true");
        // This 144:176 aspect matches the target size used for scaling in onActivityResult.
        cropIntent.putExtra("aspectX", 144);
        cropIntent.putExtra("aspectY", 176);
        cropIntent.putExtra("scale", true);
        // With return-data false, the cropped image is written to the EXTRA_OUTPUT file rather
        // than returned in the intent, so onActivityResult reads the file at cropPath.
        cropIntent.putExtra("return-data", false);
        // Each crop gets a new timestamped .jpg file in the same DCIM/Camera directory.
        cropPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath)));
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        cropIntent.putExtra("noFaceDetection", true);// no face detection
        startActivityForResult(cropIntent, REQUEST_CROP_IMAGE_BIG);
    }

    /**
     * 获取屏幕宽度
     *
     * @param context Context
     * @return int (px)
     */
    public static int getDisplayWidth(Context context) {
        // The width reflects the current orientation because it comes from the live display
        // metrics.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @param context Context
     * @return int (px)
     */
    public static int getDisplayHeight(Context context) {
        // The height, like the width, follows the current orientation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 删除指定文件或者文件夹
     *
     * @param file
     */
    public static void delete(File file) {
        // Deletes recursively: a plain file is removed directly, and a directory is emptied
        // depth-first and then removed. A null listFiles result is treated as an empty directory.
        // Return values are ignored, so a failed delete goes unreported.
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


    /**
     * 通知服务器检测是否符合要求
     *
     * @param file
     */
    public void update(String file) {
        // The map keeps insertion order, so "file" is sent before "type". "type" is sent as the
        // fixed value "2".
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("file", file);
        params.put("type", "2");

        // Logs the whole parameter map, including the full Base64 image.
        Log.e("拍照随机验证", params.toString());

        // The stored "token" preference goes with the request. The callback runs onBefore first,
        // then either onError or onResponse.
        NetUtils.getDataFromServerByJsonHeader(V2PhotoTakePaiSActivity.this,
                UrlUtil.UPDATE_CATCHPHOTO, params, SPUtil.getString(V2PhotoTakePaiSActivity.this, "token"), new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The dialog is created on first use and reused by later uploads.
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(V2PhotoTakePaiSActivity.this);
                        }
                        loadingDialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("拍照随机验证失败>>" + e.getMessage());
                        ToastUtils.showNetErrorToast(V2PhotoTakePaiSActivity.this);
                        // A network error closes this screen rather than letting the user retry.
                        finish();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("拍照随机验证成功>>" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // optInt returns 0 when "result" is missing or not a number, and 0
                            // counts as success.
                            int result = json.optInt("result");
                            //成功
                            if (result >= 0) {
                                // CheckTimeLen must read "min-max", with max not below min. For
                                // "3-5", str_before is "3" and str_after is "5", and nextInt(3)+3
                                // gives 3, 4 or 5. Without a "-" or with non-numbers, substring or
                                // valueOf throws, and the catch below handles only JSONException.
                                String CheckTimeLen = SPUtil.getString(V2PhotoTakePaiSActivity.this, "CheckTimeLen");
                                String str_before = CheckTimeLen.substring(0, CheckTimeLen.indexOf("-"));
                                String str_after = CheckTimeLen.substring(CheckTimeLen.indexOf("-") + 1, CheckTimeLen.length());
                                Random random = new Random();
                                // 在 [str_before, str_after] 区间内取随机整数
                                int randomFlag = random.nextInt(Integer.valueOf(str_after) - Integer.valueOf(str_before) + 1) + Integer.valueOf(str_before);
                                Log.e("==中间随机多张", randomFlag + "随机数");
                                // Passes the extras this screen was started with on to the player,
                                // and adds the random count as random_flag.
                                Intent i = new Intent(V2PhotoTakePaiSActivity.this, DHPlayPaiSActivity.class);
                                i.putExtra("vuid", getIntent().getStringExtra("vuid"));
                                i.putExtra("progress_action", getIntent().getStringExtra("progress_action"));
                                i.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
                                i.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
                                i.putExtra("looked", getIntent().getIntExtra("looked", 0));
                                i.putExtra("vid", getIntent().getStringExtra("vid"));
                                i.putExtra("flag", getIntent().getStringExtra("flag"));
                                i.putExtra("order", getIntent().getIntExtra("order", 0));
                                i.putExtra("random_flag", randomFlag);
                                i.putExtra("DHUrl", getIntent().getStringExtra("DHUrl"));
                                i.putExtra("videoName", getIntent().getStringExtra("videoName"));
                                startActivity(i);
                                // The random count and the looked value are also saved to
                                // preferences so they can be read later.
                                SPUtil.putInt(V2PhotoTakePaiSActivity.this, "random_flag_more", randomFlag);
                                SPUtil.putInt(V2PhotoTakePaiSActivity.this, "looked_flag_more", getIntent().getIntExtra("looked", 0));
                                finish();
                            } else {
                                // -9 is shown as a face-match failure. Any other negative result
                                // shows the server's "msg". The screen stays open so the user can
                                // take another photo.
                                if (result == -9) {
                                    ToastUtils.showToast(V2PhotoTakePaiSActivity.this, "人脸比对失败");
                                } else {
                                    ToastUtils.showToast(V2PhotoTakePaiSActivity.this, json.optString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // The dialog is closed on every response path, including a JSON parse
                            // failure.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                });
    }

}
