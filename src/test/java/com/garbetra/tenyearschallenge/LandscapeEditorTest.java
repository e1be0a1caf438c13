/*
 * Robolectric tests of the NewTest activity. Each test builds it fresh with start, drives it by
 * clicks, activity results and touches, and checks what shows by sampling pixels against the
 * placeholder resources. The pick helper opens the shared recycler panel and taps an item, and
 * chooseSource from PortraitEditorTest runs the permission and source dialog before a camera or
 * gallery result is fed back. State the editor reads when it starts, such as AppState.frameIndex
 * and AppState.imageUri, is set before start, and photo loads are awaited with idleUntil.
 */
package com.garbetra.tenyearschallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garbetra.tenyearschallenge.Final.FinalScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The landscape editor and its save. */
public class LandscapeEditorTest extends AppTest {

    NewTest start() {
        // setup runs create, start, resume and visible, so the views are laid out and sized before
        // the test reads them.
        return Robolectric.buildActivity(NewTest.class).setup().get();
    }

    static int pixelOf(ImageView view) {
        // The cast assumes a BitmapDrawable, and getDrawable must not be null, so callers wait
        // with idleUntil wherever the image loads asynchronously.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Opens a panel with its button and taps the item at the position. */
    static void pick(Activity editor, int buttonId, int position) {
        editor.findViewById(buttonId).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.recycleframes).getVisibility());
        // Idling lets the recycler lay out its children before getChildAt; the position counts
        // among visible children, so it suits only items near the top.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) editor.findViewById(R.id.recycler_view)).getChildAt(position).findViewById(R.id.imgSticker).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.recycleframes).getVisibility());
    }

    @Test
    public void opensOnTheChosenFrameWithThePickedPhoto() throws Exception {
        // frameIndex 3 gives frame_4 as the background, counting from 0, and the editor is
        // expected to reset the index to 0 once it has read it.
        AppState.frameIndex = 3;
        AppState.imageUri = Uri.fromFile(jpeg("DCIM", "photo.jpg", Color.RED));
        NewTest editor = start();
        assertTrue(near(colorOf(R.mipmap.frame_4), pixelOf(editor.findViewById(R.id.collageBgView))));
        assertEquals(0, AppState.frameIndex);
        ImageView slot = editor.findViewById(R.id.collageView1);
        // The photo decodes off the main thread, so the slot is polled rather than checked at
        // once.
        idleUntil(() -> slot.getDrawable() != null);
        assertTrue(near(Color.RED, pixelOf(slot)));
    }

    @Test
    public void framePanelShowsAndAppliesTheSameFrames() throws Exception {
        NewTest editor = start();
        editor.findViewById(R.id.imgFrame).performClick();
        RecyclerView frames = editor.findViewById(R.id.recycler_view);
        // Eighteen frames, with positions 0 to 17 showing frame_1 to frame_18; position 2 shows
        // frame_3 just below.
        assertEquals(18, frames.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        ImageView thumbnail = frames.getChildAt(2).findViewById(R.id.imgSticker);
        idleUntil(() -> thumbnail.getDrawable() != null);
        assertTrue(near(colorOf(R.mipmap.frame_3), pixelOf(thumbnail)));
        editor.findViewById(R.id.imgFrame).performClick();
        assertEquals("the same button closes it", View.GONE, editor.findViewById(R.id.recycleframes).getVisibility());

        pick(editor, R.id.imgFrame, 2);
        assertTrue(near(colorOf(R.mipmap.frame_3), pixelOf(editor.findViewById(R.id.collageBgView))));

        editor.findViewById(R.id.imgFrame).performClick();
        // Position 17 lies off screen, so the list is scrolled and laid out first, and the holder
        // is then found by adapter position rather than by child index.
        frames.scrollToPosition(17);
        shadowOf(Looper.getMainLooper()).idle();
        frames.findViewHolderForAdapterPosition(17).itemView.findViewById(R.id.imgSticker).performClick();
        assertTrue(near(colorOf(R.mipmap.frame_18), pixelOf(editor.findViewById(R.id.collageBgView))));
    }

    @Test
    public void cameraResultFillsTheSlotAndOneWithoutAPhotoSavesNothing() {
        addHandler(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        NewTest editor = start();
        // The camera request has code 1. A RESULT_OK with no "data" extra leaves AppState.imageUri
        // null; one with an 8x8 bitmap is stored in the media store, so the URI starts with the
        // external images URI.
        ShadowActivity.IntentForResult camera = PortraitEditorTest.chooseSource(editor, R.id.imageoneclickid, R.id.OpenCamera);
        assertEquals(1, camera.requestCode);
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertNull(AppState.imageUri);

        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(AppState.imageUri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void stickerPanelAddsAStickerAndTheOtherButtonClosesAnOpenPanel() {
        NewTest editor = start();
        View stickers = editor.findViewById(R.id.stickerrrr);
        pick(editor, R.id.imgSticker, 0);
        // The sticker panel reuses the same recycler, now filled with 18 stickers; item 0 draws
        // sticker_1 at the centre of the sticker layer.
        assertEquals(18, ((RecyclerView) editor.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(near(colorOf(R.mipmap.sticker_1), draw(stickers).getPixel(stickers.getWidth() / 2, stickers.getHeight() / 2)));

        // With the frame panel open, the sticker button closes it instead of switching to
        // stickers.
        editor.findViewById(R.id.imgFrame).performClick();
        editor.findViewById(R.id.imgSticker).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.recycleframes).getVisibility());
    }

    @Test
    public void slotLoadsAGalleryPickWithPicasso() throws Exception {
        // A handler for image GET_CONTENT must resolve for the gallery choice to start, and the
        // request it starts has code 200.
        addHandler(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        File photo = jpeg("DCIM", "photo.jpg", Color.BLUE);
        NewTest editor = start();
        ShadowActivity.IntentForResult gallery = PortraitEditorTest.chooseSource(editor, R.id.imageoneclickidtwo, R.id.OpenGallery);
        assertEquals(200, gallery.requestCode);
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView slot = editor.findViewById(R.id.collageView2);
        idleUntil(() -> slot.getDrawable() != null);
        assertTrue(near(Color.BLUE, pixelOf(slot)));
        // Once the slot is filled, its tap target is hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.imageoneclickidtwo).getVisibility());
    }

    @Test
    public void holdingPreviewHidesTheToolbarUntilRelease() {
        NewTest editor = start();
        View preview = editor.findViewById(R.id.visibility);
        // Touch down hides the toolbar and save button; touch up brings both back.
        touch(preview, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.GONE, editor.findViewById(R.id.relative).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.savefinal).getVisibility());
        touch(preview, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.relative).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.savefinal).getVisibility());
    }

    @Test
    public void backAsksAndYesOpensTheMainScreen() throws Exception {
        NewTest editor = start();
        editor.onBackPressed();
        // Yes dismisses the confirm dialog and starts Main2Activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.Yes).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Main2Activity.class, startedClass(editor));
    }

    @Test
    public void saveWritesTheCollageWithoutTheStickerBorder() {
        NewTest editor = start();
        pick(editor, R.id.imgSticker, 0);
        View stickers = editor.findViewById(R.id.stickerrrr);
        int x = stickers.getWidth() / 2;
        // borderY is 48 px above the sticker's centre, where the test expects white while editing;
        // the saved picture must show the sticker colour at the centre but not white at that
        // point.
        int borderY = stickers.getHeight() / 2 - 48;
        assertTrue("border while editing", near(Color.WHITE, draw(stickers).getPixel(x, borderY)));

        editor.findViewById(R.id.imgSave).performClick();
        // The folder must hold exactly one file, and the FinalScreen intent carries the same path
        // under "saved".
        File saved = PortraitEditorTest.onlyFile("LoveLockets Photo Frames(pix)@");
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertTrue(near(colorOf(R.mipmap.sticker_1), picture.getPixel(x, stickers.getHeight() / 2)));
        assertFalse(near(Color.WHITE, picture.getPixel(x, borderY)));
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(FinalScreen.class.getName(), result.getComponent().getClassName());
        assertEquals(saved.getPath(), result.getStringExtra("saved"));
    }
}
