/*
 * Shows an image inset by one border width of padding and strokes a rounded border in the accent
 * color around it.
 */
package com.teldarix.learn_to_draw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import learn.to.draw.glow.animal.R;

public class RoundRectBoard extends AppCompatImageView {
  public RectF borderRect;

  public Paint borderPaint;

  public int borderWidth;

  public RoundRectBoard(Context context) {
    this(context, null);
  }

  public RoundRectBoard(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundRectBoard(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initBorder();
  }

  public final void initBorder() {
    borderWidth = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
    // Padding equal to the border keeps the image clear of the stroke.
    setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
    borderPaint = new Paint();
    borderPaint.setColor(getResources().getColor(R.color.colorAccent));
    borderPaint.setAntiAlias(true);
    borderPaint.setStrokeJoin(Paint.Join.ROUND);
    borderPaint.setStrokeCap(Paint.Cap.ROUND);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(borderWidth);
    borderRect = new RectF();
  }

  @Override public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The stroke is centred on the rect's edge, so insetting by half its width keeps it inside the
    // canvas: a 4 px border gives a rect from 2 to width - 2, stroked over 0 to width. The corner
    // radius equals the border width.
    borderRect.set(borderWidth / 2, borderWidth / 2, canvas.getWidth() - borderWidth / 2,
        canvas.getHeight() - borderWidth / 2);
    canvas.drawRoundRect(borderRect, borderWidth, borderWidth, borderPaint);
  }
}
