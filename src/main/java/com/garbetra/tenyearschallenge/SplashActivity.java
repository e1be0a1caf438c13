/*
 * Shows a full-screen splash while an interstitial ad loads, then opens Main2Activity with the
 * none extra. That happens on the first tick after the ad has loaded, which also shows the ad, or
 * on the eighth tick, about 7 s in, if it has not loaded, or as soon as loading fails. A Timer
 * fires once a second on its own thread and posts each tick to uiHandler, so tickCount is only
 * changed on the main thread. AppState.adShown is reset on create and set to true when the load
 * fails or the ad is closed.
 */
package com.garbetra.tenyearschallenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    Timer splashTimer;
    Handler uiHandler;
    InterstitialAd interstitialAd;
    boolean adLoaded = false;
    private int tickCount = 0;

    private void startTimer(){
        splashTimer = new Timer();
        tickCount = 0;
        // Created here, during onCreate on the main thread, so the runnables posted to it run on
        // the main thread.
        uiHandler = new Handler();

        // With delay 0 and a period of 1000 ms, the first tick runs at once.
        splashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The first tick is at 0 s and gives a count of 1, so the count first
                        // exceeds 7 on the eighth tick, at 7 s. A loaded ad navigates first, so
                        // only one branch runs in a tick.
                        tickCount += 1;

                        if(adLoaded)
                        {
                            // The timer is cancelled before navigating, so no later tick can start
                            // Main2Activity a second time.
                            if( splashTimer != null){
                                splashTimer.cancel();
                                splashTimer = null;
                            }
                            final Intent intent = new Intent(SplashActivity.this,Main2Activity.class);
                            intent.putExtra("none","none");
                            startActivity(intent);
                            finish();
                            interstitialAd.show();

                        }
                        else if(tickCount > 7){
                            if( splashTimer != null){
                                splashTimer.cancel();
                                splashTimer = null;
                            }
                            Intent intent = new Intent(SplashActivity.this,Main2Activity.class);
                            intent.putExtra("none","none");
                            startActivity(intent);
                            overridePendingTransition(R.anim.start, R.anim.end);
                            finish();
                        }

                    }
                });
            }
        }, 0, 1000 );

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Reset on each launch, so only this splash's ad outcome sets it to true.
        AppState.adShown=false;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The SDK is initialized with the app id before the interstitial is created and loaded.
        MobileAds.initialize(this, getString(R.string.AdmobAppID));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdmobInterstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts before the timer, and each tick only polls adLoaded.
        interstitialAd.loadAd(adRequest);

        startTimer();


        // onAdLoaded only marks the ad as loaded, and the next tick navigates. onAdFailedToLoad stops
        // the timer and navigates at once, unless the splash is already finishing.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adLoaded = true;

            }
            @Override
            public void onAdFailedToLoad(int i) {
                // The splash was left, or has already navigated.
                if( isFinishing() ){
                    return;
                }
                if( splashTimer != null ){
                    splashTimer.cancel();
                    splashTimer = null;
                }
                AppState.adShown=true;

                Intent intent = new Intent(SplashActivity.this,Main2Activity.class);
                intent.putExtra("none","none");
                        startActivity(intent);
                overridePendingTransition(R.anim.start, R.anim.end);
                        finish();

            }

            @Override
            public void b() {
            }


            // Navigation already happened on the tick that showed the ad, so closing it only stops
            // the timer and sets AppState.adShown.
            @Override
            public void onAdClosed() {
                if( splashTimer != null ){
                    splashTimer.cancel();
                    splashTimer = null;
                }
                AppState.adShown=true;
            }

            @Override
            public void d() {
            }
        });
    }

    /** Leaving the splash stops the ticks, those already posted too, so nothing opens later. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( splashTimer != null ){
            splashTimer.cancel();
            splashTimer = null;
        }
        uiHandler.removeCallbacksAndMessages(null);
    }
}
