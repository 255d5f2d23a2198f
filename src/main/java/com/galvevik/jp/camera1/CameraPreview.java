/*
 * Draws a Camera preview on its own surface. The camera can be given at construction or later
 * through setCamera. Preview starts when the surface is created, restarts when the surface
 * changes, and is skipped while the camera is null. Releasing the camera is left to the owning
 * Activity.
 */
package com.galvevik.jp.camera1;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览界面：把 Camera 的预览画到 SurfaceView 上，camera 可以为 null
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder;
    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Required for camera preview surfaces on very old Android versions; later versions ignore
        // it.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 重新打开相机后设置，界面已存在时直接开始预览
     */
    public void setCamera(Camera camera) {
        mCamera = camera;
        // An existing surface will not call surfaceCreated again, so preview has to be started
        // here for the new camera.
        if (mHolder.getSurface() != null && mHolder.getSurface().isValid()) {
            startPreview(mHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null || mCamera == null) {
            return;
        }
        try {
            // Preview must stop before the display is set again for the new surface size.
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // 预览未开始
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 相机由Activity释放
    }

    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
