/*
 * Base for native ads shown in a 320x250 dp container. loadAd computes the pixel design size once,
 * shared by every native adapter, and builds adLayout. show(...) then lets the subclass fill the
 * container through bindView. It scales and translates the container to fit the requested box, and
 * rotates it when screenDirection is 3 or 5.
 */
package com.ew.sdk.nads.ad;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;

import core.util.AppContext;
import core.util.ViewUtils;

public abstract class NativeAdAdapter extends AdAdapter {

    /**
     * Created in loadAd. show reads its layout params, so loadAd must have run first.
     */
    public RelativeLayout adLayout;

    /**
     * Pixel size of 320x250 dp, computed once on the first load. Both stay 0 if no window service
     * is available.
     */
    public static int designWidth;
    public static int designHeight;


    public NativeAdAdapter() {
        super();
    }

    @Override
    public void loadAd(AdBase adData) {
        // Runs first, but when it rejects the request (already loading, null data or empty id) the
        // size and layout setup below still runs.
        super.loadAd(adData);

        if (designWidth == 0 && designHeight == 0) {
            WindowManager wm = (WindowManager) AppContext.context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                // Returns before adLayout is built, so the sizes stay 0 and no container exists.
                return;
            }
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics, available from API 17, reports the full display including system bar
            // areas.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(dm);
            } else {
                display.getMetrics(dm);
            }

            float density = dm.density;
            designWidth = 320;
            designHeight = 250;
            designWidth = (int) (designWidth * density);
            // Example: a density of 2.0 gives 640x500.
            designHeight = (int) (designHeight * density);
        }

        if (adLayout == null) {
            adLayout = new RelativeLayout(AppContext.context);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(designWidth, designHeight);
            adLayout.setLayoutParams(adParams);
            adLayout.setBackgroundColor(Constant.nativeBackgroundColor);
        }


    }

    public View getNativeView() {
        return adLayout;
    }

    /**
     * A width or height of -1 means the full screen span, and an x or y of -1 centres the box on
     * that axis.
     */
    public void show(int width, int height, int x, int y, String page) {
        bindView(page);

        int adWidth;
        int adHeight;
        //兼容游戏的横竖屏
        if (Constant.screenDirection == 0) {
            // Direction 0 uses screen width by height. Every other value swaps the two for the
            // rotated cases.
            adWidth = width == -1 ? AdSize.getWidthPixels() : width;
            adHeight = height == -1 ? AdSize.getHeightPixels() : height;

        } else {
            adWidth = width == -1 ? AdSize.getHeightPixels() : width;
            adHeight = height == -1 ? AdSize.getWidthPixels() : height;
        }

        ViewGroup.LayoutParams nativeParams = adLayout.getLayoutParams();

        nativeParams.width = designWidth;
        nativeParams.height = designHeight;

        float radio = 1.0f;

        // Keeps the design aspect while fitting the target. Example: 640x500 (ratio 1.28) into
        // 1080x1920 (ratio 0.5625) is not less, so radio=1080/640=1.6875, giving 1080x843.75.
        float designRatio = designWidth * 1.0f / (designHeight * 1.0f);
        float ratio = (adWidth * 1.0f) / (adHeight * 1.0f);
        //拉伸缩放比例
        if (designRatio < ratio) {
            //拉伸高
            radio = adHeight * 1.0f / designHeight;
        } else {
            //拉伸宽
            radio = adWidth * 1.0f / designWidth;
        }
        ViewUtils.setScaleX(adLayout, radio);
        ViewUtils.setScaleY(adLayout, radio);

        // contentX and contentY centre the scaled box inside the target. trX and trY are half the
        // growth from scaling, and trW is half the difference between design width and height,
        // used to offset the rotated cases.
        float scaleWidth = radio * designWidth;
        float scaleHeight = radio * designHeight;
        float contentX = (adWidth - scaleWidth) / 2;
        float contentY = (adHeight - scaleHeight) / 2;
        float trX = (scaleWidth - designWidth) / 2;
        float trY = (scaleHeight - designHeight) / 2;
        float trW = (designWidth - designHeight) / 2.0f;
        int trX0;
        int trY0;
        // Direction 5 rotates by -90 and direction 3 by 90, with x and y measured against the
        // swapped screen sides. Any value other than 0, 3 or 5 leaves the scaled view untranslated
        // and unrotated.
        switch (Constant.screenDirection) {
            case 5:
                //旋转后，左右偏移1/2
                trX0 = x == -1 ? (AdSize.getHeightPixels() - adWidth) / 2 : x;
                //旋转后，上偏移y
                trY0 = y == -1 ? (AdSize.getWidthPixels() - adHeight) / 2 : (AdSize.getWidthPixels() - adHeight) - y;
                ViewUtils.setTranslationX(adLayout, trY0  + contentY + trY - trW);
                ViewUtils.setTranslationY(adLayout, -(trX0 + contentX + trX + trW));
                ViewUtils.setRotation(adLayout, -90);
                break;
            case 3:
                //旋转后，左右偏移1/2
                trX0 = x == -1 ? (AdSize.getHeightPixels() - adWidth) / 2 : (AdSize.getHeightPixels() - adWidth) - x;
                //旋转后，上偏移y
                trY0 = y == -1 ? (AdSize.getWidthPixels() - adHeight) / 2 : y;
                ViewUtils.setTranslationX(adLayout, trY0  + contentY + trY - trW);
                ViewUtils.setTranslationY(adLayout, -(trX0 + contentX + trX + trW));
                ViewUtils.setRotation(adLayout, 90);
                break;
            case 0:
                trX0 = x == -1 ? (AdSize.getWidthPixels() - adWidth) / 2 : x;
                trY0 = y == -1 ? (AdSize.getHeightPixels() - adHeight) / 2 : y;
                ViewUtils.setTranslationX(adLayout, trX0  + contentX + trX);
                ViewUtils.setTranslationY(adLayout, -(trY0 + contentY + trY));
                break;
        }

    }

    /**
     * @param name 当前页面
     */
    public abstract void bindView(String name);

}
