/*
 * Lets the user build a two-photo collage over a chosen background frame, add stickers, flip the
 * photos, and save the result as a JPEG before opening FinalScreen. Tapping a slot overlay stores
 * the slot in AppState.selectedSlot, asks for storage permission on API level M and above, and
 * then shows a camera-or-gallery dialog. onActivityResult reads that slot to decide which
 * CollageView and which pair of URI fields receive the picked image. One RecyclerView inside
 * frameRecycleLayout is reused for both the frame list and the sticker grid, and the shared
 * panelOpen flag tracks whether that panel is showing. Saving renders frameLayout's drawing cache
 * to external storage, has the media scanner index the file, and passes its path to FinalScreen.
 */
package com.garbetra.tenyearschallenge;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.system.ErrnoException;
import android.util.Log;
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
import com.garbetra.tenyearschallenge.Final.FinalScreen;
import com.garbetra.tenyearschallenge.Sticker.DrawableSticker;
import com.garbetra.tenyearschallenge.Sticker.StickerView;
import com.garbetra.tenyearschallenge.custom.StickerBtn;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Editor activity whose listeners, inner adapters and result callbacks talk through instance
 * fields rather than parameters. panelOpen, the four slot URIs, bounceAnimation and savedPath are
 * each written in one handler and read in another, so a change to one handler means checking the
 * others.
 */
public class NewTest extends Activity {
    CollageView collageView1;
    CollageView collageView2;
    ImageView overlayImageView;
    LinearLayout relativeContainer;
    ImageView visibilityToggle;
    LinearLayout saveFinalLayout;
    View imageOneClickView;
    RelativeLayout imageOneLayout;
    View imageOneClickViewTwo;
    private LinearLayout rootLayout;
    /**
     * Static, so the reference is reachable from other classes and outlives this instance; it is
     * assigned only in onCreate.
     */
    public static StickerBtn stickerButton;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private View dialogView;
    ImageView flipHoriButton;
    ImageView flipHori2Button;
    ImageView flipVertiButton;
    AccessChecker accessChecker;
    ImageView collageBgView;
    ImageView frameImageView;
    Animation bounceAnimation;
    RelativeLayout frameRecycleLayout;
    RecyclerView recyclerView;
    RecyclerView stickersRecyclerView;
    RelativeLayout frameRecycleLayout1;
    RecyclerView recyclerView1;
    private StickerView stickerView;
    /**
     * Bitmap captured from frameLayout in saveCollage; it belongs to the view's drawing cache, so
     * it is only meaningful while that cache is enabled.
     */
    Bitmap drawingCache;
    LinearLayout frameLayout;
    ImageView overlayImageView2;
    ImageView glitterImageView;
    ImageView stickerImageView;
    ImageView galleryImageView;
    ImageView saveImageView;
    ImageView textImageView;
    SeekBar seekBar;
    String imagePath;
    private GridView gridView;
    /**
     * uri1 and uri2 hold the images currently loaded into the first and second CollageView, and a
     * cancelled pick reloads them. uri3 and uri4 receive each new result first and are then copied
     * into uri1 and uri2.
     */
    Uri uri1;
    Uri uri2;
    Uri uri3;
    Uri uri4;
    private int selectionIndex = 0;
    String[] fontFiles = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.ttf", "font5.ttf", "font6.ttf", "font7.ttf", "font8.ttf"};
    StickerAdapter stickerAdapter;
    FrameAdapter frameAdapter;
    /**
     * Path of the last JPEG written by saveCollage; it is set only after a successful write and
     * sent to FinalScreen as the "saved" extra.
     */
    String savedPath;
    /**
     * Read and written by the frame and sticker buttons, by both adapters' click handlers and by
     * the visibility toggle; true while frameRecycleLayout shows a list. Because one flag covers
     * both lists, tapping the sticker button while frames are open closes the panel instead of
     * switching to stickers.
     */
    boolean panelOpen = false;
    /**
     * Sticker thumbnails handed to StickerAdapter as its items. The adapter maps a tapped position
     * to its own stickerIds, so both arrays must keep the same order and length.
     */
    public static int[] stickerIcons = new int[]{
            R.mipmap.sticker_1,
            R.mipmap.sticker_2,
            R.mipmap.sticker_3,
            R.mipmap.sticker_4,
            R.mipmap.sticker_5,
            R.mipmap.sticker_6,
            R.mipmap.sticker_7,
            R.mipmap.sticker_8,
            R.mipmap.sticker_9,
            R.mipmap.sticker_10,
            R.mipmap.sticker_11,
            R.mipmap.sticker_12,
            R.mipmap.sticker_13,
            R.mipmap.sticker_14,
            R.mipmap.sticker_15,
            R.mipmap.sticker_16,
            R.mipmap.sticker_17,
            R.mipmap.sticker_18,
    };

