/*
 * Image view that keeps its normal measured size unless ScreenUtils reports a virtual bar.
 */
package com.teldarix.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import common.util.ScreenUtils;

import learn.to.draw.glow.animal.R;

public class ScaleTitleOfVirtualBar extends AppCompatImageView {

  public ScaleTitleOfVirtualBar(Context context) {
    this(context, null);
  }

  public ScaleTitleOfVirtualBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ScaleTitleOfVirtualBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int barHeight = ScreenUtils.getVirtualBarHeight(getContext());
    // With a bar height above 0 the size is replaced by the fixed scale_title_width and
    // scale_title_height dimensions; otherwise the size from super.onMeasure stands.
    if (barHeight > 0) {
      setMeasuredDimension(getResources().getDimensionPixelOffset(R.dimen.scale_title_width),
          getResources().getDimensionPixelOffset(R.dimen.scale_title_height));
    }
  }
}
