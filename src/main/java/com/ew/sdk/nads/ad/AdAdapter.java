/*
 * Base state for one ad slot. loadAd(AdBase) checks the request, stamps timing fields on the
 * shared AdBase, sets loading, and then calls the no-argument loadAd() that network subclasses
 * override to make the real request. Subclasses report readiness through isReady() and the ready
 * flag, and send events through adsListener. A caller can poll isLoadingTimeOut on a pending load;
 * once the timeout has passed it clears the flags so that loadAd can run again.
 */
package com.ew.sdk.nads.ad;

import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.listener.AdsListener;

public abstract class AdAdapter {

    public AdBase adData;
    public AdsListener adsListener;
    /**
     * Ad has finished downloading.
     */
    public boolean ready;//广告是否已经下载完毕
    /**
     * Request has been sent to the server.
     */
    public boolean loading;//是否已经向服务器请求广告
    public String adId = null;
    public String page = null;

    public AdAdapter() {
        adsListener = new AdsListener();
        ready = false;
        loading = false;
    }

    public void reset() {
        ready = false;
    }

    public void loadAd(AdBase adData) {
        // A second call while loading is set is ignored. In this base class only isLoadingTimeOut
        // clears loading, so a subclass that never resets it blocks every later load.
        if (loading) {
            return;
        }

        if (adData == null) {
            return;
        }
        String adId = adData.adId;
        if (adId == null || TextUtils.isEmpty(adId)) {
            return;
        }

        this.adData = adData;
        // The timestamps are reset here so the timeout is measured from this request and earlier
        // success or failure times are dropped.
        adData.adStartLoadTime = System.currentTimeMillis();
        adData.adLoadedTime = 0;
        adData.lastLoadFailedTime = 0;

        loading = true;

        loadAd();
    }

    public void loadAd() {

    }

    public boolean isLoadingTimeOut(String adId, int timeout) {
        boolean isTimeOut = false;
        // Example: with timeout 30000 and a load started at t=1000, a poll at t=31000 while not
        // ready counts as a timeout. An adStartLoadTime of 0 turns the check off.
        if (loading && !isReady(adId) && adData.adStartLoadTime > 0 && (System.currentTimeMillis() - adData.adStartLoadTime) >= timeout) {
            isTimeOut = true;
        }
        if (isTimeOut) {
            adData.lastLoadFailedTime = System.currentTimeMillis();
            adData.adStartLoadTime = 0;
            adData.adLoadedTime = 0;
            loading = false;
            ready = false;
        }
        return isTimeOut;
    }

    public abstract boolean isReady();

    public boolean isReady(String adId) {
        return isReady();
    }


    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    public abstract String getName();

    public void setAdData(AdBase adData) {
        this.adData = adData;
    }

    public AdBase getAdData() {
        return adData;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }
}
