/*
 * Rotates a camera bitmap about its centre into a new bitmap, and writes a bitmap to a file as
 * JPEG. The write creates missing parent folders first.
 */
package com.galvevik.jp.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相机照片工具：旋转、保存
 */
public class CaremaUtil {

    /**
     * 按角度旋转图片，返回旋转后的新图片
     */
    public static Bitmap adjustPhotoRotation(Bitmap bm, int orientationDegree) {
        Matrix matrix = new Matrix();
        // Pivoting on the centre keeps the picture in place, and createBitmap then sizes the
        // result to the rotated bounds, so a 400x300 photo turned by 90 comes back as 300x400.
        matrix.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * 把图片以JPEG保存到文件，目录不存在时先创建
     */
    public static void writeToFile(Bitmap bm, File file) {
        // getParentFile is null for a bare file name, which is written into the current folder
        // without creating anything.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            // An I/O failure is only printed, and the caller gets no signal that the file is
            // missing or partial.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
