/*
 * Draws a horizontal red stroke with each brush on a blank 200 x 200 bitmap under native graphics.
 * It then checks that the path at y = 100 is coloured, that pixels away from it stay untouched,
 * and that the brush's left and right bounds cover the stroke.
 */
package com.teldarix.learn_to_draw.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.teldarix.learn_to_draw.bean.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushTest {

    /** Strokes from (20,100) to (180,100) the way a finger feeds points, then the end marker. */
    static Bitmap stroke(BaseBrush<?> brush) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        brush.setColor(Color.RED);
        // 21 points from x = 20 to 180, 8 px apart, with a draw after each as a finger would feed
        // them.
        for (int x = 20; x <= 180; x += 8) {
            brush.addPoint(new Point(x, 100));
            brush.draw(canvas);
        }
        brush.addPoint(new Point(0, 0));
        brush.draw(canvas);
        return bitmap;
    }

    @Test
    public void thinLineAndCrayonColourThePathOnly() {
        Context context = RuntimeEnvironment.getApplication();
        for (BaseBrush<?> brush : new BaseBrush<?>[]{new ChuSeXian(context), new Crayon(context)}) {
            Bitmap bitmap = stroke(brush);
            for (int x = 40; x <= 160; x += 30) {
                // Every 30 px from 40 to 160 must be visible and strongly red.
                int pixel = bitmap.getPixel(x, 100);
                assertTrue(brush + " left " + x + " blank", Color.alpha(pixel) > 0 && Color.red(pixel) > 200);
            }
            // A new ARGB_8888 bitmap starts at 0, so 0 means the brush never touched that pixel.
            assertEquals(0, bitmap.getPixel(100, 150));
            assertEquals(0, bitmap.getPixel(5, 5));
            // The bounds must cover nearly the whole stroke: left below 30 and right above 170 for
            // points from 20 to 180.
            assertTrue(brush.getLeft() < 30 && brush.getRight() > 170);
        }
    }
}
