/*
 * Stand-in for Google Mobile Ads' listener (an ad service, not rebuilt here). The stand-in calls
 * only onAdFailedToLoad. b() and d() keep the short names that the app overrides: the app leaves
 * both empty, so nothing shows which callbacks they are.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void b() {
    }

    public void onAdClosed() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
