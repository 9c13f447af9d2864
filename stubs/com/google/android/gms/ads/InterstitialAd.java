/*
 * Stand-in for Google Mobile Ads' InterstitialAd: loadAd marks it loaded at once (no network,
 * no ad content), show opens and closes it through the listener and clears loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            // The real ad calls onAdClosed only on dismissal.
            listener.onAdClosed();
        }
    }
}
