// Stand-in for cn.idcby.commonlibrary, a vendor library that can't be had: facts about the app
// and the device that the requests carry.
package cn.idcby.commonlibrary.utils;

import android.os.Build;

public class AppPublicUtil {

    /** The app type sent as appType ("1", as OpinionActicity sends it). */
    public static String AppId = "1";

    /** Device model. */
    public static String modelname = Build.MODEL;

    /** OS version. */
    public static String modelversion = Build.VERSION.RELEASE;
}
