/*
 * Runs a banner through UnifiedBidding in two steps. First, load builds a BannerView sized from
 * the banner style and requests a prebid for the ad space mapped from adData.adId. Then, when a
 * bid arrives, prebidListener loads the view with that token, turns off auto reload, attaches
 * eventListener, and walks the configured banner ads. In that walk it gives every entry named
 * "smaato" the bid price as its score, and collects into a local list the entries that beat the
 * bid or outrank this adapter's priority. eventListener keeps ready, loading and loadAllowed in
 * step and forwards load, error and click events. getBannerView hands out the view and blocks new
 * loads for 45 seconds.
 */
package com.ew.sdk.nads.ad.smaato;

import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdCacheManager;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.nads.util.SparseArrayUtils;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.banner.widget.BannerView.EventListener;
import com.smaato.sdk.ub.UBBannerSize;
import com.smaato.sdk.ub.UBBid;
import com.smaato.sdk.ub.UBBidRequestError;
import com.smaato.sdk.ub.UnifiedBidding;

import e.w.AdConstants;
import e.w.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmaatoBiddingBanner extends BannerAdAdapter {

    /**
     * Replaced on every load; destroyed in onDestroy.
     */
    public BannerView bannerView;
    /**
     * Ad space id from SmaatoSDK.getAdSpaceId, used for both the prebid request and the view's
     * loadAd.
     */
    public String bidToken;

    @Override
    public View getBannerView() {
        // Flags are cleared so the banner just handed out is not reported ready again.
        ready = false;
        loading = false;
        loadAllowed = false;
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one; after 45000 ms loadAllowed is restored, and loadAd calls inside that window return
        // early.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadAllowed = true;
            }
        }, 45000);
        return bannerView;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * Gate checked by loadAd; false only from getBannerView until the delayed reset or a failure,
     * prebid error or expiry callback.
     */
    public boolean loadAllowed = true;

    public void load() {
        bidToken = SmaatoSDK.getAdSpaceId(adData.adId);
        try {
            bannerView = new BannerView(AdConstants.context);

            ViewGroup.LayoutParams layoutParams;
            // Style 0 uses 320x50 dp scaled by density, so density 2.0 gives 640x100 px; otherwise
            // the 728 unit takes full width by 90 dp and every other size gets 320x55 dp.
            if (AdConfigService.banner_style == 0) {
                layoutParams = new ViewGroup.LayoutParams((int) (320 * AdSize.density), (int) (50 * AdSize.density));
            } else {
                switch (AdSize.adSize) {
                    case ADSIZE_UNIT_728:
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (90 * AdSize.density));
                        break;
                    default:
                        layoutParams = new ViewGroup.LayoutParams((int) (320 * AdSize.density), (int) (55 * AdSize.density));
                        break;
                }
            }
            bannerView.setLayoutParams(layoutParams);
            // The prebid always asks for the 320x50 size, whatever layout was chosen above.
            UnifiedBidding.prebidBanner(bidToken, UBBannerSize.XX_LARGE_320x50, prebidListener);
            // Reached only when nothing above throws; an exception is logged and no start event is
            // sent.
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            Logger.e(e + " SmaatoBiddingBanner loadAd is Exception.");
        }
    }

    @Override
    public void loadAd() {
        if (!SmaatoSDK.isInitSmatto) {
            SmaatoSDK.init();
        }
        // The age setting is applied on every call, even when the load is then skipped by the
        // gate.
        AdManager.getInstance().smaatoSetAge();
        if (!loadAllowed)
            return;

        load();
    }

    public UnifiedBidding.PrebidListener prebidListener = new UnifiedBidding.PrebidListener() {
        @Override
        public void onPrebidResult(final UBBid ubBid, final UBBidRequestError ubBidRequestError) {
            if (ubBid != null) {
                double bidPrice = ubBid.bidPrice;
                if (Logger.isDebug()) Logger.d("SmaatoBiddingBanner_ubBid: " + bidPrice);
                // The view is loaded with the same token and fixed size as the prebid.
                bannerView.loadAd(bidToken ,BannerAdSize.XX_LARGE_320x50);
                bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
                bannerView.setEventListener(eventListener);
                ArrayList<AdsData> allAds = AdConfigService.getInstance().allAdDatas.get(AdType.TYPE_BANNER_HASH);
                ArrayList<AdBase> cacheSucceeded = new ArrayList<AdBase>(4);
                ArrayList<AdBase> loading = new ArrayList<AdBase>(4);
                ArrayList<AdBase> needLoad = new ArrayList<AdBase>(4);
                int adtype = AdType.TYPE_BANNER_HASH;
                SparseArray<CopyOnWriteArrayList<AdBase>> failMap = AdManager.getInstance().failMap;
                // Null when no banner failures have been recorded, which skips the failure check
                // below.
                CopyOnWriteArrayList<AdBase> failAdList = SparseArrayUtils.containsKey(failMap, adtype) ? failMap.get(adtype) : null;
                // chooseAds fills the three lists from allAds; only loading and cacheSucceeded are
                // consulted below.
                AdCacheManager.getInstance().chooseAds("banner", allAds, loading, cacheSucceeded, needLoad);

                List<AdsData> currentAds = new ArrayList<>();
                for (AdsData adData : allAds) {
                    // The score is set before the comparisons below, so the smaato entry is
                    // compared with its own bid.
                    if (adData.name.equals("smaato")) adData.score = bidPrice;
                    if (failAdList != null && failAdList.contains(adData)) {
                        Logger.logAd("SmaatoBiddingBanner", "排除中", adData.name, "banner", null, "排除广告加载失败的平台.... " + " score:" + adData.score + "  优先级为：" + adData.current_priority);
                        continue;
                    }

                    if (loading.contains(adData)) {
                        Logger.logAd("SmaatoBiddingBanner", "排除中", adData.name, "banner", null, "排除正在loding的.... " + " score:" + adData.score + "  优先级为：" + adData.current_priority);
                        continue;
                    }

                    // For a bid of 1.2, an entry with score 1.5 is collected and one with score
                    // 1.0 is not.
                    if (bidPrice < adData.score) {
                        currentAds.add(adData);
                    }
                    AdsData adDataThis = (AdsData) SmaatoBiddingBanner.this.adData;
                    // Unscored entries are collected when their current_priority is higher than
                    // this adapter's.
                    if (adData.score == 0 && adData.current_priority > adDataThis.current_priority) {
                        currentAds.add(adData);
                    }


                    // Cached entries are only logged; they are not skipped or collected because of
                    // the cache.
                    if (cacheSucceeded.contains(adData)) {
                        Logger.logAd("SmaatoBiddingBanner", "checkFBidding", adData.name, "banner", null, "缓存成功的广告平台.... " + " score:" + adData.score + "  优先级为：" + adData.current_priority);
                    }
                }
            } else if (ubBidRequestError != null) {
                // A failed prebid resets the flags and reopens the gate, so the next loadAd
                // proceeds at once.
                ready = false;
                loading = false;
                loadAllowed = true;
                adsListener.onAdError(adData, ubBidRequestError.error.toString(), null);
            }


        }
    };
    public EventListener eventListener = new EventListener() {
        @Override
        public void onAdLoaded(BannerView bannerView) {
            ready = true;
            loading = false;
            adsListener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onAdFailedToLoad(BannerView bannerView, BannerError bannerError) {
            // A failed load reopens the gate immediately instead of waiting for the 45 second
            // reset.
            ready = false;
            loading = false;
            loadAllowed = true;
            adsListener.onAdError(adData, bannerError.toString(), null);
        }

        @Override
        public void onAdImpression(BannerView bannerView) {
            if (Logger.isDebug()) Logger.d("SmaatoBanner is  onAdImpression...");
        }

        @Override
        public void onAdTTLExpired(BannerView bannerView) {
            // Expiry is treated like a failed load: ready is cleared, loads are allowed again and
            // an error is reported.
            ready = false;
            loading = false;
            loadAllowed = true;
            adsListener.onAdError(adData, "SmaatoBanner is  onAdTTLExpired", null);
        }

        @Override
        public void onAdClicked(BannerView bannerView) {
            adsListener.onAdClicked(adData);
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is destroyed after the parent's cleanup; nothing happens if load never ran.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public String getName() {
        return "smaato";
    }
}
