/*
 * Runs a two-photo collage editor: the user fills two CollageView slots from the camera or a
 * gallery chooser, picks a background frame from a thumbnail strip, adds stickers and flips the
 * photos, then saves the framed layout as a JPEG. A tap on a slot or gallery button sets
 * AppState.selectedSlot and requests storage permissions under code 141.
 * onRequestPermissionsResult then opens the source dialog, and its result returns to
 * onActivityResult under code 1 (camera) or 200 (gallery), where the shared selectedSlot value
 * picks the slot. Saving branches on adGate.isConnected(): when true, a polling countdown waits
 * about seven seconds for an interstitial, and an ad close, a load failure or the timeout leads on
 * to the next screen; otherwise the file is written and FinalScreen opens at once. The two inner
 * adapters turn thumbnail taps into changes on the background ImageView or the StickerView.
 */
package com.garbetra.tenyearschallenge;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.system.ErrnoException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garbetra.tenyearschallenge.allads.AdCache;
import com.garbetra.tenyearschallenge.Final.FinalScreen;
import com.garbetra.tenyearschallenge.Sticker.DrawableSticker;
import com.garbetra.tenyearschallenge.Sticker.StickerView;
import com.garbetra.tenyearschallenge.allads.Onbackadds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All editor state lives in instance fields, and the inner adapters, anonymous listeners and timer
 * callbacks read and write these same fields, so the slot URIs, timer, dialogs and flags are
 * shared across those callbacks.
 */
public class NewTestPortrait extends Activity {
    /**
     * URI shown in the first slot; a cancelled pick or capture loads it back into collageView1,
     * which undoes the clear done before the picker opened.
     */
    Uri firstPhotoUri;
    /**
     * URI shown in the second slot; the cancel branches and the default request-code branch reload
     * it into collageView2.
     */
    Uri secondPhotoUri;
    CollageView collageView1;
    CollageView collageView2;
    LinearLayout layoutThree;
    LinearLayout frameContainer;
    DisplayMetrics displayMetrics;
    /**
     * Raw pixel height of the default display, read in onCreate. It picks one of three bands (at
     * least 2000, at least 1700, below that) both there and in FrameHolder.
     */
    int screenHeight;
    int screenWidth;
    View imageOneClickView;
    View imageTwoClickView;
    RelativeLayout imageOneLayout;
    private LinearLayout rootLayout;
    private StickerView stickerView;
    ImageView flipHorizontalButton1;
    ImageView flipHorizontalButton2;
    ImageView flipVerticalButton;
    private GridView gridView;
    private AlertDialog.Builder dialogBuilder;
    private View popupView;
    private AlertDialog dialog;
    String savedPath;
    /**
     * Thumbnail bitmaps from the camera's "data" extra for slot one and slot two; onActivityResult
     * turns each into a MediaStore URI.
     */
    Bitmap cameraBitmap1;
    Bitmap cameraBitmap2;
    Uri cameraUri1;
    Uri cameraUri2;
    StickerView tempStickerView;
    /**
     * Sixty sticker drawables in display order, not numeric order (sticker_14 follows sticker_3).
     * StickerAdapter shows them by position, and its click handler looks up the same position in
     * its own copy of this list, so both lists must keep the same order and length.
     */
    public static int[] stickerResIds = {
            R.mipmap.sticker_1, R.mipmap.sticker_2, R.mipmap.sticker_3, R.mipmap.sticker_14, R.mipmap.sticker_15, R.mipmap.sticker_16, R.mipmap.sticker_17, R.mipmap.sticker_18, R.mipmap.sticker_28,
            R.mipmap.sticker_29, R.mipmap.sticker_30, R.mipmap.sticker_31, R.mipmap.sticker_32, R.mipmap.sticker_33, R.mipmap.sticker_34, R.mipmap.sticker_4, R.mipmap.sticker_5, R.mipmap.sticker_6,
            R.mipmap.sticker_7, R.mipmap.sticker_8, R.mipmap.sticker_9, R.mipmap.sticker_10, R.mipmap.sticker_11, R.mipmap.sticker_12, R.mipmap.sticker_13, R.mipmap.sticker_19, R.mipmap.sticker_20,
            R.mipmap.sticker_21, R.mipmap.sticker_22, R.mipmap.sticker_23, R.mipmap.sticker_24, R.mipmap.sticker_25, R.mipmap.sticker_26, R.mipmap.sticker_27, R.mipmap.sticker_35, R.mipmap.sticker_36,
            R.mipmap.sticker_37, R.mipmap.sticker_38, R.mipmap.sticker_39, R.mipmap.sticker_40, R.mipmap.sticker_41, R.mipmap.sticker_42, R.mipmap.sticker_43, R.mipmap.sticker_44, R.mipmap.sticker_45,
            R.mipmap.sticker_46, R.mipmap.sticker_47, R.mipmap.sticker_48, R.mipmap.sticker_49, R.mipmap.sticker_50, R.mipmap.sticker_51, R.mipmap.sticker_52, R.mipmap.sticker_53, R.mipmap.sticker_54,
            R.mipmap.sticker_55, R.mipmap.sticker_56, R.mipmap.sticker_57, R.mipmap.sticker_58, R.mipmap.sticker_59, R.mipmap.sticker_60
    };
    /**
     * Eighteen full-size frames; index i is the large version of frameIconIds[i]. onCreate uses
     * AppState.frameIndex as an index into this array, so that value must lie in 0..17.
     */
    public static int[] frameResIds = {
            R.mipmap.frame_1, R.mipmap.frame_2, R.mipmap.frame_3, R.mipmap.frame_4, R.mipmap.frame_5, R.mipmap.frame_6, R.mipmap.frame_7, R.mipmap.frame_8, R.mipmap.frame_9,
            R.mipmap.frame_10, R.mipmap.frame_11, R.mipmap.frame_12, R.mipmap.frame_13, R.mipmap.frame_14, R.mipmap.frame_15, R.mipmap.frame_16, R.mipmap.frame_17, R.mipmap.frame_18,
    };

