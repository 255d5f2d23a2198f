/*
 * Code-sign-in player that offers one check after random_flag minutes, then returns -1 once
 * rearmCheck has run.
 */
package com.galvevik.jp.activity.player;

/**
 * 播放器：验证码签到，播放 random_flag 分钟后验证一次 (CheckTimeLen "1")。
 */
public class DHPlay1Activity extends DHPlayMoreActivity {

    /**
     * Set by rearmCheck; once it is true, the check is not offered again on this screen.
     */
    private boolean checked = false;

    @Override
    protected int checkMinutes() {
        return checked ? -1 : getIntent().getIntExtra("random_flag", 0);
    }

    @Override
    protected void rearmCheck() {
        checked = true;
    }
}
