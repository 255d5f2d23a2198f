/*
 * Runs a photo sign-in step: a tap opens the camera, the shot goes to the system crop activity at
 * a 144:176 ratio, and the cropped file is scaled, Base64-encoded and posted to the server. The
 * file names chosen in openCamera and crop are kept in fields, and in the saved instance state, so
 * onActivityResult can find each file when the external activity returns. On a successful reply,
 * the stored "CheckTimeLen" setting picks one of four player activities. The chosen activity gets
 * the extras this activity was started with, and this activity then finishes. The calls run in the
 * order requestPermissions, openCamera, onActivityResult, crop, onActivityResult, update.
 */
package com.galvevik.jp.camera.v2;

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
import com.galvevik.jp.activity.player.DHPlayPai0Activity;
import com.galvevik.jp.activity.player.DHPlayPai1Activity;
import com.galvevik.jp.activity.player.DHPlayPaiDActivity;
import com.galvevik.jp.activity.player.DHPlayPaiSActivity;
import com.galvevik.jp.util.DeleteFile;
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

public class V2PhotoTakeActivity extends FragmentActivity {
    /**
     * Starts the photo flow through requestPermissions. A tap on the pic preview does the same.
     */
    private Button btn;
    /**
     * Only a tap target here; the shown code loads no image into it.
     */
    private ImageView pic;
    /**
     * Shows the face drawable. Its message queue is also used to decode the cropped image after
     * the crop activity returns.
     */
    private ImageView pic2;

    /**
     * 自定义权限list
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
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Path of the file handed to decoding. It is first set to the camera shot, then to the crop
     * output, and it is reset to empty when an upload fails or is rejected.
     */
    private String tempPath = "";      //拍照的照片文件路径
    /**
     * Full path of the crop output, chosen in crop before the crop app starts. It is saved in the
     * instance state so the REQUEST_CROP_IMAGE_BIG result can still find the file after the
     * activity is recreated.
     */
    private String cropPath = "";       //裁剪的照片路径
    /**
     * Holds only the file name, a millisecond timestamp plus ".png". The DCIM/Camera directory is
     * rebuilt from external storage each time the name is used.
     */
    private String path = "";       //存放的照片名称

    /**
     * Created the first time a request starts and reused for later uploads, so only one dialog
     * exists per activity.
     */
    LoadingDialog loadingDialog;
    /**
     * The camera output file. The back button deletes it, and so does a successful reply before
     * DHPlayPaiD or DHPlayPaiS starts.
     */
    File file;

