/*
 * Brush that stamps a bitmap instead of a circle. The drawable named by getDrawableId is decoded
 * once. Each stamp draws it into a square centered on the curve point, whose half-side is half the
 * bitmap width times getScale and the velocity scale. A color change replaces the bitmap with a
 * tinted one.
 */
package com.teldarix.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.teldarix.learn_to_draw.bean.BaseAction;

import app.ads.BitmapTinter;

import learn.to.draw.glow.animal.R;

public abstract class BaseImgBrush extends BaseBrush<BaseAction> {

    private static final String TAG = "BaseImgBrush";

    /**
     * Half the bitmap width in pixels, kept apart from the radius stored in baseAction.
     */
    public int radius;
    public Bitmap mBitmap;
    public RectF dstRect;
    public Rect srcRect;
    public float dimen_1dp;

    public BaseImgBrush(Context context) {
        super(context);
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), getDrawableId());
        srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        dstRect = new RectF();
        radius = mBitmap.getWidth() / 2;
        dimen_1dp = mContext.getResources().getDimension(R.dimen.dimen_1dp);
    }

    public abstract int getDrawableId();

    public float getScale() {
        return 0.75f;
    }

    /*********************** 画圆形点***********************/
    @Override
    public void drawCirclePoint(Canvas canvas) {
        drawLinePoint(canvas, getPosPoint(0).getX(), getPosPoint(0).getY());
    }

    @Override
    public boolean isDrawCirclePoint() {
        return false;
    }

    @Override
    public float getPointDistance() {
        return 2;
    }

    @Override
    public void drawLinePoint(Canvas canvas, float x, float y, float scale) {
        // A 40 px wide bitmap gives radius 20, and at getScale 0.75 and scale 1 the half-side is
        // 15, which makes a 30 px square.
        float fullRadius = radius * getScale() * scale;
        dstRect.set(x - fullRadius, y - fullRadius, x + fullRadius, y + fullRadius);
        canvas.drawBitmap(mBitmap, srcRect, dstRect, null);
        updateBoundary(x, y, fullRadius);
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // Each call tints the current bitmap, not the originally decoded one.
        mBitmap = BitmapTinter.tint(mBitmap, color);
    }

}
