/*
 * Decides which ad adapter, if any, should be shown for an ad type at a given position.
 * getAdAdapter runs its gates in order: startup delay, the local ad-control rule, and mutual
 * exclusion for non-native types. It then hands off to checkAdAdapter, which chooses between
 * platform ads and the self ad according to AdConfigService. selectPlatformAd walks the configured
 * ads in the order of AdCacheManager's shared comparator and returns the first ready one. The
 * remaining methods delegate frequency, gap, init, load and readiness checks to helper singletons
 * and the shared configuration; AdCacheManager also calls isReady to classify ads.
 */
package com.ew.sdk.nads.service;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.AdPlatform;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.model.AdCondition;
import com.ew.sdk.nads.model.AdMaxImpressions;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.util.SparseArrayUtils;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.ConditionUtils;
import com.ew.sdk.utils.DLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdCtrlManager {

    private AdCtrlManager() {
    }

    public static AdCtrlManager getInstance() {
        return SingletonHolder.get();
    }

    public static class SingletonHolder {
        public static final AdCtrlManager instance = new AdCtrlManager();

        public static AdCtrlManager get() {
            return instance;
        }
    }

    /**
     * 根据平台广告的显示百分比，选择平台广告
     *
     * @param adType          广告类型
     * @param adkey           代码位
     * @return AdAdapter 平台广告
     */

    private AdAdapter selectPlatformAd(String adType, String adkey) {
        // The platform path counts as closed unless the first weight for this type and key is at
        // least 1; no other weight is read here.
        int[] adWeights = AdConfigService.getInstance().getAdWeightArray(adType, adkey);


        if (adWeights != null && adWeights[0] >= 1) {
            int hashCode = adType.hashCode();
            // Both the configured ads and the adapters must exist under the type's hashCode,
            // otherwise no platform ad is chosen.
            if (!SparseArrayUtils.containsKey(AdConfigService.getInstance().allAdDatas, hashCode)
                    || !SparseArrayUtils.containsKey(AdManager.getInstance().allAdApters, hashCode)) {
                return null;
            }

            SparseArray<AdAdapter> adAdapters = AdManager.getInstance().allAdApters.get(hashCode);
            ArrayList<AdsData> availablePlatformAds = new ArrayList<>(7);

            // The configured list is copied before sorting, so the shared configuration keeps its
            // own order.
            availablePlatformAds.addAll(AdConfigService.getInstance().allAdDatas.get(hashCode));

            //排序
            Collections.sort(availablePlatformAds, AdCacheManager.getInstance().adsSort);

            // The first ad in sorted order that has impressions left, passes checkShow, has an
            // adapter and is ready wins; later ads are not examined.
            for (int i = 0, size = availablePlatformAds.size(); i < size; i++) {

                AdsData ad = availablePlatformAds.get(i);

                AdMaxImpressions adMaxImpressions = ad.current_impressions;
                //是否超过展示次数
                boolean reachShowLimit = adMaxImpressions.max_impressions <= adMaxImpressions.had_impressions;
                if (reachShowLimit) {
                    if (DLog.isDebug()) {
                        DLog.d("NGAds_AdCtrlManager_getAdAdapter_isMaxShow: " + (adMaxImpressions.max_impressions <= adMaxImpressions.had_impressions)
                                + "_name: " + ad.name + "_type: " + ad.type);
                    }
                    continue;
                }

                if (!AdShowHelper.getInstance().checkShow(adType, adkey, ad.name)) {
                    continue;
                }

                AdAdapter adAdapter = adAdapters.get(AdManager.getInstance().getAdapterSparseArrayKey(ad));
                if (adAdapter == null) {
                    if (DLog.isDebug()) {
                        DLog.d("NGAds_AdCtrlManager_getAdAdapter_adAdapter is null: " + "_name: " + ad.name + "_type: " + ad.type + "_adid: " + ad.adId);
                    }
                    continue;
                }

                boolean isBanner = "unityads".equals(ad.name)
                        || ("video".equals(ad.type) && "ironsrc".equals(ad.name))
                        || "vungle".equals(ad.name);

                // The same channels as in AdCacheManager.chooseAds are exempt from the isSameOne
                // check.
                if ((isBanner || ad.isSameOne(adAdapter.getAdData()))
                        && isReady(ad, adAdapter, adType)) {
                    if (DLog.isDebug()) {
                        DLog.d("NGAds_AdCtrlManager_getAdAdapter_Platform Ad: " + adType + "_" + ad.name + " is ready !!!!");
                    }
                    // The chosen ad is written into the adapter before returning, so a caller
                    // reading getAdData sees the ad that passed the checks.
                    adAdapter.setAdData(ad);
                    return adAdapter;
                }
            }
        } else if (DLog.isDebug()) {
            DLog.d("NGAds_AdCtrlManager_selectPlatformAd_Platform Ad is closed " + adType);
        }
        return null;
    }

    /**
     * 相同类型广告是否互斥
     *
     * @param adType 广告类型
     * @return boolean
     */

    public boolean adsIsMutex(String adType, String startPage, String fromPage) {
        // checkAdMutex returns true when the ad may show beside what is on screen, so the result
        // is inverted.
        return !AdMutexHelper.getInstance().checkAdMutex(adType, startPage);
    }

    /**
     * 检测广告频率
     *
     * @param startPage  来源页面
     * @param adkey      来源对象
     * @param checkCache 传给频率检测的标记
     * @return boolean  频率检测结果，没有匹配的频率条件时返回false
     */

    public boolean check(String startPage, String adkey, boolean checkCache) {
        // Finds the first frequency condition matching the page and key; with no match the result
        // is false and nothing is recorded.
        int index = ConditionUtils.ad((List) AdConfigService.getInstance().frequencyConditionList, startPage, adkey, null);
        if (index != -1) {

            AdCondition adCondition = AdConfigService.getInstance().frequencyConditionList.get(index);

            // For expressions containing "page_in", startPage and adkey joined by "_" (for example
            // "main_exit") are appended to the shared frequencyList on every matching call, before
            // the frequency check runs.
            if (!TextUtils.isEmpty(adCondition.expression) && adCondition.expression.contains("page_in")) {
                String pageInfo = startPage + "_" + adkey;
                AdFrequencyHelper.getInstance().frequencyList.add(pageInfo);
            }

            return AdFrequencyHelper.getInstance().checkFrequency(adCondition.value, startPage, adkey, checkCache);
        }

        return false;
    }

    /**
     * 需要显示平台广告时，先从平台广告中挑选可用广告
     * 否则在允许显示自有广告时，返回可用的自有广告
     * 如果不需要显示平台广告且自有广告不可用，则从平台广告中挑选
     *
     * @param adType 广告类型
     * @param adKey  位置标识
     * @return 可用广告对象
     */

    public AdAdapter checkAdAdapter(String adType, String adKey) {
        // Order: platform ads first when isShowAd allows, then the self ad when canShowSelfAd
        // allows, then platform ads only if they were not tried yet. isAdMobFill records that the
        // platform path already ran and found nothing, so it is not repeated. When both flags are
        // false, null is returned without trying anything.
        AdAdapter fillAdapter = null;
        int hashCode = adType.hashCode();

        boolean isAdBoostFill = AdConfigService.getInstance().isShowAd(adType, adKey);
        boolean isAdMobFill;

        if (isAdBoostFill) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCtrlManager_getAdAdapter_Platform Ad:" + adType);
            }

            fillAdapter = selectPlatformAd(adType, adKey);

            if (fillAdapter != null) {
                return fillAdapter;
            } else {
                isAdMobFill = true;
            }
        } else {
            isAdMobFill = false;
        }

        boolean canShowSelfAd = AdConfigService.getInstance().canShowSelfAd(adType, adKey);
        if (canShowSelfAd) {
            SparseArray<AdAdapter> adAdapters = AdManager.getInstance().allAdApters.get(hashCode);
            if (adAdapters != null) {
                //自有广告
                AdAdapter adBoostAdapter = adAdapters.get(AdPlatform.NAME_ADBOOST_HASH);
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCtrlManager_getAdAdapter_Self Ad:" + adType);
                }

                if (adBoostAdapter != null) {
                    if (isReady(adBoostAdapter.getAdData(), adBoostAdapter, adType)) {
                        if (DLog.isDebug()) {
                            DLog.d("NGAds_AdCtrlManager_getAdAdapter_Self Ad: is ready!!!!" + adType);
                        }
                        return adBoostAdapter;
                    }
                }
            }

            //自有广告不可用，且之前没有挑选过平台广告，则从平台广告中挑选
            if (!isAdMobFill) {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCtrlManager_getAdAdapter_Self Ad is not filled, do paltform ads: " + adType);
                }
                return selectPlatformAd(adType, adKey);
            }
        }

        if (DLog.isDebug()) {
            DLog.d("NGAds_AdCtrlManager_getAdAdapter_no able ad!!!!" + adType);
        }

        return null;
    }

    /**
     * 检测广告类型和渠道是否初始化成功
     *
     * @param adType adType
     * @param name   name
     * @return boolean
     */

    public boolean checkInit(String adType, String name) {
        // AdCacheManager uses this as one of its cache gates.
        return AdInitHelper.getInstance().checkInit(adType, name);
    }

    /**
     * 检测是否可以加载该ad
     *
     * @param adType 广告类型
     * @param name   渠道标志
     * @param adId   模版id
     * @return boolean
     */

    public boolean checkLoad(String adType, String name, String adId) {
        // AdCacheManager uses this per adId when filtering cacheable ads.
        return AdLoadHelper.getInstance().checkLoad(adType, name, adId);
    }

    /**
     * 检测指定广告类型和位置的可用广告
     *
     * @param adType  广告类型
     * @param adKey   位置标识
     * @return 可用广告对象
     */

    public AdAdapter getAdAdapter(String adType, String adKey) {
        // The gates run in order, and the first one that blocks returns null: startup delay, an
        // ad-control rule matching the type and key, and then, for every type except "native", the
        // mutex check, where false means blocked.
        if (AppStart.getInstance().isDelay()) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCtrlManager_getAdAdapter_isDelay:" + adType);
            }
            return null;
        }

        // 获取本地广告控制规则
        boolean isAdCtrl = ConditionUtils.adCtrl(adType, adKey, null);
        if (isAdCtrl) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCtrlManager_getAdAdapter_AdCtrl:" + adType);
            }
            return null;
        }

        if (!"native".equals(adType)) {
            boolean isAdMutex = AdMutexHelper.getInstance().checkAdMutex(adType, adKey);
            if (!isAdMutex) {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCtrlManager_getAdAdapter_AdMutex:" + adType);
                }
                return null;
            }
        }

        return checkAdAdapter(adType, adKey);
    }

    /**
     * 检测广告之间时间间隔的规则是否应用
     *
     * @param adType 广告类型
     * @param adKey  位置标识
     * @return true：不满足展示条件，表示当前应该限制广告不显示
     */

    public boolean hasGapCtrl(String adType, String adKey) {

        // The last show time falls back to Constant.appStartTime when none is recorded or the
        // recorded value is 0.
        long push_ad_time = 0;
        if (AdConfigService.getInstance().adLastShowTimeMap.containsKey(adType)) {
            push_ad_time = AdConfigService.getInstance().adLastShowTimeMap.get(adType);
        }

        //如果没有历史展示记录，以app启动时间为准
        if (push_ad_time == 0) {
            push_ad_time = Constant.appStartTime;
        }

        // Example: a gap of "30" with the last show 12000 ms ago gives 12000 < 30000, so the
        // result is true and the ad is held back; at 31000 ms it is false. An elapsed time of zero
        // or less also gives false.
        int gap = 0;
        //间隔时间，单位秒
        if (AdConfigService.getInstance().adGapMap.containsKey(adType)) {
            // Gaps are stored as strings in seconds and looked up by type, then by "default"; with
            // neither the gap stays 0 and nothing is restricted. Integer.parseInt throws
            // NumberFormatException on non-numeric text.
            gap = Integer.parseInt(AdConfigService.getInstance().adGapMap.get(adType));
        } else if (AdConfigService.getInstance().adGapMap.containsKey("default")) {
            gap = Integer.parseInt(AdConfigService.getInstance().adGapMap.get("default"));
        }

        //当前时间 - 上次弹窗广告的时间
        long dVal = System.currentTimeMillis() - push_ad_time;
        //广告展示的时间间隔还没过去

        return dVal > 0 && dVal < gap * 1000;
    }

    /**
     * 广告是否可以显示
     *
     * @param adData     广告数据
     * @param adapter    广告Adapter
     * @param entryPoint 来源入口
     * @return boolean true：可显示
     */

    public boolean isReady(AdBase adData, AdAdapter adapter, String entryPoint) {
        // The adapter only needs to hold some ad data; effectiveness is judged for the adData
        // passed in, which need not be the adapter's own. entryPoint is forwarded as given, and
        // AdCacheManager passes the ad type.
        if (adapter == null || adapter.getAdData() == null) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCtrlManager_isReady false! adAdapter is null or ad data is null");
            }
            return false;
        }

        return AdTimeOutHelper.getInstance().isAdEffective(adData, adapter, entryPoint);
    }

    /**
     * 重置指定类型广告的展示计数
     *
     * @param adType 广告类型
     * @param adKey  来源对象
     */

    public void resetShowFrequency(String adType, String adKey) {
        AdFrequencyHelper.getInstance().resetShowFrequency(adType, adKey);
    }
}
