/*
 * Judges whether a loaded ad is still usable by comparing the whole seconds since its load time
 * against the shared AdConfigService.ad_timeout. isAdEffective combines that age check with the
 * adapter's own ready state and exempts some networks. isAdLoadedTimeOut checks the age alone from
 * a raw timestamp.
 */
package com.ew.sdk.nads.service;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.AdAdapter;

import e.w.Logger;

public class AdTimeOutHelper {


    private AdTimeOutHelper() {
    }

    public static class SingletonHolder {
        public static final AdTimeOutHelper INSTANCE = new AdTimeOutHelper();

        public static AdTimeOutHelper getInstance(){
            return INSTANCE;
        }
    }

    public static AdTimeOutHelper getInstance(){
        return SingletonHolder.getInstance();
    }

    /**
     * Desc: is ad effective
     */
    public boolean isAdEffective(AdBase adBase, AdAdapter adapter, String simpleName) {

        if (adapter == null || adBase == null) {
            if (Logger.isDebug()) {
                Logger.log("NGAds_AdTimeOutHelper_isAdEffective "
                        + simpleName + " Ad is invalid because object is null");
            }

            return false;
        }

        //milliseconds since the ad was loaded
        long adLoadedMillis = adBase.adLoadedTime == 0 ? 0
                : System.currentTimeMillis() - adBase.adLoadedTime;

        //take seconds
        long intervals = adLoadedMillis / 1000;
        // Integer division truncates, so 59999 ms counts as 59 s. An ad with adLoadedTime 0 is
        // treated as age 0, and these three names are forced to age 0, so none of them can expire
        // here.
        intervals = "ironsrc".equals(adBase.name) ? 0 :intervals;
        intervals = "chartboost".equals(adBase.name) ? 0 :intervals;
        intervals = "unityads".equals(adBase.name) ? 0 :intervals;

        int ad_timeout = AdConfigService.ad_timeout;
        // isReady is queried before the timeout test, so the adapter is asked even for an ad that
        // is then rejected as expired.
        boolean ready = adapter.isReady(adBase.adId);

        //fineadboost is not controlled by ad_timeout
        if (!"fineadboost".equals(adapter.getName())
                && intervals >= ad_timeout) {
            if (Logger.isDebug()) {
                Logger.log("NGAds_AdTimeOutHelper",
                        "isAdEffective",
                        adapter.getName() + "_"+adBase.adId,
                        simpleName,
                        null,
                        " is invalid because ad is timeout!" + " intervals = " + intervals
                                + " and ad_timeout = " + ad_timeout);
            }

            // Expiry here uses >=. With ad_timeout 3600, an ad exactly 3600 s old is rejected,
            // while isAdLoadedTimeOut still reports it as not timed out.
            return false;
        }

        if (!"fineadboost".equals(adapter.getName())) {
            if (Logger.isDebug()) {
                Logger.log("NGAds_AdTimeOutHelper",
                        "isAdEffective",
                        adapter.getName() +"_"+adBase.adId,
                        simpleName,
                        null,
                        " intervals = " + intervals
                                + " and ad_timeout = " + ad_timeout
                                + " isReady: " + ready);
            }

        }

        return ready;
    }

    public boolean isAdLoadedTimeOut(String adName, long adLoadedTime) {

        int ad_timeout = AdConfigService.ad_timeout;

        // A missing or non-positive load time is reported as not timed out.
        if (adLoadedTime <= 0) {
            if (Logger.isDebug()) {
                Logger.log("NGAds_AdTimeOutHelper_[isAdLoadedTimeOut]: "
                        + adName
                        + "_adLoadedTime<= 0"
                        + "_return: false");
            }

            return false;
        }

        //milliseconds since the ad was loaded
        long adLoadedMillis = System.currentTimeMillis() - adLoadedTime;

        //take seconds
        long intervals = adLoadedMillis / 1000;
        if (Logger.isDebug()) {
            Logger.log("NGAds_AdTimeOutHelper_[isAdLoadedTimeOut]: "
                    + adName
                    + "_adTimeOutConfig: " + ad_timeout
                    + "_intervals: " + intervals
                    + "_return:" +  ( intervals > ad_timeout)
            );
        }

        // The comparison is strict: 3601 s against ad_timeout 3600 returns true, and 3600 s
        // returns false.
        return  intervals > ad_timeout;
    }
}
