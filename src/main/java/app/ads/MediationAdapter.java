/*
 * Loads native and interstitial ads away from the calling thread. Each call builds a fresh loader
 * from the shared AdRequest, params, config and callback, then runs it through ThreadUtil. On
 * success the loader is stored in the inherited loadedAds map under params.getKey(). The
 * constructor creates the AdRequest from the ad unit id and wraps it in loaderHolder. Because both
 * kinds share one map, loads of different kinds with the same key replace each other.
 */
package app.ads;

import android.content.Context;

import java.util.Map;

public class MediationAdapter extends BaseAdapter {
    public AdRequest adManager;

    public MediationAdapter(AdConfig config, String adUnitId) {
        super(config);
        adManager = new AdRequest(new AdUnit(adUnitId));
        loaderHolder = new AdLoaderHolder(adManager);
    }

    @Override
    public void loadNative(Context context, AdParams params, NativeCallback callback) {
        NativeAdLoader loader = new NativeAdLoader(context, adManager, params, config, callback);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // Stored only when onAdLoaded fires, so a pending or failed load leaves
                        // any earlier loader under this key in place.
                        getBanners().put(params.getKey(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void loadInterstitial(Context context, AdParams params, InterstitialCallback callback) {
        InterstitialAdLoader loader = new InterstitialAdLoader(context, adManager, params, config, callback);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        getInterstitials().put(params.getKey(), loader);
                    }
                });
            }
        });
    }

    // Both loader kinds are stored in the same inherited map.
    private Map getBanners() {
        return loadedAds;
    }

    private Map getInterstitials() {
        return loadedAds;
    }

}
