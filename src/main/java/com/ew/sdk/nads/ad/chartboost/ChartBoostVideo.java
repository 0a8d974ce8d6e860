/*
 * Rewarded-video adapter for Chartboost, used through one shared static instance. loadAd derives
 * the placement from the ad id and reports the start. It then either reports success at once when
 * a video is already cached, or asks Chartboost to cache one and leaves the outcome to the
 * delegate's didCacheRewardedVideo. show plays only when ready.
 */
package com.ew.sdk.nads.ad.chartboost;

import app.util.LabeledText;

import com.chartboost.sdk.Chartboost;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.ew.sdk.utils.DLog;

/**
 * cb 视频
 */
public class ChartBoostVideo extends VideoAdAdapter {

    public final String tag = "ChartBoostVideo";

    /**
     * Set by loadAd and read by show, so calling show before any load passes a null placement.
     */
    public String placement;  //位置

    public final static ChartBoostVideo INSTANCE = new ChartBoostVideo();

    public static ChartBoostVideo getInstance(){
        return INSTANCE;
    }


    @Override
    public String getName() {
        return "chartboost";
    }

    @Override
    public boolean isReady() {

        return ready;
    }

    @Override
    public void loadAd() {
        // AdUnit js的placement
        placement = ChartBoostSdk.getPlacement(adData.adId);
        adsListener.onAdStartLoad(adData);

        try{

            // A video that is already cached is reported as loaded without waiting for a delegate
            // callback.
            if(Chartboost.hasRewardedVideo(placement)){//视频已准备好

                if(DLog.isDebug()){
                    DLog.d(""+tag+" loadAd-> hasRewardedVideo:"+Chartboost.hasRewardedVideo(placement));
                }
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }else{
                //缓存
                Chartboost.cacheRewardedVideo(placement);
            }
        }catch (Exception e){
            e.printStackTrace();
            ready = false;
            adsListener.onAdError(adData, tag+" start load error", e);

        }
    }

    @Override
    public void show(String adIds) {


        if(DLog.isDebug()){
            LabeledText.logDebug(LabeledText.newBuilder(""+tag+" showVideo:"),ready);
        }

        try{
            if(ready){
                // The flags are cleared before showing, so a repeated show call does nothing. If
                // no video is available, nothing is shown and no callback fires.
                ready = false;
                loading = false;

                if(Chartboost.hasRewardedVideo(placement)){

                    Chartboost.showRewardedVideo(placement);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            ready = false;
            adsListener.onAdError(adData, tag+" show error", e);
        }
    }



}
