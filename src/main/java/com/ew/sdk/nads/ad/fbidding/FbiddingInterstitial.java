/*
 * Runs header bidding for interstitial ads. loadAd checks the impression cap and the load
 * controls, derives the app id and prunes stale bids, then bidInterstitial requests a bid on a
 * background thread. Each received bid becomes a BidResponseAdBean in bidResponseList, sorted with
 * bidSort and trimmed to the best two, and the ad manager is then allowed to run outside bidding.
 * The manager answers with win or loss: win loads the creative, and AdListener moves the bean into
 * bidAdsList once it has loaded. isReady picks the first unexpired loaded bean as bidToShow, and
 * show displays it and drops it from both lists.
 */
package com.ew.sdk.nads.ad.fbidding;

import android.content.Context;
import android.text.TextUtils;

import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.BiddingAdapter;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.model.BidResponseAdBean;
import com.ew.sdk.nads.model.BidResponseSort;
import com.ew.sdk.nads.service.AdCtrlManager;
import com.ew.sdk.nads.util.SparseArrayUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

import e.w.AppContext;
import e.w.Logger;

import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bidding callback, the load listener and the manager's calls all touch the two lists from
 * different threads. Both lists are copy-on-write, so iterating one while another thread adds or
 * removes works on a snapshot and never throws ConcurrentModificationException.
 */
public class FbiddingInterstitial extends InterstitialAdAdapter implements BiddingAdapter {

    /**
     * Set in loadAd from adId and passed to the bidder as both the app id and the platform id.
     */
    public String appId;
    /**
     * Cleared by handleBidResponse at the start of merging a new bid and set back to true once
     * trimming ends, so getMaxBidResponseAdBean returns null while a merge is in progress.
     */
    public boolean isLock = true;
    /**
     * Holds every received bid, loaded or not; an entry leaves on loss, load error, show, response
     * timeout or trimming.
     */
    public CopyOnWriteArrayList<BidResponseAdBean> bidResponseList = new CopyOnWriteArrayList<>();  //保存回执集合
    /**
     * Holds the subset of bids whose creative has finished loading; only AdListener.onAdLoaded
     * adds to it.
     */
    public CopyOnWriteArrayList<BidResponseAdBean> bidAdsList = new CopyOnWriteArrayList<>(); //保存回执实例
    public BidResponseSort bidSort = new BidResponseSort();
    /**
     * Chosen by isReady from bidAdsList and displayed by show.
     */
    public BidResponseAdBean bidToShow = null;  //最终显示的竞价bean

    @Override
    public String getName() {
        return "fbidding";
    }

    @Override
    public boolean isFbidPriceSuccess() {
        // Always reports false, whatever bids are held.
        return false;
    }

    @Override
    public BidResponseAdBean getMaxBidResponseAdBean() {

        // While isLock is false a new bid is still being sorted and trimmed, so no best bid is
        // reported until that finishes.
        if (!isLock) {
            Logger.info("FbiddingInterstitialgetMaxBidResponseAdBean + isLock = false -> return");
            return null;
        }

        if (bidResponseList == null) {
            return null;
        }
        try {
            //结构集合是否有数据
            Iterator iterator = bidResponseList.iterator();
            if (!iterator.hasNext()) {
                return null;
            }

            // The sort is done in place on the shared list, so the best bid also moves to the
            // front for later reads by handleBidResponse.
            Collections.sort(bidResponseList, bidSort);

            // The element bidSort places first is treated as the top bid, and its price is copied
            // into the AdsData score.
            BidResponseAdBean bidResponseAdBean = bidResponseList.get(0);

            if (adData != null && adData instanceof AdsData) {
                ((AdsData) adData).score = bidResponseAdBean.getPrice();
            }

            return bidResponseAdBean;

        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("FbiddingInterstitial getMaxBidResponseAdBean is error: " + e.getMessage());
        }

        // Any exception also gives null, for example when another thread empties the list between
        // the hasNext check and get(0).
        return null;
    }

