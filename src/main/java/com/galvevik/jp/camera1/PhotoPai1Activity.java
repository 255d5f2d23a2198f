/*
 * Takes a random verification photo with the legacy Camera API and, when the server accepts it,
 * opens DHPlayPai1Activity with the playback extras passed on. onCreate hides the back control,
 * opens the camera through getCameraInstance and wires the shutter to takePicture.
 * mPictureCallback saves the full photo, shrinks it to about 144x176, Base64-encodes it and hands
 * it to update. On a rejected reply the preview restarts and taking is cleared so the user can try
 * again, and only success or a network error closes the screen. onStop and onDestroy release the
 * shared mCamera, and onStart reopens it.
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
import android.widget.Toast;

import cn.idcby.commonlibrary.dialog.LoadingDialog;
import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.galvevik.jp.R;
import com.galvevik.jp.activity.player.DHPlayPai1Activity;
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
 * 随机拍照验证 -- 验证成功后跳转到播放页面
 */
public class PhotoPai1Activity extends Activity {

    /**
     * Camera index used by Camera.open(int) only when more than one camera is reported.
     */
    int id = 1;
    private Camera mCamera;
    /**
     * Holds parameters only while getCameraInstance builds them and is set to null afterwards.
     */
    private Camera.Parameters mParams;
    private CameraPreview mPreview;
    FrameLayout preview;
    /**
     * Saved full-size photo, deleted after any parsed server reply.
     */
    File file;
    /** True from a tap on the shutter until the preview runs again: takePicture needs a running preview. */
    boolean taking;
    LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activitycamera);

        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        // INVISIBLE keeps the title bar layout but removes the on-screen way back, so the screen
        // closes only through verification, a network error or the system back key.
        title_back.setVisibility(View.INVISIBLE);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("验证");

        // Opening here means the first onStart sees a non-null camera and does not reopen it.
        takePhotoForCamera();
        MyApp.getInstance().addActivity(this);
    }

    /**
     * Sets up the preview and shutter only when camera hardware exists; otherwise the button has
     * no listener.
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
                    // Blocks repeat taps until a reply restarts the preview, and does nothing when
                    // the camera could not be opened.
                    if (mCamera != null && !taking) {
                        taking = true;
                        mCamera.takePicture(null, null, mPictureCallback);
                    }
                }
            });
        }
    }

    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks camera index id on multi-camera devices, otherwise the default Camera.open(). It
     * configures autofocus when offered, the widest picture size, a preview size capped by
     * DisplayUtil.getHeight(this), JPEG output and portrait display rotation. A RuntimeException
     * is printed and swallowed, so the result is null when opening fails and a camera with the
     * settings not applied when a later step fails.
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
            Camera.Parameters parameters = c.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // 设置照片尺寸
            List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
            // Ties on width keep the earlier entry: sizes 1280x720, 4000x3000, 4000x2250 give
            // 4000x3000.
            Camera.Size largestPicture = supportedPictureSizes.get(0);
            for (int n = 0; n < supportedPictureSizes.size(); n++) {
                if (supportedPictureSizes.get(n).width > largestPicture.width) {
                    largestPicture = supportedPictureSizes.get(n);
                }
            }
            mParams.setPictureSize(largestPicture.width, largestPicture.height);
            // 设置预览尺寸
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            // Only later entries are compared with the cap: with a cap of 1920, sizes 640x480,
            // 2560x1440, 1920x1080 yield 1920x1080, since 2560 exceeds the cap.
            Camera.Size largestPreview = supportedPreviewSizes.get(0);
            for (int j = 0; j < supportedPreviewSizes.size(); j++) {
                if (supportedPreviewSizes.get(j).width > largestPreview.width && supportedPreviewSizes.get(j).width <= DisplayUtil.getHeight(this)) {
                    largestPreview = supportedPreviewSizes.get(j);
                }
            }
            mParams.setPreviewSize(largestPreview.width, largestPreview.height);
            mParams.setPictureFormat(ImageFormat.JPEG);
            c.setParameters(mParams);
            mParams = null;
            // Affects only the on-screen preview, not the JPEG data, which the callback rotates
            // itself.
            c.setDisplayOrientation(90);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * The preview is stopped once this runs, which is why later retries call startPreview before
     * clearing taking.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            //生成bitmap
            Bitmap bp = BitmapFactory.decodeByteArray(data, 0, data.length);
            bp = CaremaUtil.adjustPhotoRotation(bp, 270);

            // 保存旋转后的照片到 DCIM/Camera 目录
            String dir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
            // A fixed name, so each photo replaces the last one at the same path.
            file = new File(dir + "/JiaPei.jpg");
            Log.e("===", file.toString());
            CaremaUtil.writeToFile(bp, file);

            // 压缩bitmap生成小图片
            Matrix matrix3 = new Matrix();
            int w3 = bp.getWidth();
            int h3 = bp.getHeight();
            Log.e("==bp1==", bp.getWidth() + "==" + bp.getHeight());
            // Independent factors for width and height force a 144x176 result: 3000x4000 scales by
            // 0.048 and 0.044.
            matrix3.postScale(144.0f / w3, 176.0f / h3); //长和宽放大缩小的比例
            Bitmap newbp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix3, true);
            Log.e("==newsBitmap", newbp.getWidth() + "==" + newbp.getHeight());
            if (newbp != null) {
                //bitmap转为base64
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                newbp.compress(Bitmap.CompressFormat.JPEG, 100, bos); // 100表示不压缩
                byte[] bytes = bos.toByteArray();
                // DEFAULT flags insert a newline every 76 characters of output.
                String ImgStr = Base64.encodeToString(bytes, Base64.DEFAULT);//Base64编码

                // The upload starts with taking still true, which keeps the shutter locked until
                // the reply is handled.
                update(ImgStr);
            }
        }
    };

    /**
     * Reopens the camera released in onStop, restarts the preview, unlocks the shutter and rebinds
     * mPreview; if the camera cannot be reopened the activity finishes.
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
     * Safe to call twice because mCamera is nulled after release.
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
     * Sends the photo with type 2 and the stored token; the reply code decides between continuing
     * playback and retrying.
     */
    public void update(String img) {
        String url = UrlUtil.UPDATE_CATCHPHOTO;

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("file", img);
        params.put("type", "2");
        Log.e("拍照随机验证", params.toString());

        NetUtils.getDataFromServerByJsonHeader(this, url, params, SPUtil.getString(this, "token"), new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (loadingDialog == null)
                    loadingDialog = new LoadingDialog(PhotoPai1Activity.this);
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("拍照随机验证失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(PhotoPai1Activity.this);
                // Closes without deleting the saved photo and without opening the player.
                finish();
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.showLog("拍照随机验证成功>>" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing result field reads as 0 and is treated as success.
                    int result = jsonObject.optInt("result");
                    if (result >= 0) {
                        DeleteFile.delete(file);
                        // 随机验证成功，跳转到播放页面
                        Intent intent = new Intent(PhotoPai1Activity.this, DHPlayPai1Activity.class);
                        // 视频vuid
                        intent.putExtra("vuid", getIntent().getStringExtra("vuid"));
                        // 更新播放时长的action
                        intent.putExtra("progress_action", getIntent().getStringExtra("progress_action"));
                        // p_position ---> 更新播放时长时发送在广播中的参数
                        intent.putExtra("p_position", getIntent().getIntExtra("p_position", 0));
                        // p_child ---> 更新播放时长时发送在广播中的参数
                        intent.putExtra("p_child", getIntent().getIntExtra("p_child", 0));
                        // 当前视频已经看过的时长
                        intent.putExtra("looked", getIntent().getIntExtra("looked", 0));
                        // 当前播放的第几个
                        intent.putExtra("order", getIntent().getIntExtra("order", 0));
                        // 专题id
                        intent.putExtra("vid", getIntent().getStringExtra("vid"));
                        // 专题标志
                        intent.putExtra("flag", getIntent().getStringExtra("flag"));
                        // 随机跳转标志
                        intent.putExtra("random_flag", 0);
                        startActivity(intent);
                        finish();
                    } else if (result == -9) {
                        // Restarting the preview lets the user retake the photo on the same
                        // screen.
                        if (mCamera != null) {
                            mCamera.stopPreview();
                            mCamera.startPreview();
                            taking = false;
                        }
                        DeleteFile.delete(file);
                        Toast.makeText(PhotoPai1Activity.this, "人脸比对失败", Toast.LENGTH_LONG).show();
                    } else {
                        // Any other negative code also allows a retry, unlike the sign-out screen,
                        // which closes in this case.
                        if (mCamera != null) {
                            mCamera.stopPreview();
                            mCamera.startPreview();
                            taking = false;
                        }
                        DeleteFile.delete(file);
                        ToastUtils.showToast(PhotoPai1Activity.this, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that fails to parse leaves the screen open with the shutter still
                    // locked; finally still dismisses the dialog.
                    e.printStackTrace();
                } finally {
                    if (loadingDialog != null) loadingDialog.dismiss();
                }
            }
        });
    }

}
