/*
 * Robolectric tests of the NewTestPortrait editor: the frame and sticker lists, photo slots filled
 * from the gallery or camera, flipping, moving and zooming a slot, preview, back, and the save
 * paths. chooseSource, which LandscapeEditorTest uses too, walks the permission request and the
 * source dialog and returns the activity started for a result, which the test then answers with
 * receiveResult. A save is checked by listing its folder for exactly one timestamped JPEG and by
 * the activity the editor starts next: FinalScreen when offline, and Onbackadds or Main2Activity
 * when online. Folders are blocked with plain files to reach the failed-write branch.
 */
package com.garbetra.tenyearschallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garbetra.tenyearschallenge.Final.FinalScreen;
import com.garbetra.tenyearschallenge.allads.AdCache;
import com.garbetra.tenyearschallenge.allads.Onbackadds;
import com.garbetra.tenyearschallenge.saiadds.AdItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The portrait editor and its save. */
public class PortraitEditorTest extends AppTest {

    /**
     * Answers a request for two permissions with both granted.
     */
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    NewTestPortrait start() {
        return Robolectric.buildActivity(NewTestPortrait.class).setup().get();
    }

    static int backgroundColor(Activity editor) {
        // Centre pixel of the frame image behind the collage; the cast assumes collageBgView holds
        // a BitmapDrawable.
        Bitmap frame = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.collageBgView)).getDrawable()).getBitmap();
        return frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
    }

    /** Taps the slot's own control, grants storage (code 141) and picks a source in the dialog. */
    static ShadowActivity.IntentForResult chooseSource(Activity editor, int slotId, int sourceId) {
        // Tapping the slot requests permission instead of opening the dialog, so the grant is
        // delivered by hand and only then does the source dialog show. The chosen source closes
        // the dialog and starts its intent, which is returned for the test to answer.
        editor.findViewById(slotId).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(141, request.requestCode);
        editor.onRequestPermissionsResult(141, request.requestedPermissions, GRANTED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(sourceId).performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    @Test
    public void frameListOpensAfterASecondAndATapChangesTheBackground() {
        // frameIndex 5 gives frame_6 as the starting background.
        AppState.frameIndex = 5;
        NewTestPortrait editor = start();
        assertTrue(near(colorOf(R.mipmap.frame_6), backgroundColor(editor)));
        RecyclerView frames = editor.findViewById(R.id.recycler_view);
        // The list has no adapter until one second after start; idleFor moves the looper clock
        // past that delay, after which 18 frames show with the panel visible, and child 3 shows
        // frame_4.
        assertNull(frames.getAdapter());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(18, frames.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.recycleframes).getVisibility());
        frames.getChildAt(3).findViewById(R.id.imgSticker).performClick();
        assertTrue(near(colorOf(R.mipmap.frame_4), backgroundColor(editor)));
    }

    @Test
    public void stickerListAddsAStickerInTheMiddle() {
        NewTestPortrait editor = start();
        // The sticker button swaps panels: the sticker list shows with 60 items and the frame list
        // hides. The centre of the sticker layer stays fully transparent until a sticker is
        // tapped.
        editor.findViewById(R.id.imgSticker).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.recycleframes1).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.recycleframes).getVisibility());
        RecyclerView stickers = editor.findViewById(R.id.recycler_view1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, stickers.getAdapter().getItemCount());
        View stickerView = editor.findViewById(R.id.stickerrrr);
        assertEquals(0, Color.alpha(draw(stickerView).getPixel(stickerView.getWidth() / 2, stickerView.getHeight() / 2)));
        stickers.getChildAt(0).findViewById(R.id.imgSticker).performClick();
        assertTrue(near(colorOf(R.mipmap.sticker_1), draw(stickerView).getPixel(stickerView.getWidth() / 2, stickerView.getHeight() / 2)));
    }

    @Test
    public void slotLoadsAGalleryPickAndACancelReloadsIt() throws Exception {
        addHandler(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        File photo = jpeg("DCIM", "photo.jpg", Color.RED);
        NewTestPortrait editor = start();
        CollageView slot = editor.findViewById(R.id.collageView1);
        ShadowActivity.IntentForResult gallery = chooseSource(editor, R.id.imageoneclickid, R.id.OpenGallery);
        assertEquals(200, gallery.requestCode);
        // The gallery request has code 200 and is wrapped in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idleUntil(() -> slot.getDrawable() != null);
        assertEquals(View.GONE, editor.findViewById(R.id.imageoneclickid).getVisibility());

        // After a second pick is cancelled with a null intent, slot 1 shows a picture again once
        // the looper and loads settle, and slot 2 stays empty.
        gallery = chooseSource(editor, R.id.imageoneclickid, R.id.OpenGallery);
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> slot.getDrawable() != null);
        assertNull(((ImageView) editor.findViewById(R.id.collageView2)).getDrawable());
    }

    @Test
    public void cameraResultIsSavedAndFillsTheSlot() {
        addHandler(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        NewTestPortrait editor = start();
        ShadowActivity.IntentForResult camera = chooseSource(editor, R.id.imageoneclickid, R.id.OpenCamera);
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertNull("a result without a photo saves nothing", AppState.imageUri);
        // The second slot gets a real capture: code 1 with an 8x8 bitmap under "data", stored in
        // the media store, after which that slot's tap target is hidden.
        camera = chooseSource(editor, R.id.imageoneclickidtwo, R.id.OpenCamera);
        assertEquals(1, camera.requestCode);
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(AppState.imageUri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertEquals(View.GONE, editor.findViewById(R.id.imageoneclickidtwo).getVisibility());
    }

    @Test
    public void deniedStorageClosesTheEditor() {
        NewTestPortrait editor = start();
        // imgGallery also asks for storage, and with both permissions denied the editor finishes.
        editor.findViewById(R.id.imgGallery).performClick();
        editor.onRequestPermissionsResult(141, shadowOf(editor).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(editor.isFinishing());
    }

    @Test
    public void flipsTurnAndTouchesMoveAndZoomTheSlot() {
        NewTestPortrait editor = start();
        CollageView slot = editor.findViewById(R.id.collageView1);
        // Each flip tap turns the slot 180 degrees about its axis; 600 ms of looper time lets the
        // turn finish, and a second horizontal tap brings rotationY back to 0.
        editor.findViewById(R.id.fliphori1).performClick();
        editor.findViewById(R.id.flipverti).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(180f, slot.getRotationY(), 0.01f);
        assertEquals(180f, slot.getRotationX(), 0.01f);
        editor.findViewById(R.id.fliphori1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0f, slot.getRotationY(), 0.01f);

        // A one-finger drag from (10, 10) to (40, 30) moves the slot by the difference, (30, 20).
        touch(slot, MotionEvent.ACTION_DOWN, 10, 10);
        touch(slot, MotionEvent.ACTION_MOVE, 40, 30);
        touch(slot, MotionEvent.ACTION_UP, 40, 30);
        assertEquals(30f, slot.getTranslationX(), 0.01f);
        assertEquals(20f, slot.getTranslationY(), 0.01f);
        // A pinch from 50 to 100 px apart doubles the scale to 2, and translationX stays 30, so
        // the two-finger gesture adds nothing to the earlier move.
        pinch(slot, 100, 100, 50, 100);
        assertEquals(2f, slot.getScaleX(), 0.01f);
        assertEquals(30f, slot.getTranslationX(), 0.01f);
    }

    @Test
    public void holdingPreviewHidesTheControlsUntilRelease() {
        NewTestPortrait editor = start();
        View preview = editor.findViewById(R.id.visibility);
        // While the preview is held, the controls are hidden and the frame list is made invisible;
        // release brings the controls back.
        touch(preview, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.GONE, editor.findViewById(R.id.relative).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.recycleframes).getVisibility());
        touch(preview, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.relative).getVisibility());
    }

    @Test
    public void backAsksBeforeReturningToTheMainScreen() throws Exception {
        NewTestPortrait editor = start();
        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog and keeps the editor open; Yes opens Main2Activity and finishes the
        // editor.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.Yes).performClick();
        assertEquals(Main2Activity.class, startedClass(editor));
        assertTrue(editor.isFinishing());
    }

    static File onlyFile(String folder) {
        // A missing folder makes listFiles return null, so the length check throws. The name must
        // be MyCreation_, then 8 digits, an underscore, 6 digits and .jpg.
        File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("MyCreation_\\d{8}_\\d{6}\\.jpg"));
        return files[0];
    }

    @Test
    public void offlineSaveWritesTheFrameAndShowsIt() {
        // Offline the editor skips the ad and starts FinalScreen with the saved path; the picture
        // has the frame view's size and shows frame_1, the frame for index 0, near its corner.
        goOffline();
        NewTestPortrait editor = start();
        editor.findViewById(R.id.imgSave).performClick();
        File saved = onlyFile("Cinema Photo Frames@f");
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        View frame = editor.findViewById(R.id.frame);
        assertEquals(frame.getWidth(), picture.getWidth());
        assertEquals(frame.getHeight(), picture.getHeight());
        assertTrue(near(colorOf(R.mipmap.frame_1), picture.getPixel(5, 5)));
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(FinalScreen.class.getName(), result.getComponent().getClassName());
        assertEquals(saved.getPath(), result.getStringExtra("saved"));
    }

    @Test
    public void aSaveThatCannotBeWrittenStaysInTheEditor() throws Exception {
        // A plain file at each save folder's path blocks both the online and the offline save. The
        // editor must then stay open, start nothing and close its waiting dialog.
        for (String folder : new String[]{"10 years challenge", "Cinema Photo Frames@f"}) {
            File blocked = new File(Environment.getExternalStorageDirectory(), folder);
            blocked.getParentFile().mkdirs();
            assertTrue(blocked.createNewFile());
        }
        NewTestPortrait editor = start();
        editor.findViewById(R.id.imgSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
        assertFalse("the wait ends", ShadowDialog.getLatestDialog().isShowing());

        goOffline();
        editor = start();
        editor.findViewById(R.id.imgSave).performClick();
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void onlineSaveGoesOnToTheAdsOrTheMainScreenWhenTheAdFails() throws Exception {
        NewTestPortrait editor = start();
        editor.findViewById(R.id.imgSave).performClick();
        // Online, the save writes to a different folder than the offline one, and with the ad
        // failing here it goes on to Main2Activity.
        File saved = onlyFile("10 years challenge");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Main2Activity.class, startedClass(editor));
        assertTrue(editor.isFinishing());

        // With an uninstalled ad cached, the save opens Onbackadds with string "0", activity "1"
        // and the saved path, and the first test's file is still there.
        AdCache.uninstalledAds.add(new AdItem("Frame Maker", "com.example.framemaker", "https://store.example/framemaker", "x.png"));
        editor = start();
        editor.findViewById(R.id.imgSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ads = shadowOf(editor).getNextStartedActivity();
        assertEquals(Onbackadds.class.getName(), ads.getComponent().getClassName());
        assertEquals("0", ads.getStringExtra("string"));
        assertEquals("1", ads.getStringExtra("activity"));
        assertTrue(ads.getStringExtra("saved").endsWith(".jpg"));
        assertTrue(saved.exists());
    }
}
