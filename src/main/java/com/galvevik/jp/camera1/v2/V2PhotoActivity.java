/*
 * Captures a face photo for sign-in and uploads it. Tapping the button or the picture checks the
 * camera and storage permissions. It then opens the camera, which writes a PNG under DCIM/Camera,
 * and sends that file to a crop activity with a 144:176 aspect ratio. When the crop returns, the
 * cropped JPEG is decoded, scaled to 144x176, Base64-encoded and posted with the saved token. On
 * success the stored "CheckTimeLen" preference picks one of four player activities, which receives
 * the launching intent's extras. The fields path and cropPath carry file names across the two
 * external round trips and survive recreation through the saved instance state.
 */
package com.galvevik.jp.camera1.v2;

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
import com.galvevik.jp.activity.player.DHPlayPai0Activity;
import com.galvevik.jp.activity.player.DHPlayPai1Activity;
import com.galvevik.jp.activity.player.DHPlayPaiDActivity;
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

public class V2PhotoActivity extends FragmentActivity {

    private Button btn;
    private ImageView pic;

    /**
     * Request codes that onActivityResult uses to tell the camera return from the crop return, so
     * the two values must differ.
     */
    public static final int TAKE_CAMERA = 1;                //获取相机大图
    public static final int REQUEST_CROP_IMAGE_BIG = 2;     //裁剪大图
    LoadingDialog loadingDialog;
    private ImageView pic2;

