/*
 * Abstract ImageView base whose only added contract is setSvgImageBitmap, which each concrete
 * subclass must implement to accept a Bitmap; the constructors chain down to the platform
 * ImageView constructor, passing null attributes and a zero default style.
 */
package com.teldarix.baselibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 加载item图片
 */
public abstract class BaseItemImageView extends ImageView {

    public abstract void setSvgImageBitmap(Bitmap resource);

    public BaseItemImageView(Context context) {
        this(context, null);
    }

    public BaseItemImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
