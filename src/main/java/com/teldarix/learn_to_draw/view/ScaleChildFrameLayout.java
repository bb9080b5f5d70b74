/*
 * Turns touches on the layout into drawing strokes and pinch zoom for the child with id
 * painting_view. One finger's events are mapped from layout coordinates into the painting's
 * unscaled coordinates and forwarded to its onTouchEvent. Two fingers end any stroke and change
 * the child's scale and translation instead. After lockTouch the layout swallows every event.
 */
package com.teldarix.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import common.util.ScreenUtils;

import learn.to.draw.glow.animal.R;

public class ScaleChildFrameLayout extends FrameLayout {
  public PaintingView paintingView;
  public boolean isZooming = false;
  public boolean isTouching = false;
  public boolean isLocked = false;
  public double initialDistance;
  public float offsetX;
  public float offsetY;
  public float pivotX;
  public float pivotY;
  public float initialTranslationX;
  public float initialTranslationY;
  public float focusX;
  public float focusY;
  public float initialScale;
  /**
   * Builds a single-pointer copy of the event; with cancel true the action becomes UP so the
   * painting ends its stroke.
   */
  public final MotionEvent transformEvent(MotionEvent ev, boolean cancel) {
    return MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(),
        cancel ? MotionEvent.ACTION_UP : ev.getAction(),
        ev.getX() / paintingView.getScaleX() + offsetX, ev.getY() / paintingView.getScaleY() + offsetY,
        ev.getMetaState());
  }

  public ScaleChildFrameLayout(Context context) {
    this(context, null);
  }

  public ScaleChildFrameLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ScaleChildFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    paintingView = findViewById(R.id.painting_view);
  }

  public void lockTouch() {
    isLocked = true;
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (isLocked) {
      return true;
    }
    // DOWN reaches the children first; every later event of the gesture is claimed by this layout.
    return ev.getActionMasked() != MotionEvent.ACTION_DOWN;
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (isLocked) {
      return true;
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        if (paintingView == null) {
          // The lookup is retried because an inflated layout has no children yet at construction.
          paintingView = findViewById(R.id.painting_view);
        }
        if (!ScreenUtils.shouldIgnoreTouch(paintingView, event)) {
          isTouching = true;
          // The offset is computed before the DOWN event is forwarded, so the DOWN uses it too.
          offsetX = paintingView.getWidth() / 2.0f - (paintingView.getLeft()
              + paintingView.getTranslationX() + paintingView.getWidth() / 2.0f)
              / paintingView.getScaleX();
          // Both offsets make point / scale + offset land in the painting's own coordinates: width
          // 200, left 0, no translation and scale 2 give offsetX = 100 - 100 / 2 = 50, so a touch
          // at x 100 maps to 100 / 2 + 50 = 100, the painting's centre.
          offsetY = paintingView.getHeight() / 2.0f - (paintingView.getTop()
              + paintingView.getTranslationY() + paintingView.getHeight() / 2.0f)
              / paintingView.getScaleX();
          paintingView.onTouchEvent(transformEvent(event, false));
        }
        return true;
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_UP:
        if (isTouching) {
          paintingView.onTouchEvent(transformEvent(event, true));
        }
        isTouching = false;
        isZooming = false;
        return false;
      case MotionEvent.ACTION_MOVE:
        // A second finger ends any stroke in progress so the pinch does not draw.
        if (event.getPointerCount() > 1) {
          if (isTouching) {
            paintingView.onTouchEvent(transformEvent(event, true));
            isTouching = false;
          }
          float dx = event.getX(0) - event.getX(1);
          float dy = event.getY(0) - event.getY(1);
          if (paintingView == null) {
            paintingView = findViewById(R.id.painting_view);
          }
          if (!isZooming) {
            // The first pinch move records the baseline: scale, finger distance, midpoint, the
            // midpoint's unscaled distance from the painting's centre as pivot, and translation.
            initialScale = paintingView.getScaleX();
            initialDistance = Math.sqrt(dx * dx + dy * dy);
            focusX = (event.getX(0) + event.getX(1)) / 2;
            focusY = (event.getY(0) + event.getY(1)) / 2;
            pivotX = (focusX - (paintingView.getTranslationX() + paintingView.getWidth() / 2.0f
                + paintingView.getLeft())) / initialScale;
            pivotY = (focusY - (paintingView.getTranslationY() + paintingView.getHeight() / 2.0f
                + paintingView.getTop())) / initialScale;
            initialTranslationX = paintingView.getTranslationX();
            initialTranslationY = paintingView.getTranslationY();
            isZooming = true;
          } else {
            // Scale follows the distance ratio, e.g. 100 to 150 px at scale 2 gives 3; outside 1
            // to 6 it is clamped and the baseline is taken again on the next move.
            float scale = (float) (Math.sqrt(dx * dx + dy * dy) / initialDistance) * initialScale;
            if (scale < 1.0f) {
              isZooming = false;
              scale = 1.0f;
            } else if (scale > 6.0f) {
              isZooming = false;
              scale = 6.0f;
            }
            paintingView.setScaleX(scale);
            paintingView.setScaleY(scale);
            // Pans with the midpoint and shifts by pivot * (initialScale - scale) so the content
            // under the first midpoint stays put; pivot 50 going from scale 2 to 3 moves it 50 px
            // left.
            paintingView.setTranslationX((event.getX(0) + event.getX(1)) / 2 - focusX
                + initialTranslationX + pivotX * (initialScale - scale));
            paintingView.setTranslationY((event.getY(0) + event.getY(1)) / 2 - focusY
                + initialTranslationY + pivotY * (initialScale - scale));
          }
          return true;
        }
        if (isTouching) {
          paintingView.onTouchEvent(transformEvent(event, false));
        }
    }
    return false;
  }
}
