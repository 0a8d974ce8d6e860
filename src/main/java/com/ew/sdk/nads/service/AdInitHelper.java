/*
 * Rules out ad names listed in AdConfigService's init list.
 */
package com.ew.sdk.nads.service;

/**
 * @描述 广告初始化过滤器
 */
public class AdInitHelper {

    private AdInitHelper() {
    }

    public static AdInitHelper getInstance() {
        return SingletonHolder.get();
    }

    public static class SingletonHolder {
        public static final AdInitHelper instance = new AdInitHelper();

        public static AdInitHelper get() {
            return instance;
        }
    }


    /**
     * Returns true when the list is null or empty; otherwise false only if adName appears in it.
     */
    public boolean checkInit(String adType, String adName) {
        if (AdConfigService.getInstance().adInitValueList == null || AdConfigService.getInstance().adInitValueList.isEmpty()) {
            return true;
        }
        return !AdConfigService.getInstance().adInitValueList.contains(adName);
    }
}
