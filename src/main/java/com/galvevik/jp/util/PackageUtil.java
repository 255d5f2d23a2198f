package com.galvevik.jp.util;

import android.content.ContentValues;
import android.content.Context;

/**
 * Facts about this app's package.
 */
public class PackageUtil {

    /**
     * Holds the package name under "packageName".
     */
    public static ContentValues getAppInfo(Context context) {
        ContentValues values = new ContentValues();
        values.put("packageName", context.getPackageName());
        return values;
    }
}
