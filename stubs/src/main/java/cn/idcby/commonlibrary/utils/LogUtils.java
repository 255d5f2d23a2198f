// Stand-in for cn.idcby.commonlibrary, a vendor library that can't be had: debug logging.
package cn.idcby.commonlibrary.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void showLog(String msg) {
        showLog(TAG, msg);
    }

    public static void showLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
