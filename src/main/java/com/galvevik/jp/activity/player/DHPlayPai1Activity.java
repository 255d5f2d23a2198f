/*
 * Photo-sign-in player that checks once after random_flag minutes and always sends that check to
 * V2PhotoTakePai1Activity.
 */
package com.galvevik.jp.activity.player;

import com.galvevik.jp.camera.v2.V2PhotoTakePai1Activity;

/**
 * 播放器：拍照签到，播放 random_flag 分钟后拍照验证一次 (CheckTimeLen "1")。验证后重新打开时
 * random_flag 为 0，不再验证。
 */
public class DHPlayPai1Activity extends DHPlayPaiDActivity {

    @Override
    protected int checkMinutes() {
        int random = getIntent().getIntExtra("random_flag", 0);
        // A missing or zero extra gives -1; for example, random_flag 5 gives 5.
        return random > 0 ? random : -1;
    }

    @Override
    protected Class<?> checkScreen(Class<?> screen) {
        // The screen proposed by the superclass is ignored.
        return V2PhotoTakePai1Activity.class;
    }
}
