/*
 * Takes a front-camera photo, has the system crop activity cut it to a 144:176 frame, shrinks the
 * crop to 144×176 pixels and uploads it as a Base64 JPEG for a face check. On success it forwards
 * the launching intent's extras to DHPlayPaiDActivity. Control runs from a tap through
 * requestPermissions, openCamera, onActivityResult(TAKE_CAMERA), crop,
 * onActivityResult(REQUEST_CROP_IMAGE_BIG) and finally update. The fields path and cropPath carry
 * file names between these steps, and they are saved in the instance state so they survive the
 * activity being recreated while the camera or crop app is in front.
 */
package com.galvevik.jp.camera.v2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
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
import com.galvevik.jp.activity.player.DHPlayPaiDActivity;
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

public class V2PhotoTakePaiDActivity extends FragmentActivity {

    private Button btn;
    /**
     * Requested as a whole in onCreate and again in requestPermissions, but only CAMERA and the
     * two storage permissions decide whether the camera opens.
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
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * The two request codes tell onActivityResult whether the camera or the crop app returned, so
     * they must stay distinct.
     */
    public static final int TAKE_CAMERA = 0x0001;
    public static final int REQUEST_CROP_IMAGE_BIG = 0x0002;

    /**
     * tempPath first holds the full path of the camera photo and then the crop output. cropPath is
     * chosen in crop() just before the crop app starts.
     */
    private String tempPath = "", cropPath = "";