    @Override
    public boolean isReady() {

        boolean ready = false;

        try {
            if (bidAdsList == null || bidAdsList.size() <= 0) {
                Logger.info("FbiddingInterstitial [isReady] bidAdsList is null");
                return false;
            }
            // After sorting, the walk goes from the best bid downward, so the first loaded bean
            // that has not expired is the best one still showable.
            Collections.sort(bidAdsList, bidSort);

            CopyOnWriteArrayList<BidResponseAdBean> needRemove = null;
            CopyOnWriteArrayList<BidResponseAdBean> needRemoveResponse = null;
            for (BidResponseAdBean responseAdBean : bidAdsList) {
                // An expired creative is reported as lost and queued for removal from bidAdsList,
                // and from bidResponseList too if it is still listed there.
                if (responseAdBean.isAdLoadedTimeOut()) {
                    if (responseAdBean.isAdLoadedTimeOut()) {
                        if (needRemove == null) {
                            needRemove = new CopyOnWriteArrayList();
                        }
                        responseAdBean.bidResponse.notifyLoss();
                        needRemove.add(responseAdBean);
                        Logger.info("FbiddingInterstitial [isReady] isAdLoadedTimeOut: " + responseAdBean.getPrice()
                                + " _next will remove_notifyLoss");
                        //判断集合内是否包含 这个responseAdBean 如果包含移除回执
                        if (bidResponseList.contains(responseAdBean)) {
                            if (needRemoveResponse == null) {
                                needRemoveResponse = new CopyOnWriteArrayList();
                            }
                            needRemoveResponse.add(responseAdBean);
                        }
                    }
                } else {
                    //取到的第一个未过期的即真正备显广告
                    bidToShow = responseAdBean;
                    ((AdsData) adData).score = bidToShow.getPrice();
                    // The break leaves any lower-priced expired beans after this one in place
                    // until a later isReady or timeout pass.
                    ready = true;
                    Logger.info("FbiddingInterstitial [isReady] has willShowBidAdBean");
                    break;
                }
            }

            // Removal is done after the walk, in one batch per list, rather than while iterating.
            if (needRemoveResponse != null) {
                bidResponseList.removeAll(needRemoveResponse);
            }
            if (needRemove != null) {
                bidAdsList.removeAll(needRemove);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("FbiddingInterstitial is isReady error " + e);
        }
        return ready;
    }

    @Override
    public void loadAd() {
        try {
            // Without adData there is nothing to load, so loading is reset and no bid is
            // requested.
            if (adData == null) {
                Logger.info("FbiddingInterstitial adData is null");
                loading = false;
                return;
            }

            // A true result means the impression cap is reached or a load control blocks this ad,
            // so nothing is requested.
            if (checkMaxAndInitLoadCtrl()) {
                loading = false;
                return;
            }

            // Load timestamps are reset before a new bid round starts.
            adData.adStartLoadTime = System.currentTimeMillis();
            adData.adLoadedTime = 0L;
            adData.lastLoadFailedTime = 0L;
            loading = true;

            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }

            // If the ads SDK has not been initialized, initialization is started and this attempt
            // ends without a bid, so a later loadAd call is needed to bid.
            if (!AudienceNetworkAds.isInitialized(AppContext.context)) {
                loading = false;

                FbiddingSDK.initAd();
                Logger.info("FbiddingInterstitial_Not initialized return!");
                return;
            }

            if (Constant.childDirected) {
                AdSettings.setMixedAudience(true);
            }

            // The app id is the part of adId before the first underscore, e.g. "123_456" gives
            // "123"; an adId without an underscore makes substring throw, which the catch below
            // handles by resetting loading.
            appId = adData.adId.substring(0, adData.adId.indexOf("_"));

            // Expired bids are pruned before the new request so that the sort and trim in
            // handleBidResponse only see live entries.
            checkResponseTimeOut();

            // The bid request runs on a new thread, so loadAd returns before any bid arrives;
            // results come back through the callbacks in bidInterstitial.
            final FbiddingInterstitial owner = this;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //开始竞价
                        bidInterstitial(owner, AppContext.context);
                    }
                }).start();
        } catch (Exception e) {
            loading = false;
            e.printStackTrace();
            Logger.error("FbiddingInterstitialloadAd error", e);
        }
    }

    @Override
    public void loss(BidResponseAdBean bidResponseAdBean) {

        try {
            if (bidResponseAdBean == null) {
                Logger.info("FbiddingInterstitial", "loss", "fbidding", "interstitial", null, "检测请求回来的回执是null -> 逻辑停止...返回！");
                return;
            }

            // Clearing loading lets the next loadAd call request a replacement bid.
            loading = false;
            // The loss is sent for this response, which leaves both lists, and random bidding
            // restarts so a new response can be fetched.
            bidResponseAdBean.bidResponse.notifyLoss();
            bidAdsList.remove(bidResponseAdBean);
            bidResponseList.remove(bidResponseAdBean);
            if (Logger.isEnabled()) {
                Logger.info("FbiddingInterstitial _bidding广告...send.....loss: ");
            }

            //回写loss后 继续随机拉取
            AdManager.getInstance().startRandomBidding("interstitial");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("loss is error " + e);
        }
    }

    @Override
    public void show(String page) {

        try {
            if (bidToShow == null) {
                Logger.info("FbiddingInterstitial", "show", "fbidding", "interstitial", null, "检测请求回来的回执是null -> 逻辑停止...返回！");
                return;
            }
            // The ready flag is cleared before showing so the bean just displayed is not reported
            // ready again by that flag.
            ready = false;
            adData.page = page;

            Logger.info("FbiddingInterstitial", "show", "fbidding", "interstitial", null, "bidding外竞价 Ad score < fbidding price ");

            ((InterstitialAd) bidToShow.ad).show();

            //移除正在显示的实例
            bidAdsList.remove(bidToShow);
            // The shown bean leaves both lists, so a later isReady has to find another loaded
            // bean.
            bidResponseList.remove(bidToShow);
            Logger.info("FbiddingInterstitial [show] remove response and ad");
            //正在展示 将可外竞标记置为false
            Logger.info("FbiddingInterstitial", "show", "fbidding", "interstitial", null, "canBid 置为 false");
            // Outside bidding for interstitials is disabled while this ad is on screen;
            // handleBidResponse re-enables it only when no interstitial is recorded as showing.
            AdManager.canbidValueMap.put("interstitial", false);
            //开始展示 关闭随机拉取
            Logger.info("FbiddingInterstitial", "show", "fbidding", "interstitial", null, "关闭随机拉取...");
            // Random bid fetching stops while the ad is shown; loss restarts it.
            AdManager.getInstance().stopRadomBidding("interstitial");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("show error", e);
        }
    }

    @Override
    public void win(BidResponseAdBean bidResponseAdBean) {

        if (bidResponseAdBean == null) {
            Logger.info("FbiddingInterstitial", "win", "fbidding", "interstitial", null, "检测请求回来的回执是null -> 逻辑停止...返回！");
            return;
        }

        try {
            loading = false;
            Logger.info("FbiddingInterstitial", "win", "fbidding", "interstitial", null, "外竞成功开始去拉取广告load bidAd...loadAdFromBid！");

            // Bid polling stops once a winner is chosen; handleBidResponse starts it again on the
            // next bid.
            AdManager.getInstance().stopCheckBidding("interstitial");
            // A bean already in bidAdsList has a loaded creative, so a repeated win returns early
            // without notifying or loading again.
            if (bidAdsList.contains(bidResponseAdBean)) {
                Logger.info("FbiddingInterstitial has filled ad, " + bidResponseAdBean.getPrice());
                return;
            }
            // The win notice is sent before the load starts, so it is sent even if the load later
            // fails; onError then sends a loss for the same bean.
            bidResponseAdBean.bidResponse.notifyWin();
            if (Logger.isEnabled()) {
                Logger.info("FbiddingInterstitial _bidding广告...send.....Win ");
            }

            // The creative is loaded from the winning bid's placement id and payload, not from
            // adData, so the shown ad matches the bid that won.
            InterstitialAd interstitialAd = new InterstitialAd(AppContext.context, bidResponseAdBean.bidResponse.getPlacementId());
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                    .withAdListener(new AdListener(bidResponseAdBean))
                    .withBid(bidResponseAdBean.bidResponse.getPayload())
                    .build();

            // onAdStartLoad is reported before loadAd, so it always comes before the listener's
            // success or error callback.
            adsListener.onAdStartLoad(adData);

            interstitialAd.loadAd(loadAdConfig);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn(" " + e);
        }
    }

    /**
     * Each listener is bound to one bean, so when several loads are in flight every callback
     * updates its own entry.
     */
    public class AdListener implements InterstitialAdListener {
        public BidResponseAdBean bidBean;

        public AdListener(BidResponseAdBean bidBean) {
            this.bidBean = bidBean;
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Only the close is reported here; the impression is reported from
            // onLoggingImpression, not from onInterstitialDisplayed.
            adsListener.onAdClosed(adData);
        }

        @Override
        public void onError(Ad ad, AdError adError) {

            adsListener.onAdError(adData, adError.getErrorCode() + " Message: " + "->" + adError.getErrorMessage(), null);

            // A failed load sends a loss and drops the bean from both lists, so isReady and
            // getMaxBidResponseAdBean no longer see it.
            bidBean.bidResponse.notifyLoss();
            bidAdsList.remove(bidBean);
            bidResponseList.remove(bidBean);
            if (Logger.isEnabled()) {
                Logger.info("FbiddingInterstitial _bidding广告...send.....loss: ");
                Logger.info("FbiddingInterstitial _bidding广告缓存失败移除该集合的回执...  ");
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // The loaded Ad is stored for show to cast and display, and adLoadedTime is recorded
            // for the isAdLoadedTimeOut checks in isReady and checkResponseTimeOut.
            bidBean.ad = ad;
            bidBean.adLoadedTime = System.currentTimeMillis();
            bidAdsList.add(bidBean);
            adsListener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onAdClicked(Ad ad) {
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            adsListener.onAdShow(adData);
        }
    }


    /**
     * Returns true to mean "do not load": the impression cap is reached, or the init or load
     * control blocks this ad type and name.
     */
    private boolean checkMaxAndInitLoadCtrl() {
        try {

            // With max_impressions 3 and had_impressions 3, 3 <= 3 is true, so loading stops; at
            // had_impressions 2 loading goes on.
            boolean isMax = ((AdsData) adData).current_impressions.max_impressions <= ((AdsData) adData).current_impressions.had_impressions;
            if (isMax) {
                Logger.info("interstitial _Fbidding isMAX " + isMax + "bidding到了最大的展示数 ->return");
                return true;
            }
            boolean initCheck = AdCtrlManager.getInstance().checkInit(((AdsData) adData).type, ((AdsData) adData).name);
            boolean loadCheck = AdCtrlManager.getInstance().checkLoad(((AdsData) adData).type, ((AdsData) adData).name, ((AdsData) adData).adId);
            Logger.info("interstitial _Fbidding ...检查初始化受close_init控制与否 : " + initCheck + "  检查加载受close_load控制与否 : " + loadCheck);
            // 未初始化 或 加载受close_load控制
            if (!initCheck || !loadCheck) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("FbiddingInterstitial maxAndInitLoadCtrl" + e);
        }
        // An exception here, such as adData not being an AdsData, falls through to false, so the
        // load goes ahead.
        return false;
    }

    /**
     * Removes bids whose response has timed out from bidResponseList; such a bean also leaves
     * bidAdsList only if its loaded creative has timed out too, so a fresh loaded ad can stay
     * showable after its response has expired.
     */
    private void checkResponseTimeOut() {
        try {

            CopyOnWriteArrayList<BidResponseAdBean> needRemove = null;
            CopyOnWriteArrayList<BidResponseAdBean> needRemoveAd = null;
            Iterator<BidResponseAdBean> it = bidResponseList.iterator();
            while (it.hasNext()) {
                BidResponseAdBean responseAdBean = it.next();
                // Null entries are skipped rather than removed.
                if (responseAdBean != null && responseAdBean.isResponseTimeOut()) {
                    if (needRemove == null) {
                        needRemove = new CopyOnWriteArrayList<>();
                    }
                    needRemove.add(responseAdBean);
                    Logger.info("FbiddingInterstitial checkResponseTimeOut isResponseTimeOut: " + responseAdBean.getPrice());
                    //判断是否已经缓存
                    if (bidAdsList.contains(responseAdBean)) {
                        //判断缓存是否过期
                        if (responseAdBean.isAdLoadedTimeOut()) {
                            if (needRemoveAd == null) {
                                needRemoveAd = new CopyOnWriteArrayList<>();
                            }
                            needRemoveAd.add(responseAdBean);
                            Logger.info("FbiddingInterstitial checkResponseTimeOut isAdLoadedTimeOut: " + responseAdBean.getPrice());
                        }
                    }
                }
            }

            //移除删除
            if (needRemove != null) {
                // Removal is batched after the scan, as in isReady.
                bidResponseList.removeAll(needRemove);
            }
            if (needRemoveAd != null) {
                bidAdsList.removeAll(needRemoveAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("FbiddingInterstitialcheckResponseTimeOut is error " + e);
        }
    }


    /**
     * Static and given the adapter as owner; the callbacks run on the bidding kit's threads and
     * write owner's fields directly.
     */
    private static void bidInterstitial(FbiddingInterstitial owner, Context context) {

        if (Logger.isEnabled()) {
            Logger.info("FbiddingInterstitial", "bidInterstitial", owner.adData.name, "interstitial", owner.adData.page, "开始请求以及拉取fbiddingInterstitial回执...fbiddingInterstitial placementId = " + owner.adData.adId + " appId = " + owner.appId);
        }

        // The bidder is built from appId, the full adId as placement id, the interstitial format
        // and a bidder token read from the context; test mode is off.
        new FacebookBidder.Builder(owner.appId, owner.adData.adId, FacebookAdBidFormat.INTERSTITIAL, BidderTokenProvider.getBidderToken(context))
                .setPlatformId(owner.appId)
                .setTestMode(false)
                .buildWithNotifier()
                .retrieveBidWithNotificationCompleted(new BidResponseCallback() {

                    @Override
                    public void handleBidResponse(BidWithNotification notification) {
                        try {

                            // Any response ends loading; ready is set even though the creative
                            // itself is not loaded until win.
                            owner.loading = false;
                            owner.ready = true;

                            //将锁头标记false
                            setIsLock(owner,false);

                            long bidTime = System.currentTimeMillis();
                            // The bean is stamped with the current time, which its response
                            // timeout is measured from.
                            BidResponseAdBean bidResponseAdBean = new BidResponseAdBean(owner.adData, bidTime, notification);

                            if (Logger.isEnabled()) {
                                Logger.info("FbiddingInterstitial", "bidInterstitial!", owner.adData.name, "interstitial", owner.adData.page, "新回执拉取成功! Time: " + bidTime + " _Price: " + bidResponseAdBean.getPrice());
                            }

                            Logger.info("FbiddingInterstitial", "bidInterstitial", owner.adData.name, "interstitial", owner.adData.page, "开始bidding内部竞价...");

                            //竞价回执开始
                            owner.bidResponseList.add(bidResponseAdBean);
                            //数组排序
                            Collections.sort(owner.bidResponseList, owner.bidSort);
                            // Comparing references shows whether the new bid came out on top; the
                            // result is only logged.
                            BidResponseAdBean maxBidBean = owner.bidResponseList.get(0);
                            if (maxBidBean == bidResponseAdBean) {
                                Logger.info("FbiddingInterstitial 新回执内竞成功");
                            } else {
                                Logger.info("FbiddingInterstitial 新回执内竞失败, maxPrice: " + maxBidBean.getPrice());
                            }
                            //价格前两名之外的回执通知loss
                            if (!owner.isLock) {
                                // Trimming keeps the first two after sorting; with prices sorted
                                // as 5, 4, 3, 2, index 2 drops 3, i-- makes the loop check index 2
                                // again and drop 2, leaving 5 and 4.
                                for (int i = 0; i < owner.bidResponseList.size(); i++) {
                                    if (i >= 2) {
                                        BidResponseAdBean trimmedBean = owner.bidResponseList.get(i);
                                        // Each trimmed bid gets a loss notice and is also removed
                                        // from bidAdsList in case its creative was already loaded.
                                        trimmedBean.bidResponse.notifyLoss();
                                        owner.bidAdsList.remove(trimmedBean);
                                        owner.bidResponseList.remove(i);
                                        i--;
                                        Logger.info("FbiddingInterstitial 扔掉超出的低价回执: " + trimmedBean.getPrice() + "_notifyLoss");
                                    }
                                }
                                // Resetting the lock here lets getMaxBidResponseAdBean report the
                                // best bid again.
                                setIsLock(owner,true);
                            }


                            //开始检测竞价轮询
                            AdManager.getInstance().startCheckBidding("interstitial");

                            //判断当前是否正在显示广告
                            if (SparseArrayUtils.containsKey(AdManager.getInstance().onShowMap, AdType.TYPE_INTERSTITIAL_HASH)) {
                                // While an interstitial is showing, outside bidding is not
                                // enabled, so the new bid waits in the list.
                                Logger.info("FbiddingInterstitial", "bidInterstitial", null, "interstitial", null, "判断当前正在展示广告,逻辑停止...  -> 返回return");
                                return;
                            }

                            Logger.info("FbiddingInterstitial", "bidInterstitial", null, "interstitial", null, "当前无广告正在展示,可以进行外竞->canBid状态修改为true");
                            //修改外竞状态值为 可外竞true
                            AdManager.getInstance();
                            // Marks interstitials as able to take part in outside bidding before
                            // checkFBidding starts that check.
                            AdManager.canbidValueMap.put("interstitial", true);
                            //开始检测外竞
                            AdManager.getInstance().checkFBidding("interstitial");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.warn("FbiddingInterstitial handleBidResponse is error  " + e);
                        }
                    }

                    @Override
                    public void handleBidResponseFailure(String errorMessage) {
                        // On failure both flags are cleared, but the bids already held stay in the
                        // lists.
                        owner.loading = false;
                        owner.ready = false;

                        if (Logger.isEnabled()) {
                            Logger.info("FbiddingInterstitial", "bidInterstitial", owner.adData.name, "interstitial", owner.adData.page, "新回执拉取失败! ErrorMessage:" + errorMessage);
                        }

                        // Outside bidding is still started when earlier bids remain in the list;
                        // with an empty list there is nothing to offer, so the failure just ends.
                        if (owner.bidResponseList != null && owner.bidResponseList.size() != 0) {

                            Logger.info("FbiddingInterstitial" + "bid回执拉取失败...缓存池集合内有值取值集合最高价去外竞开始外竞...");

                            try {
                                //判断当前是否正在显示广告
                                if (SparseArrayUtils.containsKey(AdManager.getInstance().onShowMap, AdType.TYPE_INTERSTITIAL_HASH)) {
                                    Logger.info("FbiddingInterstitial", "bidInterstitial", null, "interstitial", null, "判断当前正在展示广告,逻辑停止...  -> 返回return");
                                    return;
                                }

                                Logger.info("FbiddingInterstitial", "bidInterstitial", null, "interstitial", null, "当前无广告正在展示,可以进行外竞->canBid状态修改为true");
                                //修改外竞状态值为 可外竞true
                                AdManager.getInstance();
                                AdManager.canbidValueMap.put("interstitial", true);
                                //开始检测外竞
                                AdManager.getInstance().checkFBidding("interstitial");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.warn("FbiddingInterstitial" + "handleBidResponseFailure is error " + e);
                            }
                        } else {
                            Logger.info("FbiddingInterstitial" + "...bid请求失败判断缓存池集合内没有值直接 ->return");
                            return;
                        }
                    }
                });
    }

    /**
     * Sets the flag on the given instance and returns the value it set.
     */
    private static boolean setIsLock(FbiddingInterstitial owner, boolean locked) {
        owner.isLock = locked;
        return locked;
    }
}
