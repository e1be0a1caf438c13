/*
 * Robolectric tests of launch and the main screen: how SplashActivity waits for an interstitial
 * ad, then Main2Activity's tabs, rate dialog, menu and back handling. The splash tests hold back
 * the ad listener so they can fire a load or a failure at a chosen moment, and read or set the
 * private tickCount by reflection to place the timeout. Each splash test checks that Main2Activity
 * starts exactly once, or never after the user leaves. Main-screen tests build the activity with
 * or without the "none" extra the splash adds, which decides whether the rate dialog is offered,
 * and fill AdCache's lists to steer where back goes.
 */
package com.garbetra.tenyearschallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.garbetra.tenyearschallenge.allads.AdCache;
import com.garbetra.tenyearschallenge.allads.Onbackadds;
import com.garbetra.tenyearschallenge.saiadds.AdItem;
import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Splash, tabs, rate dialog, menu, back. */
public class MainScreenTest extends AppTest {

    /**
     * Store listing that both the rate action and the share text point to.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.garbetra.tenyearschallenge";

    Main2Activity start(boolean fromSplash) {
        // fromSplash adds the same "none" extra that the splash passes on, and that extra is what
        // makes Main2Activity offer the rate dialog.
        Intent intent = new Intent(app, Main2Activity.class);
        if (fromSplash) {
            intent.putExtra("none", "none");
        }
        return Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
    }

    @Test
    public void splashOpensTheMainScreenAtOnceWhenTheAdFails() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The ad fails at once here, so idling the looper is enough for the splash to move on;
        // AppState.adShown ends up true even though no ad appeared.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("none", next.getStringExtra("none"));
        assertTrue(splash.isFinishing());
        assertTrue(AppState.adShown);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Starts the splash with the ad's answer held back for the test to give, as an ad server would. */
    static AdListener startSplashAwaitingTheAd(ActivityController<SplashActivity> splash) {
        splash.create();
        // Read after create, which is when the activity has set it. The listener is then removed
        // so nothing from the ad library reaches the splash, and the test calls the saved one
        // itself.
        AdListener ad = ReflectionHelpers.getField(splash.get().interstitialAd, "listener");
        splash.get().interstitialAd.setAdListener(null);
        splash.start().resume().visible();
        return ad;
    }

    static int ticks(SplashActivity splash) {
        // Private counter the splash advances each tick; the tests wait for it or jump it to 7.
        return ReflectionHelpers.<Integer>getField(splash, "tickCount");
    }

    @Test
    public void splashOpensTheMainScreenOnceAfterSevenSecondsWithoutAnAd() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        AdListener ad = startSplashAwaitingTheAd(controller);
        SplashActivity splash = controller.get();
        // At seven ticks the splash still waits and has started nothing; it leaves on a later
        // tick.
        idleUntil(() -> ticks(splash) == 7);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleUntil(splash::isFinishing);
        assertEquals("none", shadowOf(splash).getNextStartedActivity().getStringExtra("none"));
        // A failure reported after the timeout must not start the main screen a second time.
        ad.onAdFailedToLoad(3);
        assertNull("a late failure opens nothing more", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashOpensTheMainScreenOnceWhenTheAdLoadsJustBeforeTheTimeout() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        AdListener ad = startSplashAwaitingTheAd(controller);
        SplashActivity splash = controller.get();
        // Jumping the counter to 7 puts the load right at the edge of the timeout; the load and
        // the next tick race, and only one of them may open the main screen.
        ReflectionHelpers.setField(splash, "tickCount", 7);
        ad.onAdLoaded();
        idleUntil(splash::isFinishing);
        assertEquals(Main2Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashLeftWithBackOpensNothingLater() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        AdListener ad = startSplashAwaitingTheAd(controller);
        SplashActivity splash = controller.get();
        ReflectionHelpers.setField(splash, "tickCount", 7);
        // Back first, then the full teardown; the 1.2 s real sleep plus an idle gives any pending
        // tick the chance to run, and none may start an activity.
        splash.onBackPressed();
        controller.pause().stop().destroy();
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no tick after leaving", shadowOf(splash).getNextStartedActivity());
        ad.onAdFailedToLoad(3);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void mainScreenShowsToolbarAndTwoTabsThatFollowThePager() {
        Main2Activity main = start(false);
        assertTrue(main.getSupportActionBar() != null);
        assertEquals("10 Years Challenge", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("My Creations", tabs.getTabAt(1).getText().toString());
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertNull("no rate dialog without the splash's extra", ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateDialogRatesOnceAndCountsStarts() {
        Main2Activity main = start(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // cancledialog only closes the dialog, so the next start from the splash offers it again;
        // clickone stores "true" under rate_share and opens the store page, after which no start
        // offers it.
        dialog.findViewById(R.id.cancledialog).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        ShadowDialog.reset();
        main = start(true);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue("closing does not stop the next offer", dialog.isShowing());
        dialog.findViewById(R.id.clickone).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("true", main.getSharedPreferences("rate_share", Context.MODE_PRIVATE).getString("rate_share", null));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());

        ShadowDialog.reset();
        main = start(true);
        assertNull(ShadowDialog.getLatestDialog());
        // The three starts in this test are each counted under "counts" in the count preferences.
        assertEquals(3, main.getSharedPreferences("count", Context.MODE_PRIVATE).getInt("counts", 0));
    }

    @Test
    public void menuOpensPrivacyPageRateLinkAndShareChooser() {
        Main2Activity main = start(false);
        // The more item starts Webviewww, built here from that intent to check the URL its WebView
        // loads.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_more));
        Intent privacy = shadowOf(main).getNextStartedActivity();
        Webviewww page = Robolectric.buildActivity(Webviewww.class, privacy).setup().get();
        assertEquals("https://www.publisher.example/privacy.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_rateus));
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_share));
        // Share goes through a chooser that wraps a SEND intent whose text contains the store
        // link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
    }

    @Test
    public void backOnTheFirstTabGoesToTheAdsThatExistOrHome() {
        Main2Activity main = start(false);
        // With both AdCache lists empty, back from the first tab goes home and finishes, even when
        // online.
        main.onBackPressed();
        assertTrue("online with no ads", isHome(shadowOf(main).getNextStartedActivity()));
        assertTrue(main.isFinishing());

        AdItem ad = new AdItem("Frame Maker", "com.example.framemaker", "https://store.example/framemaker", "x.png");
        AdCache.uninstalledAds.add(ad);
        main = start(false);
        main.onBackPressed();
        // uninstalledAds alone gives Onbackadds with string "0"; once storedAds is filled too,
        // string becomes "1". The activity extra is "0" here and "1" after a portrait save.
        Intent ads = shadowOf(main).getNextStartedActivity();
        assertEquals(Onbackadds.class.getName(), ads.getComponent().getClassName());
        assertEquals("0", ads.getStringExtra("string"));
        assertEquals("0", ads.getStringExtra("activity"));

        AdCache.storedAds.add(ad);
        main = start(false);
        main.onBackPressed();
        assertEquals("stored ads come first", "1", shadowOf(main).getNextStartedActivity().getStringExtra("string"));

        // Offline, back goes home even though both ad lists now hold an ad.
        goOffline();
        main = start(false);
        main.onBackPressed();
        assertTrue("offline", isHome(shadowOf(main).getNextStartedActivity()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnTheSecondTabReturnsToTheFirst() {
        // On the second tab, back only returns the pager to the first tab; nothing starts and the
        // activity stays open.
        Main2Activity main = start(false);
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