    // 调用相机的返回值
    public static final int TAKE_CAMERA = 1;
    // 裁剪照片返回值
    public static final int REQUEST_CROP_IMAGE_BIG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // recreated while the camera or crop app was in front
            // Without this restore, the TAKE_CAMERA result would build its file from an empty name
            // and would not find the photo the camera wrote.
            path = savedInstanceState.getString("path");
            cropPath = savedInstanceState.getString("cropPath");
        }

        setContentView(R.layout.acticity_v2_phototake);

        TextView title = (TextView) findViewById(R.id.title_name);
        LinearLayout back = (LinearLayout) findViewById(R.id.title_back);
        btn = (Button) findViewById(R.id.btn);
        pic = (ImageView) findViewById(R.id.pic);
        pic2 = (ImageView) findViewById(R.id.pic2);

        // The button and the preview both go through the same permission check before the camera
        // can open.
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

        title.setText("签到");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes only the camera shot. A crop output written under cropPath is left on
                // disk.
                if (file != null) {
                    delete(file);
                }
                finish();
            }
        });

        RxPermissions rxPermissions = new RxPermissions(this);
        // Asks for every permission in the list on entry, one result per permission. Both denied
        // branches are empty, so a refusal here does not stop the screen from showing.
        rxPermissions.requestEach(BASIC_PERMISSIONS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (!permission.granted) {
                            // Oups permission denied
                            if (!permission.shouldShowRequestPermissionRationale) {
                                //权限被永久拒绝
                            } else {
                                //权限被拒绝，可再次申请
                            }
                        }
                    }

                });

        // Same view as the pic2 field, looked up again into a local variable.
        ImageView pic2 = (ImageView) findViewById(R.id.pic2);
        Glide.with(this).load(R.drawable.face).into(pic2);

        /**
         * 友盟
         */
        PushAgent.getInstance(this).onAppStart();

        // Registers this activity with the MyApp instance.
        MyApp.getInstance().addActivity(this);
    }


    /**
     * 请求权限方法
     */
    private void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // The camera opens only when the camera permission and both storage permissions are
        // already granted. Otherwise the whole list is requested and the camera is not opened
        // afterwards, so the user has to tap again once the permissions are granted.
        if (rxPermissions.isGranted(Manifest.permission.CAMERA)
                && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openCamera();
        } else {
            rxPermissions.requestEach(BASIC_PERMISSIONS)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (!permission.granted) {
                                // Oups permission denied
                                if (!permission.shouldShowRequestPermissionRationale) {
                                    //权限被永久拒绝
                                } else {
                                    //权限被拒绝，可再次申请
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both names are needed because the activity may be destroyed while the camera or crop app
        // is in front. onCreate reads them back.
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

    public void update(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // The factors map any bitmap to exactly 144x176. For example, a 720x880 crop gives 144/720
        // = 0.2 and 176/880 = 0.2, so the result is 144x176 with no distortion. Because crop asks
        // for the same ratio, the two factors stay close; a bitmap of another ratio would be
        // stretched.
        float scaleWidht = (float) (144) / (float) bitmap.getWidth();
        float scaleHeight = (float) (176) / (float) bitmap.getHeight();
        matrix.postScale(scaleWidht, scaleHeight);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes the scaled bitmap as JPEG at quality 100 into memory. The photo file on disk
        // is not changed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        //base64编码
        byte[] bytes = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks into the output, and the server receives the string
        // with them.
        String imageBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("file", imageBase64);
        params.put("type", "1");
        // The request carries the token stored under "token". The "file" and "type" parameters are
        // sent in insertion order, which the LinkedHashMap keeps.
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.UPDATE_CATCHPHOTO, params, SPUtil.getString(this, "token"),
                new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(V2PhotoTakeActivity.this);
                        }
                        loadingDialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure the path is cleared and a toast is shown. The
                        // activity then finishes without starting a player.
                        tempPath = "";
                        LogUtils.showLog("签到失败>>" + e.getMessage());
                        ToastUtils.showNetErrorToast(V2PhotoTakeActivity.this);
                        finish();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("签到成功>>" + response);

                        try {
                            JSONObject object = new JSONObject(response);
                            // Any non-negative "result" counts as success. -9 and every other
                            // negative value only clear tempPath and show the server's "msg".
                            if (object.optInt("result") >= 0) {
                                LogUtils.showLog("人脸识别data>>" + object.optJSONObject("data"));

                                //根据CheckTimeLen的设置选择播放页面
                                if (SPUtil.getString(V2PhotoTakeActivity.this, "CheckTimeLen").equals("0")) {
                                    Intent intent = new Intent(V2PhotoTakeActivity.this, DHPlayPai0Activity.class);
                                    intent.putExtra("vuid", getIntent().getStringExtra("vuid"));
                                    intent.putExtra("progress_action", getIntent().getStringExtra("progress_action"));
                                    intent.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
                                    intent.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
                                    intent.putExtra("looked", getIntent().getIntExtra("looked", 0));
                                    intent.putExtra("vid", getIntent().getStringExtra("vid"));
                                    intent.putExtra("flag", getIntent().getStringExtra("flag"));
                                    intent.putExtra("DHUrl", getIntent().getStringExtra("DHUrl"));
                                    intent.putExtra("videoName", getIntent().getStringExtra("videoName"));
                                    intent.putExtra("order", getIntent().getIntExtra("order", 0));
                                    startActivity(intent);
                                    finish();
                                } else if (SPUtil.getString(V2PhotoTakeActivity.this, "CheckTimeLen").equals("1")) {
                                    // nextInt(2) returns 0 or 1, so the flag passed as random_flag
                                    // is 3 or 4.
                                    int p_more_flag = new Random().nextInt(2) + 3;//3或4之间的随机数
                                    Intent intent = new Intent(V2PhotoTakeActivity.this, DHPlayPai1Activity.class);
                                    intent.putExtra("vuid", getIntent().getStringExtra("vuid"));
                                    intent.putExtra("progress_action", getIntent().getStringExtra("progress_action"));
                                    intent.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
                                    intent.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
                                    intent.putExtra("looked", getIntent().getIntExtra("looked", 0));
                                    intent.putExtra("vid", getIntent().getStringExtra("vid"));
                                    intent.putExtra("flag", getIntent().getStringExtra("flag"));
                                    intent.putExtra("DHUrl", getIntent().getStringExtra("DHUrl"));
                                    intent.putExtra("videoName", getIntent().getStringExtra("videoName"));
                                    intent.putExtra("order", getIntent().getIntExtra("order", 0));
                                    intent.putExtra("random_flag", p_more_flag);
                                    startActivity(intent);
                                    // Stores the incoming "looked" extra, defaulting to 0, for
                                    // later screens to read.
                                    SPUtil.putInt(V2PhotoTakeActivity.this, "looked_flag_more", getIntent().getIntExtra("looked", 0));
                                    finish();
                                } else {
                                    // The value is split at its first hyphen and must have an
                                    // integer on each side. For example, "3-6" gives start "3" and
                                    // end "6", while "5-5" gives equal parts.
                                    String time = SPUtil.getString(V2PhotoTakeActivity.this, "CheckTimeLen");
                                    String start = time.substring(0, time.indexOf("-"));
                                    String end = time.substring(time.indexOf("-") + 1, time.length());
                                    // With equal bounds, such as "5-5", no random choice is made:
                                    // TimeLenFlag is stored as 5 and DHPlayPaiDActivity starts.
                                    if (start.equals(end)) {
                                        if (file != null) {
                                            DeleteFile.delete(file);
                                        }
                                        SPUtil.putInt(V2PhotoTakeActivity.this, "TimeLenFlag", Integer.valueOf(start));
                                        Intent intent = new Intent(V2PhotoTakeActivity.this, DHPlayPaiDActivity.class);
                                        intent.putExtra("vuid", getIntent().getStringExtra("vuid"));
                                        intent.putExtra("progress_action", getIntent().getStringExtra("progress_action"));
                                        intent.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
                                        intent.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
                                        intent.putExtra("looked", getIntent().getIntExtra("looked", 0));
                                        intent.putExtra("vid", getIntent().getStringExtra("vid"));
                                        intent.putExtra("flag", getIntent().getStringExtra("flag"));
                                        intent.putExtra("DHUrl", getIntent().getStringExtra("DHUrl"));
                                        intent.putExtra("videoName", getIntent().getStringExtra("videoName"));
                                        intent.putExtra("order", getIntent().getIntExtra("order", 0));
                                        startActivity(intent);
                                        SPUtil.putInt(V2PhotoTakeActivity.this, "looked_flag_more", getIntent().getIntExtra("looked", 0));
                                        finish();
                                    } else {
                                        // Picks a value in start..end inclusive. For "3-6",
                                        // nextInt(6 - 3 + 1) returns 0..3, and adding 3 gives
                                        // 3..6.
                                        int p_flag = new Random().nextInt(Integer.valueOf(end) - Integer.valueOf(start) + 1) + Integer.valueOf(start);
                                        if (file != null) {
                                            DeleteFile.delete(file);
                                        }
                                        Intent intent = new Intent(V2PhotoTakeActivity.this, DHPlayPaiSActivity.class);
                                        intent.putExtra("vuid", getIntent().getStringExtra("vuid"));
                                        intent.putExtra("progress_action", getIntent().getStringExtra("progress_action"));
                                        intent.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
                                        intent.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
                                        intent.putExtra("looked", getIntent().getIntExtra("looked", 0));
                                        intent.putExtra("vid", getIntent().getStringExtra("vid"));
                                        intent.putExtra("flag", getIntent().getStringExtra("flag"));
                                        intent.putExtra("DHUrl", getIntent().getStringExtra("DHUrl"));
                                        intent.putExtra("videoName", getIntent().getStringExtra("videoName"));
                                        intent.putExtra("order", getIntent().getIntExtra("order", 0));
                                        intent.putExtra("random_flag", p_flag);
                                        startActivity(intent);
                                        // The same random flag goes both into the Intent and into
                                        // preferences, so later screens can read it without the
                                        // Intent.
                                        SPUtil.putInt(V2PhotoTakeActivity.this, "random_flag_more", p_flag);
                                        SPUtil.putInt(V2PhotoTakeActivity.this, "looked_flag_more", getIntent().getIntExtra("looked", 0));
                                        finish();
                                    }
                                }
                            } else if (object.optInt("result") == -9) {
                                tempPath = "";
                                ToastUtils.showToast(V2PhotoTakeActivity.this, object.optString("msg"));
                            } else {
                                tempPath = "";
                                ToastUtils.showToast(V2PhotoTakeActivity.this, object.optString("msg"));
                            }
                        } catch (JSONException e) {
                            tempPath = "";
                            e.printStackTrace();
                        } finally {
                            // Runs on every response path, including a JSON parse failure, so the
                            // dialog never stays on screen after a reply.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /*
       * 打开相机拍照
       */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond timestamp keeps names distinct between shots. onActivityResult needs this
        // name to find the photo.
        path = System.currentTimeMillis() + ".png";

        String DCIMPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";

        file = new File(DCIMPath, path);
        // Creates DCIM/Camera if it is missing, so the camera app can write into it.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // 判断版本
        if (Build.VERSION.SDK_INT >= 24) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            //否则使用Uri.fromFile(file)方法获取Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()
                            + "/DCIM/Camera/", path)));
        }
        // Extras that ask the camera app for the front camera and a reduced interface. Camera apps
        // are free to ignore them.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra("fullScreen", false);
        intent.putExtra("showActionIcons", false);
        // The result comes back to onActivityResult under TAKE_CAMERA.
        startActivityForResult(intent, TAKE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the fields keep their previous values.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                //相机返回
                case TAKE_CAMERA:

                    // The file is rebuilt from the saved name instead of read from the result
                    // Intent, because with EXTRA_OUTPUT the camera writes to that file and may
                    // return no data.
                    File photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/", path);
                    tempPath = photoFile.getPath();
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", photoFile);
                        // The URI kind follows the same API 24 rule as in openCamera, so the crop
                        // app is given a URI it can open.
                        crop(contentUri);
                    } else {
                        crop(Uri.fromFile(photoFile));
                    }

                    break;
                //裁剪大图返回
                case REQUEST_CROP_IMAGE_BIG:
                    // From here on, tempPath points at the crop output, which the decoding step
                    // below reads.
                    tempPath = cropPath;
                    try {
                        // Decoding is posted to the UI thread's queue, so it runs after the
                        // current result handling ends.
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

    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            // Lets the crop app read the content URI passed on API 24 and above.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例
        intent.putExtra("aspectX", 144);
        intent.putExtra("aspectY", 176);

        intent.putExtra("scale", true);// 去黑边
        // With "return-data" false, the crop app writes its result to EXTRA_OUTPUT instead of
        // placing a bitmap in the result Intent.
        intent.putExtra("return-data", false);    //是否需要返回bitmap对象
        // A new timestamped path is chosen and stored before the launch, so the
        // REQUEST_CROP_IMAGE_BIG result reads the file the crop app wrote.
        cropPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
        Uri imageUriCut = Uri.fromFile(new File(cropPath));
        //裁剪照片保存位置处理
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriCut);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // 启动裁剪程序
        startActivityForResult(intent, REQUEST_CROP_IMAGE_BIG);
    }

    public static int getDisplayWidth(Context context) {
        // Width of the display in pixels, taken from the context's resources.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        // Height of the display in pixels, taken from the context's resources.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Deletes recursively. A plain file is removed directly. A directory is emptied depth-first
     * and then removed, and a null or empty listing counts as an empty directory. A path that is
     * neither a file nor a directory is left alone.
     */
    public static void delete(File file) {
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
}
