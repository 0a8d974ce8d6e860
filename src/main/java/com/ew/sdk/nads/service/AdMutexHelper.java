/*
 * Decides whether an ad of a given type may show while another type is on screen. checkAdMutex
 * reads the on-show map in AdManager to find a conflicting pair, then unMutex looks through
 * AdConfigService's mutex conditions for one that permits that pair for this ad. With nothing
 * showing, or no conflict found, the ad is allowed.
 */
package com.ew.sdk.nads.service;

import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.model.AdCondition;
import com.ew.sdk.utils.ConditionUtils;

/**
 * @描述 广告冲突过滤器
 */
public class AdMutexHelper {

    /**
     * Each pair is written as "first:second"; unMutex splits on the colon, so each constant must
     * hold exactly one.
     */
    public static final String BANNER_INTERSTITIAL = "banner:interstitial";
    public static final String NATIVE_INTERSTITIAL = "native:interstitial";
    public static final String BANNER_NATIVE = "banner:native";

    private AdMutexHelper() {
    }

    public static AdMutexHelper getInstance() {
        return SingletonHolder.get();
    }

    public static class SingletonHolder {
        public static final AdMutexHelper instance = new AdMutexHelper();

        public static AdMutexHelper get() {
            return instance;
        }
    }

    /**
     * Conflicts are tested in a fixed order: a banner facing an interstitial is checked before a
     * banner facing a native. So when both are showing, only the banner:interstitial conditions
     * decide. Native facing interstitial is the only other pair; any other type returns true.
     */
    public boolean checkAdMutex(String adType, String adName) {

        if (AdManager.getInstance().onShowMap == null || AdManager.getInstance().onShowMap.size() == 0) {
            return true;
        }

        if ("banner".equals(adType) && AdManager.getInstance().onShowMap.indexOfKey(AdType.TYPE_INTERSTITIAL_HASH) > -1) {
            return unMutex(BANNER_INTERSTITIAL, adType, adName);
        } else if ("banner".equals(adType) && AdManager.getInstance().onShowMap.indexOfKey(AdType.TYPE_NATIVE_HASH) > -1) {
            return unMutex(BANNER_NATIVE, adType, adName);
        } else if ("native".equals(adType) && AdManager.getInstance().onShowMap.indexOfKey(AdType.TYPE_INTERSTITIAL_HASH) > -1) {
            return unMutex(NATIVE_INTERSTITIAL, adType, adName);
        }
        return true;
    }

    /**
     * Returns true on the first condition whose value names the pair and whose expression
     * ConditionUtils.app accepts for this type and name. It returns false when the list is null or
     * empty, or when nothing matches, so a conflicting ad stays blocked by default.
     */
    public boolean unMutex(String adMutex, String adType, String adName) {
        if (AdConfigService.getInstance().adMutexConditionList != null && AdConfigService.getInstance().adMutexConditionList.size() != 0) {
            int size = AdConfigService.getInstance().adMutexConditionList.size();
            String adMutexF = "";
            String adMutexL = "";
            AdCondition adCondition;
            for (int i = 0; i < size; i++) {
                adCondition = AdConfigService.getInstance().adMutexConditionList.get(i);
                String[] adMutexs = adMutex.split(":");

                adMutexF = adMutexs[0];
                adMutexL = adMutexs[1];

                // a condition matches the pair in either order
                if ((adMutex.equals(adCondition.value) || (adMutexL + ":" + adMutexF).equals(adCondition.value))
                        && ConditionUtils.app(adCondition.expression, adType, adName, null)) {
                    return true;
                }
            }
        }
        return false;
    }

}
