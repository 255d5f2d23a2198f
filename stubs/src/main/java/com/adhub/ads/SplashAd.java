// Stand-in for the AdHub ads SDK, which can't be had (an ad service): no ad ever loads, so the
// listener hears onAdFailedToLoad, posted to the main thread once the constructor has returned.
package com.adhub.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {

    /** The error code reported: no ad to show. */
    private static final int ERROR_NO_AD = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable failure;

    public SplashAd(Activity activity, ViewGroup container, String adId, final AdListener listener, int timeoutMs) {
        failure = new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_NO_AD);
            }
        };
        handler.post(failure);
    }

    public void cancel(Context context) {
        handler.removeCallbacks(failure);
    }
}
