/*
 * Drags or zooms the view it is attached to. Dragging uses the event's raw screen coordinates, so
 * the view's own moves do not skew the deltas. One finger adds its change since the last event to
 * the view's translation. A second finger switches to zoom, where the scale is the view's scale at
 * the second touch times the ratio of the current finger spacing to the starting spacing. Lifting
 * a finger ends zoom, and the finger left on the view drags again.
 */
package com.garbetra.tenyearschallenge;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched photo with one finger and zooms it with two.
 */
public class CollageTouchListener implements View.OnTouchListener {

    private float lastX, lastY;
    private float startSpacing, startScale;
    private boolean zooming;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                zooming = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(event);
                startScale = view.getScaleX();
                // A zero spacing, with both fingers on one point, would divide by zero in
                // ACTION_MOVE, so zoom only starts when the spacing is positive.
                zooming = startSpacing > 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (zooming && event.getPointerCount() > 1) {
                    // Example: scale 1.0 and spacing 200 at the second touch, with spacing now
                    // 300, gives 1.5, and both axes get it.
                    float scale = startScale * spacing(event) / startSpacing;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else if (!zooming) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                zooming = false;
                // Resets the drag origin so the next one-finger move does not jump by the distance
                // covered while zooming.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
