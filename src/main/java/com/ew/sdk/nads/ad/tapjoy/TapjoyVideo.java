/*
 * Adapts a Tapjoy placement to the SDK's rewarded-video adapter contract, using the same load path
 * as the offer-wall adapter: connection check, placement name from adData.adId, one reused
 * placement and an asynchronous content request. Unlike the offer wall, it reports start-load only
 * after the request is issued. It also reports no fill when a request succeeds without content,
 * and reports success on any content-ready event. On dismissal it reports a reward first when
 * needRewarded is set, then the close.
 */
package com.ew.sdk.nads.ad.tapjoy;

import android.text.TextUtils;

import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.DLog;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

public class TapjoyVideo extends VideoAdAdapter{
    /**
     * Null until the first load creates it and reused afterwards; isReady and show treat null as
     * nothing loaded.
     */
    public TJPlacement placement;

    public String placementName = "";

    @Override
	public boolean isReady()
    {
        return placement != null && placement.isContentReady();
    }

    @Override
	public void loadAd()
    {
        // When Tapjoy is not connected, the attempt fails at once and a connection is started, so
        // a later loadAd call is needed once it succeeds.
        if (!Tapjoy.isConnected())
        {
            adsListener.onAdError(adData, "TapjoySDK not init", null);
            TapjoySDK.initAd();
            loading = false;
            return;
        }

        adId = adData.adId;

        if (TextUtils.isEmpty(adId))
        {
            loading = false;
            adsListener.onAdError(adData, "TapjoyVideo adData.adId is empty", null);
        }
        else
        {
            // The placement name is the second part of "appId||placementName"
            String[] adIdStr = adId.split("\\|\\|");
            // Example: "abc||clip" sets placementName to "clip"; an id without "||" leaves
            // placementName unchanged, which is empty on first use.
            if (adIdStr.length >= 2)
                placementName = adIdStr[1];
            loadVideo();
        }
    }

    private void loadVideo()
    {
        if(DLog.isDebug())
            DLog.d("TapjoyVideo loadVideo - Tapjoy.getPlacement --" + placementName);

        try
        {
            // If binding the current activity throws, the load ends as an error with no start-load
            // event.
            Tapjoy.setActivity(BaseAgent.currentActivity);
        }
        catch(Exception e)
        {
            loading = false;
            adsListener.onAdError(adData, "TapjoyVideo load ad Error!", e);
            return;
        }

        // Built only once, with the placementName of that first load; later loads reuse it and
        // only request content again.
        if (placement == null)
        {
            try
            {
                placement = Tapjoy.getPlacement(placementName, createPlacementListener());
                placement.setVideoListener(createVideoListener());
            }
            catch(Exception e)
            {
                loading = false;
                adsListener.onAdError(adData, "TapjoyVideo create Placement error!", e);
                return;
            }
        }

        try
        {
            // Start-load is reported only after requestContent returns, so a throwing request
            // yields just an error event.
            placement.requestContent();
            adsListener.onAdStartLoad(adData);
        }
        catch(Exception e)
        {
            loading = false;
            adsListener.onAdError(adData, "TapjoyVideo create Placement error!", e);
        }
    }

    @Override
	public void show(String childKey)
    {
        // Without a placement the problem is only logged and super.show is not called.
        if(placement == null)
        {
            DLog.e("Tapjoy video show error! page = " + childKey);
            return;
        }

        super.show(childKey);
        try
        {
            placement.showContent();
        }
        catch(Exception e)
        {
            adsListener.onAdError(adData, "show error!", e);
        }

        if(DLog.isDebug())
            DLog.d("TapjoyVideo show");
    }

    @Override
	public void onResume()
    {
        try
        {
            Tapjoy.onActivityStart(BaseAgent.currentActivity);
        }
        catch(Exception e)
        {
            DLog.e(e);
        }
    }

    @Override
	public void onPause()
    {
        try
        {
            Tapjoy.onActivityStop(BaseAgent.currentActivity);
        }
        catch(Exception e)
        {
            DLog.e(e);
        }
    }

    private TJPlacementListener createPlacementListener()
    {
        return new TJPlacementListener()
        {
            @Override
            public void onContentReady(TJPlacement placement)
            {
                // Unlike the offer wall, success is reported without checking isContentReady.
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onContentShow(TJPlacement placement)
            {
                adsListener.onAdShow(adData);
            }

            @Override
            public void onContentDismiss(TJPlacement placement)
            {
                ready = false;
                // needRewarded is inherited state; when it is set, the reward is sent before the
                // close, so listeners see it first.
                if(needRewarded)
                    adsListener.onRewarded(adData);
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId)
            {
                // Purchase and reward requests from the placement are only logged.
                DLog.d("TapjoyVideo_onPurchaseRequest");
            }

            @Override
            public void onRequestFailure(TJPlacement placement, TJError error)
            {
                if(DLog.isDebug())
                    DLog.d("TapjoyVideo onRequestFailure!");

                loading = false;

                // The error may be null, in which case a generic message is sent instead of its
                // code and text.
                if(error != null)
                    adsListener.onAdError(adData, "error code =" + error.code + ",msg=" + error.message, null);
                else
                    adsListener.onAdError(adData, "error", null);

            }

            @Override
            public void onRequestSuccess(TJPlacement placement)
            {
                // Available content leaves loading set; the attempt then finishes in
                // onContentReady or onRequestFailure.
                if(placement.isContentAvailable())
                {
                    if(DLog.isDebug())
                        DLog.d("TapjoyVideo has ad but not download finished!");
                }
                else
                {
                    if(DLog.isDebug())
                        DLog.d("TapjoyVideo has no ad!");
                    // Only no content is reported as no fill; available content is reported
                    // loaded by onContentReady.
                    loading = false;
                    adsListener.onAdNoFound(adData);
                }
            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity)
            {
                DLog.d("TapjoyVideo_onRewardRequest");
            }
        };
    }

    private TJPlacementVideoListener createVideoListener()
    {
        return new TJPlacementVideoListener()
        {
            @Override
            public void onVideoStart(TJPlacement placement) {}

            @Override
            public void onVideoError(TJPlacement placement, String message)
            {
                // Playback errors go through the same error callback as load failures.
                adsListener.onAdError(adData, message, null);
            }

            @Override
            public void onVideoComplete(TJPlacement placement)
            {
                // The end of playback is reported on its own; only dismissal can send the reward.
                adsListener.onAdViewEnd(adData);
            }
        };
    }

    @Override
    public String getName()
    {
        // Matches the "tapjoy" name that TapjoySDK.cacheCreatedTapjoyAds compares against
        // adData.name.
        return "tapjoy";
    }
}
