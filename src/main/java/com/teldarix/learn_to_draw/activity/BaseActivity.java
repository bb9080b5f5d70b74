/*
 * Base for the app's screens that handles the bottom banner ad across the screen's lifecycle. On
 * start it sizes and shows the banner, on pause it hides it, and on destroy it releases it. Each
 * resume forces portrait and reports the resume to the analytics agent, and each pause reports the
 * pause. Nothing here assigns bannerAd, so a subclass that leaves it null gets no banner and the
 * ad steps are skipped. The static adState is shared with MainActivity, which sets it to 1 on
 * pause; a stop of any of these screens puts it back to 0.
 */
package com.teldarix.learn_to_draw.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ixtafen.transmit.TransmitActivity;
import com.umeng.analytics.MobclickAgent;

import app.ads.AdManager;
import app.ads.AppState;
import app.ads.BannerAd;
import app.ads.BillingManager;

import java.util.HashMap;

import learn.to.draw.glow.animal.R;

public class BaseActivity extends TransmitActivity {
    public static int adState = 0;
    public static HashMap<String, Object> analyticsParams = new HashMap<>();
    public BannerAd bannerAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both must hold: the app-wide no-ad switch is off and the purchase entitlement check
        // fails. Either one set leaves the banner slot as the layout declared it.
        if (!AppState.noAd && !BillingManager.isEntitled()) {
            View banner = findViewById(R.id.banner);
            if (banner != null && bannerAd != null) {
                ViewGroup.LayoutParams params = banner.getLayoutParams();
                // The slot takes its height from the ad manager before it is made visible, so the
                // layout reserves room for the banner.
                params.height = AdManager.Companion.getBannerHeight(this);
                banner.setLayoutParams(params);
                banner.setVisibility(View.VISIBLE);
                bannerAd.show(findViewById(R.id.root), Gravity.BOTTOM);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Compares first so portrait is only requested when a different orientation is set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Unlike onStart, only the no-ad switch is checked, so an entitled user's banner is still
        // hidden if one exists.
        if (!AppState.noAd && bannerAd != null) {
            bannerAd.hide(findViewById(R.id.root));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the flag MainActivity sets on pause, so it lasts only until the next stop of a
        // screen.
        if (adState == 1)
            adState = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAd != null)
            bannerAd.destroy();
    }

}
