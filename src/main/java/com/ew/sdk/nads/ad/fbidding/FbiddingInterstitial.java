/*
 * Runs a bid-then-load cycle for interstitial ads: loadAd clears expired bid responses and asks
 * the bidding SDK for a new bid. Each successful response joins bidResponseList, which is kept
 * sorted and cut to the two best prices before the AdManager is told to check the bids. When win
 * is called, the winning response's payload is loaded into an interstitial, and the listener adds
 * it to bidAdsList. isReady then picks the best unexpired loaded bid into selectedBid, and show
 * displays it and sends the win notice. The two lists and selectedBid are shared state across
 * these callbacks.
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
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.DLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter that plugs a bid-based interstitial into the SDK's interstitial pipeline and also
 * answers the BiddingAdapter calls: max bid lookup, win and loss.
 */
public class FbiddingInterstitial extends InterstitialAdAdapter implements BiddingAdapter {

    /**
     * Set in loadAd from the part of adData.adId before the first underscore, then sent as both
     * app id and platform id in the bid request.
     */
    public String appId;
    /**
     * Every bid response still held, loaded or not; requestBid trims it to at most two entries
     * after each success.
     */
    public ArrayList<BidResponseAdBean> bidResponseList = new ArrayList<>(); // 所有bid回执集合
    /**
     * Subset of responses whose ad has finished loading; entries are added only by
     * AdListener.onAdLoaded.
     */
    public ArrayList<BidResponseAdBean> bidAdsList = new ArrayList<>(); // 已回填bid回执集合
    public BidResponseSort bidResponseSorter = new BidResponseSort();
    /**
     * Chosen by isReady and read by show, so show displays nothing unless isReady has found a live
     * bid since the last reset.
     */
    public BidResponseAdBean selectedBid = null;

    /**
     * Sorts the held responses and treats index 0 as the top bid. Its price is copied into the
     * AdsData score so the outside auction compares against it. Returns null when nothing is held.
     */
    @Override
    public BidResponseAdBean getMaxBidResponseAdBean(){
        if (bidResponseList != null && bidResponseList.size() != 0) {
            try {
                // A failed sort is only logged, so index 0 may then be whatever order the list
                // already had.
                Collections.sort(bidResponseList, bidResponseSorter);
            } catch (Exception e) {
                DLog.e("FbiddingInterstitial [isReady] has getMaxBidResponseAdBean is error: " + e);
            }
            BidResponseAdBean maxBidResponse = bidResponseList.get(0);
            if (adData != null && adData instanceof AdsData) {
                ((AdsData) adData).score = maxBidResponse.bidResponse.getPrice(); // 保存竞价最高价
            }
            return maxBidResponse;
        } else {
            return null;
        }
    }

    @Override
    public String getName() {
        return "fbidding";
    }


