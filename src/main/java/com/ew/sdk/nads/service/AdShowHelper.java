/*
 * Blocks specific ad ids from showing, using the show conditions in AdConfigService that apply to
 * the ad's type and name.
 */
package com.ew.sdk.nads.service;

import java.util.ArrayList;

/**
 * @描述 广告显示过滤器
 */
public class AdShowHelper {

    private AdShowHelper() {
    }

    public static AdShowHelper getInstance() {
        return SingletonHolder.get();
    }

    public static class SingletonHolder {
        public static final AdShowHelper instance = new AdShowHelper();

        public static AdShowHelper get() {
            return instance;
        }
    }

    /**
     * The condition values are looked up for this type and name. If none come back (null or
     * empty), the ad may show; otherwise it is blocked only if adId is among them.
     */
    public boolean checkShow(String adType, String adName, String adId) {
        ArrayList<String> value = AdConfigService.getInstance().getAdConditionVaules(AdConfigService.getInstance().adShowConditionList, adType, adName);
        if (value == null || value.isEmpty()) {
            return true;
        }
        return !value.contains(adId);
    }
}
