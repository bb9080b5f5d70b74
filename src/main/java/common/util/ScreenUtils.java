package common.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public final class ScreenUtils {
    /**
     * Whether a touch, in the coordinates of the view's parent, falls outside the view as it
     * shows (scaled and moved).
     */
    public static boolean shouldIgnoreTouch(View view, MotionEvent down) {
        Rect shown = new Rect();
        // The hit rect is in the parent's coordinates and includes the view's scale and
        // translation.
        view.getHitRect(shown);
        return !shown.contains((int) down.getX(), (int) down.getY());
    }

    /**
     * The height of the on-screen navigation bar in pixels; 0 without one.
     */
    public static int getVirtualBarHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point real = new Point();
        Point usable = new Point();
        windowManager.getDefaultDisplay().getRealSize(real);
        windowManager.getDefaultDisplay().getSize(usable);
        // Only the height difference counts: a bar at the side, as in landscape, gives 0.
        return Math.max(0, real.y - usable.y);
    }
}
