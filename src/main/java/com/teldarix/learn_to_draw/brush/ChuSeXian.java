/*
 * Circle brush whose radius comes from the dimen_1_6dp resource in pixels, ignoring the radius
 * stored in baseAction. It draws nothing for a tap, because isDrawCirclePoint is false.
 */
package com.teldarix.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Canvas;

import com.teldarix.learn_to_draw.bean.BaseAction;

import learn.to.draw.glow.animal.R;

public class ChuSeXian extends BaseBrush<BaseAction> {
    public ChuSeXian(Context context) {
        super(context);
    }

    @Override
    public boolean isDrawCirclePoint() {
        return false;
    }

    /*********************** 画线  **********************/
    public void drawLine(Canvas canvas) {
        super.drawLine(canvas);
    }

    public float getRadius() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.dimen_1_6dp);
    }

    public float getPointDistance() {
        return 1;
    }
}
