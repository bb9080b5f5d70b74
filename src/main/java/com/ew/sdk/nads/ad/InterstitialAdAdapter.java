/*
 * Base for full-screen ads. The default show only records the current page on adData. A static
 * helper sizes the ad layout inside a parent view: on tablets it fits a 480x800 media box to the
 * screen, and on phones it caps the media image at the screen width.
 */
package com.ew.sdk.nads.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ew.sdk.R;
import com.ew.sdk.ads.common.AdSize;

import core.util.AppContext;
import core.util.DeviceUtils;

public abstract class InterstitialAdAdapter extends AdAdapter {

    /**
     * page 前页面
     */
    public void show(String page) {
        // Page shown before this ad.
        adData.page = page;
    }

    /**
     * Expects parent to hold views with ids ew_nativeAdMedia and ew_rootLayout. A view that is
     * missing or of another type is skipped.
     */
    public static void setImageWidth(ViewGroup parent) {
        View ad = parent.findViewById(R.id.ew_nativeAdMedia);

        boolean isTablet = DeviceUtils.isTablet(AppContext.context);
        if (isTablet) {
            // Uses 90% of the screen in pixels. k compares the aspect of that area with 0.6, the
            // aspect of the 480x800 portrait media box.
            float ww = 0.9f * AdSize.getWidthPixels();
            float hh = 0.9f * AdSize.getHeightPixels();
            float k = ww / hh;
            float k2 = 0.6f;
            float tWidth = 1024f;
            float tHeight = 500f;

            float breakMediaWidth = 480f;
            float breakMediaHeight = 800f;
            float breakContainerWidth = tWidth;
            float breakContainerHeight = tHeight;
            float kk = 0f;

            // Example: a 1600x2560 tablet gives ww=1440 and hh=2304, so k=0.625 is above 0.6. Then
            // kk=2304/800=2.88 and the box is 1382.4x2304.
            if (k > k2) {
                //按高度缩放
                kk = hh / breakMediaHeight;

            } else {
                //按宽度缩放
                kk = ww / breakMediaWidth;
            }

            float dWidth = kk * breakMediaWidth;
            float dHeight = kk * breakMediaHeight;

            // For any nonzero kk, dk is always 480/800=0.6, which is below 1024/500. So the width
            // ratio is chosen and maxWidth ends up equal to dWidth.
            float dk = dWidth / dHeight;
            float hasWidthRadio = dWidth / breakContainerWidth;
            float hasHeightRadio = dHeight / breakContainerHeight;
            //按容器宽高比选择缩放比例，计算图片最大宽度
            float maxWidth = (dk > breakContainerWidth / breakContainerHeight ? hasHeightRadio : hasWidthRadio) * breakContainerWidth;

            // A RelativeLayout root gets the box size and is centred. A FrameLayout root gets the
            // size without a centring rule.
            View adRoot = parent.findViewById(R.id.ew_rootLayout);
            if (adRoot instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(((int) dWidth),
                        ((int) dHeight));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                adRoot.setLayoutParams(layoutParams);
            } else if (adRoot instanceof FrameLayout) {
                adRoot.setLayoutParams(new FrameLayout.LayoutParams(((int) dWidth),
                        ((int) dHeight)));
            }
            if (ad instanceof ImageView) {
                ((ImageView) ad).setMaxWidth((int) maxWidth);
            }

        } else {
            if (ad instanceof ImageView) {
                ((ImageView) ad).setMaxWidth(AdSize.getWidthPixels());
            }
        }
    }
}
