/*
 * Blocks ad loading by matching the ad against AdConfigService's load list.
 */
package com.ew.sdk.nads.service;

import app.util.LabeledText;

/**
 * @描述 广告加载过滤器
 */
public class AdLoadHelper {

    private AdLoadHelper() {
    }

    public static AdLoadHelper getInstance() {
        return SingletonHolder.get();
    }

    public static class SingletonHolder {
        public static final AdLoadHelper instance = new AdLoadHelper();

        public static AdLoadHelper get() {
            return instance;
        }
    }


    /**
     * Returns false if the list contains the combined name/id key, the bare adName, or the bare
     * adId. A null or empty list lets every ad load.
     */
    public boolean checkLoad(String adType, String adName, String adId) {
        if (AdConfigService.getInstance().adLoadValueList != null && !AdConfigService.getInstance().adLoadValueList.isEmpty()) {
            // The combined key is tried first, so a list entry can target one id of one network
            // without blocking its other ids.
            String value = LabeledText.concat(adName, "", adId);
            if (AdConfigService.getInstance().adLoadValueList.contains(value)) {
                return false;
            }
            if (AdConfigService.getInstance().adLoadValueList.contains(adName)) {
                return false;
            }
            if (AdConfigService.getInstance().adLoadValueList.contains(adId)) {
                return false;
            }
        }
        return true;
    }
}
