/*
 * Stand-in for Google Mobile Ads' listener (an ad service, not rebuilt here). The stand-in calls
 * only onAdFailedToLoad; the other callbacks keep the short names that the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad has loaded. */
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
