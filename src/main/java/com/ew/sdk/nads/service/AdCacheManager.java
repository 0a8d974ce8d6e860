/*
 * Decides which configured ads of one ad type should be requested next, so that the pool of loaded
 * ads stays full. getAbleAds reads the configured list for the type and calls chooseAds to sort
 * each ad into three lists: loading, loaded and ready, or failed and timed out. filterCacheableAds
 * then keeps only ads that are in none of those lists and that pass the init, load, condition and
 * impression checks. The candidates are sorted with the shared adsSort comparator, cut to one per
 * channel name, and trimmed to the number still missing from the type's fill limit. The caller
 * supplies the failed list and it is not cleared here, so it carries over between calls until each
 * entry ages out.
 */
package com.ew.sdk.nads.service;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.ad.BiddingAdapter;
import com.ew.sdk.nads.ad.tapjoy.TapjoySDK;
import com.ew.sdk.nads.ad.vungle.VungleSDK;
import com.ew.sdk.nads.model.AdMaxImpressions;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.model.AdsSort;
import com.ew.sdk.nads.model.BidResponseAdBean;
import com.ew.sdk.nads.util.SparseArrayUtils;
import com.ew.sdk.utils.ConditionUtils;
import com.ew.sdk.utils.DLog;
import com.tapjoy.Tapjoy;
import com.vungle.warren.Vungle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdCacheManager {
    /**
     * Comparator that ranks cacheable ads in getAbleAds; AdCtrlManager sorts platform ads with
     * this same instance, so changing it changes both orders.
     */
    public AdsSort adsSort = new AdsSort();

    private AdCacheManager() {
    }

    public static AdCacheManager getInstance() {
        return SingletonHolder.get();
    }

    public static class SingletonHolder {
        /**
         * The single instance is built when the holder class is first used, which the JVM does
         * once, so getInstance always returns the same object.
         */
        public static final AdCacheManager instance = new AdCacheManager();

        public static AdCacheManager get() {
            return instance;
        }
    }

    /**
     * 从所有广告列表种挑选广告放入对应列表
     *
     * @param adType          广告类型
     * @param ableAds         备用广告列表
     * @param onLoadingAds    正在加载的广告列表
     * @param successAds      加载成功的广告列表
     * @param failsOrTimeOuts 加载失败或者超时的广告列表
     */

    public void chooseAds(String adType, List<AdsData> ableAds, List<AdBase> onLoadingAds,
                          List<AdBase> successAds, List<AdBase> failsOrTimeOuts) {
        // Returns without touching any of the three output lists when there is nothing to check,
        // so callers keep whatever those lists held before.
        if (ableAds == null || ableAds.isEmpty()) {
            return;
        }

        // Adapters are grouped by the String.hashCode of the ad type, so two type names with the
        // same hash share one group. If the type has no adapters, the output lists are also left
        // as they were.
        SparseArray<AdAdapter> allAdAdapters = AdManager.getInstance().allAdApters.get(adType.hashCode());
        if (SparseArrayUtils.isEmpty(allAdAdapters)) {
            return;
        }

        // The loading and success lists are rebuilt on each call, while failsOrTimeOuts is kept,
        // so failed ads stay excluded until the 60000 ms window below passes.
        onLoadingAds.clear();
        successAds.clear();
        int size = ableAds.size();
        for (int i = 0; i < size; i++) {
            AdAdapter adAdapter;
            AdsData ad = ableAds.get(i);
            // Ads whose adapter has not been created are skipped and land in none of the lists.
            adAdapter = AdManager.getInstance().getCreatedAdAdapter(ad);
            if (adAdapter == null) {
                continue;
            }

            // These channels skip the isSameOne check below; every other ad is classified only
            // when the adapter's current data is the same ad.
            boolean isBanner = "unityads".equals(ad.name)
                    || "video".equals(ad.type) && "ironsrc".equals(ad.name)
                    || "vungle".equals(ad.name);

            if (!isBanner && !ad.isSameOne(adAdapter.getAdData())) {
                continue;
            }

            // Bidding adapters are never asked for readiness here, so isReady stays false for them
            // and they cannot reach successAds in this method.
            boolean isReady = false;
            if (!"fbidding".equals(adAdapter.getName())) {
                isReady = AdCtrlManager.getInstance().isReady(ad, adAdapter, adType);
            }

            AdMaxImpressions adMaxImpressions = ad.current_impressions;
            //是否超过展示次数
            boolean isAllowShow = adMaxImpressions.max_impressions > adMaxImpressions.had_impressions;

            boolean hasGotAdData = adAdapter.getAdData() != null;
            // 竞价广告
            if ("fbidding".equals(adAdapter.getName()) && !hasThis(onLoadingAds, ad)) {
                BiddingAdapter biddingAdapter = (BiddingAdapter) adAdapter;
                BidResponseAdBean bidResponseAdBean = biddingAdapter.getMaxBidResponseAdBean();
                //竞价广告加载中
                if (bidResponseAdBean != null && bidResponseAdBean.ad == null) {
                    onLoadingAds.add(ad);
                    continue;
                }
            }
            // Three-way split: an adapter that is idle or already ready can only become a success;
            // a loading, non-ready, non-bidding adapter past its 30000 load limit moves to the
            // failed list; anything else still loading is recorded once in onLoadingAds. An idle
            // adapter that is not ready lands in no list.
            if (!adAdapter.loading || isReady) {
                //已加载到广告数据，且广告可用，并且展示次数没有用完
                if (hasGotAdData && isReady && isAllowShow && !hasThis(successAds, ad)) {
                    successAds.add(ad);
                }
            } else if (!"fbidding".equals(adAdapter.getName()) && adAdapter.isLoadingTimeOut(ad.adId, 30000)) {//判断加载超时
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCacheManager_isLoadingTimeOut: " + ad.type + "_" + ad.name + "_" + ad.adId);
                }
                failsOrTimeOuts.add(ad);
            } else if (!hasThis(onLoadingAds, ad)) {
                // 正在加载
                onLoadingAds.add(ad);
            }
        }

        //加载失败和加载超时的广告，间隔一段时间后，从列表中移除
        List<AdBase> removeList = null;
        // An entry leaves the failed list once more than 60000 ms have passed since
        // lastLoadFailedTime. A failure stamped 61 s ago is removed and becomes eligible again,
        // while one stamped 59 s ago stays; an entry whose stamp is 0 is removed on the first
        // pass.
        for (int j = 0; j < failsOrTimeOuts.size(); j++) {
            AdBase adBase = failsOrTimeOuts.get(j);
            AdManager.getInstance().getCreatedAdAdapter(adBase);
            long curTimeMillis = System.currentTimeMillis() - adBase.lastLoadFailedTime;
            if (curTimeMillis > 60000L) {
                if (removeList == null) {
                    removeList = new ArrayList<>();
                }
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCacheManager_isFailedTimeOut: " + adBase.type + "_" + adBase.name + "_" + adBase.adId
                            + "_lastLoadFailedTime: " + adBase.lastLoadFailedTime);
                }
                adBase.lastLoadFailedTime = 0;
                removeList.add(adBase);
            }
        }
        // Removals are gathered during the scan and applied afterwards, so the index-based loop
        // above never sees the list shrink.
        if (removeList != null) {
            failsOrTimeOuts.removeAll(removeList);
        }
    }

    /**
     * 获取当前类型需要缓存的广告
     *
     * @param adType          广告类型
     * @param failsOrTimeOuts 加载失败或者超时的广告列表，可为空
     * @return 需要缓存的广告，没有时返回null
     */

    public List<AdsData> getAbleAds(String adType, List<AdBase> failsOrTimeOuts) {
        // Every early return gives null rather than an empty list, so callers must null-check;
        // null covers bad input, no configured ads for the type, and nothing worth requesting.
        if (TextUtils.isEmpty(adType)) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_ableAds_allAdDatas adType is empty!!!");
            }
            return null;
        }

        // Configured ads are keyed by the type's hashCode, matching how chooseAds looks up
        // adapters.
        int hashAdType = adType.hashCode();
        if (AdConfigService.getInstance().allAdDatas == null
                || !SparseArrayUtils.containsKey(AdConfigService.getInstance().allAdDatas, hashAdType)) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_ableAds_allAdDatas is null or has not " + adType);
            }
            return null;
        }
        ArrayList<AdsData> allAds = AdConfigService.getInstance().allAdDatas.get(hashAdType);
        if (allAds == null || allAds.isEmpty()) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_ableAds_" + adType + " ads are null!");
            }
            return null;
        }

        //用于缓存在获取ready状态时，正在等待的广告
        ArrayList<AdBase> onLoadingAds = new ArrayList<>(4);
        //用于缓存在获取ready状态时，已经成功拉到待渲染的广告
        ArrayList<AdBase> successAds = new ArrayList<>(4);
        //用于缓存在获取ready状态时，加载失败或者加载已经超时的广告
        if (failsOrTimeOuts == null) {
            // A caller that passes null gets a fresh list, so failures found in this call are
            // forgotten afterwards; passing its own list keeps them across calls.
            failsOrTimeOuts = new ArrayList<>(4);
        }

        chooseAds(adType, allAds, onLoadingAds, successAds, failsOrTimeOuts);
        //fb的竞价广告从正在加载广告列表中移除
        ArrayList<AdBase> fbBids = null;
        // Bidding ads are dropped from the loading and success lists after classification, so they
        // do not count toward availableSize below.
        for (AdBase adBase : onLoadingAds) {
            if (isFbidding(adBase)) {
                if (fbBids == null) {
                    fbBids = new ArrayList<>(1);
                }
                fbBids.add(adBase);
            }
        }
        if (fbBids != null) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_getAbleAds_remove all fbid ads from onLoadingAds");
            }
            onLoadingAds.removeAll(fbBids);
        }

        //fb的竞价广告从已加载成功广告列表中移除
        fbBids = null;
        for (AdBase adBase : successAds) {
            if (isFbidding(adBase)) {
                if (fbBids == null) {
                    fbBids = new ArrayList<>(1);
                }
                fbBids.add(adBase);
            }
        }
        if (fbBids != null) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_getAbleAds_remove all fbid ads from successAds");
            }
            successAds.removeAll(fbBids);
        }

        int maxFill = getAdMaxFill(adType);
        int mediationSize = allAds.size();
        // Example: a fill limit of 3 with 1 loading and 1 ready ad leaves 2 slots to fill; with 2
        // loading and 2 ready it gives -1, which is clamped to 0 below.
        int availableSize = onLoadingAds.size() + successAds.size();
        //需要缓存的数量 = 需要填充数量 - 已存在数量
        int needCacheNum = maxFill - availableSize;

        if (DLog.isDebug()) {
            DLog.d("NGAds_AdCacheManager_ableAds_Max_Filled：" + maxFill + "_needCacheNum: " + needCacheNum
                    + "_type: " + adType + "_allSize: " + mediationSize + "_cacheSize: " + availableSize +
                    "_successSize: " + successAds.size() + "_failSize: " + failsOrTimeOuts.size());
        }

        // Zero does not mean nothing is returned; it switches to the replacement mode below, which
        // may still offer one better-scoring ad.
        if (needCacheNum <= 0) {
            needCacheNum = 0;
        }

        //从ableAds中过滤出可缓存广告
        ArrayList<AdsData> canCacheAds = filterCacheableAds(adType, allAds, onLoadingAds, successAds, failsOrTimeOuts);
        // filterCacheableAds has already removed ads present in any of the three lists, and it has
        // set each candidate's current_priority, which the scoring below reads.
        int canCacheSize = canCacheAds.size();

        if (canCacheSize < 1) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_getAbleAds_adType: " + adType + "_canCacheSize: " + canCacheSize);
            }
            return null;
        }

        //对可用广告根据优先级排序
        Collections.sort(canCacheAds, adsSort);
        //对同一个渠道，只保留排序最靠前的一个
        if (canCacheSize > 1) {
            // For each ad in sorted order, every later ad with the same channel name is marked, so
            // only the first ad of each channel survives. For example, sorted [admob#1, fb,
            // admob#2] becomes [admob#1, fb]. removeAll matches entries by equals.
            ArrayList<AdsData> filterSame = new ArrayList<>(3);
            for (int i = 0; i < canCacheSize; i++) {
                AdsData adData = canCacheAds.get(i);
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCacheManager_getAbleAds_canCacheAds_sort -> " + adData.name + "_" + adData.type + "_" + adData.adId);
                }

                for (int j = i + 1; j < canCacheSize; j++) {
                    AdsData doubleAd = canCacheAds.get(j);

                    //PS:这里判断渠道名称相等
                    if (adData.name.equals(doubleAd.name)) {
                        filterSame.add(doubleAd);
                    }
                }
            }
            canCacheAds.removeAll(filterSame);
        }

        //PS:缓存数量为0，只返回分数高于已加载成功广告的一个广告
        double successMaxScore = 0d;
        // The score is priority*10000 + score, so priority decides unless score reaches 10000. A
        // ready ad at priority 2 with score 35 scores 20035, so a candidate at priority 1 with
        // score 900 (10900) is dropped. With no ready ads the best score is 0, and any candidate
        // above 0 passes.
        if (needCacheNum == 0) {
            // The double cast holds at runtime because successAds here contains only entries taken
            // from allAds, which are AdsData.
            for (AdsData data : (List<AdsData>) (List) successAds) {
                double score = data.current_priority * 10000 + data.score;
                if (score > successMaxScore) {
                    successMaxScore = score;
                }
            }

            // Candidates scoring equal to or below the best ready ad are dropped, so only an ad
            // that outranks what is already loaded is requested.
            ArrayList<AdsData> filterLowerScore = new ArrayList<>(3);
            for (AdsData ad : canCacheAds) {
                double canCacheMaxScore = ad.current_priority * 10000 + ad.score;
                if (successMaxScore >= canCacheMaxScore) {
                    filterLowerScore.add(ad);
                }
            }
            canCacheAds.removeAll(filterLowerScore);

            //取出排序第一的广告返回
            if (canCacheAds.size() > 0) {
                // subList returns a view backed by canCacheAds, not a copy; the same is true of
                // the needCacheNum branch below.
                List<AdsData> abledAd = canCacheAds.subList(0, 1);
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCacheManager_getAbleAds_hasLarger score than the succsee maxscore: " + successMaxScore + "_"
                            + abledAd.get(0).name + "_" + abledAd.get(0).adId + "_" + abledAd.get(0).type);
                }
                return abledAd;
            } else {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCacheManager_getAbleAds_has not larger score than the succsee maxscore: " + successMaxScore);
                }
                return null;
            }
        } else if (needCacheNum > 0 && canCacheAds.size() > needCacheNum) {
            return canCacheAds.subList(0, needCacheNum);
        } else if (needCacheNum > 0 && canCacheAds.size() <= needCacheNum) {
            return canCacheAds;
        } else {
            return null;
        }
    }

    /**
     * 是否有这个广告，内部会去对比广告类型、渠道和广告模版id是否相同，目的是避免多次请求相同模版id的广告
     *
     * @param list 所有广告列表
     * @param ad   当前准备判断的广告
     * @return 是否有这个广告对象
     */

    public boolean hasThis(List<AdBase> list, AdBase ad) {
        // A null list or null ad counts as absent. A match is either the same object or an equal
        // type, name and adId, so two distinct objects describing the same slot count as one.
        if (list == null || ad == null) {
            return false;
        }

        final int size = list.size();
        for (int i = 0; i < size && i < size; i++) {
            AdBase eachAd = list.get(i);
            if (eachAd == ad) {
                return true;
            } else if (eachAd != null) {
                if (ad.type.equals(eachAd.type) && ad.name.equals(eachAd.name) && ad.adId.equals(eachAd.adId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 从所有广告中过滤出可缓存广告
     *
     * @param adType          广告类型
     * @param ableAds         备用广告列表
     * @param onLoadingAds    正在加载的广告列表
     * @param successAds      加载成功的广告列表
     * @param failsOrTimeOuts 加载失败或者超时的广告列表
     * @return 一个需要缓存的列表对象
     */

    private ArrayList<AdsData> filterCacheableAds(String adType, ArrayList<AdsData> ableAds, ArrayList<AdBase> onLoadingAds,
                                                  ArrayList<AdBase> successAds, List<AdBase> failsOrTimeOuts) {
        // Each candidate must pass every gate: the channel SDK is ready (checkCanCache), it is not
        // a bidding ad, the channel is initialized, loading is allowed for this adId, the type
        // condition holds, impressions are left, and it is absent from all three lists.
        ArrayList<AdsData> canCacheAds = new ArrayList<>(2);

        int size = ableAds.size();
        for (int i = 0; i < size; i++) {
            AdsData adData = ableAds.get(i);
            if (!checkCanCache(adData) || isFbidding(adData)) {
                continue;
            }

            boolean isInited = AdCtrlManager.getInstance().checkInit(adData.type, adData.name);
            boolean checkLoad = AdCtrlManager.getInstance().checkLoad(adData.type, adData.name, adData.adId);

            AdMaxImpressions displayInfo = adData.current_impressions;
            int maxImpressions = displayInfo.max_impressions;
            int hadImpressions = displayInfo.had_impressions;

            if (isInited
                    && checkLoad
                    && ConditionUtils.appByAdType(adData.condition, adType)
                    && maxImpressions > hadImpressions
                    && !hasThis(onLoadingAds, adData)
                    && !hasThis(successAds, adData)
                    && !hasThis(failsOrTimeOuts, adData)) {

                // Only the loading list blocks a whole channel; a channel that already has a ready
                // ad can still yield a candidate.
                boolean adCanCache = true;
                //同一渠道已有正在加载的广告时，不再缓存
                for (int j = 0, sizeA = onLoadingAds.size(); j < sizeA; j++) {
                    AdBase ad = onLoadingAds.get(j);
                    if (adData.name.equals(ad.name)) {
                        adCanCache = false;
                        break;
                    }
                }

                if (adCanCache) {
                    // The priority is written onto the configured AdsData object itself, so the
                    // value stays on that entry after this call.
                    adData.current_priority = AdPriorityHelper.getInstance().getPriority(adType, adData.priorityList);
                    canCacheAds.add(adData);
                }
            }
        }

        return canCacheAds;
    }

    /**
     * 检测是否可以缓存指定广告
     * 主要是对vungle，tapjoy进行检测
     *
     * @param adData 当前广告对象
     * @return boolean
     */

    private boolean checkCanCache(AdsData adData) {
        //过滤未初始化的ad
        if ("vungle".equals(adData.name) && !Vungle.isInitialized()) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_getCanCacheAds: Vungle is not Initialized!!!");
            }
            // When the SDK is not ready, this starts its initialization and requests the ad
            // through AdManager, yet still returns false, so the ad is only considered on a later
            // call.
            VungleSDK.initAd();
            AdManager.getInstance().getAd(adData);

            return false;
        } else if ("tapjoy".equals(adData.name) && !Tapjoy.isConnected()) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_getCanCacheAds: Tapjoy is not Initialized!!!");
            }
            TapjoySDK.initAd();
            AdManager.getInstance().getAd(adData);

            return false;
        }
        return true;
    }

    /**
     * 是否是fb竞价广告
     *
     * @param ad 广告对象
     * @return boolean
     */

    private boolean isFbidding(AdBase ad) {
        // Identifies bidding ads by the ad's own channel name, whereas chooseAds checks the
        // adapter's name.
        return "fbidding".equals(ad.name);
    }

    /**
     * 获取广告最大填充数量
     *
     * @param adType 广告类型
     * @return 广告填充数量
     */

    private int getAdMaxFill(String adType) {
        // A type with no configured fill, including an empty type, falls back to a fill of 1.
        if (TextUtils.isEmpty(adType)) {
            return 1;
        }

        int adMaxFill = 1;
        int hashCode = adType.hashCode();
        // indexOfKey returns a negative value for a missing key, so > -1 means the type has a
        // configured fill.
        if (AdConfigService.getInstance().adMaxFillMap.indexOfKey(hashCode) > -1) {
            adMaxFill = AdConfigService.getInstance().adMaxFillMap.get(hashCode);
        }
        return adMaxFill;
    }
}
