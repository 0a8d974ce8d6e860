/*
 * Connects the Tapjoy SDK and, after a successful connect, asks AdManager to cache each ad type
 * that already has a created Tapjoy adapter. The static initializing flag makes repeated initAd
 * calls return early. It is reset on a missing app key, on connect failure and on an exception, so
 * those cases can be retried by a later call, for example from an adapter's loadAd.
 */
package com.ew.sdk.nads.ad.tapjoy;

import android.text.TextUtils;

import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.DLog;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.Hashtable;

public class TapjoySDK {
    public static boolean initializing = false;
    public static void initAd()
    {
        if(initializing)
            return;

        initializing = true;

        try
        {
            // Consent and the GDPR subject flag are set before connecting; both are on ("1", true)
            // only when the policy was agreed and GDPR was confirmed.
            Tapjoy.setUserConsent((Constant.agreePolicy && Constant.confirm_gdpr)?"1":"0");
            Tapjoy.subjectToGDPR(Constant.agreePolicy && Constant.confirm_gdpr);

            // Without an app key no connect is attempted, and the flag is cleared so a later call
            // can try again.
            if(TextUtils.isEmpty(AdConfigService.getInstance().tapjoyAppKey))
            {
                if(DLog.isDebug())
                    DLog.d("NGAds_TapjoySDK tapjoyAppKey is null!");
                initializing = false;
                return;
            }

            // An existing connection is left as is and no connect call is made.
            if(Tapjoy.isConnected())
            {
                return;
            }


            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
            // Tapjoy's own logging follows the SDK's debug setting.
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", DLog.isDebug() ? "true" : "false");

            Tapjoy.connect(BaseAgent.currentActivity, AdConfigService.getInstance().tapjoyAppKey, connectFlags, new TJConnectListener()
            {
                @Override
                public void onConnectSuccess()
                {
                    if (DLog.isDebug())
                        DLog.d("NGAds_TapjoySDK onConnectSuccess --");

                    // Caching waits for a successful connect.
                    cacheAllTapjoyAds();
                }

                @Override
                public void onConnectFailure()
                {
                    if(DLog.isDebug())
                        DLog.d("NGAds_TapjoySDK onConnectFailure --");
                    initializing = false;
                }
            });

            if(DLog.isDebug())
                DLog.d("NGAds_TapjoySDK start init");
        }
        catch(Exception e)
        {
            DLog.e(e);
            initializing = false;
        }
    }

    public static void cacheAllTapjoyAds()
    {
        cacheCreatedTapjoyAds();
    }

    public static void cacheCreatedTapjoyAds()
    {
        if(null == AdConfigService.getInstance().allAdDatas)
            return;

        int count = AdConfigService.getInstance().allAdDatas.size();
        if(count <= 0)
            return;

        for(int i = 0; i < count; i++)
        {
            // Each entry of allAdDatas is a list of ad configs, read by position.
            ArrayList<AdsData> adDatas = AdConfigService.getInstance().allAdDatas.valueAt(i);
            if(null == adDatas)
                continue;

            int dataCount = adDatas.size();
            if (dataCount <= 0)
                continue;

            // Cache the first already created tapjoy adapter of each ad type
            for (int j = 0; j < dataCount; j++)
            {
                AdsData adData = adDatas.get(j);
                // Example: a list [admob, tapjoy with created adapter, tapjoy] caches its type
                // once with "tapjoy" and stops; tapjoy entries with no created adapter are
                // skipped.
                if ("tapjoy".equals(adData.name) && AdManager.getInstance().getCreatedAdAdapter(adData) != null)
                {
                    AdManager.getInstance().cache(adData.type, "tapjoy");
                    break;
                }
            }
        }
    }
}
