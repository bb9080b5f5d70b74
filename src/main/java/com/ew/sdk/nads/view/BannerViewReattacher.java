/*
 * Runs on the main thread to replace an AdView's children with its current bannerView and size it
 * through layoutBannerView. Any failure, such as a view that already has a parent, is logged.
 */
package com.ew.sdk.nads.view;

import e.w.Logger;

public class BannerViewReattacher implements Runnable {
    public final AdView adView;

    public BannerViewReattacher(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        this.adView.removeAllViews();
        try {
            this.adView.addView(AdView.getBannerView(this.adView));
            //apply the banner layout params
            AdView.layoutBannerView(this.adView, AdView.getBannerView(this.adView));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

}
