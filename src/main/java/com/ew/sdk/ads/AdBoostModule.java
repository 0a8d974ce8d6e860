/*
 * Exposes one shared instance that forwards to the adboost helpers: gotoAction hands the URL to
 * ActionUtils, hasOffer asks SelfAgent, and hasShowExit reads the hasShowExit flag of the ExitAd
 * singleton.
 */
package com.ew.sdk.ads;

import com.ew.sdk.adboost.ExitAd;
import com.ew.sdk.adboost.SelfAgent;
import com.ew.sdk.adboost.utils.ActionUtils;

/**
 * @Desc adboost 自有广告入口
 */
public class AdBoostModule {

    public static AdBoostModule getInstance() {
        return SingletonHolder.getInstance();
    }

    private AdBoostModule() {
    }

    /**
     * 跳转自有广告
     * @param url
     */
    public void gotoAction(String url) {
        ActionUtils.gotoAction(url);
    }

    /**
     * 是否有自有广告
     * @return
     */
    public boolean hasOffer() {
        return SelfAgent.hasOffer();
    }

    /**
     * 自有广告是否显示在退出弹窗
     * @return
     */
    public boolean hasShowExit() {
        return ExitAd.getInstance().hasShowExit;
    }

    public static class SingletonHolder {
        /**
         * Built when SingletonHolder is first initialized, so the private constructor runs once
         * per class loader.
         */
        public static final AdBoostModule INSTANCE = new AdBoostModule();
        public static AdBoostModule getInstance() {
            return INSTANCE;
        }
    }
}
