/*
 * Runs a camera check-in screen that takes a photo, sends a shrunken copy to the server, and then
 * opens one of four player activities. onCreate opens the camera and attaches a CameraPreview; the
 * shutter button calls takePicture, and mPictureCallback saves the shot and hands it to update.
 * update posts the image as Base64 and reads the JSON result. On success it picks a player
 * activity from the "CheckTimeLen" preference; on failure it restarts the preview so the user can
 * try again. The lifecycle methods reopen the camera in onStart and release it in onStop and
 * onDestroy, and the saved file is deleted on every exit path shown.
 */
package com.galvevik.jp.camera1;

import android.app.Activity;
import android.content.Context;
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
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.activity.player.DHPlayPai0Activity;
import com.galvevik.jp.activity.player.DHPlayPai1Activity;
import com.galvevik.jp.activity.player.DHPlayPaiDActivity;
import com.galvevik.jp.activity.player.DHPlayPaiSActivity;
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
import java.util.Random;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivity extends Activity {
    LoadingDialog loadingDialog;
    FrameLayout preview;
    private Camera mCamera;
    private Camera.Parameters mParams;
    private CameraPreview mPreview;
    /**
     * Camera index passed to Camera.open(i), but only when the device reports more than one
     * camera; with one camera the default Camera.open() is used.
     */
    int id = 1;
    /**
     * Last photo written to storage by mPictureCallback; the back button and the server response
     * handler both delete it, so it must be set before either runs.
     */
    File file;
    /** True from a tap on the shutter until the preview runs again: takePicture needs a running preview. */
    boolean taking;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitycamera);
        // The back button removes any photo already saved before closing, so an abandoned check-in
        // leaves no file behind.
        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        TextView titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText("签到");
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != file && !file.equals("") && !file.equals(null)) {
                    DeleteFile.delete(file);
                }
                finish();
            }
        });
        // The camera is opened here, so when onStart runs for the first time mCamera is already
        // set and onStart skips reopening it.
        takePhotoForCamera();
        // Registers this activity with the MyApp instance.
        MyApp.getInstance().addActivity(this);
    }


    private void takePhotoForCamera() {
        // Without a camera feature nothing is opened and the shutter button gets no listener, so
        // tapping it does nothing.
        if (checkCameraHardware(this)) {
            mCamera = getCameraInstance(id);
            Button captureButton = (Button) findViewById(R.id.btn);
            // Create the preview view and add it to the preview frame.
            mPreview = new CameraPreview(this, mCamera);
            preview = (FrameLayout) findViewById(R.id.preview);
            // The preview surface is created once and kept; after a stop/start cycle onStart hands
            // it the newly opened camera through setCamera instead of building a new view.
            preview.addView(mPreview);
            captureButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The null check covers a failed open in getCameraInstance; the taking
                            // flag blocks a second tap while the first capture and upload are
                            // still in progress.
                            if (mCamera != null && !taking) {
                                taking = true;
                                mCamera.takePicture(null, null, mPictureCallback);
                            }

                        }
                    }
            );

        }
    }

    /**
     * Reports whether the package manager lists FEATURE_CAMERA; used both before the first open
     * and again in onStart.
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }


    /**
     * Runs after a capture: decodes the JPEG bytes, passes the bitmap through
     * CaremaUtil.adjustPhotoRotation with 270, writes it to JiaPei.jpg under DCIM/Camera on
     * external storage, then hands the same bitmap to update for upload.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            bitmap = CaremaUtil.adjustPhotoRotation(bitmap, 270);
            final String url = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
            file = new File(url + "/JiaPei" + ".jpg");
            Log.e("===", file.toString());
            //将图片写入sd卡
            CaremaUtil.writeToFile(bitmap, file);
            update(bitmap);


        }
    };

    /**
     * Opens the camera and applies parameters before returning it; any RuntimeException from
     * opening or configuring is caught and printed, and the method then returns whatever c holds,
     * which is null if the open itself failed.
     */
    public Camera getCameraInstance(int i) {
        // 获取可用摄像头数量
        int cameraCount = Camera.getNumberOfCameras();
        Camera c = null;

        try {
            if (cameraCount > 1) {
                c = Camera.open(i); //初始化摄像头对象

            } else {
                c = Camera.open(); // attempt to get a Camera instance
            }
            // mParams is filled from the camera and collects the changes, while parameters is a
            // separate read-only copy used only to query the supported modes and sizes.
            mParams = c.getParameters();
            Camera.Parameters parameters = c.getParameters();
            //检查支持的聚焦模式
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Auto focus is requested only when the camera lists it, so cameras without it keep
            // their default mode.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            List<Camera.Size> camerasizes = parameters.getSupportedPictureSizes();
            Camera.Size size = camerasizes.get(0);
            // Picks the widest supported picture size; the strict comparison keeps the first one
            // on ties, e.g. widths 640, 1920, 1280 give 1920.
            for (int j = 0; j < camerasizes.size(); j++) {
                if (camerasizes.get(j).width > size.width) {
                    size = camerasizes.get(j);//取更清晰的图
                }
            }

            mParams.setPictureSize(size.width, size.height);
            //获得各种支持的预览尺寸
            List<Camera.Size> previewsizes = parameters.getSupportedPreviewSizes();
            //设置预览尺寸
            Camera.Size size1 = previewsizes.get(0);
            for (int k = 0; k < previewsizes.size(); k++) {
                // Picks the widest preview size whose width does not exceed the screen height from
                // DisplayUtil; with the display rotated 90 degrees the camera width runs along the
                // screen height. Example: a 1920 screen height with widths 640, 1280, 1920, 2560
                // selects 1920. If none is wider than the first entry, the first entry is kept.
                if (previewsizes.get(k).width > size1.width && previewsizes.get(k).width <= DisplayUtil.getHeight(this)) {
                    size1 = previewsizes.get(k);
                }
            }
            mParams.setPreviewSize(size1.width, size1.height);
            mParams.setPictureFormat(ImageFormat.JPEG);
            c.setParameters(mParams);
            // Parameters are applied above, so the field is cleared and holds nothing between
            // opens.
            mParams = null;
            // Rotates the preview 90 degrees for portrait display; this affects only the preview,
            // not the captured bytes.
            c.setDisplayOrientation(90);


        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return c; // returns null if camera is unavailable
    }

    @Override
    protected void onStart() {
        super.onStart();
        boolean hasCamera = checkCameraHardware(this);
        // Only reopens after onStop has released the camera; if the device has a camera but
        // opening fails, the activity closes instead of showing a dead preview.
        if (mCamera == null && hasCamera) {
            mCamera = getCameraInstance(id);

            if (mCamera == null) {
                finish();
            } else {
                mCamera.startPreview();
                // A fresh preview means a new capture is allowed, so the shutter lock is cleared
                // here.
                taking = false;
                mPreview.setCamera(mCamera);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing on stop frees the camera while the screen is hidden; onStart opens it again
        // when the user returns.
        if (mCamera == null) {
            return;
        } else {
            releaseCamera();
        }

    }

    /**
     * Stops the preview before release and nulls the field, which is what lets onStart detect that
     * a reopen is needed and makes a second call a no-op.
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
        // Covers the case where the camera is still held when the activity is destroyed; after
        // onStop it does nothing.
        releaseCamera();
        super.onDestroy();
    }

    //发送到服务器
    public void update(Bitmap bitmap) { // 缩放图片
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.e("==bp1==", bitmap.getWidth() + "==" + bitmap.getHeight());
        // Scales to exactly 144 by 176 pixels whatever the source shape, so aspect ratio is not
        // kept; e.g. a 1080 by 1920 bitmap gets factors of about 0.133 and 0.0917.
        matrix.postScale((float) 144 / width, (float) 176 / height);
        Bitmap newsBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Log.e("==newsBitmap", newsBitmap.getWidth() + "==" + newsBitmap.getHeight());
        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        newsBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstr);
        // Base64.DEFAULT wraps the output with line breaks, so the server receives a multi-line
        // string in the "file" field.
        String image = Base64.encodeToString(outstr.toByteArray(), Base64.DEFAULT);//将bitmap转为base64发送到服务器
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("file", image);
        params.put("type", "1");
        // The request carries the stored "token" preference; type is always sent as "1".
        NetUtils.getDataFromServerByJsonHeader(PhotoActivity.this, UrlUtil.UPDATE_CATCHPHOTO, params,
                SPUtil.getString(PhotoActivity.this, "token"), new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The dialog is created lazily on the first request and reused on retries
                        // after a failed face check.
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(PhotoActivity.this);
                        }
                        loadingDialog.show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.showLog("签到失败>>" + e.getMessage());
                        ToastUtils.showNetErrorToast(PhotoActivity.this);
                        // On a network error the activity closes without deleting the saved photo.
                        finish();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.showLog("签到成功>>" + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            int result = object.optInt("result");
                            // Any result of zero or more counts as success; the "CheckTimeLen"
                            // preference then chooses the next screen: "0", "1", or a range
                            // written as two numbers joined by a hyphen.
                            if (result >= 0) {
                                JSONObject dataObj = object.optJSONObject("data");
                                LogUtils.showLog("人脸识别data>>" + dataObj);
                                ToastUtils.showToast(PhotoActivity.this, object.optString("msg"));
                                // Every success branch deletes the photo, forwards the same set of
                                // extras from the incoming intent to the player activity, and
                                // finishes this screen so back does not return to the camera.
                                if (SPUtil.getString(PhotoActivity.this, "CheckTimeLen").equals("0")) {
                                    DeleteFile.delete(file);
                                    Intent intent = new Intent(PhotoActivity.this, DHPlayPai0Activity.class);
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
                                } else if (SPUtil.getString(PhotoActivity.this, "CheckTimeLen").equals("1")) {
                                    //随机数中间值
                                    int random = new Random().nextInt(2)+3;
                                    Log.e("==中间随机1张", random + "随机数");
                                    DeleteFile.delete(file);
                                    Intent intent = new Intent(PhotoActivity.this, DHPlayPai1Activity.class);
                                    intent.putExtra("vuid", getIntent().getStringExtra("vuid"));
                                    intent.putExtra("progress_action", getIntent().getStringExtra("progress_action"));
                                    intent.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
                                    intent.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
                                    intent.putExtra("looked", getIntent().getIntExtra("looked", 0));
                                    intent.putExtra("vid", getIntent().getStringExtra("vid"));
                                    intent.putExtra("flag", getIntent().getStringExtra("flag"));
                                    intent.putExtra("DHUrl", getIntent().getStringExtra("DHUrl"));
                                    intent.putExtra("order", getIntent().getIntExtra("order", 0));
                                    intent.putExtra("random_flag",random);

                                    startActivity(intent);
                                    // Saves the incoming "looked" value under "looked_flag_more"
                                    // after starting the player.
                                    SPUtil.putInt(PhotoActivity.this, "looked_flag_more", getIntent().getIntExtra("looked", 0));//循环观看开关
                                    finish();
                                } else {
                                    String str = SPUtil.getString(PhotoActivity.this, "CheckTimeLen");
                                    // Splits the range at the first hyphen; e.g. "2-5" gives n "2"
                                    // and m "5".
                                    String n = str.substring(0, str.indexOf("-"));
                                    String m = str.substring(str.indexOf("-") + 1, str.length());
                                    Log.e("字符", "n" + n + "====m" + m);
                                    // Equal bounds such as "3-3" store that number as
                                    // "TimeLenFlag" and open DHPlayPaiDActivity with no random
                                    // extra.
                                    if (n.equals(m)) {
                                        DeleteFile.delete(file);
                                        SPUtil.putInt(PhotoActivity.this, "TimeLenFlag", Integer.valueOf(n));//签到最大值
                                        Intent intent = new Intent(PhotoActivity.this, DHPlayPaiDActivity.class);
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
                                        SPUtil.putInt(PhotoActivity.this, "looked_flag_more", getIntent().getIntExtra("looked", 0));

                                        finish();
                                    } else {
                                        // Draws a whole number from n to m inclusive: for "2-5"
                                        // nextInt(4) gives 0 to 3, and adding 2 gives 2 to 5; the
                                        // value is sent as "random_flag" and also stored in
                                        // "random_flag_more".
                                        int random = new Random().nextInt(Integer.valueOf(m) - Integer.valueOf(n) + 1) + Integer.valueOf(n);
                                        Log.e("==中间随机多张", random + "随机数");
                                        DeleteFile.delete(file);
                                        Intent intent = new Intent(PhotoActivity.this, DHPlayPaiSActivity.class);
                                        intent.putExtra("vuid", getIntent().getStringExtra("vuid"));
                                        intent.putExtra("progress_action", getIntent().getStringExtra("progress_action"));
                                        intent.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
                                        intent.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
                                        intent.putExtra("looked", getIntent().getIntExtra("looked", 0));
                                        intent.putExtra("vid", getIntent().getStringExtra("vid"));
                                        intent.putExtra("flag", getIntent().getStringExtra("flag"));
                                        intent.putExtra("DHUrl", getIntent().getStringExtra("DHUrl"));
                                        intent.putExtra("order", getIntent().getIntExtra("order", 0));
                                        intent.putExtra("random_flag",random);
                                        startActivity(intent);
                                        SPUtil.putInt(PhotoActivity.this, "random_flag_more", random);//随机数

                                        SPUtil.putInt(PhotoActivity.this, "looked_flag_more", getIntent().getIntExtra("looked", 0));//循环观看开关
                                        finish();
                                    }
                                }
                            } else {
                                // Result -9 shows a fixed face comparison failure message; any
                                // other negative result shows the server's "msg". Both restart the
                                // preview and clear taking so another photo can be taken, and both
                                // delete the saved file.
                                if (result == -9) {//人脸对比失败
                                    if (mCamera != null) {
                                        // takePicture leaves the preview stopped, so it is
                                        // restarted here; without this the screen stays frozen on
                                        // the last frame.
                                        mCamera.stopPreview();
                                        mCamera.startPreview();
                                        taking = false;
                                    }
                                    DeleteFile.delete(file);
                                    ToastUtils.showToast(PhotoActivity.this, "人脸比对失败");
                                } else {
                                    if (mCamera != null) {
                                        mCamera.stopPreview();
                                        mCamera.startPreview();
                                        taking = false;
                                    }
                                    ToastUtils.showToast(PhotoActivity.this, object.optString("msg"));
                                    DeleteFile.delete(file);
                                }

                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON is only printed: the preview stays
                            // stopped and taking stays true, so the shutter no longer responds.
                            e.printStackTrace();
                        } finally {
                            // Runs for every parsed or unparsed response, so the loading dialog
                            // never stays open after a reply.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }

                    }
                });

    }

}
