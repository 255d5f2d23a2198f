/*
 * Replay player built on DHPlayKe2Activity. It copies DHUrl into the videoUrl extra before the
 * superclass reads the intent, and submitting only closes the screen.
 */
package com.galvevik.jp.activity.player;

import android.os.Bundle;

/**
 * 播放器：已学完的课件重看 DHUrl，不签退，不计学时。
 */
public class DHPlayNoCertActivity extends DHPlayKe2Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("videoUrl", getIntent().getStringExtra("DHUrl"));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void tijiao() {
        finish();
    }
}
