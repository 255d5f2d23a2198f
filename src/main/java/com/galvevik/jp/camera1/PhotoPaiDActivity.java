/*
 * Runs a front-camera photo check. onCreate opens the camera, attaches a CameraPreview and lets a
 * button tap take one JPEG. mPictureCallback rotates the shot, saves it to external storage,
 * shrinks it to 144x176, Base64-encodes it and passes it to update, which posts it with the stored
 * token. A result of zero or more opens DHPlayPaiDActivity with the extras this activity was
 * started with, then finishes; other results delete the file, restart the preview and clear taking
 * so the user can shoot again. onStop releases the camera and onStart reopens it, so the lifecycle
 * keeps mCamera in step with visibility.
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
import com.galvevik.jp.activity.player.DHPlayPaiDActivity;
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

public class PhotoPaiDActivity extends Activity{
    private Camera mCamera;
    private CameraPreview mPreview;
    private Camera.Parameters mParams;
    FrameLayout preview;
    /**
     * Used as a camera index rather than a facing value: getCameraInstance passes it to
     * Camera.open only when more than one camera is reported; otherwise the no-argument
     * Camera.open is used.
     */
    int id=Camera.CameraInfo.CAMERA_FACING_FRONT;

    LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitycamera);
        LinearLayout title_back=(LinearLayout)findViewById(R.id.title_back);
        // The title bar's back control is hidden, so this screen shows no back button of its own.
        title_back.setVisibility(View.INVISIBLE);
        TextView title_name=(TextView)findViewById(R.id.title_name);
        title_name.setText("验证");

        takePhotoForCamera();
        MyApp.getInstance().addActivity(this);
        Log.e("==camera1", "PhotoPaiDActivity");
    }

    private void takePhotoForCamera(){
        // Without the camera feature nothing is opened and no listener is set, so mPreview stays
        // null; onStart repeats the same check and so never reaches mPreview.setCamera in that
        // case.
        if (checkCameraHardware(this)) {
            mCamera= getCameraInstance(id); // 创建并链接摄像头对象

            Button btn = findViewById(R.id.btn);
            // The preview is built even when getCameraInstance returned null; onStart then retries
            // the open and hands the camera over through setCamera.
            mPreview = new CameraPreview(this, mCamera); // 创建预览界面
            preview = (FrameLayout) findViewById(R.id.preview);
            preview.addView(mPreview);

            // Taps do nothing until a camera is open, nor while a shot is taken. Only the JPEG callback
            // is passed, and the preview stops after every shot.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCamera==null || taking){
                    }else {
                        // 只接收JPEG格式的数据回调
                        taking = true;
                        // Shutter and raw callbacks are null, so only mPictureCallback receives
                        // data, as compressed image bytes.
                        mCamera.takePicture(null, null, mPictureCallback);//每次拍完都会停止预览
                    }
                }


            });
        }
    }

    /////////////检测摄像头是否存在
    private boolean checkCameraHardware(Context context) {
        // Asks the package manager for the camera feature; this check runs before each open, in
        // takePhotoForCamera and in onStart.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // 这台设备有一个相机
            return true;
        } else {
            // 设备没有相机
            return false;
        }
    }

    /**
     * 获取 相机实例
     * 有多个摄像头时打开指定编号的摄像头，参数为0：Rear，1：Front
     */
    public Camera getCameraInstance(int id) {
        // Returns null when Camera.open throws, for example when another app holds the camera;
        // both callers test for null before using the result.
        Camera c1 = null; // 创建Camera实例
        int NumberOfCams = Camera.getNumberOfCameras();//获取camera数目
        try {
            if (NumberOfCams > 1) {// check the number of cameras
                c1 = Camera.open(id);
            } else
                c1 = Camera.open();//做好camera打不开的异常处理

            // mParams is the object that is edited and applied; params below is a second read used
            // only to look up supported values.
            mParams = c1.getParameters();

            // 获取Camera参数信息
            Camera.Parameters params = c1.getParameters();

            // 设置对焦模式
            List<String> FocusModes = params.getSupportedFocusModes();
            // Auto focus is set only if the camera lists it; otherwise the focus mode stays as the
            // camera reported it.
            if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // 设置图片尺寸
            List<Camera.Size> TPictureSizes = params.getSupportedPictureSizes();
            // Picks the widest supported picture size, keeping the earlier entry on equal widths:
            // for 640x480, 1920x1080, 1280x720 the loop ends on 1920x1080.
            Camera.Size tmpSize = TPictureSizes.get(0);
            for (int i = 0; i < TPictureSizes.size(); i++) {
                if (TPictureSizes.get(i).width > tmpSize.width) {
                    tmpSize = TPictureSizes.get(i);
                }
            }
            mParams.setPictureSize(tmpSize.width, tmpSize.height);
            // 设置预览尺寸
            List<Camera.Size> TPreviewSizes = params.getSupportedPreviewSizes();
            // Picks the widest preview size whose width does not exceed
            // DisplayUtil.getHeight(this); the first entry is the fallback and is kept even if it
            // is over that limit. With a limit of 1280 and widths 640, 1920, 1280, the loop skips
            // 1920 and ends on 1280.
            Camera.Size st = TPreviewSizes.get(0);
            for (int n = 0; n < TPreviewSizes.size(); n++) {
                if (TPreviewSizes.get(n).width > st.width) {
                    if (TPreviewSizes.get(n).width <= DisplayUtil.getHeight(this)) {
                        st = TPreviewSizes.get(n);
                    }
                }
            }
            mParams.setPreviewSize(st.width, st.height);
            // 设定imgformat
            mParams.setPictureFormat(ImageFormat.JPEG);

            c1.setParameters(mParams);
            // The field only carries the parameters while they are being configured and is cleared
            // once they are applied.
            mParams = null;
            // This turns only the on-screen preview; the captured JPEG bytes are rotated
            // separately in mPictureCallback.
            c1.setDisplayOrientation(90);//竖直：90，180，270 or 0

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return c1; // returns null if camera is unavailable
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After onCreate the camera is already open and this block is skipped; after onStop
        // released it, the camera is reopened, the preview restarted and taking cleared so the
        // button works again. A failed reopen closes the activity.
        if (this.mCamera == null) {
            if (checkCameraHardware(this)) {
                this.mCamera = getCameraInstance(id);
                if (mCamera == null){
                    finish();
                    return;
                }
                mCamera.startPreview();
                taking = false;
                mPreview.setCamera(mCamera);
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (null==mCamera)return;
        // 在Activity停止的时候立刻释放摄像头
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The preview is stopped before release, and the field is nulled so the call from
            // onDestroy after onStop does nothing.
            mCamera.stopPreview();
            mCamera.release();        // 释放摄像头资源
            mCamera = null;
        }
    }
    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    /**
     * 处理摄像头返回的JPEG格式的数据
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Runs once per shot: decodes the camera's JPEG, turns it with adjustPhotoRotation at
            // 270, and saves the full-size result before making the smaller upload copy.
            Bitmap bp = BitmapFactory.decodeByteArray(data, 0, data.length);
            bp = CaremaUtil.adjustPhotoRotation(bp,270);
            String path = Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/";
            // Every shot writes to the same fixed path, overwriting the previous one; each branch
            // of onResponse deletes it again.
            file = new File(path + "/JiaPei.jpg");
            Log.e("===",file.toString());

                CaremaUtil.writeToFile(bp,file);

            //压缩
            Matrix matrix = new Matrix();

            int bwidth = bp.getWidth();
            int bheight = bp.getHeight();

            Log.e("==bp1==",bp.getWidth()+"=="+bp.getHeight());

            // Each axis is scaled on its own, so the output is 144x176 whatever the input aspect:
            // a 1080x1920 bitmap gets factors of about 0.133 and 0.092, and 1080*0.133 ≈ 144,
            // 1920*0.092 ≈ 176.
            float scaleWidth = ((float) 144) / bwidth;
            float scaleHeight = ((float) 176) / bheight;


            matrix.postScale(scaleWidth, scaleHeight);

            // 得到新的图片
            Bitmap newsBitmap = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(),bp.getHeight(), matrix, true);

            Log.e("==newsBitmap",newsBitmap.getWidth()+"=="+newsBitmap.getHeight());
            if (newsBitmap!=null){
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting; the bytes are then Base64-encoded with
                // DEFAULT flags, which wrap the text into lines.
                newsBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                byte[] bytes1 = baos.toByteArray();
                String bps64 = Base64.encodeToString(bytes1, Base64.DEFAULT);

                //上传服务器
                update(bps64);
            }
        }
    };
    /**
     * Set by mPictureCallback and read in update's response handler, which deletes the saved shot.
     */
    File file;
    /** True from a tap on the shutter until the preview runs again: takePicture needs a running preview. */
    boolean taking;
    /**
     * Sends the Base64 image with type 2 through NetUtils, using the token kept in SPUtil; the
     * callbacks show a loading dialog, then move on, allow a retry or close the screen.
     */
    public void update(String img) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("file" , img);
        params.put("type" ,"2");
        Log.e("拍照定时验证",params.toString());
        NetUtils.getDataFromServerByJsonHeader(PhotoPaiDActivity.this, UrlUtil.UPDATE_CATCHPHOTO, params, SPUtil.getString(PhotoPaiDActivity.this,"token"), new StringCallback(){
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The dialog is created on the first upload and reused for later retries.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(PhotoPaiDActivity.this);
                }
                loadingDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.showLog("拍照定时验证失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(PhotoPaiDActivity.this);
                // A network error shows a toast and closes the screen instead of offering another
                // shot.
                finish();
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int i) {
                LogUtils.showLog("拍照定时验证成功>>" + response);

                try{
                    JSONObject object = new JSONObject(response);
                    // optInt gives 0 when result is missing or not a number, so such replies fall
                    // into the success branch.
                    int result = object.optInt("result");
                    if(result>=0){
                        DeleteFile.delete(file);
                        // Int extras default to 0 when absent; string extras are passed on as null
                        // when absent.
                        Intent intent = new Intent(PhotoPaiDActivity.this,DHPlayPaiDActivity.class);
                        intent.putExtra("vuid",getIntent().getStringExtra("vuid") );
                        intent.putExtra("progress_action",getIntent().getStringExtra("progress_action"));
                        intent.putExtra("p_position",getIntent().getIntExtra("p_position",0));
                        intent.putExtra("p_child",getIntent().getIntExtra("p_child",0));
                        intent.putExtra("looked",getIntent().getIntExtra("looked",0));
                        intent.putExtra("vid",getIntent().getStringExtra("vid"));
                        intent.putExtra("flag",getIntent().getStringExtra("flag"));
                        intent.putExtra("order",getIntent().getIntExtra("order",0));
                        startActivity(intent);
                        // The looked value is also saved in SPUtil under looked_flag_more.
                        SPUtil.putInt(PhotoPaiDActivity.this,"looked_flag_more",getIntent().getIntExtra("looked",0));
                        finish();
                    }else if (result==-9){
                        // The preview stopped after the shot, so it is restarted and taking
                        // cleared before another tap can call takePicture.
                        if (mCamera != null) {
                            mCamera.stopPreview();
                            mCamera.startPreview();
                            taking = false;
                        }
                        DeleteFile.delete(file);
                        ToastUtils.showToast(PhotoPaiDActivity.this,"人脸比对失败");
                    }else {
                        // Any other negative result does the same reset but shows the server's msg
                        // text.
                        if (mCamera != null) {
                            mCamera.stopPreview();
                            mCamera.startPreview();
                            taking = false;
                        }
                        DeleteFile.delete(file);
                        ToastUtils.showToast(PhotoPaiDActivity.this,object.optString("msg"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }finally {
                    // Runs after every path through onResponse, including a JSON parse failure, so
                    // the dialog is closed after each reply.
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }
}
