/*
 * Takes a front-camera photo, has a crop app cut it to a 144:176 frame, scales the result to
 * 144×176 pixels and uploads it as Base64 JPEG for face comparison, then opens the player screen
 * when the server accepts it. Tapping the button or picture calls requestPermissions, then
 * openCamera, which starts the camera with TAKE_CAMERA. The first result calls crop, which starts
 * the crop app with REQUEST_CROP_IMAGE_BIG. The second result decodes, scales and encodes the
 * image and calls update. path and cropPath carry file locations across those external activities
 * and survive recreation through the saved instance state.
 */
package com.galvevik.jp.camera.v2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.galvevik.jp.R;
import com.galvevik.jp.activity.player.DHPlayPai1Activity;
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

/**
 * 拍照  人像采集
 */
public class V2PhotoTakePai1Activity extends FragmentActivity {
    private Button btn;
    private ImageView pic;
    private ImageView pic2;
    /**
     * Requested together at startup and again when the camera is needed but not yet allowed; only
     * CAMERA and the two storage permissions gate opening the camera.
     */
    private final String[] BASIC_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,

            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    // 请求码
    public static final int TAKE_CAMERA = 0x01;
    /**
     * Request codes that let onActivityResult tell the camera result from the crop result.
     */
    public static final int REQUEST_CROP_IMAGE_BIG = 0x02;

    /**
     * Absolute path of the image to decode; set to the camera file first, then replaced by
     * cropPath once cropping returns.
     */
    private String tempPath = "";
    /**
     * Absolute path the crop app writes to; chosen anew in each crop call.
     */
    private String cropPath = "";
    /**
     * File name only (millisecond count plus .png), relative to DCIM/Camera; onActivityResult
     * rebuilds the full path from it.
     */
    private String path = "";

