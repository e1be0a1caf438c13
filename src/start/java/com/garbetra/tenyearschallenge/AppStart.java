/*
 * Registers Picasso's provider, starts an AdsServer on the shipped data folder and points
 * Main2Activity's adsUrl at it before any activity runs. It then builds the splash activity and
 * rebuilds each activity the current one starts, until Main2Activity is reached. Finally it prints
 * the path and dialog state and draws the screen and any showing dialog into a PNG. The server is
 * stopped in finally, even when a step throws.
 */
package com.garbetra.tenyearschallenge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garbetra.adsserver.AdsServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the manifest's launcher activity in Robolectric, follows the activities the
 * app starts until the main screen shows, prints it and its dialog, and writes
 * target/start-screen.png. It does only the host's part: Picasso's provider, and adsUrl pointed
 * at the ads server stand-in (stubs/server) on 127.0.0.1.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        AdsServer server = new AdsServer(new File("stubs/server/data"));
        // Set by reflection before the splash starts, so the fetch Main2Activity makes goes to the
        // local server.
        ReflectionHelpers.setStaticField(Main2Activity.class, "adsUrl", server.adsUrl());
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("Started " + activity.getClass().getSimpleName());
            while (!(activity instanceof Main2Activity)) {
                // Idling the main looper runs posted work, which may start the next activity.
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    // Nothing has been started yet; the sleep lets work off the main thread, such
                    // as a network reply, finish before the next check.
                    Thread.sleep(100);
                    continue;
                }
                // Built with the intent itself so its extras reach the new activity; setup takes
                // it through create, start and resume.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                System.out.println("-> " + activity.getClass().getSimpleName() + " " + next.getExtras());
            }
            // One more idle lets the main screen post and show its dialog before it is inspected.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("Screen reached: " + activity.getClass().getSimpleName() + ", title \"" + activity.getTitle()
                    + "\", dialog showing: " + (dialog != null && dialog.isShowing()));
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            if (dialog != null && dialog.isShowing()) {
                View dialogView = dialog.getWindow().getDecorView();
                // Centres the dialog over the screen: a 480×800 screen and a 400×300 dialog give a
                // shift of 40, 250.
                canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
            }
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getPath());
        } finally {
            server.stop();
        }
    }
}
