// Stand-in for the AdHub ads SDK, which can't be had (an ad service): what a splash ad reports.
package com.adhub.ads;

public interface AdListener {

    void onAdLoaded();

    void onAdShown();

    void onAdFailedToLoad(int error);

    void onAdTick(long millisLeft);

    void onAdClosed();

    void onAdClicked();
}
