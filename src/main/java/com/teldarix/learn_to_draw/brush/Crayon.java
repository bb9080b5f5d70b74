/*
 * Bitmap brush that stamps its drawable at 0.3 scale, one dp apart, with jitter tied to each
 * coordinate and a random rotation per stamp.
 */
package com.teldarix.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Random;

import learn.to.draw.glow.animal.R;

public class Crayon extends BaseImgBrush {

    public Crayon(Context context) {
        super(context);
    }

    @Override
    public float getPointDistance() {
        return dimen_1dp;
    }

    @Override
    public int getDrawableId() {
        return R.drawable.labi;
    }

    @Override

    public float getScale() {
        return 0.3f;
    }

    @Override
    public void drawLinePoint(Canvas canvas, float x, float y, float scale) {
        float fullRadius = radius * getScale() * scale;
        // The jitter range is 0.7 dp rounded, and at least 1: with 1 dp = 3 px, num is (int) 2.6 =
        // 2.
        int num = (int) (0.7f * dimen_1dp + 0.5f);
        if (num <= 0) {
            num = 1;
        }
        // 按坐标生成的随机偏移，使蜡笔纹理抖动
        float offsetX = new Random((int) x << 10).nextInt(num << 1) + x - num;
        float offsetY = new Random((int) y << 10).nextInt(num << 1) + y - num;

        canvas.save();
        canvas.rotate(new Random().nextInt(360), x, y);
        dstRect.set((int) (offsetX - fullRadius), (int) (offsetY - fullRadius), (int) (offsetX + fullRadius), (int) (offsetY + fullRadius));

        canvas.drawBitmap(mBitmap, srcRect, dstRect, null);
        canvas.restore();

        // Widens the box by the jitter range as well as the stamp half-size.
        updateBoundary(x, y, (int) ((int) (num + 0.7f) + fullRadius));
    }

}
