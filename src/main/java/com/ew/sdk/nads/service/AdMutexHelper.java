/*
 * Decides whether a banner or native ad may be shown while another ad type is on screen, reading
 * the showing types from AdManager's onShowMap. checkAdMutex picks the clashing pair of types and
 * hands it to unMutex. unMutex looks for a configured mutex condition for that pair, in either
 * order, and lets FamilyPolicy evaluate its expression. An ad is allowed when nothing is showing,
 * when no pair applies, or when a matching condition evaluates true.
 */
package com.ew.sdk.nads.service;

import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.model.AdCondition;

import e.w.FamilyPolicy;

public class AdMutexHelper {


    public static final String NATIVE_INTERSTITIAL = "native:interstitial";
    public static final String BANNER_NATIVE = "banner:native";
    public static final String BANNER_INTERSTITIAL = "banner:interstitial";
    private AdMutexHelper() {
    }

    public static class SingletonHolder {
        public static final AdMutexHelper INSTANCE = new AdMutexHelper();

        public static AdMutexHelper getInstance(){
            return INSTANCE;
        }
    }

    public static AdMutexHelper getInstance(){
        return SingletonHolder.getInstance();
    }


    /**
     * Desc: check Ad is mutex and unmutex
     *
     * @param adType
     * @param idSize
     * @return true when the ad may be shown
     */
    public boolean checkAdMutex(String adType, String idSize) {

        //no need check
        if (AdManager.getInstance().onShowMap == null || AdManager.getInstance().onShowMap.size() == 0) {
            // Nothing is on screen, so no pair can clash.
            return true;
        }

        //banner type
        if ("banner".equals(adType)) {
            //check
            if (AdManager.getInstance().onShowMap.indexOfKey(AdType.TYPE_INTERSTITIAL_HASH) > -1) {
                // Interstitial is checked first, so a banner shown while both an interstitial and
                // a native are showing is judged only against the banner:interstitial rule.
                return unMutex(BANNER_INTERSTITIAL, adType, idSize);
            } else if (AdManager.getInstance().onShowMap.indexOfKey(AdType.TYPE_NATIVE_HASH) > -1) {
                return unMutex(BANNER_NATIVE, adType, idSize);
            }
        } else if ("native".equals(adType)) {
            //check
            if (AdManager.getInstance().onShowMap.indexOfKey(AdType.TYPE_INTERSTITIAL_HASH) > -1) {
                return unMutex(NATIVE_INTERSTITIAL, adType, idSize);
            }
        }

        //return
        return true;
    }

    /**
     * Desc: check may exists mutex
     */
    public boolean unMutex(String mutexValue, String adType, String idSize) {

        //check is null
        if (AdConfigService.getInstance().adMutexConditionList == null
                || AdConfigService.getInstance().adMutexConditionList.size() == 0) {
            // With no conditions configured, a clashing pair is blocked.
            return false;
        }

        //check mutex rule
        int size = AdConfigService.getInstance().adMutexConditionList.size();
        for (int i = 0; i < size; i++) {

            AdCondition adCondition = AdConfigService.getInstance().adMutexConditionList.get(i);

            //adjust value, matching either order of the pair
            String[] spiltValue = mutexValue.split(":");
            // A rule written as "interstitial:banner" also matches the pair "banner:interstitial";
            // mutexValue must contain a colon or index 1 is out of range.
            if (mutexValue.equals(adCondition.value)
                    || (spiltValue[1] + ":"
                    + spiltValue[0]).equals(adCondition.value)
            ) {

                //check mutex condition
                boolean unMutex = FamilyPolicy.evaluate(adCondition.expression, adType, idSize, null);

                if (unMutex) {
                    // The first matching condition that evaluates true allows the ad, and later
                    // conditions are not evaluated.
                    return true;
                }
            }

        }

        return false;
    }
}
