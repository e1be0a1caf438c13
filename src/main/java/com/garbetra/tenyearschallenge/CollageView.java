/*
 * An ImageView with only the constructors for code and for XML inflation; it adds no behaviour of
 * its own.
 */
package com.garbetra.tenyearschallenge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A photo slot of the collage editors.
 */
public class CollageView extends ImageView {

    public CollageView(Context context) {
        super(context);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