    /**
     * 判断是否有已缓存的bid广告，bid广告包含最高竞价广告
     */
    @Override
    public boolean isReady() {
        // With no loaded bid ads there is nothing to show; selectedBid keeps its previous value in
        // this case.
        if (bidAdsList == null || bidAdsList.size() <= 0) {
            DLog.d("FbiddingInterstitial [isReady] bidAdsList is null");
            return false;
        }

        /*
         * 规则描述: 判断广告是否过期, 已过期执行notifyLoss, 以此类推, 最终得到bid
         */
        boolean hasBid = false;
        // Sorting first lets the loop stop at the first unexpired entry, which is then the
        // highest-priced usable ad. Expired entries ranked above it are sent a loss notice and
        // dropped. Expired entries below it are left for a later call.
        Collections.sort(bidAdsList, bidResponseSorter); // 多广告竞价排序
        ArrayList<BidResponseAdBean> tempResponse = null;
        ArrayList<BidResponseAdBean> tempAd = null;
        // Expired entries are collected into temp lists and removed after the loop, because
        // removing from bidAdsList while iterating over it would throw
        // ConcurrentModificationException.
        for (BidResponseAdBean bidAd : bidAdsList) {
            if (bidAd.isAdLoadedTimeOut()) {
                if (bidAd.isAdLoadedTimeOut()) {
                    if (tempAd == null) {
                        tempAd = new ArrayList<>();
                    }
                    bidAd.bidResponse.notifyLoss();
                    tempAd.add(bidAd);
                    DLog.d("FbiddingInterstitial [isReady] isAdLoadedTimeOut: " + bidAd.bidResponse.getPrice() + " _next will remove_notifyLoss");
                    if (bidResponseList.contains(bidAd)) {
                        if (tempResponse == null) {
                            tempResponse = new ArrayList<>();
                        }
                        tempResponse.add(bidAd);
                    }
                }
                continue;
            }

            // 不过期则取
            selectedBid = bidAd;
            ((AdsData) adData).score = selectedBid.bidResponse.getPrice();
            // The score takes the selected bid's price, so with loaded prices 4.0 (expired) and
            // 2.5, the score becomes 2.5 and the 4.0 entry is removed from both lists.
            hasBid = true;
            DLog.d("FbiddingInterstitial [isReady] has willShowBidAdBean");
            break;
        }

        //extra from list
        if (tempResponse != null) {
            // Expired ads are also taken out of the full response list, so they can no longer win
            // getMaxBidResponseAdBean.
            bidResponseList.removeAll(tempResponse);
        }

        if (tempAd != null) {
            bidAdsList.removeAll(tempAd);
        }

        return hasBid;
    }

