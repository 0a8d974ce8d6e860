/*
 * Adapts a Tapjoy placement to the SDK's offer-wall adapter contract. loadAd first checks that
 * Tapjoy is connected. If it is not, it starts TapjoySDK.initAd and fails this attempt. Otherwise
 * it takes the placement name from adData.adId and hands off to loadOfferWall, which binds the
 * current activity, builds the placement once and requests content. Results arrive asynchronously
 * through the placement and video listeners, which clear the inherited loading flag and forward
 * events to adsListener. isReady and show both depend on the placement field, so show does nothing
 * until a load has created it.
 */
package com.ew.sdk.nads.ad.tapjoy;

import android.text.TextUtils;

import com.ew.sdk.nads.ad.OfferWallAdapter;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.DLog;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

public class TapjoyOfferWall extends OfferWallAdapter
{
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
            adsListener.onAdError(adData, "TapjoyOfferWall adData.adId is empty", null);
        }
        else
        {
            // The placement name is the second part of "appId||placementName"
            String[] content = adId.split("\\|\\|");
            // Example: "abc||wall" splits into ["abc", "wall"] and sets placementName to "wall";
            // an id without "||" yields one part and leaves placementName unchanged, which is
            // empty on first use.
            if (content.length >= 2)
                placementName = content[1];
            loadOfferWall();
        }
    }

    private void loadOfferWall()
    {
        if(DLog.isDebug())
            DLog.d("TapjoyOfferWall loadOfferWall - Tapjoy.getPlacement --" + placementName);

        try
        {
            // Tapjoy is given the current activity before each request; if that throws, the load
            // ends as an error before any start-load event.
            Tapjoy.setActivity(BaseAgent.currentActivity);
        }
        catch(Exception e)
        {
            loading = false;
            adsListener.onAdError(adData, "TapjoyOfferWall load ad Error!", e);
            return;
        }

        // Start-load is reported before the placement is created or asked for content, so any
        // error below arrives after it.
        adsListener.onAdStartLoad(adData);

        // The placement is built only once, with the placementName of that first load; later loads
        // reuse it and only request content again, so a changed adId no longer alters the name
        // used.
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
                adsListener.onAdError(adData, "TapjoyOfferWall create Placement error!", e);
                return;
            }
        }

        try
        {
            // The outcome is asynchronous and arrives through the listener created below, which
            // also clears loading.
            placement.requestContent();
        }
        catch(Exception e)
        {
            loading = false;
            adsListener.onAdError(adData, "TapjoyOfferWall create Placement error!", e);
        }
    }

    @Override
	public void show(String childKey)
    {
        // Without a placement there is nothing to show; the problem is only logged and super.show
        // is not called.
        if(placement == null)
        {
            DLog.e("TapjoyOfferWall show error! page = " + childKey);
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
            DLog.d("TapjoyOfferWall show");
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
                // Loading ends on every content-ready event, but success is reported only if the
                // placement confirms the content is ready; otherwise no listener event follows.
                loading = false;
                if(placement.isContentReady())
                {
                    if(DLog.isDebug())
                        DLog.d("TapjoyOfferWall ad download finished!!");
                    adsListener.onAdLoadSucceeded(adData);
                }
                else if(DLog.isDebug())
                    DLog.d("TapjoyOfferWall ad not download finished!!");
            }

            @Override
            public void onContentShow(TJPlacement placement)
            {
                adsListener.onAdShow(adData);
            }

            @Override
            public void onContentDismiss(TJPlacement placement)
            {
                // Clears the inherited ready flag before reporting the close.
                ready = false;
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {}

            @Override
            public void onRequestFailure(TJPlacement placement, TJError error)
            {
                if(DLog.isDebug())
                    DLog.d("TapjoyOfferWall onRequestFailure!");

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
                // Only logs; the load outcome is reported from onContentReady or onRequestFailure,
                // so loading stays set here.
                if(placement.isContentAvailable())
                {
                    if(DLog.isDebug())
                        DLog.d("TapjoyOfferWall has ad but not download finished!");
                }
                else if(DLog.isDebug())
                    DLog.d("TapjoyOfferWall has no ad!");
            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {}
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
                adsListener.onAdViewEnd(adData);
            }
        };
    }

    @Override
    public String getName()
    {
        // The same "tapjoy" string is what TapjoySDK.cacheCreatedTapjoyAds compares against
        // adData.name.
        return "tapjoy";
    }
}
