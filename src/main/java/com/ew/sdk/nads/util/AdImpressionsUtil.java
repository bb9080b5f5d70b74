/*
 * Persists each configured ad's daily impression count in the app preferences. The key combines
 * type, name, adId and the local day as yyyyMMdd, so a new day starts a fresh key. save writes
 * had_impressions, and setHadImpressions reads it back into the same object, defaulting to 0. Both
 * do nothing when preferences are absent.
 */
package com.ew.sdk.nads.util;

import com.ew.sdk.nads.model.AdsData;

import e.w.Logger;
import e.w.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdImpressionsUtil {

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    public static String buildKey(AdsData adsData) {

        // The date part makes counts reset at local midnight: calls just before and just after
        // midnight use different keys.
        String key = adsData.type
                + "_" + adsData.name
                + "_" + adsData.adId
                + "_" + dateFormat.format(new Date());
        return key;
    }


    public static void save(AdsData aData) {
        if (AppContext.preferences != null) {
            //key
            String key = buildKey(aData);
            //save
            AppContext.preferences.putInt(key, aData.current_impressions.had_impressions);
            //log
            if (Logger.isDebug()) {
                Logger.log("NGAds_AdImpressionsUtil_save_" + key
                        + "___" + aData.current_impressions.had_impressions);
            }
        }
    }

    public static void setHadImpressions(AdsData aData) {
        if (AppContext.preferences != null) {
            //key
            String key = buildKey(aData);
            //get save data
            int hadImpressions = AppContext.preferences.getInt(key, 0);
            //save data
            aData.current_impressions.had_impressions = hadImpressions;
            //log
            if (Logger.isDebug()) {
                Logger.log("NGAds_AdImpressionsUtil_setHadImpressions_" + key
                        + "____" + aData.current_impressions.had_impressions);
            }
        }
    }

}
