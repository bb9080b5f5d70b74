package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.teldarix.baselibrary.BaseItemImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The app's image loader: decodes or draws off the main thread and sets the result on the main
 * thread, unless the view has been given another image meanwhile (a recycled list row).
 */
public final class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();
    /**
     * Two threads, so at most two images load at once and the rest wait in the queue.
     */
    private final ExecutorService worker = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a discarded view be collected. Each value is the key last asked for that view.
     */
    private final Map<ImageView, String> images = new WeakHashMap<>();
    /**
     * A slot of its own, so an overlay load does not cancel an image load on the same view, or the
     * other way round.
     */
    private final Map<ImageView, String> overlays = new WeakHashMap<>();

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * A group's logo, an image the app ships (assets/&lt;url&gt;), over the group's colour; mode is
     * how it fits the view, as ImageView.ScaleType's ordinal (3 fits it centred).
     */
    public void load(String url, ImageView view, int width, int height, int mode, int color) {
        view.setBackgroundColor(color);
        // mode indexes ScaleType.values(), and a mode outside that range throws.
        view.setScaleType(ImageView.ScaleType.values()[mode]);
        // The application context, so the background work holds no activity.
        Context context = view.getContext().getApplicationContext();
        run(images, view, url, () -> {
            try (InputStream in = context.getAssets().open(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }, view::setImageBitmap);
    }

    /**
     * A drawing's line art at width x height: the view's image (mode 1) or, on a
     * BaseItemImageView, its overlay (mode 0); inset keeps that many pixels clear at each side.
     */
    public void loadSvg(String res, ImageView view, int width, int height, int mode, int inset) {
        Context context = view.getContext().getApplicationContext();
        Callable<Bitmap> draw = () -> {
            // Drawn smaller by the inset on both sides, then placed at (inset, inset): 200 wide
            // with inset 10 draws 180 and leaves 10 clear at each side.
            Bitmap art = SvgData.load(context, res, width - 2 * inset, height - 2 * inset)
                    .render(context, width - 2 * inset, height - 2 * inset);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new android.graphics.Canvas(bitmap).drawBitmap(art, inset, inset, null);
            return bitmap;
        };
        if (mode == 1) {
            // Drops any overlay still waiting, so a late overlay result no longer reaches this
            // view.
            overlays.remove(view);
            run(images, view, "svg:" + res, draw, view::setImageBitmap);
        } else {
            // Any mode other than 1 needs a BaseItemImageView; otherwise the cast throws, on the
            // caller's thread.
            run(overlays, view, "svg:" + res, draw, ((BaseItemImageView) view)::setSvgImageBitmap);
        }
    }

    /**
     * A picture file, decoded to about width x height.
     */
    public void loadFile(String path, ImageView view, int width, int height) {
        run(images, view, path, () -> {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while half the current width still reaches the target: 4000
            // wide into 500 gives 8, which is 500 px. Only width counts, and a width of 0 or less
            // keeps 1.
            while (bounds.outWidth / (options.inSampleSize * 2) >= width && width > 0) {
                options.inSampleSize *= 2;
            }
            return BitmapFactory.decodeFile(path, options);
        }, view::setImageBitmap);
    }

    private void run(Map<ImageView, String> slot, ImageView view, String key, Callable<Bitmap> work,
                     Consumer<Bitmap> show) {
        // The latest key wins. An older load that is still running finds another key when it
        // posts, and is dropped.
        slot.put(view, key);
        worker.execute(() -> {
            Bitmap bitmap;
            try {
                bitmap = work.call();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            main.post(() -> {
                // Checked on the main thread after the work, since the view may have been given
                // another image meanwhile. A null bitmap from a failed decode is still set.
                if (key.equals(slot.get(view))) {
                    show.accept(bitmap);
                }
            });
        });
    }
}