    /**
     * Full list asked for at startup and again whenever a tap finds the camera or storage
     * permissions missing; only CAMERA and the two storage permissions decide whether the camera
     * opens.
     */
    private final String[] BASIC_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,                         //SD卡读写权限
            Manifest.permission.READ_CONTACTS,                                  //读取联系人权限
            Manifest.permission.WRITE_CONTACTS,                                 //读写联系人权限
            Manifest.permission.READ_EXTERNAL_STORAGE,                          //文件读取权限
            Manifest.permission.READ_PHONE_STATE,                               //读取手机信息
            Manifest.permission.RECORD_AUDIO,                                   //录音权限
            Manifest.permission.CAMERA,                                         //相机权限
            Manifest.permission.ACCESS_COARSE_LOCATION,                         //获取位置信息权限
            Manifest.permission.ACCESS_FINE_LOCATION                            //获取位置信息权限
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // recreated while the camera or crop app was in front
            path = savedInstanceState.getString("path");
            cropPath = savedInstanceState.getString("cropPath");
        }
        setContentView(R.layout.acticity_v2_phototake);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        btn = (Button) findViewById(R.id.btn);
        pic = (ImageView) findViewById(R.id.pic);
        pic2 = (ImageView) findViewById(R.id.pic2);
        // The button and the picture both start the same permission check, so either one can start
        // a capture.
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
        title_name.setText("签到");
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V2PhotoActivity.this.finish();
            }
        });

        // Asks for every basic permission as soon as the screen opens, so a later tap usually
        // finds them granted and goes straight to the camera.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(BASIC_PERMISSIONS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                        } else if (permission.shouldShowRequestPermissionRationale) {
                        } else {
                        }
                    }
                });

        ImageView imageView = (ImageView) findViewById(R.id.pic2);
        // pic2 is the same view as the field of that name; it shows the bundled face image as a
        // placeholder.
        Glide.with(this).load(R.drawable.face).into(imageView);
        PushAgent.getInstance(this).onAppStart();

        MyApp.getInstance().addActivity(this);
    }

    /**
     * Opens the camera only when CAMERA and both storage permissions are already granted.
     * Otherwise it asks for the whole list and opens nothing, so the user must tap again after
     * granting.
     */
    private void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        if (rxPermissions.isGranted(Manifest.permission.CAMERA) && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)){
            openCamera();
        } else {
            rxPermissions
                    .requestEach(BASIC_PERMISSIONS)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                            } else if (permission.shouldShowRequestPermissionRationale) {
                            } else {
                            }
                        }
                    });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps both file names so that onActivityResult can find the camera file or the crop
        // output even after the activity is rebuilt; onCreate reads them back before the layout is
        // set.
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
     * 压缩base64上传
     */
    public void update(Bitmap bitmap) {
        //计算压缩的比率
        float sx = ((float) 144) / bitmap.getWidth();
        // Separate x and y factors force any input to exactly 144x176, e.g. a 720x880 crop gives
        // sx = sy = 0.2; a crop with another aspect ratio is stretched rather than cut.
        float sy = ((float) 176) / bitmap.getHeight();
        //生产matrix对象
        Matrix matrix = new Matrix();
        //给matrix赋值缩放属性
        matrix.postScale(sx, sy);
        // Applies the scale matrix with filtering on, which produces the new 144x176 bitmap from
        // the full source rectangle.
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示不压缩
        byte[] bytes = bos.toByteArray();
        //对流进行编码,编码为Base64
        String base64Str = Base64.encodeToString(bytes, Base64.DEFAULT);

        // Request body: the Base64 JPEG under "file" and a fixed type "1"; the token saved in
        // preferences goes with it through the JSON-header helper.
        final LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("file", base64Str);
        map.put("type", "1");
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.UPDATE_CATCHPHOTO, map, SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The dialog is created on the first upload and reused by later uploads from this
                // same activity.
                if (null == loadingDialog) {
                    loadingDialog = new LoadingDialog(V2PhotoActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.showLog("签到失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(V2PhotoActivity.this);
                // A network error ends this screen, so the user is sent back to the caller instead
                // of being offered a retry here.
                V2PhotoActivity.this.finish();
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtils.showLog("签到成功>>" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt gives 0 when "result" is missing or not numeric, so such a reply
                    // falls into the success branch.
                    int result = jsonObject.optInt("result");
                    if (result >= 0) {
                        LogUtils.showLog("人脸识别data>>" + jsonObject.optJSONObject("data"));
                        ToastUtils.showToast(V2PhotoActivity.this,jsonObject.optString("msg"));
                        // "CheckTimeLen" chooses the player. "0" opens DHPlayPai0Activity and "1"
                        // opens DHPlayPai1Activity with a random flag. Any other value is read as
                        // an "n-m" range and opens either the fixed-count or the random-count
                        // player.
                        if (SPUtil.getString(V2PhotoActivity.this,"CheckTimeLen").equals("0")) {//大华播放器
                            Intent intent = new Intent(V2PhotoActivity.this, DHPlayPai0Activity.class);
                            intent.putExtra("vuid", getIntent().getStringExtra("vuid"));
                            intent.putExtra("progress_action", getIntent().getStringExtra("progress_action"));
                            intent.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
                            intent.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
                            intent.putExtra("looked", getIntent().getIntExtra("looked", 0));
                            intent.putExtra("vid", getIntent().getStringExtra("vid"));
                            intent.putExtra("flag", getIntent().getStringExtra("flag"));
                            intent.putExtra("DHUrl", getIntent().getStringExtra("DHUrl"));
                            intent.putExtra("order", getIntent().getIntExtra("order", 0));
                            startActivity(intent);
                            finish();
                        }else if (SPUtil.getString(V2PhotoActivity.this,"CheckTimeLen").equals("1"))  {//大华播放器
                            Random random = new Random();
                            // nextInt(2) yields 0 or 1, so random_flag is always 3 or 4 on this
                            // branch.
                            int nextInt = random.nextInt(2) + 3;
                            Log.e("==中间随机1张", nextInt + "随机数");
                            Intent intent = new Intent(V2PhotoActivity.this, DHPlayPai1Activity.class);
                            intent.putExtra("vuid", getIntent().getStringExtra("vuid"));
                            intent.putExtra("progress_action", getIntent().getStringExtra("progress_action"));
                            intent.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
                            intent.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
                            intent.putExtra("looked", getIntent().getIntExtra("looked", 0));
                            intent.putExtra("vid", getIntent().getStringExtra("vid"));
                            intent.putExtra("flag", getIntent().getStringExtra("flag"));
                            intent.putExtra("DHUrl", getIntent().getStringExtra("DHUrl"));
                            intent.putExtra("order", getIntent().getIntExtra("order", 0));
                            intent.putExtra("random_flag", nextInt);
                            startActivity(intent);
                            // Stores the incoming "looked" extra so the player can read it from
                            // preferences as well as from the intent.
                            SPUtil.putInt(V2PhotoActivity.this, "looked_flag_more", getIntent().getIntExtra("looked", 0));
                            finish();
                        }else {//大华播放器
                            // The value must contain a dash with an integer on each side; e.g.
                            // "2-5" splits into n = "2" and m = "5".
                            String dhString = SPUtil.getString(V2PhotoActivity.this, "CheckTimeLen");
                            String n = dhString.substring(0, dhString.indexOf("-"));
                            String m = dhString.substring(dhString.indexOf("-") + 1, dhString.length());
                            Log.e("字符", "n" + n + "====m" + m);
                            // Equal bounds mean a fixed count. It is saved as TimeLenFlag and
                            // opens DHPlayPaiDActivity, with no random flag.
                            if (n.equals(m)) {
                                SPUtil.putInt(V2PhotoActivity.this, "TimeLenFlag", Integer.valueOf(n));
                                Intent intent = new Intent(V2PhotoActivity.this, DHPlayPaiDActivity.class);
                                intent.putExtra("vuid", getIntent().getStringExtra("vuid"));
                                intent.putExtra("progress_action", getIntent().getStringExtra("progress_action"));
                                intent.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
                                intent.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
                                intent.putExtra("looked", getIntent().getIntExtra("looked", 0));
                                intent.putExtra("vid", getIntent().getStringExtra("vid"));
                                intent.putExtra("flag", getIntent().getStringExtra("flag"));
                                intent.putExtra("DHUrl", getIntent().getStringExtra("DHUrl"));
                                intent.putExtra("order", getIntent().getIntExtra("order", 0));
                                startActivity(intent);
                                SPUtil.putInt(V2PhotoActivity.this, "looked_flag_more", getIntent().getIntExtra("looked", 0));
                                finish();
                            } else {
                                Random random = new Random();
                                // Picks uniformly from n to m inclusive: for "2-5", nextInt(4)
                                // gives 0..3, plus 2 gives 2..5. m must not be below n, because
                                // nextInt rejects a bound of zero or less.
                                int nextInt = random.nextInt(Integer.valueOf(m) - Integer.valueOf(n) + 1) + Integer.valueOf(n);
                                Log.e("==中间随机多张", nextInt + "随机数");
                                Intent intent = new Intent(V2PhotoActivity.this, DHPlayPaiSActivity.class);
                                intent.putExtra("vuid", getIntent().getStringExtra("vuid"));
                                intent.putExtra("progress_action", getIntent().getStringExtra("progress_action"));
                                intent.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
                                intent.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
                                intent.putExtra("looked", getIntent().getIntExtra("looked", 0));
                                intent.putExtra("vid", getIntent().getStringExtra("vid"));
                                intent.putExtra("flag", getIntent().getStringExtra("flag"));
                                intent.putExtra("DHUrl", getIntent().getStringExtra("DHUrl"));
                                intent.putExtra("order", getIntent().getIntExtra("order", 0));
                                intent.putExtra("random_flag", nextInt);
                                startActivity(intent);
                                // The chosen count is saved as well as sent as an extra, together
                                // with the "looked" value.
                                SPUtil.putInt(V2PhotoActivity.this, "random_flag_more", nextInt);
                                SPUtil.putInt(V2PhotoActivity.this, "looked_flag_more", getIntent().getIntExtra("looked", 0));
                                finish();
                            }
                        }

                    }else if(result == -9){
                        ToastUtils.showToast(V2PhotoActivity.this,"人脸比对失败");
                    }else{
                        ToastUtils.showToast(V2PhotoActivity.this,jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * File that the crop branch decodes; it is set to the camera file first and then replaced by
     * the crop output.
     */
    private String tempPath = "";
    private String cropPath = "";
    private String path = "";
    /**
     * 打开摄像头
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Only the file name is stored; the DCIM/Camera directory is added again wherever the file
        // is rebuilt.
        path = System.currentTimeMillis() + ".png";
        String cameraPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        File file1 = new File(cameraPath, path);
        // Creates DCIM/Camera when the device has none, since the camera app needs an existing
        // directory to write into.
        if (!file1.getParentFile().exists()) {
            file1.getParentFile().mkdirs();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            String authority = getPackageName() + ".FileProvider";
            Uri uri = FileProvider.getUriForFile(this, authority, file1);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/", path)));
        }
        // Unofficial extras asking for the front camera and a plain camera screen; camera apps are
        // free to ignore them.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra("fullScreen", false); // 是否全屏
        intent.putExtra("showActionIcons", false);
        startActivityForResult(intent, TAKE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop returns a result other than RESULT_OK and is ignored, so
        // nothing is uploaded and the user can tap again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_CAMERA:
                    // Rebuilds the camera output from path, as openCamera set it (kept in the saved
                    // state if the screen was recreated meanwhile).
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/", path);
                    tempPath = file.getPath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //如果在Android7.0以上,使用FileProvider获取Uri
                        String authority = getPackageName() + ".FileProvider";
                        Uri contentUri = FileProvider.getUriForFile(V2PhotoActivity.this, authority, file);
                        // The crop activity reads the camera file through this URI and writes its
                        // result to a fresh cropPath.
                        crop(contentUri);
                    } else {
                        Uri contentUri = Uri.fromFile(file);
                        crop(contentUri);
                    }
                    break;
                case REQUEST_CROP_IMAGE_BIG://截图返回
                    // The crop app writes to cropPath rather than returning data, so the result is
                    // read from that file.
                    tempPath = cropPath;
                    try {
                        // Posting to the view's queue delays the decode and upload until
                        // onActivityResult has returned; it still runs on the main thread.
                        pic2.post(new Runnable() {//读取裁剪后的照片并上传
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


    /**
     * Launches the system crop action on the camera image. The 144:176 aspect ratio matches the
     * upload size, so the scaling in update keeps proportions. With return-data false the image
     * goes to the output file instead of the result intent.
     */
    private void crop(Uri uri) {
        //裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //宽高比
        intent.putExtra("aspectX", 144);
        intent.putExtra("aspectY", 176);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // Each crop gets a new timestamped JPEG name, and saving it in cropPath lets the crop
        // return find the file.
        cropPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        //发送裁剪信号
        startActivityForResult(intent, REQUEST_CROP_IMAGE_BIG);
    }

    /**
     * 获取屏幕宽
     */
    public static int getDisplayWidth(Context mContext) {
        // Width in pixels of the current display, taken from the resources' display metrics.
        DisplayMetrics dm = mContext.getResources()
                .getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高
     */
    public static int getDisplayHeight(Context mContext) {
        // Height in pixels, from the same metrics as the width.
        DisplayMetrics dm = mContext.getResources()
                .getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Deletes a file or a whole directory tree. A path that is neither a file nor a directory,
     * such as one that does not exist, is left alone.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null when the directory cannot be read; then, as with an empty
            // directory, only the directory itself is deleted.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            // Children are removed first, depth-first, because File.delete fails on a directory
            // that still has entries.
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }
}
