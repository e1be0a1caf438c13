/*
 * Stand-in for Google Mobile Ads' full-screen ad (an ad service, not rebuilt here). There is no ad
 * server: every load answers, posted to the main thread, with onAdFailedToLoad(ERROR_CODE_NO_FILL).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The listener is read when the answer runs, so one set just after this call still hears it. */
    public void loadAd(AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** A stand-in never has an ad loaded to show. */
    public void show() {
    }
}
