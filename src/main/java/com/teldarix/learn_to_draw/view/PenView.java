/*
 * Draws a pen or eraser as stacked bitmaps that slide vertically inside the view: a white disc at
 * the bottom, the pen body at penOffset plus topMargin, and a half-oval cut that rounds the tip.
 * Attributes set the type and color at construction. onMeasure sizes the view and rebuilds the
 * bitmaps. setPenOffset redraws penBitmap, which onDraw copies to screen. expand and retract
 * animate penOffset through ObjectAnimator, which calls setPenOffset each frame by property name.
 */
package com.teldarix.learn_to_draw.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.teldarix.learn_to_draw.widget.PenEnum;
import com.umeng.analytics.MobclickAgent;

import learn.to.draw.glow.animal.R;

public class PenView extends View
    implements View.OnClickListener, Animator.AnimatorListener {
  /**
   * True for the Eraser type; then colorBitmap, colorCanvas and topBitmap stay null and every
   * recoloring step is skipped.
   */
  public boolean eraser;
  public Bitmap bodyBitmap;
  public Bitmap topBitmap;
  public Bitmap bottomBitmap;
  public Bitmap colorBitmap;
  public Bitmap penBitmap;
  public Bitmap eraseBitmap;

  public Paint paint;

  public int penColor;

  public RectF arcRect;

  public Canvas bodyCanvas;
  public Canvas penCanvas;
  public Canvas colorCanvas;

  public int topMargin;
  public RectF destRect;
  public Rect bitmapRect;
  public Paint clearPaint;
  /**
   * Vertical shift of the body inside the pen: 0 when expanded, penHeight - penWidth when
   * retracted.
   */
  public float penOffset;
  public int penWidth;
  public int penHeight;
  public PenEnum penType;

  public boolean expanded = false;

  public ObjectAnimator offsetAnimator;

  public PenRequestListener requestListener;

  public PenView(Context context) {
    this(context, null);
  }

  public PenView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PenView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs, defStyleAttr);
  }

  public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
    penColor = Color.BLACK;
    TypedArray typedArray = context.obtainStyledAttributes(attrs,
        R.styleable.PenView, defStyleAttr, 0);
    if (typedArray != null) {
      for (int i = 0, length = typedArray.getIndexCount(); i < length; i++) {
        int attr = typedArray.getIndex(i);
        switch (attr) {
          // pen color attribute
          case R.styleable.PenView_penColor:
            penColor = typedArray.getColor(typedArray.getIndex(i), Color.BLACK);
            break;
          // pen type attribute
          case R.styleable.PenView_penType:
            String name = typedArray.getString(typedArray.getIndex(i));
            penType = PenEnum.getPenEnum(name);
            break;
          default:
            break;
        }
      }
      typedArray.recycle();
    }
    if (penType == null) {
      this.setVisibility(GONE);
    } else {
      if (penType != PenEnum.Eraser) {
        eraser = false;
        // The decoded mask is copied into a new ARGB_8888 bitmap so colorCanvas can draw on it;
        // the tint is applied later with SRC_IN.
        Bitmap colorBitmapTmp = BitmapFactory.decodeResource(getResources(),
            penType.getColorResId());
        colorBitmap = Bitmap.createBitmap(colorBitmapTmp.getWidth(), colorBitmapTmp.getHeight(),
            Bitmap.Config.ARGB_8888);
        colorCanvas = new Canvas(colorBitmap);
        colorCanvas.drawBitmap(colorBitmapTmp, 0, 0, null);
        topBitmap = BitmapFactory.decodeResource(getResources(), penType.getTopResId());
      } else {
        eraser = true;
      }
      bottomBitmap = BitmapFactory.decodeResource(getResources(), penType.getBottomResId());
    }
    paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeJoin(Paint.Join.ROUND);
    topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
    setOnClickListener(this);
  }

  public final void rebuildBitmaps() {
    if (penWidth == 0) {
      return;
    }
    // The body keeps the bottom image's width and is 3/2 as tall, e.g. 80 px wide gives 80 x 120.
    bodyBitmap = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getWidth() * 3 / 2,
        Bitmap.Config.ARGB_8888);
    bodyCanvas = new Canvas(bodyBitmap);
    bitmapRect = new Rect(0, 0, bodyBitmap.getWidth(), bodyBitmap.getHeight());
    bodyCanvas.drawBitmap(bottomBitmap, 0, 0, null);
    // A square of side penWidth resting on the bottom edge, e.g. width 100 and height 150 give (0,
    // 50, 100, 150); the white disc is drawn in it.
    arcRect = new RectF(0, penHeight - penWidth, penWidth, penHeight);
    clearPaint = new Paint(paint);
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    // The erase mask is opaque black except for the lower half of a circle centred on its top
    // edge, which CLEAR makes transparent.
    eraseBitmap = Bitmap.createBitmap(penWidth, penWidth / 2, Bitmap.Config.ARGB_8888);
    Canvas eraseCanvas = new Canvas(eraseBitmap);
    eraseCanvas.drawColor(Color.BLACK);
    eraseCanvas.drawOval(new RectF(0, -penWidth / 2, penWidth, penWidth / 2), clearPaint);
    penBitmap = Bitmap.createBitmap(penWidth, penHeight, Bitmap.Config.ARGB_8888);
    penCanvas = new Canvas(penBitmap);
    penCanvas.drawArc(arcRect, 0, 360, true, paint);
    penCanvas.drawBitmap(bodyBitmap, 0, penOffset + topMargin, null);
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    // With DST_OUT the mask's opaque corners remove pen pixels in the bottom penWidth / 2 rows
    // outside that half circle, so the pen ends in a rounded tip.
    penCanvas.drawBitmap(eraseBitmap, 0, penHeight - penWidth / 2, clearPaint);
    if (!eraser) {
      // SRC_IN keeps the mask's alpha and replaces its color with penColor; the colored mask and
      // then the top image are stacked over the bottom image in bodyBitmap.
      colorCanvas.drawColor(penColor, PorterDuff.Mode.SRC_IN);
      bodyCanvas.drawBitmap(colorBitmap, 0, 0, null);
      bodyCanvas.drawBitmap(topBitmap, 0, 0, null);
    }
    // Retracted, the offset equals the slide range penHeight - penWidth; expanded, it is 0.
    setPenOffset(expanded ? 0 : penHeight - penWidth);
  }

  public final void animateOffset(boolean out) {
    float fromValue;
    float toValue;
    int duration;
    // A running animation is cancelled first so two animators never write penOffset at once.
    if (offsetAnimator != null) {
      offsetAnimator.cancel();
    }
    if (!out) {
      fromValue = penOffset;
      toValue = penHeight - penWidth;
      // Duration scales with the distance left, 100 ms for the full range: height 150 and width
      // 100 give a range of 50, so retracting from offset 10 takes (50 - 10) / 50 * 100 = 80 ms.
      duration = (int) ((penHeight - penWidth - penOffset) / (penHeight - penWidth) * 100.0f);
    } else {
      duration = (int) (penOffset / (penHeight - penWidth) * 100.0f);
      fromValue = penOffset;
      toValue = 0;
    }
    offsetAnimator = ObjectAnimator.ofFloat(this, "penOffset", fromValue, toValue);
    offsetAnimator.setDuration(duration);
    offsetAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    offsetAnimator.addListener(this);
    offsetAnimator.start();
  }

  public boolean expand() {
    if (!expanded) {
      animateOffset(true);
      expanded = true;
      return true;
    }
    return false;
  }

  public boolean retract() {
    if (expanded) {
      animateOffset(false);
      expanded = false;
      return true;
    }
    return false;
  }

  public int getColor() {
    return penColor;
  }

  public String getPenName() {
    return penType.getClsName();
  }

  @Override public void onClick(View v) {
    if (!expanded) {
      // Only a retracted pen reacts; it logs an analytics event for its type and asks
      // requestListener, which must be set before the first click.
      MobclickAgent.onEvent(getContext(), penType.getUmengId());
      requestListener.onPenRequest(penType, this);
    }
  }

  @Override public void onDraw(Canvas canvas) {
    // Locks on the view, as setPenOffset does while redrawing penBitmap, so a frame is not copied
    // mid-redraw.
    synchronized (this) {
      canvas.drawBitmap(penBitmap, 0, 0, null);
    }
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    // The width is always two thirds of the measured height, e.g. 150 gives 100; every measure
    // pass then rebuilds all bitmaps.
    int width = height * 2 / 3;
    if (height != penHeight || width != penWidth) {
      penHeight = height;
      penWidth = width;
    }
    setMeasuredDimension(width, height);
    rebuildBitmaps();
  }

  public void setColor(int color) {
    // Ignored while retracted. The mask is retinted, bodyBitmap is cleared and restacked bottom,
    // color, top, then setPenOffset repaints at the current offset.
    if (!expanded) {
      return;
    }
    penColor = color;
    if (!eraser) {
      colorCanvas.drawColor(color, PorterDuff.Mode.SRC_IN);
      bodyCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
      bodyCanvas.drawBitmap(bottomBitmap, 0, 0, null);
      bodyCanvas.drawBitmap(colorBitmap, 0, 0, null);
      bodyCanvas.drawBitmap(topBitmap, 0, 0, null);
    }
    setPenOffset(penOffset);
  }

  public void setPenOffset(float penOffset) {
    this.penOffset = penOffset;
    synchronized (this) {
      // Before the first rebuild the size comes from the laid-out view; rebuildBitmaps calls back
      // here when done, or returns at once while the width is still 0.
      if (penCanvas == null) {
        penWidth = getWidth();
        penHeight = getHeight();
        rebuildBitmaps();
        return;
      }
      penCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
      penCanvas.drawArc(arcRect, 0, 360, true, paint);
      // The body is scaled from bitmapRect to the full pen size, placed topMargin below the
      // current offset.
      destRect = new RectF(0, (int) (penOffset + topMargin), penBitmap.getWidth(),
          (int) (penOffset + topMargin) + penBitmap.getHeight());
      penCanvas.drawBitmap(bodyBitmap, bitmapRect, destRect, null);
      clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
      penCanvas.drawBitmap(eraseBitmap, 0, penHeight - penWidth / 2, clearPaint);
    }
    invalidate();
  }

  @Override public void onAnimationStart(Animator animation) {

  }

  @Override public void onAnimationEnd(Animator animation) {

  }

  @Override public void onAnimationCancel(Animator animation) {

  }

  @Override public void onAnimationRepeat(Animator animation) {

  }

  public void setRequestListener(PenRequestListener requestListener) {
    this.requestListener = requestListener;
  }

  public interface PenRequestListener {
    boolean onPenRequest(PenEnum penEnum, PenView view);
  }
}
