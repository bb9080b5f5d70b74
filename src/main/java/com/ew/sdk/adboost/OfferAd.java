/*
 * Wraps one OfferAdapter in a lazily created singleton. The first getInstance call runs the
 * private constructor, which installs an adapter listener and starts loading offers with the
 * application context. Adapter callbacks are forwarded to whatever AdListener is set when they
 * fire, so a listener set after construction still gets later events. Show and destroy calls go
 * straight to the adapter, and exceptions are logged instead of thrown.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.adapter.AdAdapter;
import com.ew.sdk.adboost.adapter.AdAdapterListener;
import com.ew.sdk.adboost.adapter.OfferAdapter;
import com.ew.sdk.adboost.listener.AdListener;

import e.w.AppContext;
import e.w.Logger;

public class OfferAd implements Ad {
    /**
     * Initialized at declaration and final, so it exists before the constructor calls loadAd and
     * the null checks below always pass.
     */
    public final OfferAdapter offerAdapter = new OfferAdapter();
    public AdListener adListener;

    private OfferAd() {
        loadAd();
    }

    @Override
    public String getPlacementId() {
        return "offer";
    }

    @Override
    public void destroy() {
        try {
            if (offerAdapter != null) offerAdapter.onDestroy();
        } catch (Exception e) {
            Logger.e("offer destory e", e);
        }
    }

    /**
     * Calls the static OfferAdapter.hasOffer, so the answer does not go through this instance's
     * adapter field.
     */
    public boolean hasOffer(int offset) {
        return OfferAdapter.hasOffer(offset);
    }

    @Override
    public void loadAd() {
        // The anonymous listener reads adListener at callback time, not when it is installed, so
        // setAdListener can be called after loading has started.
        offerAdapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdLoaded(AdAdapter adAdapter) {
                if (adListener !=null) adListener.onAdLoaded();
            }

            @Override
            public void onAdError(AdAdapter adAdapter, AdError adError) {
                // An error callback without an AdError object is dropped, so the AdListener never
                // hears about it.
                if (adListener!=null && adError!=null) adListener.onAdError(adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(AdAdapter adAdapter) {
                if (adListener!=null) adListener.onAdClicked();
            }

            @Override
            public void onAdClose(AdAdapter adAdapter) {
                // The adapter is destroyed before the listener is notified; destroy swallows its
                // own exceptions, so onAdClosed still runs.
                destroy();
                if (adListener!=null) adListener.onAdClosed();
            }
        });
        offerAdapter.loadOfferAd(AppContext.context);
    }

    public void setAdListener(AdListener l) {
        adListener = l;
    }

    public void show(int offset) {
        try {
            if (offerAdapter!=null) offerAdapter.show(offset);
        } catch (Exception e) {
            Logger.e("offer show e", e);
        }
    }

    public void showTask(int offset) {
        try {
            if (offerAdapter!=null) offerAdapter.showTask(offset);
        } catch (Exception e) {
            Logger.e("offer showTask e", e);
        }
    }

    public static OfferAd getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: instance is built when SingletonHolder is first initialized, that is, on the
     * first getInstance call, and JVM class initialization creates it once.
     */
    public static class SingletonHolder {
        public static final OfferAd instance = new OfferAd();
    }
}
