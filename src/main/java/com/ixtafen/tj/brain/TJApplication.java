/*
 * Prepares the app before any screen opens: MultiDex and the game are set up as soon as the base
 * context is attached, then onCreate starts the framework, the ad SDK manager, Adjust in
 * production mode and Umeng analytics. It also answers SdkManager's questions about the user,
 * backing the paid-user and test-device checks with AppConfigUtil flags.
 */
package com.ixtafen.tj.brain;

import android.content.Context;

import androidx.multidex.MultiDex;

import app.unity.GameInit;

import ads.SdkManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.ew.sdk.BaseApplication;
import com.ixtafen.tj.brain.utils.AppConfigUtil;
import com.tjbaobao.framework.utils.DeviceUtil;
import com.umeng.commonsdk.UMConfigure;

/**
 * 进行一些初始化处理
 */
public final class TJApplication extends BaseApplication implements SdkManager.SdkApplication {

    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(base);
        GameInit.init();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        com.tjbaobao.framework.base.BaseApplication.init(this);
        SdkManager.instance.init(this);

        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    @Override
    public boolean isPaidUser() {
        return AppConfigUtil.isVip();
    }

    @Override
    public int getLaunchCount() {
        return 0;
    }

    @Override
    public boolean isAdEnabled() {
        return true;
    }

    @Override
    public String getVersionName() {
        return DeviceUtil.getAppVersion();
    }

    @Override
    public boolean isTestDevice() {
        return AppConfigUtil.isRemoveAd();
    }
}
