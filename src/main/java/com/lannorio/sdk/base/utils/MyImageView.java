/*
 * Subclasses ImageView with only the code and XML-inflation constructors, each passing straight to
 * the parent, so it adds no behaviour of its own.
 */
package com.lannorio.sdk.base.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of the picture gallery pages.
 */
public class MyImageView extends ImageView {
    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
