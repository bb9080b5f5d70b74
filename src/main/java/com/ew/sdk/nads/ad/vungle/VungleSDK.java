/*
 * Shared helpers for the Vungle banner, interstitial and native adapters. initAd starts the Vungle
 * SDK once and sets consent first. On success, its callback runs cacheCreatedAds, which asks the
 * ad manager to cache each ad type that has a created Vungle adapter. extractPlacementId turns a
 * configured ad id into a placement, and getCachedAdData finds the stored ad entry for a placement
 * and type. The adapters call initAd whenever they find the SDK not initialized.
 */
package com.ew.sdk.nads.ad.vungle;

import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdConfigService;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import e.w.AppConfig;
import e.w.AppContext;
import e.w.Logger;

import java.util.ArrayList;

public class VungleSDK {

    public static void initAd() {
        // Repeated calls do nothing: once the SDK reports initialized, this returns without
        // touching consent or init.
        if (Vungle.isInitialized()) {
            if (Logger.isDebug()) {
                Logger.debug("NGAds_VungleSDK_in isInitialized is true -> return!");
            }
            return;
        }

        try {
            String vungleAppId = AdConfigService.getInstance().vungleAppId;
            // With no app id configured, init is skipped silently and the adapters keep failing
            // their loads.
            if (TextUtils.isEmpty(vungleAppId)) {
                if (Logger.isDebug()) {
                    Logger.debug("NGAds_VungleSDK_vungleAppId is null!");
                }
                return;
            }

            // Consent is opted in only when consent handling is enabled and consent was given;
            // every other combination opts out. It is set before init so the SDK starts with it.
            if(AppConfig.consentEnabled && AppConfig.consentGiven){
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
            }else{
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
            }

            // Passes the application context rather than AppContext.context itself.
            Vungle.init(vungleAppId, AppContext.context.getApplicationContext(), createInitCallback());
            if (Logger.isDebug()) {
                Logger.debug("NGAds_VungleSDK_start init");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    public static InitCallback createInitCallback() {
        return new InitCallback() {
            @Override
            public void onSuccess() {
                if (Logger.isDebug()) Logger.logEvent("NGAds_VungleSDK", "onSuccess", "vungle", null, null, "init success !");
                try {
                    // A successful init starts caching for every ad type that has a Vungle
                    // adapter; any failure here is only logged.
                    cacheAvailableAds();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onError(VungleException exception) {
                if (Logger.isDebug()) Logger.logEvent("NGAds_VungleSDK", "onError", "vungle", null, null, exception.getLocalizedMessage());
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                if (Logger.isDebug()){
                    Logger.logEvent("NGAds_VungleSDK", "onAutoCacheAdAvailable", "vungle", null, null, "auto-cached ad cache success! placement id = " + placementId);
                }
            }
        };
    }

    public static void cacheAvailableAds() {
        cacheCreatedAds();
    }

    public static void cacheCreatedAds() {
        if (AdConfigService.getInstance().allAdDatas == null) {
            return;
        }

        int size = AdConfigService.getInstance().allAdDatas.size();
        if (size <= 0) {
            return;
        }

        for (int i = 0; i < size; i++) {
            // Each entry of allAdDatas, read by index through valueAt, holds one list of network
            // configs.
            ArrayList<AdsData> networkConfigList = AdConfigService.getInstance().allAdDatas.valueAt(i);
            if (networkConfigList == null) {
                continue;
            }

            int listSize = networkConfigList.size();
            if (listSize <= 0) {
                continue;
            }

            for (int j = 0; j < listSize; j++) {
                AdsData networkConfig = networkConfigList.get(j);
                // Within each list, only the first Vungle entry with a created adapter triggers a
                // cache call, so each list causes at most one call, using that entry's type.
                if ("vungle".equals(networkConfig.name)) {
                    if (AdManager.getInstance().getCreatedAdAdapter(networkConfig) != null) {
                        AdManager.getInstance().cache(networkConfig.type, "vungle");
                        break;
                    }
                }
            }
        }
    }

    public static AdBase getCachedAdData(String adType, String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            // The key is the hash code of "vungle", the placement and the type joined. For
            // example, placement "123" with type "native" uses the hash of "vungle123native". An
            // empty placement returns null.
            return AdConfigService.getInstance().adDatas_AdIds.get(("vungle" + placementId + adType).hashCode());
        }
        return null;
    }

    //extract sub string
    public static String extractPlacementId(String placementId){
        if (TextUtils.isEmpty(placementId)) {
            return null;
        }

        int index = placementId.indexOf("_");
        if (index > 0) {
            try {
                placementId = placementId.substring(index + 1);
            }catch (Exception e){
                Logger.logException(e);
                placementId = null;
            }
        }else {
            placementId = null;
        }

        return placementId;
    }

}
