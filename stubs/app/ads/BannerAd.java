/* Stand-in for the ixtafen ad SDK (sdkx, a wrapper of AppLovin MAX): a banner: a plain "AD" box over the bottom of the screen, where the screen made its slot; each box placed is an impression. */
package app.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class BannerAd {
    private static final Set<BannerAd> live = Collections.newSetFromMap(new WeakHashMap<>());
    private final TextView box;

    BannerAd(Activity activity) {
        box = new TextView(activity);
        box.setText("AD");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.WHITE);
        box.setBackgroundColor(Color.DKGRAY);
        live.add(this);
    }

    public void show(ViewGroup root, int gravity) {
        if (!AdHelper.adsOn()) {
            return;
        }
        if (box.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    AdManager.Companion.getBannerHeight(root.getContext()), gravity);
            root.addView(box, params);
            AdHelper.reportImpression(com.ixtafen.ad.base.AdType.BANNER, AdsLoader.config.bannerUnitId);
        }
        box.setVisibility(View.VISIBLE);
    }

    public void hide(ViewGroup root) {
        box.setVisibility(View.GONE);
    }

    public void destroy() {
        if (box.getParent() != null) {
            ((ViewGroup) box.getParent()).removeView(box);
        }
        live.remove(this);
    }

    static void hideAll() {
        for (BannerAd banner : live) {
            banner.box.setVisibility(View.GONE);
        }
    }
}