    /**
     * Created lazily on the first upload and reused for later ones.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // recreated while the camera or crop app was in front
            // Restores the names saved in onSaveInstanceState so a camera or crop result arriving
            // after recreation still finds its file.
            path = savedInstanceState.getString("path");
            cropPath = savedInstanceState.getString("cropPath");
        }
        setContentView(R.layout.acticity_v2_phototake);

        TextView title_name = (TextView) findViewById(R.id.title_name);
        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        btn = (Button) findViewById(R.id.btn);
        pic = (ImageView) findViewById(R.id.pic);
        pic2 = (ImageView) findViewById(R.id.pic2);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and the picture start the same permission-then-camera flow.
                requestPermissions();
            }
        });
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
        title_name.setText("签退");
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回确认框
                AlertDialog.Builder effectDialog = new AlertDialog.Builder(
                        V2PhotoTakePai1Activity.this, android.R.style.Theme_Holo_Light_Dialog);
                effectDialog.setTitle("友情提示");
                // The positive slot carries the cancel label and only dismisses; the confirm label
                // sits on the negative slot, which closes the screen.
                effectDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                effectDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        V2PhotoTakePai1Activity.this.finish();
                    }
                });
                effectDialog.setMessage("返回后本次学习将不计算学时！你确定要返回吗？");
                final AlertDialog effectDialog1 = effectDialog.create();
                effectDialog1.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                effectDialog1.show();
            }
        });

        /**
         * 权限请求
         */
        RxPermissions rxPermissions = new RxPermissions(this);
        // Every branch of this callback is empty, so the only effect is the system prompts; access
        // is checked again in requestPermissions before the camera opens.
        rxPermissions
                .requestEach(BASIC_PERMISSIONS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // 用户已经同意该权限
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                        }
                    }
                });


        // Looks up the same view as the field and shows the face drawable in it as the initial
        // image.
        ImageView pic2 = (ImageView) findViewById(R.id.pic2);

        Glide.with(this)
                .load(R.drawable.face)
                .into(pic2);

        // 应用统计
        PushAgent.getInstance(this).onAppStart();
        // 添加activity进activity管理器
        MyApp.getInstance().addActivity(this);
    }

    /**
     * 请求权限，已授权则打开相机
     */
    private void requestPermissions() {
        final RxPermissions rxPermissions = new RxPermissions(this);
        // When any of the three is missing, the whole set is requested and the camera is not
        // opened from the callback, so the user must tap again after granting.
        if (rxPermissions.isGranted(Manifest.permission.CAMERA)
                && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)


                ) {
            openCamera();
        } else {
            rxPermissions
                    .requestEach(BASIC_PERMISSIONS)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                // 用户已经同意该权限
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // 用户拒绝了该权限，没有选中『不再询问』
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
        // Keys must match those read back in onCreate.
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

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        path = System.currentTimeMillis() + ".png";
        final String fileDir = Environment.getExternalStorageDirectory().getPath()
                + "/DCIM/Camera/";
        File photoFile = new File(fileDir, path);
        // Creates DCIM/Camera if absent so the camera app has somewhere to write.
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
        if (Build.VERSION.SDK_INT >= 24) {
            //通过FileProvider创建一个content类型的Uri
            String authority = getPackageName() + ".FileProvider";
            Uri contentUri = FileProvider.getUriForFile(this, authority, photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()
                            + "/DCIM/Camera/", path)));
        }
        // These extras are not part of the MediaStore capture contract, so a camera app may ignore
        // them.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);// 0:后置,1:前置
        intent.putExtra("fullScreen", false);//不全屏显示
        intent.putExtra("showActionIcons", false);//隐藏操作图标
        startActivityForResult(intent, TAKE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the screen as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_CAMERA:
                    // Same directory and name that openCamera gave the camera, so this points at
                    // the captured photo.
                    File home = new File(Environment.getExternalStorageDirectory().getPath()
                            + "/DCIM/Camera/", path);
                    tempPath = home.getPath();
                    // Same URI choice as in openCamera, for the same API 24 rule.
                    if (Build.VERSION.SDK_INT >= 24) {
                        String authority = getPackageName() + ".FileProvider";
                        Uri contentUri = FileProvider.getUriForFile(this, authority, home);
                        crop(contentUri);
                    } else {
                        crop(Uri.fromFile(home));
                    }
                    break;
                case REQUEST_CROP_IMAGE_BIG:
                    // From here on the cropped file, not the raw photo, is decoded and uploaded.
                    tempPath = cropPath;
                    // 缩放裁剪后的图片并以Base64上传
                    try {
                        // Posting defers decoding and upload to a later pass of the main thread;
                        // the surrounding catch only covers the post itself, not what run throws.
                        pic2.post(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bit = BitmapFactory.decodeFile(tempPath);
                                if (bit == null) {
                                    return; // no picture from the crop app: as a cancelled crop
                                }
                                Matrix matrix = new Matrix();
                                final float BITMAP_SCALE_WIDTH = 144f;
                                final float BITMAP_SCALE_HEIGHT = 176f;
                                // Separate factors force exactly 144×176: a 720×880 crop gets 0.2
                                // and 0.2, while a 720×720 crop gets 0.2 and about 0.244 and is
                                // stretched vertically.
                                matrix.postScale(BITMAP_SCALE_WIDTH / bit.getWidth(), BITMAP_SCALE_HEIGHT / bit.getHeight());
                                Bitmap sbit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
                                if (sbit != null) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // Quality 100 keeps the full JPEG detail; Base64.DEFAULT also
                                    // inserts line breaks into the encoded text.
                                    sbit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    byte[] bytes = baos.toByteArray();
                                    String imgStr = Base64.encodeToString(bytes, Base64.DEFAULT);
                                    update(imgStr);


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
     * 开始裁剪图片
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // This action is not a documented platform intent, so whether cropping works depends on
        // which installed app answers it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框比例
        intent.putExtra("aspectX", 144);
        intent.putExtra("aspectY", 176);
        intent.putExtra("scale", true);
        // With return-data false the crop app writes to the EXTRA_OUTPUT file instead of returning
        // a bitmap in the result intent.
        intent.putExtra("return-data", false);
        // A fresh millisecond-named .jpg each time; saved in the instance state so the result can
        // be found after recreation.
        cropPath = Environment.getExternalStorageDirectory().getPath()
                + "/DCIM/Camera/"
                + System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CROP_IMAGE_BIG);
    }


    /**
     * Screen width in pixels from the resource display metrics.
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels from the resource display metrics.
     */
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * 递归删除文件或文件夹
     */
    public static void delete(final File file) {
        // Files are removed directly; a directory has its children removed depth-first before
        // itself, a path that is neither does nothing, and each delete result is ignored.
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // An empty directory, or one whose listing returns null, is deleted without recursion.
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
     * 人脸采集拍照上传
     *
     * @param imgStr
     */
    public void update(String imgStr) {
        // Insertion order keeps "file" before "type" in the request body.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("file", imgStr);
        map.put("type", "2");
        // Authenticates with the token stored under "token" in SPUtil.
        NetUtils.getDataFromServerByJsonHeader(this, UrlUtil.UPDATE_CATCHPHOTO, map, SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Created on the first upload and reused by later ones.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(V2PhotoTakePai1Activity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("拍照随机验证失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(V2PhotoTakePai1Activity.this);
                // A network failure closes the screen, so the user leaves without the photo being
                // accepted.
                V2PhotoTakePai1Activity.this.finish();
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("拍照随机验证成功>>" + response);
                try {
                    JSONObject mainObj = new JSONObject(response);
                    int result = mainObj.optInt("result");
                    // Any non-negative result counts as success: the launching intent's extras are
                    // copied to the player, with 0 for missing ints and random_flag fixed at 0,
                    // and this screen finishes so Back does not return to it.
                    if (result >= 0) {
                        final Intent intent = new Intent(V2PhotoTakePai1Activity.this, DHPlayPai1Activity.class);
                        intent.putExtra("vuid", V2PhotoTakePai1Activity.this.getIntent().getStringExtra("vuid"));
                        intent.putExtra("progress_action", V2PhotoTakePai1Activity.this.getIntent().getStringExtra("progress_action"));
                        intent.putExtra("p_position", V2PhotoTakePai1Activity.this.getIntent().getIntExtra("p_position", 0));
                        intent.putExtra("p_child", V2PhotoTakePai1Activity.this.getIntent().getIntExtra("p_child", 0));
                        intent.putExtra("looked", V2PhotoTakePai1Activity.this.getIntent().getIntExtra("looked", 0));
                        intent.putExtra("vid", V2PhotoTakePai1Activity.this.getIntent().getStringExtra("vid"));
                        intent.putExtra("flag", V2PhotoTakePai1Activity.this.getIntent().getStringExtra("flag"));
                        intent.putExtra("order", V2PhotoTakePai1Activity.this.getIntent().getIntExtra("order", 0));
                        intent.putExtra("DHUrl", V2PhotoTakePai1Activity.this.getIntent().getStringExtra("DHUrl"));
                        intent.putExtra("videoName", V2PhotoTakePai1Activity.this.getIntent().getStringExtra("videoName"));
                        intent.putExtra("random_flag", 0);
                        V2PhotoTakePai1Activity.this.startActivity(intent);
                        finish();
                    } else if (result == -9) {

                        Toast.makeText(V2PhotoTakePai1Activity.this, "人脸比对失败", Toast.LENGTH_LONG).show();
                    } else {
                        ToastUtils.showToast(V2PhotoTakePai1Activity.this, mainObj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs for every branch, including a response that fails to parse as JSON, so
                    // the dialog never stays up.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }
}