    ImageView collageBackground, frameButton, stickerButton, glitterImage;
    RelativeLayout frameListLayout;
    RelativeLayout stickerListLayout;
    RecyclerView frameRecycler;
    RecyclerView stickerCategoryRecycler;
    RecyclerView stickerRecycler;
    FrameAdapter frameAdapter;
    StickerAdapter stickerAdapter;
    Uri pickedUri;
    public static Uri lastPickedUri;
    ImageView galleryButton, galleryButton2;
    Uri secondPickedUri;
    /**
     * Counts countdown ticks since startSaveCountdown reset it to zero; the tick handler gives up
     * once it passes 7.
     */
    private int timerTicks = 0;
    /**
     * Cleared to false after a sticker or frame tap and when the visibility toggle is released.
     */
    boolean touchHeld = false;
    LinearLayout controlsLayout;
    ImageView visibilityToggle;
    InterstitialAd interstitialAd;
    /**
     * Set to "1" in onCreate and to "0" when the connected save path starts loading an ad.
     */
    String adFlag = "1";
    ImageView saveButton, textButton, overlayImage, overlayImageView;
    LinearLayout saveLayout;
    SeekBar opacitySeekBar;
    LinearLayout frameLayout;
    Bitmap frameBitmap;
    String filePath;
    RelativeLayout layoutOne;
    RelativeLayout layoutTwo;
    /**
     * Thumbnails for the frame strip, passed to FrameAdapter. The array has the same length and
     * order as frameResIds, because a tap at position i shows frameResIds[i], so a new frame must
     * go into both arrays at the same index.
     */
    int[] frameIconIds = {
            R.mipmap.frame_1_icon,
            R.mipmap.frame_2_icon,
            R.mipmap.frame_3_icon,
            R.mipmap.frame_4_icon,
            R.mipmap.frame_5_icon,
            R.mipmap.frame_6_icon,
            R.mipmap.frame_7_icon,
            R.mipmap.frame_8_icon,
            R.mipmap.frame_9_icon,
            R.mipmap.frame_10_icon,
            R.mipmap.frame_11_icon,
            R.mipmap.frame_12_icon,
            R.mipmap.frame_13_icon,
            R.mipmap.frame_14_icon,
            R.mipmap.frame_15_icon,
            R.mipmap.frame_16_icon,
            R.mipmap.frame_17_icon,
            R.mipmap.frame_18_icon
    };

