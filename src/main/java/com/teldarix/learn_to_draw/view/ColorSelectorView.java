/*
 * Loads its colours once from the palette array resource and lays them out as equal-width cells
 * across the view. A finger lift picks the cell under its x position, rings it and notifies the
 * listener. setSelectedColor rings a colour from code without notifying. onDraw paints a filled
 * circle per cell and a grey ring around the selected one.
 */
package com.teldarix.learn_to_draw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import learn.to.draw.glow.animal.R;

/**
 * A row of colour swatches (the palette array); a tap picks one, and the picked one is ringed.
 */
public class ColorSelectorView extends View {
    public interface OnColorChangeListener {
        void onColorChanged(int newColor);
    }

    private final int[] colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no colour is ringed.
     */
    private int selected = -1;
    private OnColorChangeListener listener;

    public ColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray palette = getResources().obtainTypedArray(R.array.palette);
        colors = new int[palette.length()];
        for (int i = 0; i < colors.length; i++) {
            // An entry that isn't a colour falls back to black.
            colors[i] = palette.getColor(i, Color.BLACK);
        }
        palette.recycle();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rings the colour if the palette has it.
     */
    public void setSelectedColor(int color) {
        selected = -1;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                // There is no break, so with duplicate colours the last match is the one ringed.
                selected = i;
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger's lift selects. A zero width is skipped so the index division below
        // can't divide by zero.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // x is scaled to a cell index. For example, with 8 colours across 400 px, a lift at
            // x=130 gives 130*8/400 = 2. A lift far enough outside the view gives an out-of-range
            // index, which is ignored.
            int index = (int) (event.getX() * colors.length / getWidth());
            if (index >= 0 && index < colors.length) {
                selected = index;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(colors[index]);
                }
            }
        }
        // Returning true for every event keeps the rest of the gesture, including ACTION_UP,
        // coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) colors.length;
        // The radius is 35% of the smaller of cell width and view height, leaving gaps between
        // swatches.
        float radius = Math.min(cell, getHeight()) * 0.35f;
        for (int i = 0; i < colors.length; i++) {
            float cx = cell * (i + 0.5f);
            float cy = getHeight() / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, radius, paint);
            if (i == selected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius * 0.25f);
                paint.setColor(Color.DKGRAY);
                // The ring's centre line is at 1.25 times the radius and its stroke is a quarter
                // of the radius wide. With radius 20 the ring spans 22.5 to 27.5, just outside the
                // swatch and still within its cell.
                canvas.drawCircle(cx, cy, radius * 1.25f, paint);
            }
        }
    }
}