    /**
     * Fills the sticker grid, and on a tap adds the matching sticker to stickerTarget and hides
     * container. onCreateViewHolder and onBindViewHolder only forward to createStickerViewHolder
     * and bindStickerView.
     */
    public class StickerAdapter extends RecyclerView.Adapter {

        Activity context;
        int[] items;
        StickerView stickerTarget;
        RelativeLayout container;
        int[] stickerIds = new int[]{
                R.mipmap.sticker_1,
                R.mipmap.sticker_2,
                R.mipmap.sticker_3,
                R.mipmap.sticker_4,
                R.mipmap.sticker_5,
                R.mipmap.sticker_6,
                R.mipmap.sticker_7,
                R.mipmap.sticker_8,
                R.mipmap.sticker_9,
                R.mipmap.sticker_10,
                R.mipmap.sticker_11,
                R.mipmap.sticker_12,
                R.mipmap.sticker_13,
                R.mipmap.sticker_14,
                R.mipmap.sticker_15,
                R.mipmap.sticker_16,
                R.mipmap.sticker_17,
                R.mipmap.sticker_18,
        };

        /**
         * Takes the panel container as a parameter so that a tap can close the panel the list sits
         * in; the click handlers reach the activity through NewTest.this rather than the stored
         * context.
         */
        public StickerAdapter(NewTest activity, int[] items, StickerView stickerTarget, RelativeLayout container) {
            this.context = activity;
            this.items = items;
            this.stickerTarget = stickerTarget;
            this.container = container;
        }

        @Override
        public int getItemCount() {
            // The row count follows items, not stickerIds, so items must not be longer than
            // stickerIds, or a tap on a row past the end of stickerIds throws
            // ArrayIndexOutOfBoundsException.
            return this.items.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStickerViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates StickerViewHolder
            // instances.
            bindStickerView((StickerViewHolder) holder, position);
        }

