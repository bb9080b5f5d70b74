/*
 * Initialises the AppLovin SDK once per process, using a key read from the app manifest. initAd
 * sets AppLovin's age-restriction and consent flags from AppConfig before starting the SDK. The ad
 * classes in this package call it whenever ApplovinSDKInitialized is still false.
 */
package com.ew.sdk.nads.ad.applovin;

import android.text.TextUtils;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import e.w.AppConfig;
import e.w.ManifestReader;
import e.w.Logger;
import e.w.AppContext;

public class ApplovinSDK {
    public static final String TAG = "ApplovinSDK";
    /**
     * Set only after initializeSdk is reached with a non-empty key. A missing key therefore leaves
     * it false, and every later load calls initAd again.
     */
    public static boolean ApplovinSDKInitialized = false;
    
    public static void initAd() {
        try {
            if (ApplovinSDKInitialized) {
                if (Logger.isDebug())
                    Logger.debug("ApplovinSDK is Initialized...");
                
                return;
            }

            String sdkKey = ManifestReader.getString(AppContext.context, "applovin.sdk.key");
            // Users under 16 are flagged as age restricted: an age of 15 gives true, and 16 gives
            // false.
            if(AppConfig.userAge < 16) {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(true, AppContext.context.getApplicationContext());
            } else {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, AppContext.context.getApplicationContext());
            }

            // Consent is passed as given only when it is both granted and confirmed.
            if (AppConfig.consentGranted) {
                if(AppConfig.consentConfirmed){
                    AppLovinPrivacySettings.setHasUserConsent(true, AppContext.context.getApplicationContext());
                }else {
                    AppLovinPrivacySettings.setHasUserConsent(false, AppContext.context.getApplicationContext());
                }
            } else {
                AppLovinPrivacySettings.setHasUserConsent(false, AppContext.context.getApplicationContext());
            }

            if (Logger.isDebug())
                Logger.debug(TAG,
                        "initAd",
                        "applovin",
                        null,
                        null,
                        "sdk_key = " + sdkKey);
                
            
            // With an empty or missing key the privacy flags are still applied, but the SDK is not
            // started.
            if (!TextUtils.isEmpty(sdkKey)) {
                if (Logger.isDebug())
                    Logger.debug(TAG,
                            "initAd",
                            "applovin",
                            null,
                            null,
                            "init ad...");
                    

                AppLovinSdk.initializeSdk(AppContext.context);

                ApplovinSDKInitialized = true;
            } else {
                if (Logger.isDebug())
                    Logger.debug(TAG,
                            "initAd",
                            "applovin",
                            null,
                            null,
                            "applovin sdk key is null !");
            }
                
        } catch (Exception e) {
            // Exceptions are only printed. The flag is set last, so it stays false and the next
            // call tries again.
            e.printStackTrace();
        }
    }
}
