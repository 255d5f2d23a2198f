// Stand-in for the Umeng common SDK, which can't be had (analytics and push): does nothing.
package com.umeng.commonsdk;

public class UMConfigure {

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setEncryptEnabled(boolean enabled) {
    }
}
