/*
 * Returns the screen height in pixels, read from the resources' display metrics.
 */
package com.galvevik.jp.camera1;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class DisplayUtil {

    /**
     * 屏幕高度(px)
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
