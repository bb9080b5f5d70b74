package app.ads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public final class BitmapTinter {

    /**
     * A same-size copy of src in the given colour; SRC_IN keeps src's alpha, so the shape stays.
     */
    public static Bitmap tint(Bitmap src, int color) {
        // ARGB_8888 has an alpha channel whatever src's config is, so the shape survives the tint.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        // Drawn at 0,0 with no scaling.
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }
}
