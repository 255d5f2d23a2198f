/*
 * Photo-sign-in player whose checkMinutes always returns -1, so no photo check runs while playing.
 */
package com.galvevik.jp.activity.player;

/**
 * 播放器：拍照签到，播放中不拍照验证 (CheckTimeLen "0")。
 */
public class DHPlayPai0Activity extends DHPlayPaiDActivity {

    @Override
    protected int checkMinutes() {
        return -1;
    }
}
