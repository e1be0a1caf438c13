/*
 * Holds a drawable whose bounds start at the origin, and a matrix that maps those bounds onto the
 * view. Drawing, corners, centre and hit tests all go through the same matrix, so a change
 * StickerView makes to it moves all of them together.
 */
package com.garbetra.tenyearschallenge.Sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A picture placed on a StickerView. Its matrix holds where it stands, its size and its turn.
 */
public class DrawableSticker {

    private static final int DEFAULT_SIZE = 150;

    final Drawable drawable;
    final Matrix matrix = new Matrix();

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // A drawable with no intrinsic size, such as a plain colour, reports -1; 150 is used
        // instead so the sticker still has an area to draw and touch.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        drawable.setBounds(0, 0, width, height);
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }

    /** The four corners on the view, clockwise from the top left. */
    float[] corners() {
        RectF bounds = new RectF(drawable.getBounds());
        float[] points = {bounds.left, bounds.top, bounds.right, bounds.top, bounds.right, bounds.bottom, bounds.left, bounds.bottom};
        matrix.mapPoints(points);
        return points;
    }

    float[] center() {
        float[] point = {drawable.getBounds().exactCenterX(), drawable.getBounds().exactCenterY()};
        matrix.mapPoints(point);
        return point;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // The touch point is mapped back into drawable space with the inverse, so a turned or
        // scaled sticker is hit on its drawn shape. The int cast truncates, so 149.9 becomes 149.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return drawable.getBounds().contains((int) point[0], (int) point[1]);
    }
}
