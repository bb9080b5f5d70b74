/*
 * Image view for a promoted app's row. setPromptApp binds the app and re-arms a one-shot flag,
 * which onDraw uses to report the first draw that has a picture through Callback. onAdClicked
 * forwards clicks to NativeAdManager.trackClick.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.graphics.Canvas;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ad row's image: tells once when its app's picture is first drawn, and reports clicks.
 */
public class AdImageView extends AppCompatImageView {
    public interface Callback {
        void onShown(NativeApp app);
    }

    private NativeApp app;
    private Callback callback;
    private boolean shown;

    public AdImageView(Context context) {
        super(context);
    }

    public void setPromptApp(NativeApp app) {
        this.app = app;
        // Re-arming lets a recycled view report again for the newly bound app.
        shown = false;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void onAdClicked() {
        if (app != null) {
            NativeAdManager.trackClick(app);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The report waits for a drawable, so frames drawn while the image is still missing are
        // not counted. It also waits for a bound app and a callback.
        if (!shown && getDrawable() != null && app != null && callback != null) {
            shown = true;
            callback.onShown(app);
        }
    }
}
