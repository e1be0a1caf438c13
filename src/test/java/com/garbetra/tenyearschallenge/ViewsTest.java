/*
 * Checks StickerView touch handling by drawing the view to a bitmap and testing whether chosen
 * pixels carry the sticker's colour. The tests cover dragging, pinching, the locked and
 * constrained modes, and the edit-mode border. The last test checks that PathUtils.getPath returns
 * a path only for file Uris.
 */
package com.garbetra.tenyearschallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.garbetra.tenyearschallenge.Sticker.DrawableSticker;
import com.garbetra.tenyearschallenge.Sticker.StickerView;

import org.junit.Test;

/** The sticker layer and the path lookup that the editors rest on. */
public class ViewsTest extends AppTest {

    /** A 300x300 sticker layer holding sticker_1 (96 px) in its middle. */
    StickerView stickerLayer() {
        StickerView view = new StickerView(app);
        // Exact 300x300 measure and layout give the view a size to draw into. The 96 px sticker
        // centred at 150 spans 102 to 198 on each axis.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.addSticker(new DrawableSticker(ContextCompat.getDrawable(app, R.mipmap.sticker_1)));
        return view;
    }

    boolean stickerAt(StickerView view, int x, int y) {
        return near(colorOf(R.mipmap.sticker_1), draw(view).getPixel(x, y));
    }

    @Test
    public void oneFingerDragsTheTouchedStickerAndMissesPassThrough() {
        StickerView view = stickerLayer();
        assertTrue(stickerAt(view, 150, 150));
        // (10,10) lies outside 102..198, so dispatchTouchEvent returns false and the touch is left
        // for views beneath.
        assertFalse("a touch beside every sticker is not taken", view.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        touch(view, MotionEvent.ACTION_DOWN, 150, 150);
        // The drag moves the sticker by (50,20): the centre goes to (200,170) and the sticker
        // spans x 152..248, so x 110 is uncovered.
        touch(view, MotionEvent.ACTION_MOVE, 200, 170);
        touch(view, MotionEvent.ACTION_UP, 200, 170);
        assertTrue(stickerAt(view, 200, 170));
        assertFalse(stickerAt(view, 110, 150));
    }

    @Test
    public void twoFingersScaleTheSticker() {
        StickerView view = stickerLayer();
        // y 70 is above the top edge at 102, so after the pinch the half height must have grown
        // from 48 to at least 80 while the centre stays covered.
        assertFalse(stickerAt(view, 150, 70));
        pinch(view, 150, 150, 40, 80);
        assertTrue(stickerAt(view, 150, 70));
        assertTrue(stickerAt(view, 150, 150));
    }

    @Test
    public void lockedLayerIgnoresTouchesAndConstrainedKeepsTheCentreInside() {
        StickerView view = stickerLayer();
        view.setLocked(true);
        touch(view, MotionEvent.ACTION_DOWN, 150, 150);
        touch(view, MotionEvent.ACTION_MOVE, 250, 150);
        // A locked layer ignores the 100 px drag.
        assertTrue(stickerAt(view, 150, 150));

        view.setLocked(false);
        view.setConstrained(true);
        touch(view, MotionEvent.ACTION_DOWN, 150, 150);
        touch(view, MotionEvent.ACTION_MOVE, 600, 150);
        // Unconstrained, the drag would put the centre at x 600; constrained, it stops at the 300
        // px edge, so x 290 stays covered.
        assertTrue("the centre stops at the edge", stickerAt(view, 290, 150));

        view = stickerLayer();
        touch(view, MotionEvent.ACTION_DOWN, 150, 150);
        touch(view, MotionEvent.ACTION_MOVE, 600, 150);
        // A fresh unconstrained layer follows the drag fully, spanning 552..648, so x 290 is
        // empty.
        assertFalse(stickerAt(view, 290, 150));
    }

    @Test
    public void editModeShowsTheSelectionBorder() {
        StickerView view = stickerLayer();
        // y 102 is the sticker's top edge (150 - 48), where edit mode draws a white border; with
        // edit mode off that pixel is transparent.
        assertTrue(near(Color.WHITE, draw(view).getPixel(150, 102)));
        view.setEditMode(false);
        assertEquals(0, Color.alpha(draw(view).getPixel(150, 102)));
    }

    @Test
    public void pathOfFileUrisOnly() {
        // Null, http and content Uris that match no media entry all give null; a file Uri gives
        // its path.
        assertNull(PathUtils.getPath(app, null));
        assertEquals("/sdcard/DCIM/a.jpg", PathUtils.getPath(app, Uri.parse("file:///sdcard/DCIM/a.jpg")));
        assertNull(PathUtils.getPath(app, Uri.parse("https://example.org/a.jpg")));
        assertNull("unknown media entry", PathUtils.getPath(app, Uri.parse("content://media/external/images/media/7")));
    }
}
