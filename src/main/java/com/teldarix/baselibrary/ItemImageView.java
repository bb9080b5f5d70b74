package com.teldarix.baselibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A list item's picture with a small overlay (the drawing's line art over a saved work) in its
 * bottom right corner.
 */
public class ItemImageView extends BaseItemImageView {
    private Bitmap overlay;

    public ItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSvgImageBitmap(Bitmap resource) {
        // Null removes the overlay.
        overlay = resource;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlay != null) {
            // Drawn at its own pixel size, not scaled, inside the padding. An overlay larger than
            // the view spills past the top and left.
            canvas.drawBitmap(overlay, getWidth() - getPaddingRight() - overlay.getWidth(),
                    getHeight() - getPaddingBottom() - overlay.getHeight(), null);
        }
    }
}
