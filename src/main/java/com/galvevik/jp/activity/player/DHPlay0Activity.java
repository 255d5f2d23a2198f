/*
 * Code-sign-in player whose checkMinutes always returns -1, meaning no check during playback.
 */
package com.galvevik.jp.activity.player;

/**
 * 播放器：验证码签到，播放中不验证 (CheckTimeLen "0")。
 */
public class DHPlay0Activity extends DHPlayMoreActivity {

    @Override
    protected int checkMinutes() {
        return -1;
    }
}
