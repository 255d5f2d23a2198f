/*
 * Takes a sign-out photo with the legacy android.hardware.Camera API and uploads it together with
 * the session timing data. onCreate opens the camera through getCameraInstance and attaches a
 * CameraPreview, and the shutter button calls takePicture. mPictureCallback then saves the full
 * photo, shrinks it to about 144x176, Base64-encodes it and passes it to update. update posts the
 * form with the stored token, and the server result decides what happens next: the activity
 * finishes, the user retakes the photo, or a progress broadcast is sent before closing. The
 * lifecycle methods share mCamera: onStop and onDestroy release it and onStart reopens it, while
 * the taking flag blocks a second shot until the preview runs again.
 */
package com.galvevik.jp.camera1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.AppPublicUtil;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.util.CaremaUtil;
import com.galvevik.jp.util.DeleteFile;
import com.galvevik.jp.util.MyApp;
import com.galvevik.jp.util.SPUtil;
import com.galvevik.jp.util.UrlUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照签退
 */
public class PhotoBackActivity extends Activity {

    /**
     * Camera index passed to Camera.open(int) when the device reports more than one camera; with a
     * single camera it is ignored.
     */
    int id = 1;
    private Camera mCamera;
    /**
     * Scratch parameters used only inside getCameraInstance and reset to null once applied.
     */
    private Camera.Parameters mParams;
    private CameraPreview mPreview;
    FrameLayout preview;
    /**
     * Full-size photo written by mPictureCallback; every server reply deletes it, and so does
     * confirming the leave dialog.
     */
    File file;
    /** True from a tap on the shutter until the preview runs again: takePicture needs a running preview. */
    boolean taking;
    /**
     * Created on the first request and reused for later uploads from the same activity.
     */
    LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activitycamera);

        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("签退");
        // Leaving needs confirmation: the positive button only closes the dialog, and the negative
        // button is the one that deletes the saved photo and finishes.
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoBackActivity.this, android.R.style.Theme_Holo_Light_Dialog);
                builder.setTitle("友情提示");
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // file is set only after a picture has been taken, so before the first
                        // shot there is nothing to delete.
                        if (file != null && !file.equals("") && !file.equals(null)) {
                            DeleteFile.delete(file);
                        }
                        finish();
                    }
                });

                builder.setMessage("返回后本次学习将不计算学时！你确定要返回吗？");
                AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
            }
        });

        // Opens the camera during onCreate, so the first onStart finds mCamera already set and
        // skips reopening.
        takePhotoForCamera();
        MyApp.getInstance().addActivity(this);
    }

    /**
     * Without camera hardware nothing is set up, neither the preview view nor the shutter
     * listener, so the screen shows only the title bar controls.
     */
    private void takePhotoForCamera() {
        if (checkCameraHardware(this)) {
            mCamera = getCameraInstance(id);
            Button btn = (Button) findViewById(R.id.btn);
            mPreview = new CameraPreview(this, mCamera);
            preview = (FrameLayout) findViewById(R.id.preview);
            preview.addView(mPreview);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while a capture or upload is pending, and also when opening the
                    // camera returned null.
                    if (mCamera != null && !taking) {
                        taking = true;
                        mCamera.takePicture(null, null, mPictureCallback);
                    }
                }
            });
        }
    }

    /**
     * Only reports whether the device declares FEATURE_CAMERA; it does not open or probe any
     * camera.
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens camera index id when more than one camera exists, otherwise Camera.open(). It then
     * sets autofocus when supported, the widest picture size, a capped preview size, JPEG output
     * and a 90-degree display rotation. A RuntimeException, such as a busy camera or an empty size
     * list, is printed and swallowed. A failed open returns null, while a failure after opening
     * returns the camera with the settings not applied.
     */
    public Camera getCameraInstance(int id) {
        Camera c = null;
        int numberOfCameras = Camera.getNumberOfCameras();
        try {
            if (numberOfCameras > 1) {
                c = Camera.open(id);
            } else {
                c = Camera.open();
            }
            mParams = c.getParameters();
            // This second copy is only queried for supported values, while mParams collects the
            // changes to apply.
            Camera.Parameters parameters = c.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // 设置照片尺寸
            List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
            // Keeps the first of the widest sizes because ties don't replace it: for 1280x720,
            // 4000x3000, 4000x2250 it picks 4000x3000.
            Camera.Size largestPicture = supportedPictureSizes.get(0);
            for (int n = 0; n < supportedPictureSizes.size(); n++) {
                if (supportedPictureSizes.get(n).width > largestPicture.width) {
                    largestPicture = supportedPictureSizes.get(n);
                }
            }
            mParams.setPictureSize(largestPicture.width, largestPicture.height);
            // 设置预览尺寸
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            // Entry 0 is the starting point and is not checked against the cap; later entries
            // replace it only when wider and no wider than DisplayUtil.getHeight(this). With a cap
            // of 1920 and sizes 640x480, 2560x1440, 1920x1080 the result is 1920x1080.
            Camera.Size largestPreview = supportedPreviewSizes.get(0);
            for (int j = 0; j < supportedPreviewSizes.size(); j++) {
                if (supportedPreviewSizes.get(j).width > largestPreview.width && supportedPreviewSizes.get(j).width <= DisplayUtil.getHeight(this)) {
                    largestPreview = supportedPreviewSizes.get(j);
                }
            }
            mParams.setPreviewSize(largestPreview.width, largestPreview.height);
            mParams.setPictureFormat(ImageFormat.JPEG);
            // All settings are applied in one call, so a combination the driver rejects throws
            // here and lands in the catch below.
            c.setParameters(mParams);
            mParams = null;
            // Rotates only the on-screen preview; the JPEG bytes handed to onPictureTaken are not
            // rotated by this, and the callback rotates the bitmap itself.
            c.setDisplayOrientation(90);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * After takePicture the camera stops its preview, so every path that allows another shot
     * restarts the preview before clearing taking.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            //生成bitmap
            Bitmap bp = BitmapFactory.decodeByteArray(data, 0, data.length);
            bp = CaremaUtil.adjustPhotoRotation(bp, 270);

            // 保存旋转后的照片到 DCIM/Camera 目录
            String dir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
            // The name never changes, so each capture overwrites the previous file; java.io.File
            // collapses the doubled slash left by dir.
            file = new File(dir + "/JiaPei.jpg");
            Log.e("===", file.toString());
            CaremaUtil.writeToFile(bp, file);

            // 压缩bitmap生成小图片
            Matrix matrix3 = new Matrix();
            int w3 = bp.getWidth();
            int h3 = bp.getHeight();
            Log.e("==bp1==", bp.getWidth() + "==" + bp.getHeight());
            // Scales each axis on its own to a 144x176 target and ignores aspect ratio: a
            // 3000x4000 bitmap gets factors 0.048 and 0.044 and comes out about 144x176.
            matrix3.postScale(144.0f / w3, 176.0f / h3); //长和宽放大缩小的比例
            Bitmap newbp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix3, true);
            Log.e("==newsBitmap", newbp.getWidth() + "==" + newbp.getHeight());
            if (newbp != null) {
                //bitmap转为base64
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                newbp.compress(Bitmap.CompressFormat.JPEG, 100, bos); // 100表示不压缩
                byte[] bytes = bos.toByteArray();
                // Base64.DEFAULT breaks lines every 76 characters, so the uploaded string contains
                // newlines.
                String ImgStr = Base64.encodeToString(bytes, Base64.DEFAULT);//Base64编码

                // taking stays true while the upload runs, so the shutter stays locked until a
                // reply either closes the screen or restarts the preview.
                update(ImgStr, getIntent().getStringExtra("period"));
            }
        }
    };

    /**
     * After onStop has released the camera, reopens it, starts the preview, clears taking and
     * hands the new camera to mPreview; if reopening fails the activity closes.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (mCamera == null) {
            if (checkCameraHardware(this)) {
                mCamera = getCameraInstance(id);
                if (mCamera != null) {
                    mCamera.startPreview();
                    taking = false;
                    mPreview.setCamera(mCamera);
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mCamera == null) {
            return;
        }
        releaseCamera();
    }

    /**
     * The null check and the reset to null make the repeated calls from onStop and onDestroy
     * harmless.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    /**
     * Posts the sign-out form with the stored token through NetUtils; the callback shows the
     * loading dialog and picks the next step from the result code.
     */
    public void update(String img, String period) {
        String url = UrlUtil.UPDATE;

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("vid", getIntent().getStringExtra("vid"));
        // starttime is whatever was stored under timestart; endtime is the current time in whole
        // seconds, so 12345678 ms becomes 12345.
        params.put("starttime", SPUtil.getString(this, "timestart"));
        params.put("endtime", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("period", period);
        params.put("model", AppPublicUtil.modelname); // 手机型号
        params.put("os", AppPublicUtil.modelversion); // 操作系统号
        params.put("file", img);
        Log.e("拍照签退", params.toString());

        NetUtils.getDataFromServerByJsonHeader(this, url, params, SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (loadingDialog == null)
                    loadingDialog = new LoadingDialog(PhotoBackActivity.this);
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure closes the activity without deleting the saved photo.
                LogUtils.showLog("拍照签退失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(PhotoBackActivity.this);
                finish();
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("拍照签退成功>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt gives 0 for a missing or non-numeric result, and 0 goes to the
                    // success branch.
                    int result = jsonObject.optInt("result");
                    if (result >= 0) {  // 成功
                        DeleteFile.delete(file);
                        JSONObject data = jsonObject.optJSONObject("data");
                        LogUtils.showLog("拍照签退data>>" + data + "");
                        ToastUtils.showToast(PhotoBackActivity.this, jsonObject.optString("msg"));
                        finish();
                    } else if (result == -9) {
                        // Restarting the preview and clearing taking keeps the screen open so the
                        // user can retake the photo.
                        if (mCamera != null) {
                            mCamera.stopPreview();
                            mCamera.startPreview();
                            taking = false;
                        }
                        DeleteFile.delete(file);
                        ToastUtils.showToast(PhotoBackActivity.this, "人脸比对失败");
                    } else {
                        DeleteFile.delete(file);
                        ToastUtils.showToast(PhotoBackActivity.this, jsonObject.optString("msg"));
                        // Broadcasts to the action name given by the launching intent. progress is
                        // the stored lookedstart times 60, so 5 becomes 300, and p_position and
                        // p_child are passed through from the intent.
                        Intent intent = new Intent(getIntent().getStringExtra("action"));
                        intent.putExtra("progress", SPUtil.getInt(PhotoBackActivity.this, "lookedstart", 0) * 60);
                        intent.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
                        intent.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
                        sendBroadcast(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    // A malformed body leaves the activity open with taking still true; finally
                    // dismisses the dialog in every case.
                    e.printStackTrace();
                } finally {
                    if (loadingDialog != null) loadingDialog.dismiss();
                }
            }
        });
    }
}