    /**
     * Adds the bitmap to the device's image collection through MediaStore.Images.Media.insertImage
     * with the title "Title" and no description, and returns the URI string it gets back, parsed
     * as a Uri. The camera branch of onActivityResult keeps that URI in AppState.imageUri and
     * loads it into a slot.
     */
    private Uri insertBitmapToMediaStore(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * On Android 6.0 and later the source dialog is not shown here. requestPermissions answers
     * asynchronously, and onRequestPermissionsResult (code 141) opens the dialog; by then the
     * selectedSlot set just below already names slot 0. Older versions grant permissions at
     * install, so the dialog opens directly.
     */
    private void requestFirstPhotoPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 141);
            AppState.selectedSlot = 0;
        } else {
            AppState.selectedSlot = 0;
            showImageSourceDialog();
        }
    }

    /**
     * Same flow as requestFirstPhotoPermission but marks slot 1, so onActivityResult sends the
     * image to collageView2.
     */
    private void requestSecondPhotoPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 141);
            AppState.selectedSlot = 1;
        } else {
            AppState.selectedSlot = 1;
            showImageSourceDialog();
        }
    }

    /**
     * Shared bounce animation. onCreate loads bounce_animation2 into it, but each opening of the
     * source dialog replaces it with bounce_animation, so later button taps and the edit dialog
     * use whichever was loaded last.
     */
    Animation bounceAnimation;

    /**
     * Builds a fresh dialog on every call and stores it in the dialog and popupView fields, which
     * showEditDialog also overwrites. The camera choice starts request code 1 and the gallery
     * choice starts request code 200. Each branch cancels the dialog after launching, and the
     * result comes back to onActivityResult with the slot still held in AppState.selectedSlot.
     */
    private void showImageSourceDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        popupView = getLayoutInflater().inflate(R.layout.opencaremagarllerylayout, null);
        dialogBuilder.setView(popupView);
        dialog = dialogBuilder.create();
        // Makes the dialog window background transparent so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_animation);
        final LinearLayout openCameraView = (LinearLayout) popupView.findViewById(R.id.OpenCamera);
        final LinearLayout openGalleryView = (LinearLayout) popupView.findViewById(R.id.OpenGallery);
        final ImageView cancelView = (ImageView) popupView.findViewById(R.id.cancelimagegall);
        openCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bounceAnimation = AnimationUtils.loadAnimation(NewTestPortrait.this, R.anim.bounce_animation);
                openCameraView.startAnimation(bounceAnimation);
                openCamera();
                dialog.cancel();

            }
        });

        openGalleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bounceAnimation = AnimationUtils.loadAnimation(NewTestPortrait.this, R.anim.bounce_animation);
                openGalleryView.startAnimation(bounceAnimation);
                // createImageChooser wraps each image handler it finds into one chooser; its
                // comment covers the case where none is found.
                final Intent chooserIntent = createImageChooser();
                startActivityForResult(chooserIntent, 200);
                dialog.cancel();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * No EXTRA_OUTPUT is set, so the camera returns only a thumbnail bitmap in the result's "data"
     * extra. If no app can handle the capture intent, nothing starts and no message is shown.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(cameraIntent, 1);
        }
    }

    /**
     * Set by the interstitial listener when the ad finishes loading. The countdown polls it once a
     * second, shows the ad and clears the flag.
     */
    boolean adLoaded;
    /**
     * Blocking wait dialog of the connected save; the countdown, the load-failure callback or the
     * save's catch block cancels it.
     */
    ProgressDialog progressDialog;
    /**
     * Non-null only while the countdown runs. Each place that stops the countdown sets it to null,
     * which is how onAdFailedToLoad knows the countdown has already finished.
     */
    Timer timer;
    /**
     * Created on the main thread in startSaveCountdown so the timer's background ticks can post
     * their work back to the main thread.
     */
    Handler handler;

    /**
     * Captures frameLayout as a JPEG at quality 100 under external storage; it is the same
     * R.id.frame view that onCreate sizes as frameContainer. When adGate.isConnected() is true, it
     * starts the countdown and the ad load first, then writes the file, and navigation waits for
     * the ad callbacks or the countdown. Otherwise it writes into a differently named folder and
     * opens FinalScreen straight away. The name is "MyCreation_" plus day, month, year, an
     * underscore and 24-hour time to the second, so two saves in the same second get one name and
     * the later write replaces the earlier file.
     */
    private void saveCollage() {
        if (adGate.isConnected()) {
            // The countdown starts before the ad request, so its wait dialog covers both the load
            // and the file write. Its first tick cannot run before this method returns, because
            // the tick is posted to the main thread this method runs on.
            startSaveCountdown();
            adFlag = "0";
            // Initializes the ads library with the app id from resources on every connected save,
            // then builds a new interstitial for this save.
            MobileAds.initialize(NewTestPortrait.this, getString(R.string.AdmobAppID));
            interstitialAd = new InterstitialAd(NewTestPortrait.this);
            interstitialAd.setAdUnitId(getString(R.string.AdmobInterstitialsave));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    // Only records that the ad is ready; the countdown's next tick shows it.
                    adLoaded = true;
                }

                @Override
                public void b() {

                }

                @Override
                public void onAdFailedToLoad(int error) {
                    // The countdown drops its timer when it has already moved on.
                    if (timer == null) {
                        return;
                    }
                    // Closes the wait dialog, stops the countdown and restores the hidden
                    // controls, then leaves through openNextScreen, the same exit the countdown
                    // takes on timeout.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    adLoaded = false;
                    controlsLayout.setVisibility(View.VISIBLE);
                    visibilityToggle.setVisibility(View.VISIBLE);
                    saveLayout.setVisibility(View.VISIBLE);
                    openNextScreen();
                }

                @Override
                public void onAdClosed() {
                    // Runs when the user dismisses the shown interstitial. It restores the toolbar
                    // views and opens FinalScreen with the saved file path; this activity is not
                    // finished here.
                    adLoaded = false;
                    controlsLayout.setVisibility(View.VISIBLE);
                    visibilityToggle.setVisibility(View.VISIBLE);
                    saveLayout.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(NewTestPortrait.this, FinalScreen.class);
                    intent.putExtra("saved", savedPath);
                    startActivity(intent);
                    overridePendingTransition(R.anim.start, R.anim.end);
                }

                @Override
                public void d() {

                }
            });
            // Enabling the drawing cache before getDrawingCache makes the view render its current
            // content into the bitmap that the compress call below writes. The cache is disabled
            // again after the write.
            frameLayout.setDrawingCacheEnabled(true);
            frameBitmap = frameLayout.getDrawingCache();
            try {
                // Folder under the external storage root, created with any missing parents on the
                // first save. The result of mkdirs is not checked, so a failure shows up as the
                // FileOutputStream exception caught below.
                File mediaFile = new File(Environment.getExternalStorageDirectory() + "/10 years challenge");
                if (!mediaFile.exists()) {
                    mediaFile.mkdirs();
                }
                SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy_HHmmss");
                Date now = new Date();
                String fileName = "MyCreation" + "_" + formatter.format(now) + ".jpg";
                mediaFile = new File(mediaFile.getAbsolutePath() + "/" + fileName);
                Log.e("path...", "" + mediaFile.getAbsolutePath());
                // try-with-resources closes the stream even when compress throws, so the file
                // handle is released on either path.
                try (FileOutputStream out = new FileOutputStream(mediaFile)) {
                    frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                // Asks the media scanner to index the new file so other apps can see it; the
                // callback only logs the path and the resulting URI.
                MediaScannerConnection.scanFile(NewTestPortrait.this, new String[]{mediaFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                Toast.makeText(NewTestPortrait.this, "Image Save Successfully", Toast.LENGTH_SHORT).show();
                // savedPath changes only after a successful write. If the write fails, the wait
                // and the ad flow end here, and the editor stays open.
                savedPath = mediaFile.getPath();
                frameLayout.setDrawingCacheEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
                // timer and progressDialog are both set here, because startSaveCountdown ran at
                // the top of this branch and its ticks cannot run until this method returns.
                // Removing the listener keeps a late ad load or close from navigating after the
                // failed save.
                interstitialAd.setAdListener(null);
                timer.cancel();
                timer = null;
                progressDialog.cancel();
                Toast.makeText(NewTestPortrait.this, "Image not saved", Toast.LENGTH_SHORT).show();
            }

        } else {
            // Offline path with no countdown or ad. The capture and file write match the branch
            // above but use another folder, and a successful write goes straight to FinalScreen.
            frameLayout.setDrawingCacheEnabled(true);
            frameBitmap = frameLayout.getDrawingCache();
            try {
                File mediaFile = new File(Environment.getExternalStorageDirectory() + "/Cinema Photo Frames@f");
                if (!mediaFile.exists()) {
                    mediaFile.mkdirs();
                }
                SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy_HHmmss");
                Date now = new Date();
                String fileName = "MyCreation" + "_" + formatter.format(now) + ".jpg";
                mediaFile = new File(mediaFile.getAbsolutePath() + "/" + fileName);
                Log.e("path...", "" + mediaFile.getAbsolutePath());
                try (FileOutputStream out = new FileOutputStream(mediaFile)) {
                    frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                MediaScannerConnection.scanFile(NewTestPortrait.this, new String[]{mediaFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                Toast.makeText(NewTestPortrait.this, "Image Save Successfully", Toast.LENGTH_SHORT).show();
                // Shows the controls again after the write; saveLayout is not touched on this
                // path.
                controlsLayout.setVisibility(View.VISIBLE);
                visibilityToggle.setVisibility(View.VISIBLE);
                savedPath = mediaFile.getPath();
                frameLayout.setDrawingCacheEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(NewTestPortrait.this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // Runs only when the write above succeeded.
            Intent intent = new Intent(NewTestPortrait.this, FinalScreen.class);
            intent.putExtra("saved", savedPath);
            startActivity(intent);

            overridePendingTransition(R.anim.start, R.anim.end);
        }

    }

    /**
     * Routes after a save or an ad. If both cached ad lists are empty, it goes to Main2Activity and
     * finishes this activity. Otherwise Onbackadds gets "string" = "1" when the primary list has
     * entries, and "0" when only the fallback list has entries.
     */
    private void openNextScreen() {
        Intent intent = null;
        // The Onbackadds routes keep this activity open and pass savedPath along. Both
        // Main2Activity routes finish this activity, and only the offline one adds savedPath.
        if (adGate.isConnected()) {
            if (AdCache.storedAds.size() == 0) {
                if (AdCache.uninstalledAds.size() == 0) {
                    intent = new Intent(NewTestPortrait.this, Main2Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.start, R.anim.end);
                    return;
                } else {
                    intent = new Intent(NewTestPortrait.this, Onbackadds.class);
                    intent.putExtra("heelloo", "heelloo");
                    intent.putExtra("string", "0");
                }
            } else {
                intent = new Intent(NewTestPortrait.this, Onbackadds.class);
                intent.putExtra("heelloo", "heelloo");
                intent.putExtra("string", "1");
            }

            // Extras shared by both Onbackadds routes. The zero-duration transition replaces the
            // slide animation the Main2Activity routes use.
            intent.putExtra("activity", "1");
            intent.putExtra("saved", savedPath);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {

            intent = new Intent(NewTestPortrait.this, Main2Activity.class);
            intent.putExtra("saved", savedPath);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.start, R.anim.end);
        }
    }

    /**
     * Shows a non-cancelable "please wait..." dialog and polls every second. The TimerTask runs on
     * the timer's own thread, so each tick only posts a Runnable to handler, and the flag checks,
     * the ad display and the navigation all run on the main thread.
     */
    private void startSaveCountdown() {

        progressDialog = ProgressDialog.show(this, null, "please wait...", false, false);
        timer = new Timer();
        timerTicks = 0;
        handler = new Handler();
        // Checks once a second whether the interstitial is ready; gives up after a few seconds.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: the first tick fires at once and makes timerTicks 1, so the
                        // give-up check below first passes on the tick about 7 seconds in, when
                        // timerTicks becomes 8.
                        timerTicks++;
                        // Once the listener has marked the ad as loaded, the tick shows it and
                        // stops polling; navigation then waits for onAdClosed.
                        if (adLoaded) {
                            interstitialAd.show();
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }

                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }
                            adLoaded = false;
                        }
                        // Timeout path, handled like a failed load: it goes to openNextScreen
                        // without showing an ad.
                        if (timerTicks > 7) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }
                            adLoaded = false;
                            openNextScreen();
                        }
                    }
                });

            }
        }, 0, 1000);

    }

    /**
     * Adapter for the sticker strip. Each cell shows resourceIds[position] as a thumbnail, and a
     * tap adds that sticker to the StickerView passed in, which onCreate supplies as the one found
     * in the layout.
     */
    public class StickerAdapter extends RecyclerView.Adapter {
        Activity activity;
        /**
         * Private copy of the outer sticker list. The click handler reads from this copy while
         * thumbnails come from resourceIds, so the two must hold the same ids in the same order.
         */
        int[] stickerResIds = {
                R.mipmap.sticker_1, R.mipmap.sticker_2, R.mipmap.sticker_3, R.mipmap.sticker_14, R.mipmap.sticker_15, R.mipmap.sticker_16, R.mipmap.sticker_17, R.mipmap.sticker_18, R.mipmap.sticker_28,
                R.mipmap.sticker_29, R.mipmap.sticker_30, R.mipmap.sticker_31, R.mipmap.sticker_32, R.mipmap.sticker_33, R.mipmap.sticker_34, R.mipmap.sticker_4, R.mipmap.sticker_5, R.mipmap.sticker_6,
                R.mipmap.sticker_7, R.mipmap.sticker_8, R.mipmap.sticker_9, R.mipmap.sticker_10, R.mipmap.sticker_11, R.mipmap.sticker_12, R.mipmap.sticker_13, R.mipmap.sticker_19, R.mipmap.sticker_20,
                R.mipmap.sticker_21, R.mipmap.sticker_22, R.mipmap.sticker_23, R.mipmap.sticker_24, R.mipmap.sticker_25, R.mipmap.sticker_26, R.mipmap.sticker_27, R.mipmap.sticker_35, R.mipmap.sticker_36,
                R.mipmap.sticker_37, R.mipmap.sticker_38, R.mipmap.sticker_39, R.mipmap.sticker_40, R.mipmap.sticker_41, R.mipmap.sticker_42, R.mipmap.sticker_43, R.mipmap.sticker_44, R.mipmap.sticker_45,
                R.mipmap.sticker_46, R.mipmap.sticker_47, R.mipmap.sticker_48, R.mipmap.sticker_49, R.mipmap.sticker_50, R.mipmap.sticker_51, R.mipmap.sticker_52, R.mipmap.sticker_53, R.mipmap.sticker_54,
                R.mipmap.sticker_55, R.mipmap.sticker_56, R.mipmap.sticker_57, R.mipmap.sticker_58, R.mipmap.sticker_59, R.mipmap.sticker_60
        };

        int[] resourceIds;
        StickerView stickerView;
        RelativeLayout container;

        public StickerAdapter(NewTestPortrait activity, int[] resourceIds, StickerView stickerView, RelativeLayout container) {
            this.activity = activity;
            this.resourceIds = resourceIds;
            this.stickerView = stickerView;
            this.container = container;

        }

        @Override
        public int getItemCount() {
            // The count comes from the array given to the constructor. That array must not be
            // longer than stickerResIds, because a tap at position i reads stickerResIds[i].
            return this.resourceIds.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createStickerHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindStickerHolder((StickerHolder) holder, i);
        }

        public void bindStickerHolder(StickerHolder holder, final int position) {
            // Glide loads the drawable resource into the recycled cell, so a reused holder shows
            // the new position's image.
            Glide.with(NewTestPortrait.this).load(this.resourceIds[position]).into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap builds a new Drawable and a new DrawableSticker, so tapping the
                    // same cell twice adds two separate stickers.
                    Drawable drawable = ContextCompat.getDrawable(NewTestPortrait.this, stickerResIds[position]);
                    stickerView.addSticker(new DrawableSticker(drawable));
                    touchHeld = false;
                }
            });
        }

        public StickerHolder createStickerHolder(ViewGroup viewGroup, int i) {
            // Inflates the cell without attaching it, since RecyclerView adds it to the parent
            // itself.
            View frameView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_category_item_view3, viewGroup, false);
            return new StickerHolder(frameView);
        }

        public class StickerHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public StickerHolder(View view) {
                super(view);
                this.imageView = (ImageView) view.findViewById(R.id.imgSticker);
            }
        }

    }

    /**
     * Adapter for the frame strip. It lists thumbnails from resourceIds, and a tap swaps the large
     * frame into the ImageView it was given, which onCreate passes as collageBackground. A tap on
     * position 4 (frame_5_icon) shows frameResIds[4], which is frame_5, because both arrays are in
     * the same order.
     */
    public class FrameAdapter extends RecyclerView.Adapter {
        int[] resourceIds;
        /**
         * Private copy of the outer full-size frame list, read by the click handler at the tapped
         * position.
         */
        int[] frameResIds = {
                R.mipmap.frame_1, R.mipmap.frame_2, R.mipmap.frame_3, R.mipmap.frame_4, R.mipmap.frame_5, R.mipmap.frame_6, R.mipmap.frame_7, R.mipmap.frame_8, R.mipmap.frame_9,
                R.mipmap.frame_10, R.mipmap.frame_11, R.mipmap.frame_12, R.mipmap.frame_13, R.mipmap.frame_14, R.mipmap.frame_15, R.mipmap.frame_16, R.mipmap.frame_17, R.mipmap.frame_18,
        };
        Activity activity;
        ImageView imageView;
        RelativeLayout container;

        public FrameAdapter(NewTestPortrait activity, int[] resourceIds, ImageView imageView, RelativeLayout container) {
            this.resourceIds = resourceIds;
            this.activity = activity;
            this.imageView = imageView;
            this.container = container;

        }

        @Override
        public int getItemCount() {
            return this.resourceIds.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createFrameHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindFrameHolder((FrameHolder) holder, i);
        }

        public void bindFrameHolder(FrameHolder holder, final int position) {
            Glide.with(NewTestPortrait.this).load(this.resourceIds[position]).into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Makes the background visible before setting the new frame, so the choice
                    // shows even if the view was hidden.
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(frameResIds[position]);
                    touchHeld = false;
                }
            });
        }

        public FrameHolder createFrameHolder(ViewGroup viewGroup, int i) {
            View frameView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_category_item_view_portrait, viewGroup, false);
            return new FrameHolder(frameView);
        }

        public class FrameHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public FrameHolder(View view) {
                super(view);
                this.imageView = (ImageView) view.findViewById(R.id.imgSticker);
                // All three height bands apply the same parameters: wrap-content width and parent
                // height. screenHeight is the outer field set in onCreate, which runs before any
                // holder is created.
                if (screenHeight >= 2000) {
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else if (screenHeight >= 1700) {
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

            }
        }

    }

    /**
     * Chooses between the returned content URI and the cache file from getTempImageUri. Trace:
     * with null data, or data whose getData() is null, isCamera stays true and the cache URI is
     * returned. A data URI with action ACTION_IMAGE_CAPTURE also gives the cache URI, while a data
     * URI with any other action, or none, is returned as it is. The cache URI is itself null when
     * external cache storage is unavailable.
     */
    public Uri resolvePickedUri(Intent data) {
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getTempImageUri() : data.getData();
    }


    @SuppressLint("NewApi")
    public boolean isUriInaccessible(Uri uri) {
        try {
            getContentResolver().openInputStream(uri).close();
        } catch (FileNotFoundException e) {
            Throwable cause = e.getCause();
            return cause instanceof ErrnoException;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Rotation state of the three flip buttons. true means the view is at 0 degrees, so the next
     * tap animates it to 180, and each tap toggles the flag.
     */
    boolean verticalFlipped = true;
    boolean horizontalFlipped = true;
    boolean secondHorizontalFlipped = true;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200: {
                if (resultCode == RESULT_OK) {
                    if (AppState.selectedSlot == 0) {
                        // Clears the old image, then Glide loads the new URI into the view and the
                        // tap overlay for that slot is hidden.
                        collageView1.setImageURI(null);
                        pickedUri = resolvePickedUri(data);
                        firstPhotoUri = null;
                        firstPhotoUri = pickedUri;
                        imageOneClickView.setVisibility(View.GONE);
                        Glide.with(this).load(firstPhotoUri).into(collageView1);
                        // If the read permission is missing and the URI cannot be opened, the code
                        // asks again with request code 0. onRequestPermissionsResult has a case
                        // only for 141, so nothing runs there for this answer.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED && isUriInaccessible(pickedUri)) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                            }
                        }
                    } else {
                        collageView2.setImageURI(null);
                        secondPickedUri = resolvePickedUri(data);
                        secondPhotoUri = null;
                        secondPhotoUri = secondPickedUri;
                        Glide.with(this).load(secondPhotoUri).into(collageView2);
                        imageTwoClickView.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED && isUriInaccessible(secondPickedUri)) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                            }
                        }
                    }
                }

                // The views are looked up again and the slot's previous URI is reloaded, since
                // opening the picker may already have cleared that slot with setImageURI(null).
                if (resultCode == RESULT_CANCELED) {
                    collageView1 = (CollageView) findViewById(R.id.collageView1);
                    collageView2 = (CollageView) findViewById(R.id.collageView2);
                    if (AppState.selectedSlot != 0) {
                        Glide.with(NewTestPortrait.this).load(secondPhotoUri).into(collageView2);
                    } else {
                        Glide.with(NewTestPortrait.this).load(firstPhotoUri).into(collageView1);
                    }
                }
                break;
            }

            case 1: {
                if (resultCode == RESULT_OK) {
                    if (AppState.selectedSlot == 0) {
                        // openCamera passes no output URI, so the camera returns a small bitmap in
                        // the "data" extra. If extras is null, the bitmap field keeps whatever
                        // value it last held; with none, nothing is inserted.
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            cameraBitmap1 = (Bitmap) extras.get("data");
                        }
                        if (cameraBitmap1 != null) {
                            // Each new capture gets its own MediaStore entry, and
                            // AppState.imageUri then holds it so the lines below load it into the
                            // slot.
                            cameraUri1 = insertBitmapToMediaStore(this, cameraBitmap1);
                            AppState.imageUri = cameraUri1;
                        }
                        collageView1.setImageURI(null);
                        // When no bitmap came back, AppState.imageUri still holds its earlier
                        // value, and that is what the slot then shows.
                        pickedUri = AppState.imageUri;
                        firstPhotoUri = null;
                        firstPhotoUri = pickedUri;
                        imageOneClickView.setVisibility(View.GONE);
                        Glide.with(this).load(firstPhotoUri).into(collageView1);
                        cameraBitmap1 = null;
                    } else {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            cameraBitmap2 = (Bitmap) extras.get("data");
                        }
                        if (cameraBitmap2 != null) {
                            cameraUri2 = insertBitmapToMediaStore(this, cameraBitmap2);
                            AppState.imageUri = cameraUri2;
                        }
                        collageView2.setImageURI(null);
                        secondPickedUri = AppState.imageUri;
                        secondPhotoUri = null;
                        secondPhotoUri = secondPickedUri;
                        imageTwoClickView.setVisibility(View.GONE);
                        Glide.with(this).load(secondPhotoUri).into(collageView2);
                        secondPickedUri = null;
                    }
                    // Checks the static lastPickedUri under the same permission rule the gallery
                    // branch uses.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED && isUriInaccessible(lastPickedUri)) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                        }
                    }
                }
                if (resultCode == RESULT_CANCELED) {
                    collageView1 = (CollageView) findViewById(R.id.collageView1);
                    collageView2 = (CollageView) findViewById(R.id.collageView2);
                    if (AppState.selectedSlot != 0) {
                        // On a cancelled capture the tap overlay is shown again so the slot can be
                        // tapped to retry, and its previous URI is reloaded.
                        imageTwoClickView.setVisibility(View.VISIBLE);
                        Glide.with(NewTestPortrait.this).load(secondPhotoUri).into(collageView2);
                    } else {
                        imageOneClickView.setVisibility(View.VISIBLE);
                        Glide.with(NewTestPortrait.this).load(firstPhotoUri).into(collageView1);
                    }
                }
                break;

            }

            default:
                // Any other request code only reloads the current URI of slot two.
                Glide.with(this).load(secondPhotoUri).into(collageView2);
                break;
        }
    }



    @Override
    public void onBackPressed() {
        showEditDialog();

    }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.newtestportrait);
         adFlag = "1";
         // Full-screen flag hides the status bar while the editor is open.
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
         adGate = new AccessChecker(NewTestPortrait.this);
         collageView1 = (CollageView) findViewById(R.id.collageView1);
         collageView2 = (CollageView) findViewById(R.id.collageView2);
         displayMetrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
         screenHeight = displayMetrics.heightPixels;
         screenWidth = displayMetrics.widthPixels;
         // filePath is derived from AppState.imageUri as it stands when the activity starts.
         filePath = PathUtils.getPath(NewTestPortrait.this, AppState.imageUri);
         collageView1 = (CollageView) findViewById(R.id.collageView1);
         layoutOne = (RelativeLayout) findViewById(R.id.relativelayout);
         layoutTwo = (RelativeLayout) findViewById(R.id.relativetwo);
         layoutThree = (LinearLayout) findViewById(R.id.relativethree);
         // frameContainer and the frameLayout found below are the same R.id.frame view, so the
         // height set here is also the height of the saved image area.
         frameContainer = (LinearLayout) findViewById(R.id.frame);
         if (screenHeight >= 2000) {
             frameContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1100));
             layoutTwo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 700));
             layoutThree.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         } else if (screenHeight >= 1700) {
             frameContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1060));
             layoutTwo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 430));
             layoutThree.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         } else {
             frameContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 720));
             layoutTwo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 300));
             layoutThree.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         }
         layoutThree.setGravity(Gravity.BOTTOM | Gravity.CENTER);


         collageBackground = (ImageView) findViewById(R.id.collageBgView);
         frameButton = (ImageView) findViewById(R.id.imgFrame);

         frameListLayout = (RelativeLayout) findViewById(R.id.recycleframes);
         stickerListLayout = (RelativeLayout) findViewById(R.id.recycleframes1);
         frameRecycler = (RecyclerView) findViewById(R.id.recycler_view);
         stickerRecycler = (RecyclerView) findViewById(R.id.recycler_view1);
         stickerCategoryRecycler = (RecyclerView) findViewById(R.id.stickers_recycleview);
         galleryButton = (ImageView) findViewById(R.id.imgGallery);
         overlayImage = (ImageView) findViewById(R.id.imgOverlay);
         glitterImage = (ImageView) findViewById(R.id.glitter);

         stickerButton = (ImageView) findViewById(R.id.imgSticker);
         saveButton = (ImageView) findViewById(R.id.imgSave);
         opacitySeekBar = (SeekBar) findViewById(R.id.seekbar);
         frameLayout = (LinearLayout) findViewById(R.id.frame);
         gridView = (GridView) findViewById(R.id.gridViews);
         textButton = (ImageView) findViewById(R.id.imgText);
         rootLayout = (LinearLayout) findViewById(R.id.mRootLayout);
         overlayImageView = (ImageView) findViewById(R.id.imgOverlayView);
         controlsLayout = (LinearLayout) findViewById(R.id.relative);
         visibilityToggle = (ImageView) findViewById(R.id.visibility);
         saveLayout = (LinearLayout) findViewById(R.id.savefinal);


         flipHorizontalButton1 = (ImageView) findViewById(R.id.fliphori1);
         flipHorizontalButton2 = (ImageView) findViewById(R.id.fliphori2);
         flipVerticalButton = (ImageView) findViewById(R.id.flipverti);
         imageOneLayout = (RelativeLayout) findViewById(R.id.imageoneid);
         imageOneClickView = findViewById(R.id.imageoneclickid);
         imageTwoClickView = findViewById(R.id.imageoneclickidtwo);

         stickerView = (StickerView) findViewById(R.id.stickerrrr);
         tempStickerView = new StickerView(NewTestPortrait.this);
         // Starts the sticker view editable, unlocked and constrained; both save handlers switch
         // edit mode off before saveCollage captures the layout.
         stickerView.setEditMode(true);
         stickerView.setLocked(false);
         stickerView.setConstrained(true);

         controlsLayout.setVisibility(View.VISIBLE);
         visibilityToggle.setVisibility(View.GONE);

         // Looked up again from the same ids. Before any tap, the controls, the toggle and the
         // save area are all visible.
         controlsLayout = (LinearLayout) findViewById(R.id.relative);
         visibilityToggle = (ImageView) findViewById(R.id.visibility);
         controlsLayout.setVisibility(View.VISIBLE);
         visibilityToggle.setVisibility(View.VISIBLE);
         saveLayout.setVisibility(View.VISIBLE);
         bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_animation2);
         // Shows the frame chosen before this activity started; an AppState.frameIndex outside
         // 0..17 throws ArrayIndexOutOfBoundsException here.
         collageBackground.setImageResource(NewTestPortrait.frameResIds[AppState.frameIndex]);
         // One second after start, a simulated tap on the frame button fills the frame strip, just
         // as a user tap would.
         new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {
                 frameButton.performClick();
             }
         }, 1000);


         // Tapping an empty slot clears it first and then asks for storage access. A denial
         // finishes the activity in onRequestPermissionsResult, and a cancelled pick reloads the
         // cleared URI in onActivityResult.
         imageOneClickView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 collageView1.setImageURI(null);
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                     requestPermissions(new String[]{
                             Manifest.permission.WRITE_EXTERNAL_STORAGE,
                             Manifest.permission.READ_EXTERNAL_STORAGE
                     }, 141);
                     AppState.selectedSlot = 0;
                 } else {
                     AppState.selectedSlot = 0;
                     showImageSourceDialog();
                 }

             }
         });
         imageTwoClickView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 collageView2.setImageURI(null);
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                     requestPermissions(new String[]{
                             Manifest.permission.WRITE_EXTERNAL_STORAGE,
                             Manifest.permission.READ_EXTERNAL_STORAGE
                     }, 141);
                     AppState.selectedSlot = 1;
                 } else {
                     AppState.selectedSlot = 1;
                     showImageSourceDialog();
                 }
             }
         });
         // Each slot gets its own CollageTouchListener instance, so their touch handling does not
         // share listener state.
         collageView1.setOnTouchListener(new CollageTouchListener());
         collageView2.setOnTouchListener(new CollageTouchListener());
         frameListLayout.setVisibility(View.VISIBLE);
         // The vertical flip rotates collageView1 around its X axis over 500 ms; slot two has no
         // vertical flip.
         flipVerticalButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 flipVerticalButton.startAnimation(bounceAnimation);
                 ObjectAnimator flipAnimator;
                 if (verticalFlipped) {
                     verticalFlipped = false;
                     flipAnimator = ObjectAnimator.ofFloat(collageView1, "rotationX", 0.0f, 180f);
                 } else {
                     verticalFlipped = true;
                     flipAnimator = ObjectAnimator.ofFloat(collageView1, "rotationX", 180.0f, 0f);
                 }
                 flipAnimator.setDuration(500);
                 flipAnimator.start();
             }
         });
         // Horizontal flips rotate around the Y axis, with one button per slot and a separate
         // state flag for each.
         flipHorizontalButton1.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 flipHorizontalButton1.startAnimation(bounceAnimation);
                 ObjectAnimator flipAnimator;
                 if (horizontalFlipped) {
                     horizontalFlipped = false;
                     flipAnimator = ObjectAnimator.ofFloat(collageView1, "rotationY", 0f, 180f);
                 } else {
                     horizontalFlipped = true;
                     flipAnimator = ObjectAnimator.ofFloat(collageView1, "rotationY", 180f, 0f);
                 }
                 flipAnimator.setDuration(500);
                 flipAnimator.start();
             }
         });
         flipHorizontalButton2.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 flipHorizontalButton2.startAnimation(bounceAnimation);
                 ObjectAnimator flipAnimator;
                 if (secondHorizontalFlipped) {
                     secondHorizontalFlipped = false;
                     flipAnimator = ObjectAnimator.ofFloat(collageView2, "rotationY", 0f, 180f);
                 } else {
                     secondHorizontalFlipped = true;
                     flipAnimator = ObjectAnimator.ofFloat(collageView2, "rotationY", 180f, 0f);
                 }
                 flipAnimator.setDuration(500);
                 flipAnimator.start();
             }
         });

         // Switches the bottom panel to stickers and attaches a new StickerAdapter on every tap,
         // laid out as a two-row horizontal grid.
         stickerButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 stickerButton.startAnimation(bounceAnimation);
                 frameListLayout.setVisibility(View.GONE);
                 stickerListLayout.setVisibility(View.VISIBLE);
                 stickerView.setEditMode(true);
                 stickerAdapter = new StickerAdapter(NewTestPortrait.this, stickerResIds, stickerView, stickerListLayout);
                 GridLayoutManager gridLayoutManager = new GridLayoutManager(NewTestPortrait.this, 2, GridLayoutManager.HORIZONTAL, false);
                 stickerRecycler.setLayoutManager(gridLayoutManager);
                 stickerRecycler.setAdapter(stickerAdapter);
             }
         });
         // Switches the bottom panel to frames with a new FrameAdapter over the thumbnail ids,
         // targeting collageBackground, in a single horizontal row.
         frameButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 frameButton.startAnimation(bounceAnimation);
                 frameListLayout.setVisibility(View.VISIBLE);
                 stickerListLayout.setVisibility(View.GONE);
                 frameAdapter = new FrameAdapter(NewTestPortrait.this, frameIconIds, collageBackground, frameListLayout);
                 LinearLayoutManager layoutManager = new LinearLayoutManager(NewTestPortrait.this, LinearLayoutManager.HORIZONTAL, false);
                 frameRecycler.setLayoutManager(layoutManager);
                 frameRecycler.setAdapter(frameAdapter);
             }
         });

         // The gallery buttons set selectedSlot before calling the request helpers, which set it
         // again to the same value.
         galleryButton = (ImageView) findViewById(R.id.imgGallery);
         galleryButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 galleryButton.startAnimation(bounceAnimation);
                 AppState.selectedSlot = 0;
                 requestFirstPhotoPermission();
             }
         });
         galleryButton2 = (ImageView) findViewById(R.id.imgGallery2);
         galleryButton2.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 galleryButton2.startAnimation(bounceAnimation);
                 AppState.selectedSlot = 1;
                 requestSecondPhotoPermission();
             }
         });
         // saveLayout and saveButton both turn sticker edit mode off and then call saveCollage;
         // only saveButton plays the bounce animation.
         saveLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 stickerView.setEditMode(false);
                 saveCollage();
             }
         });

         saveButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 saveButton.startAnimation(bounceAnimation);
                 stickerView.setEditMode(false);
                 saveCollage();
             }
         });

         // Press-and-hold preview. Pressing hides both strips and the controls; releasing brings
         // back the controls and the save area, while the strips stay invisible until the frame or
         // sticker button shows them. Returning true consumes every event, so this view gets no
         // click.
         visibilityToggle.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View view, MotionEvent event) {
                 switch (event.getAction()) {
                     case MotionEvent.ACTION_DOWN:
                         frameListLayout.setVisibility(View.INVISIBLE);
                         stickerListLayout.setVisibility(View.INVISIBLE);
                         controlsLayout.setVisibility(View.GONE);
                         break;
                     case MotionEvent.ACTION_MOVE:
                         break;

                     case MotionEvent.ACTION_UP:
                         controlsLayout.setVisibility(View.VISIBLE);
                         saveLayout.setVisibility(View.VISIBLE);
                         touchHeld = false;
                         break;
                 }

                 return true;
             }
         });
     }

    private Intent createImageChooser() {
        List<Intent> galleryIntents = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            galleryIntents.add(intent);
        }
        Intent galleryChooserIntent = galleryIntents.get(galleryIntents.size() - 1);
        for (Intent intent : galleryIntents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                galleryChooserIntent = intent;
                break;
            }
        }
        // Intent does not override equals, so remove drops exactly the chosen object and it is not
        // listed twice.
        galleryIntents.remove(galleryChooserIntent);
        Intent chooserIntent = Intent.createChooser(galleryChooserIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, galleryIntents.toArray(new Parcelable[galleryIntents.size()]));
        return chooserIntent;

    }

    /**
     * Returns a file URI for pickImageResult.jpeg in the app's external cache, or null when that
     * cache is unavailable; nothing is written to the file here.
     */
    private Uri getTempImageUri() {
        File cachePath = getExternalCacheDir();
        if (cachePath == null)
            return null;
        return Uri.fromFile(new File(cachePath.getPath(), "pickImageResult.jpeg"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Confirmation shown on back: no closes the dialog, and yes opens Main2Activity and finishes
     * this activity. It reuses the dialog and popupView fields, replacing any dialog held there
     * earlier.
     */
    private void showEditDialog() {
        dialogBuilder = new AlertDialog.Builder(NewTestPortrait.this);
        popupView = getLayoutInflater().inflate(R.layout.editscreen, null);
        dialogBuilder.setView(popupView);
        dialog = dialogBuilder.create();
        final Button no = (Button) popupView.findViewById(R.id.no);
        final Button yes = (Button) popupView.findViewById(R.id.Yes);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                no.startAnimation(bounceAnimation);
                dialog.cancel();

            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yes.startAnimation(bounceAnimation);
                dialog.cancel();
                Intent intent = new Intent(NewTestPortrait.this, Main2Activity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.start1, R.anim.end1);
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 141: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImageSourceDialog();
                } else {
                    Toast.makeText(this, "Please give Permission", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Created in onCreate; its isConnected() result picks the ad and countdown path in saveCollage
     * and the route in openNextScreen.
     */
    AccessChecker adGate;


}
