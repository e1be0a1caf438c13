package com.garbetra.tenyearschallenge.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The sticker control of the landscape editor's layout.
 */
public class StickerBtn extends ImageView {

    public StickerBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
