/*
 * Keeps the stickers in add order and draws them in that order, so the last one added is on top.
 * While edit mode is on, a white outline goes round the selected sticker. A touch picks the
 * topmost sticker under the finger and claims the gesture. One finger adds its movement to that
 * sticker's matrix, and two fingers scale and turn it about its centre as taken at the second
 * touch.
 */
package com.garbetra.tenyearschallenge.Sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws stickers over the collage. One finger drags the touched sticker, two fingers scale and
 * turn it. Touches that miss every sticker pass on to the views below.
 */
public class StickerView extends View {

    private final List<DrawableSticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The selected sticker: the one last added or touched, or null after a touch that hits none.
     */
    private DrawableSticker current;
    private boolean locked;
    private boolean constrained;
    /** The border shows until a save turns it off. */
    private boolean editMode = true;

    private float lastX, lastY;
    private float startSpacing, startAngle;
    /**
     * The sticker centre in view coordinates, fixed at the second finger's touch so that scaling
     * and turning share one pivot for the whole two-finger gesture.
     */
    private float[] pivot;
    private boolean twoFingers;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
    }

    /** Adds the sticker in the middle of the view and selects it. */
    public void addSticker(DrawableSticker sticker) {
        float[] center = sticker.center();
        // setTranslate replaces any earlier matrix, so the sticker is placed with no scale or
        // turn. Before layout, width and height are 0 and the sticker lands centred on the top
        // left corner.
        sticker.matrix.setTranslate(getWidth() / 2f - center[0], getHeight() / 2f - center[1]);
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    /** A locked view ignores touches. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** A constrained view keeps each sticker's centre inside it. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /** Shows or hides the border of the selected sticker; it is hidden for a save. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DrawableSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (editMode && current != null) {
            float[] c = current.corners();
            for (int i = 0; i < 8; i += 2) {
                // Joins each corner to the next one, and the modulo wraps the last back to the
                // first to close the outline: i = 6 draws from c[6],c[7] to c[0],c[1].
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = stickerAt(event.getX(), event.getY());
                if (current == null) {
                    invalidate();
                    // Returning false on a miss gives up the whole gesture, so the views below
                    // receive it. The invalidate clears the old outline now that current is null.
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                twoFingers = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(event);
                startAngle = angle(event);
                pivot = current.center();
                twoFingers = startSpacing > 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (twoFingers && event.getPointerCount() > 1) {
                    float spacing = spacing(event);
                    float angle = angle(event);
                    // The ratio is taken against the previous move's spacing, which is then
                    // stored, so each move scales by its own step: spacing 100 then 120 scales by
                    // 1.2, and a later 132 by 1.1.
                    current.matrix.postScale(spacing / startSpacing, spacing / startSpacing, pivot[0], pivot[1]);
                    current.matrix.postRotate(angle - startAngle, pivot[0], pivot[1]);
                    startSpacing = spacing;
                    startAngle = angle;
                } else if (!twoFingers) {
                    current.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                keepInside(current);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                twoFingers = false;
                // The lifted pointer is at getActionIndex, and the drag goes on from the other of
                // the first two pointers. Lifting index 0 takes index 1's position, so the sticker
                // does not jump.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
        }
        invalidate();
        return true;
    }

    /** The topmost sticker under the point, or null. */
    private DrawableSticker stickerAt(float x, float y) {
        // Searching from the end finds the last added sticker, which is drawn on top, when
        // stickers overlap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private void keepInside(DrawableSticker sticker) {
        if (!constrained) {
            return;
        }
        float[] center = sticker.center();
        // Only the centre is clamped, to 0..width and 0..height, so up to half a sticker can stick
        // out. Example: width 400 and centre x 450 give x 400, a shift of -50.
        float x = Math.max(0, Math.min(getWidth(), center[0]));
        float y = Math.max(0, Math.min(getHeight(), center[1]));
        sticker.matrix.postTranslate(x - center[0], y - center[1]);
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // atan2 of the vector from pointer 0 to pointer 1, converted to degrees in the range
        // -180..180.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