    // 拍照图片的文件名
    private String path = "";
    /**
     * Tapping pic restarts the capture flow. pic2 shows the face drawable and also serves as the
     * view whose queue runs the decoding.
     */
    private ImageView pic, pic2;
    /**
     * Created lazily in onBefore and then reused for every later upload from this activity.
     */
    LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // recreated while the camera or crop app was in front
            path = savedInstanceState.getString("path");
            cropPath = savedInstanceState.getString("cropPath");
        }
        setContentView(R.layout.acticity_v2_phototake);

        TextView title = (TextView) findViewById(R.id.title_name);
        LinearLayout back = (LinearLayout) findViewById(R.id.title_back);
        btn = (Button) findViewById(R.id.btn);
        pic = (ImageView) findViewById(R.id.pic);
        pic2 = (ImageView) findViewById(R.id.pic2);
        // The button and the pic view both lead to the same permission check and camera launch.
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
        title.setText("验证");
        back.setVisibility(View.INVISIBLE);
        // Asks for every permission when the screen opens. Whether the camera may open is decided
        // again on each tap in requestPermissions, not here.
        new RxPermissions(this)
                .requestEach(BASIC_PERMISSIONS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // This permission is granted
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // This permission is denied without "Never ask again"
                        } else {
                            // This permission is denied with "Never ask again"
                        }
                    }
                });
        // face is the same view as pic2, looked up a second time.
        ImageView face = (ImageView) findViewById(R.id.pic2);
        Glide.with(this).load(R.drawable.face).into(face);

        PushAgent.getInstance(this).onAppStart();

        MyApp.getInstance().addActivity(this);
    }

    /**
     * Opens the camera at once only if camera, write-storage and read-storage are all granted.
     * Otherwise it requests the whole list and returns without opening the camera, so the user has
     * to tap again after granting.
     */
    private void requestPermissions() {

        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity instance
        boolean isCamera = rxPermissions.isGranted(Manifest.permission.CAMERA);
        boolean isWrite = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isRead = rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (isCamera && isWrite && isRead) {
            openCamera();
        } else {
            rxPermissions
                    .requestEach(BASIC_PERMISSIONS)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                // This permission is granted
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // This permission is denied without "Never ask again"
                            } else {
                                // This permission is denied with "Never ask again"
                            }
                        }
                    });
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate, or the file names are lost on
        // recreation.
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
        // The photo file name is the current millis plus ".png", for example 1234 gives
        // "1234.png". Each tap therefore writes a new file in DCIM/Camera.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        path = System.currentTimeMillis() + ".png";
          String temp = Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/";
        File mPhotoFile = new File(temp, path);
        // Creates DCIM/Camera if it is missing, so that the camera app has a folder to write into.
        if (!mPhotoFile.getParentFile().exists()) {
            mPhotoFile.getParentFile().mkdirs();
        }
        if (Build.VERSION.SDK_INT >= 24) {
            // android 7.0以上版本FileProvider替换Uri.fromFile
            Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", mPhotoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {
            // Points at the same file as mPhotoFile, using a plain file Uri below API 24.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/", path)));
        }
        // These extras are hints that only some camera apps read. An app that ignores them still
        // takes a normal photo.
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        intent.putExtra("fullScreen", false);
        intent.putExtra("showActionIcons", false);
        startActivityForResult(intent, TAKE_CAMERA);
    }

    /**
     * Activity返回
     *
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop result does nothing, so the user can tap again and start
        // over.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 照相
                case TAKE_CAMERA:
                    // Rebuilds the camera file from path, which is why path is kept in the saved
                    // state.
                    File temp = new File(Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/", path);
                    tempPath = temp.getPath();
                    // Uses the same API 24 rule as openCamera to pass the photo to the crop app.
                    if (Build.VERSION.SDK_INT >= 24) {//Build.VERSION_CODES.N判断是否大于7.0
                        Uri photoUri = FileProvider.getUriForFile(V2PhotoTakePaiDActivity.this, V2PhotoTakePaiDActivity.this.getPackageName() + ".FileProvider", temp);
                        crop(photoUri);
                    } else {
                        crop(Uri.fromFile(temp));
                    }
                    break;
                // 裁剪
                case REQUEST_CROP_IMAGE_BIG:
                    // The crop app wrote its output to cropPath, which was set in crop() before it
                    // was launched.
                    tempPath = cropPath;
                    try {
                        // Posting to pic2 runs the decoding and the upload on the main thread.
                        pic2.post(new Runnable() {
                            public void run() {
                                Bitmap bitmap = BitmapFactory.decodeFile(tempPath);//filePath
                                if (bitmap == null) {
                                    return; // no picture from the crop app: as a cancelled crop
                                }
                                Matrix matrix = new Matrix();
                                // Maps any size to exactly 144×176. For example, 720×880 scales by
                                // 0.2 on both axes, while 1000×1000 scales by 0.144 and 0.176,
                                // which stretches the image.
                                matrix.postScale((float) 144 / bitmap.getWidth(), (float) 176 / bitmap.getHeight());
                                Bitmap bmResult = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);//将图片大小压缩
                                if (bmResult != null) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // Encodes at JPEG quality 100. Base64.DEFAULT adds a line
                                    // break every 76 characters of output.
                                    bmResult.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    String base64 = android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.DEFAULT);
                                    update(base64);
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

    /**
     * 剪切照片
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // The aspect ratio 144:176 matches the later scaling to 144×176, so a proper crop is
        // resized without distortion.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 144);
        intent.putExtra("aspectY", 176);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // Each crop gets a fresh ".jpg" name in the same folder. onActivityResult reads it back
        // through cropPath.
        cropPath = Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
        File cropFile = new File(cropPath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));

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

    /*
     *
     * 获取屏幕高度
     *
     */
    public static int getDisplayHeight(Context context) {
        // Returns the screen height in pixels, read the same way as the width.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }


    /**
     * 自定义删除目录下文件
     *
     */

    public static void delete(File file) {
        // Plain files are deleted directly. A directory has its children deleted depth-first and
        // is then deleted itself.
        if (file.isFile()) {
            file.delete();
            return;

        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null on an I/O error, and that case is treated the same as an
            // empty directory.
            if (childFiles == null || childFiles.length == 0) {

                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            // The delete results are ignored, so a child that could not be removed leaves this
            // directory in place without any sign.
            file.delete();
        }
    }

    /**
     * 上传图片
     *
     * @param base64
     */
    public void update(String base64) {
        // The map keeps insertion order, so the fields go out as file and then type.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("file", base64);
        map.put("type", "2");
        Log.e("拍照定时验证", map.toString());
        // Sends the map with the token stored under "token" in SPUtil. The callbacks below handle
        // the dialog and the outcome.
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.UPDATE_CATCHPHOTO, map, SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The dialog is built on the first upload only and shown before each request.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(V2PhotoTakePaiDActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("拍照定时验证失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(V2PhotoTakePaiDActivity.this);
                // A network error closes the activity, so the user is not left on this screen to
                // retry.
                finish();
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("拍照定时验证成功>>" + response);
                try {
                    JSONObject jo = new JSONObject(response);
                    int result = jo.optInt("result");
                    // Any result of 0 or more counts as success. Each extra of the launching
                    // intent is copied onward, and missing int extras become 0. The looked value
                    // is also stored under "looked_flag_more" before the activity finishes.
                    if (result >= 0) {
                        Intent intent = new Intent(V2PhotoTakePaiDActivity.this, DHPlayPaiDActivity.class);
                        intent.putExtra("vuid", getIntent().getStringExtra("vuid"));
                        intent.putExtra("progress_action", getIntent().getStringExtra("progress_action"));
                        intent.putExtra("p_position", getIntent().getIntExtra("p_position",0));
                        intent.putExtra("p_child", getIntent().getIntExtra("p_child",0));
                        intent.putExtra("looked", getIntent().getIntExtra("looked",0));
                        intent.putExtra("vid", getIntent().getStringExtra("vid"));
                        intent.putExtra("flag", getIntent().getStringExtra("flag"));
                        intent.putExtra("order", getIntent().getIntExtra("order",0));
                        intent.putExtra("DHUrl",getIntent().getStringExtra("DHUrl"));
                        intent.putExtra("videoName",getIntent().getStringExtra("videoName"));
                        startActivity(intent);
                        SPUtil.putInt(V2PhotoTakePaiDActivity.this,"looked_flag_more", getIntent().getIntExtra("looked",0) );
                        finish();
                    } else if (result == -9) {
                        ToastUtils.showToast(V2PhotoTakePaiDActivity.this, "人脸比对失败");
                    } else {
                        ToastUtils.showToast(V2PhotoTakePaiDActivity.this, jo.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    // The finally block dismisses the dialog in every branch, including when the
                    // response is not valid JSON.
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

}
