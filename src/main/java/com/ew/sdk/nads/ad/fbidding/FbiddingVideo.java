/*
 * Runs server-side bidding for rewarded video through the Audience Network bidder and keeps two
 * shared pools: bidResponseList holds received bid responses, and bidAdsList holds those whose ad
 * has loaded. loadAd checks limits, prunes expired responses and requests a bid on a new thread.
 * Each response is ranked with bidSorter, the pool is trimmed to two, and AdManager is asked to
 * start the outer auction unless a video is on screen. AdManager then calls win or loss, and win
 * loads the ad that the listener adds to bidAdsList. isReady picks willShowBid, which show plays
 * and removes from both pools.
 */
package com.ew.sdk.nads.ad.fbidding;

import android.content.Context;
import android.text.TextUtils;

import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.BiddingAdapter;
import com.ew.sdk.nads.ad.VideoAdAdapter;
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
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

import e.w.AppContext;
import e.w.Logger;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public class FbiddingVideo extends VideoAdAdapter implements BiddingAdapter {

    /**
     * The Audience Network app id, set in loadAd from the part of adId before the first
     * underscore. requestBid uses it as both the app id and the platform id.
     */
    public String appId;
    /**
     * Cleared when a bid response starts being handled and set again once the pool is trimmed.
     * While it is false, getMaxBidResponseAdBean returns null.
     */
    public boolean locked = true;
    /**
     * Every bid response kept for the auction, whether or not its ad has loaded. handleBidResponse
     * trims this list to two entries.
     */
    public CopyOnWriteArrayList<BidResponseAdBean> bidResponseList =
            new CopyOnWriteArrayList<BidResponseAdBean>();
    /**
     * Beans whose ad finished loading in AdListener.onAdLoaded. isReady chooses the ad to show
     * from this list.
     */
    public CopyOnWriteArrayList<BidResponseAdBean> bidAdsList =
            new CopyOnWriteArrayList<BidResponseAdBean>();
    public BidResponseSort bidSorter = new BidResponseSort();
    /**
     * Set by isReady to the first unexpired loaded bean and read by show, which does nothing while
     * it is null.
     */
    public BidResponseAdBean willShowBid = null;

    /**
     * Always returns false, whatever the state of the pools.
     */
    @Override
    public boolean isFbidPriceSuccess() {
        return false;
    }

    /**
     * Sorts bidResponseList with bidSorter, takes index 0 as the top response, and copies its
     * price into the AdsData score so the outer auction can compare against it. It returns null
     * while a response is being handled (locked is false), when the pool is empty, or if sorting
     * throws.
     */
    @Override
    public BidResponseAdBean getMaxBidResponseAdBean() {
        if(!this.locked) {
            Logger.log("FbiddingVideo" + "getMaxBidResponseAdBean" + " + isLock = false -> return");
            return null;
        }
        if(this.bidResponseList == null) {
            return null;
        }

        try {
            if(this.bidResponseList.iterator().hasNext()) {
                Collections.sort(this.bidResponseList,this.bidSorter);
                BidResponseAdBean bidResponseAdBean = this.bidResponseList.get(0);
                if(this.adData!=null && this.adData instanceof AdsData)
                {
                    ((AdsData)this.adData).score = bidResponseAdBean.getPrice();
                }
                return bidResponseAdBean;
            }else
            {
                return null;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            Logger.logError("FbiddingVideo getMaxBidResponseAdBean is error: "+e.getMessage());
            return null;
        }
    }


    /**
     * Walks the loaded ads in bidSorter order. Each ad whose load has timed out gets a loss notice
     * and is queued for removal. The first ad still valid becomes willShowBid, and its price
     * becomes the AdsData score. Removals are applied after the loop, and an empty bidAdsList
     * gives false.
     */
    @Override
    public boolean isReady() {
        boolean isReady = false;

        if(bidAdsList!=null && bidAdsList.size()>0)
        {
            Collections.sort(bidAdsList,bidSorter);
            CopyOnWriteArrayList<BidResponseAdBean> removeList = null;
            CopyOnWriteArrayList<BidResponseAdBean> adRemoveList = null;
            for (BidResponseAdBean adBean:bidAdsList)
            {
                if(adBean.isAdLoadedTimeOut())//当前广告超过时长，移除
                {
                    if(adBean.isAdLoadedTimeOut())
                    {
                        if(adRemoveList == null)
                        {
                            adRemoveList = new CopyOnWriteArrayList<BidResponseAdBean>();
                        }
                        adBean.bidResponse.notifyLoss();
                        adRemoveList.add(adBean);
                        Logger.log("FbiddingVideo"+"[isReady]"+" isAdLoadedTimeOut: "+adBean.getPrice()+" _next will remove_"+"notifyLoss");

                        // An expired ad also leaves bidResponseList, so getMaxBidResponseAdBean
                        // can no longer offer its response.
                        if(bidResponseList.contains(adBean))
                        {
                            if(removeList == null)
                            {
                                removeList = new CopyOnWriteArrayList<BidResponseAdBean>();
                            }
                            removeList.add(adBean);
                        }
                    }
                }else
                {
                    willShowBid = adBean;
                    ((AdsData)adData).score = adBean.getPrice();
                    Logger.log("FbiddingVideo"+"[isReady]"+ " has willShowBidAdBean");
                    isReady = true;
                    // Stopping at the first valid ad means expired ads ranked below it stay in the
                    // pools until a later check.
                    break;
                }
            }

            if(removeList!=null && !removeList.isEmpty())
            {
                this.bidResponseList.removeAll(removeList);
            }

            if(adRemoveList!=null && !adRemoveList.isEmpty())
            {
                this.bidAdsList.removeAll(adRemoveList);
            }
            return isReady;
        }else {
            Logger.log("FbiddingVideo"+"[isReady]"+" bidAdsList is null");
            return isReady;
        }
    }

    /**
     * Prepares and starts a new bid request. Every early exit and any exception leave loading set
     * to false, so loading is true only while a request is really outstanding.
     */
    @Override
    public void loadAd() {
        try {
            if (this.adData == null) {
                Logger.log("FbiddingVideo adData is null");
                this.loading = false;
                return;
            }
            if (isLoadBlocked()) {
                this.loading = false;
                return;
            }
            // Timing fields are reset before the request, so values from an earlier load do not
            // carry over.
            this.adData.adStartLoadTime = System.currentTimeMillis();
            this.adData.adLoadedTime = 0;
            this.adData.lastLoadFailedTime = 0;
            this.loading = true;

            if(!TextUtils.isEmpty(Constant.fbTestId))
            {
                AdSettings.addTestDevice(Constant.fbTestId);
            }
            // When the SDK is not ready, initialization is started and this call returns without
            // bidding. A later loadAd call is needed to request a bid.
            if(!AudienceNetworkAds.isInitialized(AppContext.application)){
                this.loading = false;
                FbiddingSDK.initAd();
                Logger.log("FbiddingVideo_"+"Not initialized return!");
                return;
            }
            if(Constant.childDirected) {
                AdSettings.setMixedAudience(true);
            }

            // Example: an adId of "123_456" gives the appId "123". With no underscore, indexOf
            // returns -1, substring throws, and the catch below clears loading.
            appId = this.adData.adId.substring(0, this.adData.adId.indexOf("_"));

            // Responses whose time has run out are pruned before a new one is requested, so the
            // ranking in handleBidResponse only sees live entries.
            checkResponseTimeOut();
            // The bid request runs on its own thread, and its callbacks change the shared lists.
            // Because those lists are CopyOnWriteArrayLists, loops elsewhere iterate over a
            // snapshot rather than failing on concurrent change.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestBid(AppContext.application);
                }
            }).start();
        } catch (Exception e) {
            this.loading = false;
            e.printStackTrace();
            Logger.log("FbiddingVideo"+"loadAd error", e);
        }
    }

    /**
     * Called when the outer auction rejects this bid. The bean receives a loss notice, leaves both
     * pools, and AdManager restarts random bidding for video. A null bean is logged and ignored.
     */
    @Override
    public void loss(BidResponseAdBean lossBean) {

        if(lossBean == null)
        {
            Logger.log("FbiddingVideo", "loss", null, "video", null, "检测请求回来的回执是null-> 逻辑停止...返回！");
            return;
        }
        this.loading = false;
        lossBean.bidResponse.notifyLoss();
        this.bidAdsList.remove(lossBean);
        this.bidResponseList.remove(lossBean);
        Logger.log("FbiddingVideo _bidding广告"+"...send....."+"loss: ");

        AdManager.getInstance().startRandomBidding("video");
    }

    /**
     * Plays the ad chosen by isReady, so isReady must have returned true first; with no
     * willShowBid nothing happens. After the show call, the bean leaves both pools, canbid for
     * video is set to false, and random bidding for video is stopped.
     */
    @Override
    public void show(String adScoreAdsId) {
        try {

            if(willShowBid == null)
            {
                Logger.log("FbiddingVideo", "show", null, "video", null, "检测请求回来的回执是null -> 逻辑停止...返回！");
                return;
            }
            this.ready = false;
            this.adData.page = adScoreAdsId;

            Logger.log("FbiddingVideo", " show", "fbidding", "video", null, "Ad score < fbidding price ");

            ((RewardedVideoAd) FbiddingVideo.this.willShowBid.ad).show();

            this.bidAdsList.remove(this.willShowBid);
            this.bidResponseList.remove(this.willShowBid);

            Logger.log("FbiddingVideo"+" FbiddingVideo [show] remove response and ad");

            Logger.log("FbiddingVideo", "show", "fbidding", "video", null, "canBid 置为 false");

            AdManager.canbidValueMap.put("video", false);

            Logger.log("FbiddingVideo", "show", "fbidding", "video", null, "关闭随机拉取...");
            AdManager.getInstance().stopRadomBidding("video");

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("FbiddingVideo"+"show error", e);
        }
    }

    /**
     * Called when this bid wins the outer auction. It stops AdManager's bid checking for video,
     * sends the win notice, and loads the ad using the bid's placement id and payload. If the bean
     * is already in bidAdsList, its ad is loaded, so the method returns without a second notice or
     * load.
     */
    @Override
    public void win(BidResponseAdBean winBean) {

        if(winBean == null)
        {
            Logger.log("FbiddingVideo", "win", "fbidding", "video", null, "检测请求回来的回执是null-> 逻辑停止...返回！");
            return;
        }
        this.loading = false;
        Logger.log("FbiddingVideo", "win", "fbidding", "video", null, "开始去拉取广告load bidAd...loadAdFromBid！");
        AdManager.getInstance().stopCheckBidding("video");

        if(this.bidAdsList.contains(winBean)){
            Logger.log("FbiddingVideo has filled ad, "+winBean.getPrice());
            return;
        }

        winBean.bidResponse.notifyWin();
        if(Logger.isDebug())
        {
            Logger.log("FbiddingVideo _bidding广告"+"...send....."+"Win ");
        }

        RewardedVideoAd fbRewardedVideoAd = new RewardedVideoAd(AppContext.application, winBean.bidResponse.getPlacementId());

        RewardedVideoAd.RewardedVideoLoadAdConfig loadConfig =
                fbRewardedVideoAd.buildLoadAdConfig().withAdListener(new FbiddingVideo.AdListener(winBean)).withBid(winBean.bidResponse.getPayload()).build();

        // The start of the load is reported to adsListener before loadAd is called.
        adsListener.onAdStartLoad(this.adData);
        fbRewardedVideoAd.loadAd(loadConfig);
    }

    /**
     * Forwards Audience Network callbacks for one won bid to adsListener. It also moves that bid
     * between the pools as its load succeeds or fails.
     */
    public class AdListener implements RewardedVideoAdListener{

        public BidResponseAdBean bidBean;

        public AdListener(BidResponseAdBean bidBean){
            this.bidBean = bidBean;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            loading = false;
            // The loaded ad and its load time are stored on the bean. isReady and
            // checkResponseTimeOut then judge expiry through isAdLoadedTimeOut on that same bean.
            this.bidBean.ad = ad;
            this.bidBean.adLoadedTime = System.currentTimeMillis();
            // Only after this add does the bid become a candidate for isReady.
            bidAdsList.add(this.bidBean);
            adsListener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // A failed load sends a loss notice for the bid and removes it from both pools, so
            // getMaxBidResponseAdBean no longer returns it.
            ready = false;
            loading = false;
            String errorMessage = adError.getErrorCode() +" Message: ->" + adError.getErrorMessage();
            adsListener.onAdError(adData, errorMessage, null);

            this.bidBean.bidResponse.notifyLoss();

            bidAdsList.remove(this.bidBean);
            bidResponseList.remove(this.bidBean);

            if(Logger.isDebug()) {
                Logger.log("FbiddingVideo _bidding广告"+"...send....."+"loss: ");
                Logger.log("FbiddingVideo _bidding广告"+"缓存失败移除该集合的回执"+"...  ");
            }

        }

        @Override
        public void onAdClicked(Ad ad) {
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            adsListener.onAdShow(adData);
        }

        @Override
        public void onRewardedVideoCompleted() {
            // The end of the view is reported before the reward.
            adsListener.onAdViewEnd(adData);
            adsListener.onRewarded(adData);
        }

        @Override
        public void onRewardedVideoClosed() {
            adsListener.onAdClosed(adData);
        }
    }


    /**
     * Removes each response whose response time has run out from bidResponseList. Such a bean
     * leaves bidAdsList only when its ad was loaded and that load has also timed out, so an
     * expired response with a still-valid loaded ad stays available to isReady. Null entries are
     * skipped, and removals are collected and applied after the loop.
     */
    private void checkResponseTimeOut()
    {
        CopyOnWriteArrayList<BidResponseAdBean> removeList = null;
        CopyOnWriteArrayList<BidResponseAdBean> adRemoveList = null;

        for (BidResponseAdBean adBean:bidResponseList)
        {
            if(adBean!=null)
            {
                if(adBean.isResponseTimeOut())//超周期
                {
                    if(removeList == null)
                    {
                        removeList = new CopyOnWriteArrayList<BidResponseAdBean>();
                    }
                    removeList.add(adBean);
                    Logger.log("FbiddingVideo"+"checkResponseTimeOut"+" isResponseTimeOut: "+adBean.getPrice());

                    if(bidAdsList.contains(adBean) && adBean.isAdLoadedTimeOut())
                    {
                        if(adRemoveList == null)
                        {
                            adRemoveList = new CopyOnWriteArrayList<BidResponseAdBean>();
                        }
                        adRemoveList.add(adBean);
                        Logger.log("FbiddingVideo"+"checkResponseTimeOut"+" isAdLoadedTimeOut: "+adBean.getPrice());
                    }
                }
            }
        }

        if(removeList!=null && !removeList.isEmpty())
        {
            this.bidResponseList.removeAll(removeList);
        }

        if(adRemoveList!=null && !adRemoveList.isEmpty())
        {
            this.bidAdsList.removeAll(adRemoveList);
        }
    }

    /**
     * Assigns locked and returns the value just stored.
     */
    private boolean setLocked(boolean locked) {
        return this.locked = locked;
    }

    /**
     * Blocks loading when the impression cap is reached or AdCtrlManager disallows init or load
     * for this ad. Example: max_impressions 5 and had_impressions 5 give 5 <= 5, so loading is
     * blocked, while had_impressions 4 moves on to the controller checks. adData must be an
     * AdsData here, because it is cast without a check.
     */
    private boolean isLoadBlocked(){
        AdsData data = (AdsData) adData;

        boolean isMAX = data.current_impressions.max_impressions
                <= data.current_impressions.had_impressions;
        if(isMAX){
            Logger.log("video"+"  " + "FbiddingVideo"+" isMAX "+ isMAX + "bidding到了最大的展示数 ->return");
            return true;
        }

        boolean checkInit = AdCtrlManager.getInstance().checkInit(data.type, data.name);
        boolean checkLoad = AdCtrlManager.getInstance().checkLoad(data.type, data.name, data.adId);
        Logger.log("video"+" " + "FbiddingVideo"+"...检查初始化受close_init控制与否 : "+checkInit
                + "  "+"检查加载受close_load控制与否 : "+ checkLoad);

        if(!checkInit || !checkLoad) {
            return true;
        }
        return false;
    }

    /**
     * Requests one rewarded-video bid using appId and the placement id in adId, so loadAd must
     * have set appId first. A response joins the pool and may start the outer auction. A failure
     * falls back on responses already cached.
     */
    private void requestBid(Context context){

        if (Logger.isDebug()){
            Logger.log("FbiddingVideo",  "bidVideo", this.adData.name, "video", this.adData.page,
                    "开始请求fbiddingVideo回执...fbiddingVideo placementId = " + this.adData.adId +" appId = "+appId);
        }

        //构建服务器竞价bidder
        BidderWithNotifier bidder = new FacebookBidder.Builder(appId, this.adData.adId, FacebookAdBidFormat.REWARDED_VIDEO, BidderTokenProvider.getBidderToken(context)).setPlatformId(appId).setTestMode(false).buildWithNotifier();

        if (Logger.isDebug()) {
            Logger.log("FbiddingVideo", "bidVideo", this.adData.name, "video", this.adData.page,
                    "开始拉取fbiddingVideo回执," + "fbiddingVideo start getFBBid " + this.adData.adId);
        }

        bidder.retrieveBidWithNotificationCompleted(new BidResponseCallback() {
            public void handleBidResponse(BidWithNotification payload) {
                try {
                    loading = false;
                    ready = true;
                    // Unlocking here makes getMaxBidResponseAdBean return null until the pool is
                    // trimmed and locked again below. If an exception is thrown before that point,
                    // locked stays false.
                    FbiddingVideo.this.setLocked(false);
                    long curTime = System.currentTimeMillis();
                    // The bean wraps adData, the time this response arrived, and the payload.
                    BidResponseAdBean cacheBean =
                            new BidResponseAdBean(FbiddingVideo.this.adData, curTime, payload);
                    if (Logger.isDebug()) {
                        Logger.log("FbiddingVideo", "bidVideo", FbiddingVideo.this.adData.name, "video",
                                FbiddingVideo.this.adData.page, "新回执拉取成功! Time: " + curTime + " _Price: "
                                        + cacheBean.getPrice());
                    }

                    Logger.log("FbiddingVideo", "bidVideo", FbiddingVideo.this.adData.name, "video", FbiddingVideo.this.adData.page,
                            " 开始bidding内部竞价...fbiddingVideo  bidding");

                    FbiddingVideo.this.bidResponseList.add(cacheBean);

                    // After sorting, index 0 is the top response. The reference comparison only
                    // decides which log line is written; it does not change the pools.
                    Collections.sort(FbiddingVideo.this.bidResponseList, FbiddingVideo.this.bidSorter);
                    BidResponseAdBean curBidBean = FbiddingVideo.this.bidResponseList.get(0);
                    if (curBidBean == cacheBean) {
                        Logger.log("FbiddingVideo" + " 新回执内竞成功");
                    } else {
                        Logger.log("FbiddingVideo" + " 新回执内竞失败," + " maxPrice: " + curBidBean.getPrice());
                    }

                    if (!FbiddingVideo.this.locked) {
                        // Only the top two responses are kept for bidding. Beans at index 2 and
                        // above receive a loss and leave both lists.
                        // For example, with 4 responses, the ones at indexes 2 and 3 are notified.
                        for (int i = 0; i < FbiddingVideo.this.bidResponseList.size(); i++) {
                            if (i >= 2) {
                                BidResponseAdBean trimmedBean =
                                        FbiddingVideo.this.bidResponseList.get(i);
                                trimmedBean.bidResponse.notifyLoss();
                                FbiddingVideo.this.bidAdsList.remove(trimmedBean);
                                FbiddingVideo.this.bidResponseList.remove(i);
                                // Removing index i shifts the next entry into position i, so the
                                // index steps back to examine it.
                                i--;
                                Logger.log("FbiddingVideo"+" 扔掉超出的低价回执: " + trimmedBean.getPrice()
                                        + "_notifyLoss");
                            }
                        }
                        // Locking again lets getMaxBidResponseAdBean return results now that the
                        // pool holds at most two entries.
                        FbiddingVideo.this.setLocked(true);
                    }


                    // Bid checking starts for each handled response. The outer auction starts only
                    // when onShowMap has no video entry, and canbid for video is set to true just
                    // before it.
                    AdManager manager = AdManager.getInstance();
                    manager.startCheckBidding("video");
                    if (SparseArrayUtils
                            .containsKey(manager.onShowMap, AdType.TYPE_VIDEO_HASH)) {
                        Logger.log("FbiddingVideo", "bidVideo", "fbidding", "video", null,
                                "判断当前正在展示广告,逻辑停止...  -> 返回return");
                    } else {
                        Logger.log("FbiddingVideo", "bidVideo", "fbidding", "video", null,
                                "当前无广告正在展示,可以进行外竞->canBid状态修改为true");
                        AdManager.getInstance();
                        AdManager.canbidValueMap.put("video", true);
                        //进行外竞
                        AdManager.getInstance().checkFBidding("video");
                    }
                } catch (Exception e) {
                    loading = false;
                    e.printStackTrace();
                    Logger.logError("FbiddingVideo"+" handleBidResponse is error "+e);
                }
            }

            @Override
            public void handleBidResponseFailure(String errorMessage) {
                // A failed request clears loading and ready, but responses cached from earlier
                // bids can still enter the outer auction.
                loading = ready = false;

                if(Logger.isDebug()) {
                    Logger.log("FbiddingVideo", "bidVideo", adData.name, "video", adData.page,
                            "新回执拉取失败! ErrorMessage:" + errorMessage);
                }

                // With an empty pool there is nothing to offer, so handling of the failure ends
                // here.
                if ((bidResponseList == null) || (bidResponseList.size() == 0)) {
                    Logger.log("FbiddingVideo"+"...bid请求失败判断缓存池集合内没有值直接 ->return");
                    return;
                } else {
                    Logger.log("FbiddingVideo"+"...bid回执拉取失败...缓存池集合内有值取值集合最高价去外竞开始外竞...");

                    // As on the success path, a video on screen stops the outer auction from
                    // starting.
                    AdManager manager = AdManager.getInstance();
                    if (SparseArrayUtils
                            .containsKey(manager.onShowMap, AdType.TYPE_VIDEO_HASH)) {
                        Logger.log("FbiddingVideo", "bidVideo", "fbidding", "video", null,
                                "判断当前正在展示广告,逻辑停止...  -> 返回return");
                        return;
                    } else {
                        Logger.log("FbiddingVideo", "bidVideo", "fbidding", "video", null,
                                "当前无广告正在展示,可以进行外竞->canBid状态修改为true");
                        AdManager.getInstance();
                        AdManager.canbidValueMap.put("video", true);
                        //进行外竞
                        AdManager.getInstance().checkFBidding("video");
                    }
                }
            }
        });
    }

    /**
     * The fixed name this adapter reports, the same network tag used in its log calls.
     */
    @Override
    public String getName() {
        return "fbidding";
    }
}
