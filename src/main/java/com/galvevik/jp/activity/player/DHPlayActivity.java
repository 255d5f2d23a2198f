/*
 * Code-sign-in player whose check interval is the TimeLenFlag preference, parsed as whole minutes
 * on every call.
 */
package com.galvevik.jp.activity.player;

import com.galvevik.jp.util.SPUtil;

/**
 * 播放器：验证码签到，每隔固定的 TimeLenFlag 分钟验证一次 (CheckTimeLen "n-n")。
 */
public class DHPlayActivity extends DHPlayMoreActivity {

    @Override
    protected int checkMinutes() {
        return Integer.valueOf(SPUtil.getString(this, "TimeLenFlag"));
    }
}
