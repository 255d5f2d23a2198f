package com.galvevik.jp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keeps tabs in a list and never adds their indicator views,
 * which MainActivity styles right after adding them. These empty shadows take their place, so the
 * platform's TabHost runs as it does on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Likewise for its tab specs, whose indicators the real TabHost then draws. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