    /**
     * Load start: checks the impression cap and the init and load controls, resets the load
     * timestamps and marks loading. It then purges stale responses before requesting a new bid, so
     * the new response is ranked only against live ones.
     */
    @Override
    public void loadAd() {
        try {
            if (adData == null) {
                DLog.d("FbiddingInterstitial adData is null");
                // loading is cleared on each early exit so callers do not wait on a load that
                // never started.
                loading = false;
                return;
            }
            if (isLoadBlocked()){
                loading = false;
                return;
            }
            // Timestamps reset before the request, so the attempt is measured from now and earlier
            // load or failure times are dropped.
            adData.adStartLoadTime = System.currentTimeMillis();
            adData.adLoadedTime = 0;
            adData.lastLoadFailedTime = 0;
            loading = true;
            //为测试添加Id
            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }
            if (Constant.childDirected) {
                AdSettings.setIsChildDirected(true);
            }
            //appId获取
            appId = adData.adId.substring(0, adData.adId.indexOf("_"));

            // 0.处理超时应答
            removeTimedOutResponses();

            // 1.请求Bid应答
            requestBid(AppStart.mApp);
        } catch (Exception e) {
            // An adId without an underscore makes the appId substring throw. It lands here and is
            // only logged, and loading stays true.
            DLog.e("loadAd error", e);
        }
    }

    /**
     * Blocks loading when shown impressions reached the cap, for example max 5 with 5 had, or when
     * the init or load check returns false.
     */
    private boolean isLoadBlocked() {
        boolean isMax = ((AdsData) adData).current_impressions.max_impressions <= ((AdsData) adData).current_impressions.had_impressions;
        if (isMax) {
            DLog.d("interstitial _Fbidding isMAX " + isMax + "bidding到了最大的展示数 ->return");
            return true;
        }
        boolean checkInit = AdCtrlManager.getInstance().checkInit(adData.type, adData.name);
        boolean checkLoad = AdCtrlManager.getInstance().checkLoad(adData.type, adData.name, adData.adId);
        DLog.d("interstitial _Fbidding ...检查初始化受close_init控制与否 : " + checkInit + "  检查加载受close_load控制与否 : " + checkLoad);

        if (!checkInit || !checkLoad) {
            return  true;
        }else {
            return  false;
        }

    }

    /**
     * Drops responses whose bid has timed out. A timed-out response leaves bidAdsList too only
     * when its loaded ad has also timed out. No loss notice is sent here, unlike isReady.
     */
    private void removeTimedOutResponses() {
        ArrayList<BidResponseAdBean> timeOutResponseList = null;
        ArrayList<BidResponseAdBean> timeOutAdList = null;
        for (BidResponseAdBean response : bidResponseList) {
            if (response == null || !response.isResponseTimeOut()) {
                continue;
            }
            if (timeOutResponseList == null) {
                timeOutResponseList = new ArrayList<>();
            }
            timeOutResponseList.add(response);
            DLog.d("FbiddingInterstitial checkResponseTimeOut isResponseTimeOut: " + response.bidResponse.getPrice());
            // A response that has timed out but still holds a fresh loaded ad stays in bidAdsList,
            // so it can still be shown after leaving the response list.
            if (bidAdsList.contains(response)) { // 已回填的广告
                if (response.isAdLoadedTimeOut()) {
                    if (timeOutAdList == null) {
                        timeOutAdList = new ArrayList<>();
                    }
                    timeOutAdList.add(response);
                    DLog.d("FbiddingInterstitial checkResponseTimeOut isAdLoadedTimeOut: " + response.bidResponse.getPrice());
                }
            }
        }

        // Deferred removal keeps the for-each over bidResponseList free of concurrent
        // modification.
        if (timeOutResponseList != null) {
            bidResponseList.removeAll(timeOutResponseList);
        }

        if (timeOutAdList != null) {
            bidAdsList.removeAll(timeOutAdList);
        }
    }

    /**
     * Sends one bid request. The callback hands its work to the UI thread through the current
     * activity, so all list changes in it happen on the main thread.
     */
    private void requestBid(final Context context) {
        if (DLog.isDebug()) {
            DLog.d("FbiddingInterstitial", "开始请求以及拉取fbiddingInterstitial回执...", adData.name, "interstitial", adData.page,
                    "fbiddingInterstitial placementId = " + adId + " appId = " + appId);
        }
        new FBAdBidRequest(context, appId, adData.adId, FBAdBidFormat.INTERSTITIAL).withPlatformId(appId).getFBBid(new FBAdBidRequest.BidResponseCallback() {
            @Override
            public void handleBidResponse(final FBAdBidResponse response) {
                BaseAgent.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response ends this load attempt whether it succeeded or not.
                        loading = false;
                        //回执成功回填BidAd
                        if (response.isSuccess()) {
                            long time = System.currentTimeMillis();
                            final BidResponseAdBean bidAd = new BidResponseAdBean(adData, time, response);
                            if (DLog.isDebug()) {
                                DLog.d("FbiddingInterstitial", "fbiddingInterstitial新回执拉取成功!", adData.name, "interstitial", adData.page,
                                        "Time: " + time + " _Price: " + response.getPrice());
                            }

                            DLog.d("FbiddingInterstitial", "开始bidding内部竞价...", adData.name, "interstitial", adData.page, "fbiddingInterstitial"+ "  bidding");
                            // The new response is ranked against those already held, and the log
                            // shows whether it became the top bid.
                            bidResponseList.add(bidAd);
                            Collections.sort(bidResponseList, bidResponseSorter); // 多应答竞价排序
                            final BidResponseAdBean maxAd = bidResponseList.get(0);
                            DLog.d(maxAd == bidAd ? "FbiddingInterstitial 新回执内竞成功" : "FbiddingInterstitial 新回执内竞失败, maxPrice: " + maxAd.bidResponse.getPrice());

                            // 丢弃价格最高的两个回执以外的应答
                            if (bidResponseList.size() > 2) {
                                // Only the top two prices are kept. With prices 5, 3 and 2, the 2
                                // entry gets a loss notice, leaves bidAdsList if loaded, and is
                                // removed through the sublist.
                                List<BidResponseAdBean> extraList = bidResponseList.subList(2, bidResponseList.size());
                                for (BidResponseAdBean temp : extraList) {
                                    temp.bidResponse.notifyLoss();
                                    if (bidAdsList.contains(temp)) {
                                        bidAdsList.remove(temp);
                                    }
                                    DLog.d("FbiddingInterstitial 扔掉超出的低价回执: " + temp.bidResponse.getPrice() + "_notifyLoss");
                                }
                                bidResponseList.removeAll(extraList);
                            }
                            // Runs only on success; a failed request goes on to the outside
                            // auction only if earlier responses are still cached.
                            AdManager.getInstance().startCheckBidding("interstitial");
                        } else {
                            if (DLog.isDebug()) {
                                DLog.d("FbiddingInterstitial", "bidInterstitial", adData.name, "interstitial", adData.page, "fbidding isSuccess ErrorMessage:" + response.getErrorMessage() + " HttpStatusCode:" + response.getHttpStatusCode());
                            }

                            //未请求到bid的时候判断是否存在缓存的集合
                            if (bidResponseList == null || bidResponseList.size() == 0) {
                                // A failed request with nothing cached stops here, so
                                // canbidValueMap is not set and checkFBidding is not called.
                                DLog.d("FbiddingInterstitial...bid请求失败判断缓存池集合内没有值直接 ->return");
                                return;
                            } else {
                                DLog.d("FbiddingInterstitialbid回执拉取失败...缓存池集合内有值取值集合最高价去外竞开始外竞...");
                            }
                        }
                        //判断当前是否有广告正在展示
                        if (SparseArrayUtils.containsKey(AdManager.getInstance().onShowMap, AdType.TYPE_INTERSTITIAL_HASH)) {
                            DLog.d("FbiddingInterstitial", "判断当前是否有广告正在展示...", "checkFBidding", "interstitial", null, "正在展示广告,逻辑停止...  -> 返回return");
                            return;
                        }
                        // Reached on success or on failure with cached bids, and only when no
                        // interstitial is showing. Auction eligibility is turned on before
                        // checkFBidding runs so that check sees it.
                        AdManager.getInstance().canbidValueMap.put("interstitial", true);
                        AdManager.getInstance().checkFBidding("interstitial");
                        DLog.d("FbiddingInterstitial", "判断当前是否有广告正在展示...", "checkFBidding", "interstitial", null, "当前无广告正在展示，可以进行外竞->canBid状态修改为true");
                    }
                });
            }
        });
    }

    /**
     * Shows the ad picked by isReady, then sends the win notice and removes the bid from both
     * lists so it cannot be shown twice. After that it turns off bidding eligibility and stops
     * random bidding for interstitials.
     */
    @Override
    public void show(String position) {
        try {
            if (selectedBid == null) {
                DLog.d("FbiddingInterstitial", "检测请求回来的回执是null...", "fbAdBidResponse", "interstitial", null, "fbAdBidResponse is null -> 逻辑停止...返回！");
                return;
            }
            ready = false;
            DLog.d("FbiddingInterstitial", "bidding外竞价", "fbidding", "interstitial", null, "Ad score < fbidding price fbidding send win ");

            // selectedBid.ad is set only in onAdLoaded, and the cast assumes the loaded Ad is an
            // InterstitialAd.
            InterstitialAd interstitialAd = (InterstitialAd) selectedBid.ad;
            interstitialAd.show();
            selectedBid.bidResponse.notifyWin();
            bidAdsList.remove(selectedBid);
            bidResponseList.remove(selectedBid); // 移除存储这个元素的集合

            DLog.d("FbiddingInterstitial [show] remove response and ad");
            DLog.d("FbiddingInterstitial", "bidding展示广告", "fbidding", "interstitial", null, "canBid 置为 false");
            AdManager.canbidValueMap.put("interstitial", false);//bidding广告展示了就竞拍true改为false
            DLog.d("FbiddingInterstitial", "bidding", "fbidding", "interstitial", null, "关闭随机拉取...");
            AdManager.getInstance().stopRadomBidding("interstitial");
        } catch (Exception e) {
            DLog.e("show error", e);
        }
    }

    /**
     * Always reports false for this adapter.
     */
    @Override
    public boolean isFbidPriceSuccess() {
        return false;
    }

    /**
     * Called when the outside auction rejects this bid: sends the loss notice and starts random
     * bidding again. The bid stays in bidResponseList.
     */
    @Override
    public void loss(BidResponseAdBean bidResponseAdBean) {
        if (bidResponseAdBean == null) {
            DLog.d("FbiddingInterstitial", "检测请求回来的回执是null...", "fbAdBidResponse", "interstitial", null, "fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }

        loading = false;
        bidResponseAdBean.bidResponse.notifyLoss();
        if (DLog.isDebug()) {
            DLog.d("FbiddingInterstitial _bidding广告...send.....loss: ");
        }
        AdManager.getInstance().startRandomBidding("interstitial");
    }

    /**
     * Called when this bid wins the outside auction. Checking for a bid already has to be stopped
     * first, and an ad is loaded only if this response has not already been filled.
     */
    @Override
    public void win(final BidResponseAdBean bidResponseAdBean) {
        if (bidResponseAdBean == null) {
            DLog.d("FbiddingInterstitial", "检测请求回来的回执是null...", "fbAdBidResponse", "interstitial", null, "fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }

        loading = false;
        DLog.d("FbiddingInterstitial", "外竞成功开始去拉取广告load bidAd...", "fbAdBidResponse", "interstitial", null, "loadAdFromBid！");
        AdManager.getInstance().stopCheckBidding("interstitial");
        if (bidAdsList.contains(bidResponseAdBean)) {
            DLog.d("FbiddingInterstitial has filled ad, " + bidResponseAdBean.bidResponse.getPrice());
        } else {
            // Creation and loading go through BaseAgent.HANDLER; each new ad gets its own listener
            // tied to this response bean.
            BaseAgent.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    InterstitialAd interstitialAd = new InterstitialAd(AppStart.mApp, bidResponseAdBean.bidResponse.getPlacementId());
                    interstitialAd.setAdListener(new AdListener(bidResponseAdBean));
                    //广告开始拉取bid广告
                    adsListener.onAdStartLoad(adData);

                    // Loads from the winning response's payload rather than a plain request, so
                    // the shown ad matches the winning bid.
                    interstitialAd.loadAdFromBid(bidResponseAdBean.bidResponse.getPayload());
                }
            });
        }
    }

    /**
     * Listener bound to one bid response, so each load result updates the lists for that bean
     * only.
     */
    public class AdListener implements InterstitialAdListener {

        public BidResponseAdBean bidAdBean;

        public AdListener(BidResponseAdBean bidAdBean) {
            this.bidAdBean = bidAdBean;
        }

        @Override
        public void onAdClicked(Ad ad) {
            //广告被点击
            adsListener.onAdClicked(adData);

        }

        /**
         * Storing the ad and its load time on the bean, then adding it to bidAdsList, is what
         * makes it selectable by isReady and expirable by the time checks.
         */
        @Override
        public void onAdLoaded(Ad ad) {
            //广告被加载
            bidAdBean.ad = ad;
            bidAdBean.adLoadedTime = System.currentTimeMillis();
            bidAdsList.add(bidAdBean);
            adsListener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onError(Ad ad, AdError error) {
            //广告加载失败
            adsListener.onAdError(adData, "" + error.getErrorCode() + " Message: ->" + error.getErrorMessage(), null);
            // A failed load gives up this bid entirely: loss notice, then removal from both lists
            // so it is neither selected nor ranked again.
            bidAdBean.bidResponse.notifyLoss();
            bidAdsList.remove(bidAdBean);
            bidResponseList.remove(bidAdBean); // 移除存储这个元素的集合

            if (DLog.isDebug()) {
                DLog.d("FbiddingInterstitial _bidding广告...send.....loss: ");
                DLog.d("FbiddingInterstitial _bidding广告缓存失败移除该集合的回执...  ");
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            //广告show成功
        }

        /**
         * Only the close is forwarded; onInterstitialDisplayed does nothing, and the shown event
         * comes from onLoggingImpression.
         */
        @Override
        public void onInterstitialDismissed(Ad ad) {
            //广告关闭
            adsListener.onAdClosed(adData);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            //广告曝光成功
            adsListener.onAdShow(adData);
        }
    }
}
