/*
 * Base for the Robolectric tests. Before each test it puts back the static ad and editor state
 * that the activities keep, swaps in a local ads URL, registers the image loader's content
 * provider and grants storage permissions. The helpers then act for the device: they pump the main
 * looper until a condition holds, drop the network, register an intent handler, write a JPEG, draw
 * a view to a bitmap, compare colours within a tolerance and dispatch one- and two-finger touches.
 * Helpers that read app only work inside a test, after resetApp has run.
 */
package com.garbetra.tenyearschallenge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.garbetra.tenyearschallenge.allads.AdCache;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the tests share: a clean app state per test, and the host's part of a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * Set anew by resetApp before every test; goOffline, addHandler and colorOf all read it.
     */
    protected Application app;

    /**
     * The runner does not reset static fields between tests, so each one goes back to its start
     * value here; otherwise ads or a photo left by one test would reach the next.
     */
    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        AdCache.storedAds = new ArrayList<>();
        AdCache.uninstalledAds = new ArrayList<>();
        AppState.imageUri = null;
        AppState.selectedSlot = 0;
        AppState.frameIndex = 0;
        AppState.adShown = false;
        // Nothing listens there: a fetch fails at once, as with no ads server.
        ReflectionHelpers.setStaticField(Main2Activity.class, "adsUrl", "http://127.0.0.1:1/ourads.php");
        // Registers the image library's provider, as the manifest would in a running app, so the
        // library has a context when the editors load photos with it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Granted up front so storage checks in the app pass; the tests still answer the editors'
        // own permission requests by hand.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Polls the condition while advancing the main looper's clock 50 ms at a time, with a 10 ms
     * real sleep so work on other threads can finish. It gives up after 15 s of wall time, then
     * checks the condition once more, so a result that lands on the last step still passes.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    void goOffline() {
        // Clearing the active network info makes the app see no connection; call it before
        // building the activity whose offline branch is under test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Registers an app that handles the intent, as a device's gallery or camera would. */
    void addHandler(Intent intent) {
        // After this, resolving or querying activities for the intent finds one match; the package
        // and class names are made up and nothing is launched.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "com.example.handler.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Peeks without consuming, so a later getNextStartedActivity still sees the same intent.
     * Returns null if nothing was started or the intent has no explicit component, as with the
     * home intent.
     */
    static Class<?> startedClass(Activity activity) throws ClassNotFoundException {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : Class.forName(next.getComponent().getClassName());
    }

    /**
     * Both the MAIN action and the HOME category must be present.
     */
    static boolean isHome(Intent intent) {
        return Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME);
    }

    /** Writes a solid-colour JPEG into a folder under external storage. */
    static File jpeg(String folder, String name, int color) throws Exception {
        // Creates missing parent folders first. JPEG at quality 100 on a solid 40x30 bitmap
        // decodes back close enough for near to match the colour.
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * Renders the view at its current laid-out size; a zero width or height makes createBitmap
     * throw, so call it only after layout.
     */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The mean colour of a placeholder resource (each is one solid colour). */
    int colorOf(int resId) {
        // Samples the pixel at (width/2, height/2); a 100x80 image is read at (50, 40).
        Bitmap bitmap = android.graphics.BitmapFactory.decodeResource(app.getResources(), resId);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Each RGB channel must differ by less than 12, and alpha is ignored: 0xFFFF0000 and
     * 0xFFF40A05 differ by 11, 10 and 5, so they are near, but a red channel off by 12 is not. The
     * slack absorbs JPEG and scaling error.
     */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
                && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    /** Two fingers on a horizontal line around (x, y), from one spacing to another. */
    static void pinch(View view, float x, float y, float fromSpacing, float toSpacing) {
        // The gesture runs in order: first finger down at the left point, second finger down, one
        // move to the new spacing, second finger up, then first finger up at the new left point.
        // With fromSpacing 50 and toSpacing 100, the fingers spread from 50 to 100 px apart, a 2x
        // zoom around x.
        touch(view, MotionEvent.ACTION_DOWN, x - fromSpacing / 2, y);
        // Shifting the index into the action marks pointer 1, not 0, as the one going down.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, fromSpacing));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, x, y, toSpacing));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, toSpacing));
        touch(view, MotionEvent.ACTION_UP, x - toSpacing / 2, y);
    }

    /**
     * Builds one event that carries both pointers, ids 0 and 1, each spacing/2 to either side of
     * x; with x 100 and spacing 50 they sit at 75 and 125. Times are zero and precision is 1 on
     * both axes.
     */
    private static MotionEvent twoFingers(int action, float x, float y, float spacing) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (i == 0 ? -spacing : spacing) / 2;
            coords[i].y = y;
        }
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void touch(View view, int action, float x, float y) {
        // Single-pointer event; the view handles it synchronously, so it can be recycled straight
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