        public void bindStickerView(StickerViewHolder holder, final int position) {
            // Glide loads the thumbnail from its resource id. position is captured at bind time;
            // the array is fixed after construction, so the position still names the same item
            // when tapped.
            Glide.with(NewTest.this).load(items[position]).into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The full sticker comes from stickerIds at the thumbnail's position, e.g.
                    // index 2 adds sticker_3. Hiding the container and clearing panelOpen makes
                    // the next toolbar tap open the panel rather than close it.
                    Drawable drawable = ContextCompat.getDrawable(NewTest.this, stickerIds[position]);
                    stickerTarget.addSticker(new DrawableSticker(drawable));
                    container.setVisibility(View.GONE);
                    panelOpen = false;
                }
            });
        }

        public StickerViewHolder createStickerViewHolder(ViewGroup parent, int viewType) {
            // Inflates one grid cell without attaching it, since RecyclerView attaches the cell
            // itself; the imgSticker view inside this layout is what the holder keeps.
            return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_category_item_view5, parent, false));

        }

        /**
         * Keeps the cell's imgSticker view so that binding does not look it up again for each row.
         */
        public class StickerViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public StickerViewHolder(View itemView) {
                super(itemView);
                this.imageView = (ImageView) itemView.findViewById(R.id.imgSticker);
            }
        }
    }

    /**
     * Thumbnails passed to FrameAdapter, in the same order as its frameIds.
     */
    int[] frameIcons = new int[]{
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
            R.mipmap.frame_18_icon,
    };

    /**
     * Fills the frame list with thumbnails from items. On a tap it shows the matching full frame
     * in targetImage, which onCreate passes as collageBgView, and then hides the panel.
     */
    public class FrameAdapter extends RecyclerView.Adapter {

        Activity context;
        int[] items;
        ImageView targetImage;
        RelativeLayout container;
        int[] frameIds = new int[]{
                R.mipmap.frame_1,
                R.mipmap.frame_2,
                R.mipmap.frame_3,
                R.mipmap.frame_4,
                R.mipmap.frame_5,
                R.mipmap.frame_6,
                R.mipmap.frame_7,
                R.mipmap.frame_8,
                R.mipmap.frame_9,
                R.mipmap.frame_10,
                R.mipmap.frame_11,
                R.mipmap.frame_12,
                R.mipmap.frame_13,
                R.mipmap.frame_14,
                R.mipmap.frame_15,
                R.mipmap.frame_16,
                R.mipmap.frame_17,
                R.mipmap.frame_18,
        };

        public FrameAdapter(NewTest activity, int[] items, ImageView targetImage, RelativeLayout container) {
            this.items = items;
            this.context = activity;
            this.targetImage = targetImage;
            this.container = container;
        }

        @Override
        public int getItemCount() {
            return this.items.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFrameViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates FrameViewHolder instances.
            bindFrameView((FrameViewHolder) holder, position);
        }

        public void bindFrameView(FrameViewHolder holder, final int position) {
            Glide.with(NewTest.this).load(items[position]).into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The target is made visible before its image is set, so a hidden background
                    // reappears with the new frame; index 0 sets frame_1 and index 17 sets
                    // frame_18.
                    targetImage.setVisibility(View.VISIBLE);
                    targetImage.setImageResource(frameIds[position]);
                    container.setVisibility(View.GONE);
                    panelOpen = false;

                }
            });
        }

        public FrameViewHolder createFrameViewHolder(ViewGroup parent, int viewType) {
            // Same inflation as the sticker cells but from sticker_category_item_view1, which must
            // also contain an imgSticker view.
            return new FrameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_category_item_view1, parent, false));

        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public FrameViewHolder(View itemView) {
                super(itemView);
                this.imageView = (ImageView) itemView.findViewById(R.id.imgSticker);
            }
        }
    }

    /**
     * Full frame images, indexed by AppState.frameIndex in onCreate.
     */
    public static int[] frameImages = new int[]{
            R.mipmap.frame_1,
            R.mipmap.frame_2,
            R.mipmap.frame_3,
            R.mipmap.frame_4,
            R.mipmap.frame_5,
            R.mipmap.frame_6,
            R.mipmap.frame_7,
            R.mipmap.frame_8,
            R.mipmap.frame_9,
            R.mipmap.frame_10,
            R.mipmap.frame_11,
            R.mipmap.frame_12,
            R.mipmap.frame_13,
            R.mipmap.frame_14,
            R.mipmap.frame_15,
            R.mipmap.frame_16,
            R.mipmap.frame_17,
            R.mipmap.frame_18,
    };
    /**
     * Each flag is true while its view is unflipped. The matching flip button reads the flag to
     * pick the animation direction and then inverts it.
     */
    boolean rotatedX = true;
    boolean rotatedY = true;
    boolean rotatedY2 = true;

    /**
     * Stores the bitmap in the shared MediaStore image collection under the title "Title" and
     * returns the content URI that insertImage reports. The camera branch of onActivityResult puts
     * this URI into AppState.imageUri and loads it into a slot.
     */
    private Uri saveBitmapToUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 75, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public static Uri cameraImageUri;

    /**
     * Shows the camera-or-gallery dialog for the slot already stored in AppState.selectedSlot;
     * callers set the slot first because the result handler reads it. Reassigning bounceAnimation
     * here replaces the bounce_animation2 loaded in onCreate, so once this dialog has been shown
     * the toolbar buttons play bounce_animation.
     */
    private void showImageSourceDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogView = getLayoutInflater().inflate(R.layout.opencaremagarllerylayout, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog panel.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_animation);
        final LinearLayout openCameraButton = (LinearLayout) dialogView.findViewById(R.id.OpenCamera);
        final LinearLayout openGalleryButton = (LinearLayout) dialogView.findViewById(R.id.OpenGallery);
        ImageView cancelButton = (ImageView) dialogView.findViewById(R.id.cancelimagegall);
        openCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bounceAnimation = AnimationUtils.loadAnimation(NewTest.this, R.anim.bounce_animation);
                openCameraButton.startAnimation(bounceAnimation);
                // The camera uses request code 1 and the gallery button uses 200; onActivityResult
                // branches on exactly these two codes.
                openCamera();
                dialog.cancel();
            }
        });
        openGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bounceAnimation = AnimationUtils.loadAnimation(NewTest.this, R.anim.bounce_animation);
                openGalleryButton.startAnimation(bounceAnimation);
                startActivityForResult(createGalleryChooser(), 200);
                dialog.cancel();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * No EXTRA_OUTPUT is given, so the camera app returns only a small thumbnail in the result's
     * "data" extra, which is what onActivityResult reads. If no app handles ACTION_IMAGE_CAPTURE,
     * nothing is launched and no message is shown.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

// Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 1);

        }
    }

    /**
     * Captures frameLayout as currently drawn, writes it as a full-quality JPEG, and opens
     * FinalScreen with the file path. The pickers, toolbars and sticker edit mode are all switched
     * off before the capture.
     */
    private void saveCollage() {
        stickersRecyclerView.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        frameRecycleLayout1.setVisibility(View.GONE);
        frameRecycleLayout.setVisibility(View.GONE);
        stickerView.setEditMode(false);
        visibilityToggle.setVisibility(View.INVISIBLE);
        relativeContainer.setVisibility(View.INVISIBLE);
        saveFinalLayout.setVisibility(View.INVISIBLE);
        Intent finalScreen;
        // Both branches write the same file. Only the else branch makes the toolbar visible again
        // after saving; with access, it stays hidden while FinalScreen opens. A failed write shows
        // the toolbar again and opens nothing.
        if (accessChecker.isConnected()) {
            // Enabling the drawing cache makes getDrawingCache render the view into a bitmap. The
            // cache is disabled only after the JPEG has been written, because disabling it
            // releases the bitmap that drawingCache refers to.
            frameLayout.setDrawingCacheEnabled(true);
            drawingCache = frameLayout.getDrawingCache();

            try {
                // If the folder cannot be created, the FileOutputStream below throws, and the
                // catch block brings the toolbars back.
                File file = new File(Environment.getExternalStorageDirectory() + "/LoveLockets Photo Frames(pix)@");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The name pattern is a two-digit day, a two-digit month and a four-digit year,
                // then an underscore and hours, minutes and seconds, giving
                // MyCreation_ddMMyyyy_HHmmss.jpg with the digits filled in.
                String currentDateTimeString = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
                File mypath = new File(file.getAbsolutePath() + "/" + "MyCreation_" + currentDateTimeString + ".jpg");
                Log.e("path...", "" + mypath.getAbsolutePath());
                // try-with-resources closes the stream even if compress throws; quality 100 is the
                // highest JPEG quality.
                try (FileOutputStream fileOutputStream = new FileOutputStream(mypath)) {
                    drawingCache.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                }
                // Mediascan images to show images in gallery app.
                MediaScannerConnection.scanFile(this,
                        new String[]{mypath.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                // Only reached after the write succeeded; savedPath is read when the FinalScreen
                // intent is built after the branches.
                Toast.makeText(this, "Image Save Successfully", Toast.LENGTH_SHORT).show();
                savedPath = mypath.getPath();
                frameLayout.setDrawingCacheEnabled(false);
            } catch (Exception e) {
                // Any exception ends up here, including the FileNotFoundException raised when
                // storage cannot be written. The early return keeps FinalScreen from opening with
                // a stale or null savedPath.
                e.printStackTrace();
                relativeContainer.setVisibility(View.VISIBLE);
                saveFinalLayout.setVisibility(View.VISIBLE);
                visibilityToggle.setVisibility(View.VISIBLE);
                Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }

            finalScreen = new Intent(this, FinalScreen.class);
        } else {
            frameLayout.setDrawingCacheEnabled(true);
            drawingCache = frameLayout.getDrawingCache();

            try {
                File file = new File(Environment.getExternalStorageDirectory() + "/LoveLockets Photo Frames(pix)@");
                if (!file.exists()) {
                    file.mkdirs();
                }
                String currentDateTimeString = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
                File mypath = new File(file.getAbsolutePath() + "/" + "MyCreation_" + currentDateTimeString + ".jpg");
                Log.e("path...", "" + mypath.getAbsolutePath());
                try (FileOutputStream fileOutputStream = new FileOutputStream(mypath)) {
                    drawingCache.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                }
                // Mediascan images to show images in gallery app.
                MediaScannerConnection.scanFile(this,
                        new String[]{mypath.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                Toast.makeText(this, "Image Save Successfully", Toast.LENGTH_SHORT).show();
                relativeContainer.setVisibility(View.VISIBLE);
                saveFinalLayout.setVisibility(View.VISIBLE);
                visibilityToggle.setVisibility(View.VISIBLE);
                savedPath = mypath.getPath();
                frameLayout.setDrawingCacheEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
                relativeContainer.setVisibility(View.VISIBLE);
                saveFinalLayout.setVisibility(View.VISIBLE);
                visibilityToggle.setVisibility(View.VISIBLE);
                Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }


            finalScreen = new Intent(this, FinalScreen.class);
        }

        // The path is sent as the "saved" string extra, and the start and end animations replace
        // the default activity transition.
        finalScreen.putExtra("saved", savedPath);
        startActivity(finalScreen);
        overridePendingTransition(R.anim.start, R.anim.end);

    }

    Bitmap cameraBitmap;
    Uri savedUri;

    /**
     * Builds a chooser listing each activity that answers ACTION_GET_CONTENT for images, with each
     * entry pinned to its own component. The DocumentsActivity component is preferred as the main
     * target; when it is absent the last match is used. At least one match is needed, because the
     * default is read from the end of the list.
     */
    private Intent createGalleryChooser() {
        final List<Intent> galleryIntents = new ArrayList<Intent>();
        final PackageManager packageManager = getPackageManager();
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        final List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            final Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            galleryIntents.add(intent);
        }

        // Example: matches A, DocumentsActivity, B give main target DocumentsActivity and extras
        // A, B; matches A, B give main target B and extra A.
        Intent mainIntent = galleryIntents.get(galleryIntents.size() - 1);
        for (Intent intent : galleryIntents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        // Removing the main intent from the list keeps it from appearing twice in the chooser.
        galleryIntents.remove(mainIntent);

        final Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
        // EXTRA_INITIAL_INTENTS adds the remaining pinned intents to the chooser alongside the
        // main target.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, galleryIntents.toArray(new Parcelable[galleryIntents.size()]));

        return chooserIntent;
    }

    /**
     * Points at one fixed file, pickImageResult.jpeg, in the app's external cache, so each call
     * returns the same URI; returns null when there is no external cache directory.
     */
    private Uri createTempImageUri() {
        File cacheDir = getExternalCacheDir();
        return cacheDir != null
                ? Uri.fromFile(new File(cacheDir.getPath(), "pickImageResult.jpeg"))
                : null;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The No and Yes buttons play whatever animation bounceAnimation holds at that moment. Yes
     * starts Main2Activity with the start1/end1 transition.
     */
    private void showExitDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogView = getLayoutInflater().inflate(R.layout.editscreen, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        final Button noButton = (Button) dialogView.findViewById(R.id.no);
        final Button yesButton = (Button) dialogView.findViewById(R.id.Yes);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noButton.startAnimation(bounceAnimation);
                dialog.cancel();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yesButton.startAnimation(bounceAnimation);
                dialog.cancel();
                Intent back = new Intent(NewTest.this, Main2Activity.class);
                startActivity(back);
                overridePendingTransition(R.anim.start1, R.anim.end1);
            }
        });
        dialog.show();
    }

    /**
     * Decides whether a result came from the camera or from the gallery. Traced: null data, or
     * data without a URI, gives the temp cache URI; a data URI whose action is
     * ACTION_IMAGE_CAPTURE also gives the temp URI; any other data URI, including one with no
     * action, is returned as is. The temp URI can be null.
     */
    public Uri resolveResultUri(Intent data) {
        boolean isCamera = (data == null || data.getData() == null);
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? createTempImageUri() : data.getData();
    }

    /**
     * Probes the URI by opening a stream and closing it. Returns true only when opening fails with
     * a FileNotFoundException caused by an ErrnoException; success and any other failure give
     * false. ErrnoException exists from API 21, which is what the NewApi suppression covers.
     */
    @SuppressLint("NewApi")
    public boolean needsStoragePermission(Uri uri) {
        boolean ret = false;
        try {
            InputStream stream = getContentResolver().openInputStream(uri);
            stream.close();
        } catch (FileNotFoundException e) {
            // Will occur if we don't have read permission
            if (e.getCause() instanceof ErrnoException) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 is the gallery chooser and 1 is the camera. AppState.selectedSlot 0
        // targets collageView1 through uri3/uri1; any other value targets collageView2 through
        // uri4/uri2.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                if (AppState.selectedSlot == 0) {
                    // The old image is cleared before the new one loads, and resolveResultUri
                    // gives either the gallery URI or the temp cache URI for a camera-like result.
                    collageView1.setImageURI(null);
                    uri3 = resolveResultUri(data);
                    uri1 = null;
                    uri1 = uri3;
                    // Hiding the tap overlay after a successful pick removes that slot's click
                    // target, while the gallery toolbar button can still pick again.
                    imageOneClickView.setVisibility(View.GONE);
                    Picasso.get().load(uri1).into(collageView1);
                    // Permission is requested only when it is not granted and the probe shows the
                    // stream cannot be opened. Request code 0 matches no case in
                    // onRequestPermissionsResult, so granting triggers nothing further here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED && needsStoragePermission(uri3)) {
                            String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
                            requestPermissions(permissions, 0);

                        }
                    }
                } else {
                    collageView2.setImageURI(null);
                    uri4 = resolveResultUri(data);
                    uri2 = null;
                    uri2 = uri4;
                    Picasso.get().load(uri2).into(collageView2);
                    imageOneClickViewTwo.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED && needsStoragePermission(uri4)) {
                            String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
                            requestPermissions(permissions, 0);
                        }
                    }
                }
            }
            // Only a cancelled pick reloads the current image into the selected view.
            if (resultCode != Activity.RESULT_CANCELED)
                return;
            // Both views are looked up again before the reload. The selected slot gets back the
            // URI it had before the pick, which for the first slot may still be the "image" extra
            // set in onCreate.
            collageView1 = (CollageView) findViewById(R.id.collageView1);
            collageView2 = (CollageView) findViewById(R.id.collageView2);
            if (AppState.selectedSlot == 0) {
                Picasso.get().load(uri1).into(collageView1);
            } else {
                Picasso.get().load(uri2).into(collageView2);
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED && needsStoragePermission(cameraImageUri)) {
                        String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestPermissions(permissions, 0);

                    }
                }
                // cameraBitmap is a field, so when the result has no extras it keeps the bitmap
                // from any earlier capture.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    cameraBitmap = (Bitmap) extras.get("data");
                }
                if (AppState.selectedSlot == 0) {
                    if (cameraBitmap != null) {
                        // Each capture inserts a new MediaStore entry. AppState.imageUri then
                        // holds that content URI and is copied through uri3 into uri1.
                        savedUri = saveBitmapToUri(this, cameraBitmap);
                        AppState.imageUri = savedUri;
                    }
                    collageView1.setImageURI(null);
                    uri3 = AppState.imageUri;
                    uri1 = null;
                    uri1 = uri3;
                    imageOneClickView.setVisibility(View.GONE);
                    Picasso.get().load(uri1).into(collageView1);
                } else {
                    // For either slot, a null bitmap skips the MediaStore insert, and the
                    // previous AppState.imageUri is shown again.
                    if (cameraBitmap != null) {
                        savedUri = saveBitmapToUri(this, cameraBitmap);
                        AppState.imageUri = savedUri;
                    }
                    collageView2.setImageURI(null);
                    uri4 = AppState.imageUri;
                    uri2 = null;
                    uri2 = uri4;
                    imageOneClickViewTwo.setVisibility(View.GONE);
                    Picasso.get().load(uri2).into(collageView2);
                }
            }
            if (resultCode != Activity.RESULT_CANCELED)
                return;
            collageView1 = (CollageView) findViewById(R.id.collageView1);
            collageView2 = (CollageView) findViewById(R.id.collageView2);
            if (AppState.selectedSlot == 0) {
                Picasso.get().load(uri1).into(collageView1);
            } else {
                Picasso.get().load(uri2).into(collageView2);
            }
        } else {
            Picasso.get().load(uri1).into(collageView1);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newtestsample);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        accessChecker = new AccessChecker(this);
        collageView1 = (CollageView) findViewById(R.id.collageView1);
        collageView2 = (CollageView) findViewById(R.id.collageView2);
        // bounce_animation2 stays the toolbar animation until showImageSourceDialog replaces the
        // field.
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation2);
        stickerButton = (StickerBtn) findViewById(R.id.sticker_view);
        overlayImageView = (ImageView) findViewById(R.id.imgOverlayView);
        relativeContainer = (LinearLayout) findViewById(R.id.relative);
        visibilityToggle = (ImageView) findViewById(R.id.visibility);
        saveFinalLayout = (LinearLayout) findViewById(R.id.savefinal);
        flipHoriButton = (ImageView) findViewById(R.id.fliphori);
        flipHori2Button = (ImageView) findViewById(R.id.fliphori2);
        flipVertiButton = (ImageView) findViewById(R.id.flipverti);
        collageBgView = (ImageView) findViewById(R.id.collageBgView);
        frameImageView = (ImageView) findViewById(R.id.imgFrame);
        frameRecycleLayout = (RelativeLayout) findViewById(R.id.recycleframes);
        frameRecycleLayout1 = (RelativeLayout) findViewById(R.id.recycleframes1);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView1 = (RecyclerView) findViewById(R.id.recycler_view1);
        stickersRecyclerView = (RecyclerView) findViewById(R.id.stickers_recycleview);
        galleryImageView = (ImageView) findViewById(R.id.imgGallery);
        overlayImageView2 = (ImageView) findViewById(R.id.imgOverlay);
        glitterImageView = (ImageView) findViewById(R.id.glitter);
        stickerImageView = (ImageView) findViewById(R.id.imgSticker);
        saveImageView = (ImageView) findViewById(R.id.imgSave);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        frameLayout = (LinearLayout) findViewById(R.id.frame);
        gridView = (GridView) findViewById(R.id.gridViews);
        textImageView = (ImageView) findViewById(R.id.imgText);
        rootLayout = (LinearLayout) findViewById(R.id.mRootLayout);

        overlayImageView = (ImageView) findViewById(R.id.imgOverlayView);
        relativeContainer = (LinearLayout) findViewById(R.id.relative);
        visibilityToggle = (ImageView) findViewById(R.id.visibility);
        saveFinalLayout = (LinearLayout) findViewById(R.id.savefinal);
        flipHoriButton = (ImageView) findViewById(R.id.fliphori);
        flipVertiButton = (ImageView) findViewById(R.id.flipverti);
        imageOneLayout = (RelativeLayout) findViewById(R.id.imageoneid);
        imageOneClickView = findViewById(R.id.imageoneclickid);
        imageOneClickViewTwo = findViewById(R.id.imageoneclickidtwo);
        stickerView = (StickerView) findViewById(R.id.stickerrrr);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        collageView1.setVisibility(View.VISIBLE);

        relativeContainer = (LinearLayout) findViewById(R.id.relative);
        visibilityToggle = (ImageView) findViewById(R.id.visibility);
        relativeContainer.setVisibility(View.VISIBLE);
        visibilityToggle.setVisibility(View.VISIBLE);
        saveFinalLayout.setVisibility(View.VISIBLE);
        // AppState.frameIndex must be between 0 and 17 here; for example 4 shows frame_5.
        // Resetting it to 0 right afterwards means a later launch without a new choice opens on
        // frame_1.
        collageBgView.setImageResource(frameImages[AppState.frameIndex]);
        AppState.frameIndex = 0;
        uri1 = getIntent().getParcelableExtra("image");
        imagePath = PathUtils.getPath(this, AppState.imageUri);
        uri1 = getIntent().getParcelableExtra("image");
        // The first view shows AppState.imageUri, while uri1 holds the "image" extra. Picks
        // from the gallery or camera replace uri1 later.
        Picasso.get().load(AppState.imageUri).into(collageView1);
        imageOneClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slot is cleared at the tap; a cancelled pick later reloads uri1, so the old
                // picture comes back.
                collageView1.setImageURI(null);
                // On API level M and above the dialog is not shown here. The request with code 141
                // leads to it in onRequestPermissionsResult, and the slot is stored before that
                // callback can run.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE}, 141);
                    AppState.selectedSlot = 0;
                } else {
                    AppState.selectedSlot = 0;
                    showImageSourceDialog();
                }
            }
        });
        imageOneClickViewTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow for the second slot, storing 1 so that results go to collageView2
                // through uri4 and uri2.
                collageView2.setImageURI(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE}, 141);
                    AppState.selectedSlot = 1;
                } else {
                    AppState.selectedSlot = 1;
                    showImageSourceDialog();
                }
            }
        });
        collageView1.setOnTouchListener(new CollageTouchListener());
        collageView2.setOnTouchListener(new CollageTouchListener());
        // Flips the first image about its horizontal axis over 500 ms. With rotatedX true the view
        // turns from 0 to 180 degrees and the flag becomes false; the next tap animates from 180
        // back to 0. Any open list is hidden first.
        flipVertiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipVertiButton.startAnimation(bounceAnimation);
                frameRecycleLayout.setVisibility(View.GONE);
                frameRecycleLayout1.setVisibility(View.GONE);
                stickersRecyclerView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                ObjectAnimator object;
                if (rotatedX) {
                    rotatedX = false;
                    object = ObjectAnimator.ofFloat(collageView1, "rotationX", 0.0f, 180.0f);
                } else {
                    rotatedX = true;
                    object = ObjectAnimator.ofFloat(collageView1, "rotationX", 180f, 0f);
                }
                object.setDuration(500);
                object.start();
            }
        });
        flipHoriButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the vertical flip, but on rotationY of collageView1.
                flipHoriButton.startAnimation(bounceAnimation);
                frameRecycleLayout.setVisibility(View.GONE);
                frameRecycleLayout1.setVisibility(View.GONE);
                stickersRecyclerView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                ObjectAnimator object;
                // rotatedY2 keeps the second image's flip apart from this one.
                if (rotatedY) {
                    rotatedY = false;
                    object = ObjectAnimator.ofFloat(collageView1, "rotationY", 0.0f, 180f);
                } else {
                    rotatedY = true;
                    object = ObjectAnimator.ofFloat(collageView1, "rotationY", 180.0f, 0f);
                }
                object.setDuration(500);
                object.start();

            }
        });
        flipHori2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Horizontal flip of the second image; collageView2 has no vertical flip button
                // here.
                flipHori2Button.startAnimation(bounceAnimation);
                frameRecycleLayout.setVisibility(View.GONE);
                frameRecycleLayout1.setVisibility(View.GONE);
                stickersRecyclerView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                ObjectAnimator object;
                if (rotatedY2) {
                    rotatedY2 = false;
                    object = ObjectAnimator.ofFloat(collageView2, "rotationY", 0.0f, 180f);
                } else {
                    rotatedY2 = true;
                    object = ObjectAnimator.ofFloat(collageView2, "rotationY", 180.0f, 0f);
                }
                object.setDuration(500);
                object.start();

            }
        });

        Log.e("Con", "" + AppState.frameIndex);

        // Toggles the shared panel. When panelOpen is false it shows frameRecycleLayout with a new
        // FrameAdapter in a vertical list that targets collageBgView. When panelOpen is true it
        // hides the panel, whichever list it held. A new adapter and layout manager are built each
        // time the panel opens.
        frameImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameImageView.startAnimation(bounceAnimation);
                if (panelOpen) {
                    panelOpen = false;
                    frameRecycleLayout.setVisibility(View.GONE);
                    stickersRecyclerView.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                } else {
                    panelOpen = true;
                    frameRecycleLayout.setVisibility(View.VISIBLE);
                    frameAdapter = new FrameAdapter(NewTest.this, frameIcons, collageBgView, frameRecycleLayout);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(NewTest.this, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(frameAdapter);
                }
            }
        });

        // Uses the same recyclerView and frameRecycleLayout as the frame button, but swaps in a
        // two-column grid with a new StickerAdapter that adds stickers to stickerView.
        stickerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerImageView.startAnimation(bounceAnimation);
                if (panelOpen) {
                    panelOpen = false;
                    frameRecycleLayout.setVisibility(View.GONE);
                } else {
                    panelOpen = true;
                    frameRecycleLayout.setVisibility(View.VISIBLE);
                    stickerAdapter = new StickerAdapter(NewTest.this, stickerIcons, stickerView, frameRecycleLayout);
                    GridLayoutManager layoutManager = new GridLayoutManager(NewTest.this, 2, GridLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(stickerAdapter);
                }
            }
        });
        // This button skips the permission request and the slot overlay, so the pick goes to
        // whichever slot AppState.selectedSlot last held. The panels are made INVISIBLE rather
        // than GONE, so they keep their layout space, and panelOpen is left as it was.
        galleryImageView = (ImageView) findViewById(R.id.imgGallery);
        galleryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                galleryImageView.startAnimation(bounceAnimation);
                frameRecycleLayout.setVisibility(View.INVISIBLE);
                frameRecycleLayout1.setVisibility(View.INVISIBLE);
                startActivityForResult(createGalleryChooser(), 200);
            }
        });

        // The save layout and the save icon run the same path; saveCollage also turns edit mode
        // off itself.
        saveFinalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerView.setEditMode(false);
                saveCollage();
            }
        });

        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerView.setEditMode(false);
                saveCollage();
            }
        });

        // Press-and-hold preview: ACTION_DOWN hides the panels and toolbars, and ACTION_UP brings
        // back the toolbars, leaves the panels hidden and clears panelOpen to match. Returning
        // true consumes ACTION_DOWN, which Android needs before it delivers the later ACTION_UP to
        // this listener.
        visibilityToggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        frameRecycleLayout.setVisibility(View.INVISIBLE);
                        frameRecycleLayout1.setVisibility(View.INVISIBLE);
                        relativeContainer.setVisibility(View.GONE);
                        saveFinalLayout.setVisibility(View.INVISIBLE);
                        break;

                    case MotionEvent.ACTION_UP:
                        relativeContainer.setVisibility(View.VISIBLE);
                        saveFinalLayout.setVisibility(View.VISIBLE);
                        panelOpen = false;
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only code 141, from the slot overlays, is handled. results[0] is the answer for
     * WRITE_EXTERNAL_STORAGE, the first permission in that request. A denial, or an empty result
     * when the request was interrupted, finishes the activity; code 0 from onActivityResult has no
     * case here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {

        switch (requestCode) {
            case 141:
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    showImageSourceDialog();
                } else {
                    Toast.makeText(this, "Please give Permission", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
