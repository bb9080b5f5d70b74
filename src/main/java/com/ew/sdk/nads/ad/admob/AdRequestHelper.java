/*
 * Builds an AdMob AdRequest from static settings and keeps one shared copy. createAdRequest reads
 * Constant, FamilyPolicy and AppConfig at call time and adds a test device, child-directed tagging
 * and an extras bundle for the AdMob adapter. getAdRequest builds the request once and returns
 * that same object afterwards, so settings changed after the first call do not reach it.
 */
package com.ew.sdk.nads.ad.admob;

import android.os.Bundle;
import android.text.TextUtils;

import com.ew.sdk.ads.common.Constant;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import e.w.AppConfig;
import e.w.FamilyPolicy;
import e.w.Logger;

public class AdRequestHelper {
    /**
     * Volatile so that the unlocked first check in getAdRequest sees a fully built request
     * published by another thread.
     */
    public static volatile AdRequest cachedRequest;

    public static AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();

        if (!TextUtils.isEmpty(Constant.admobTestId)) {
            builder.addTestDevice(Constant.admobTestId);
        }
        if (Logger.isDebug()) Logger.debug("admob_childDirected: " + Constant.childDirected);
        if (Constant.childDirected){
            builder.tagForChildDirectedTreatment(true);
        }
        
        // Created only by the first branch that needs it. With consent granted, family policy off
        // and no rating it stays null, and no extras bundle is attached at all.
        Bundle adBundle = null;

        if(FamilyPolicy.isEnabled()) {
            if(adBundle == null)
                adBundle = new Bundle();
            
            adBundle.putBoolean("is_designed_for_families", true);
        }
        
        //请求非个性化广告
        if(!AppConfig.consentGranted) {
            if(adBundle == null)
                adBundle = new Bundle();
            
            adBundle.putString("npa", "1");
        }


        if(Logger.isDebug()) Logger.debug("admob_max_rating: " + Constant.admobMaxRating);
        if (!TextUtils.isEmpty(Constant.admobMaxRating)){
            if(adBundle == null)
                adBundle = new Bundle();

            //声明最大答应的广告内容级别 (max_ad_content_rating)
            adBundle.putBoolean("tag_for_under_age_of_consent", true);
            // Upper-cased so that a configured "pg" is sent as "PG".
            adBundle.putString("max_ad_content_rating", Constant.admobMaxRating.toUpperCase());
        }

        if(adBundle != null)
            builder.addNetworkExtrasBundle(AdMobAdapter.class, adBundle);

        return builder.build();
    }

    public static AdRequest getAdRequest() {
        if (cachedRequest == null) {
            synchronized (AdRequestHelper.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two requests.
                if (cachedRequest == null) {
                    cachedRequest = createAdRequest();
                }
            }
        }
        return cachedRequest;
    }
}
