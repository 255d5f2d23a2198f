package com.galvevik.jp.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * 基类Activity: preInlate() runs before the layout is set, doWork() once after it.
 * Each layout brings its own top bar. Nothing is registered on the event bus here; subclasses
 * register themselves.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preInlate();
        setContentView(getLayoutId());
        doWork();
    }

    /**
     * 布局id
     */
    protected abstract int getLayoutId();

    /**
     * 设置布局之前调用
     */
    public void preInlate() {
    }

    /**
     * 设置布局之后调用
     */
    public void doWork() {
    }
}
