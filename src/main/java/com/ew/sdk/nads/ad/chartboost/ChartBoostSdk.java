/*
 * Connects the Chartboost SDK to the app's ad manager. onCreate installs a delegate, turns off the
 * SDK's own activity callbacks, reads the app id and signature from manifest meta-data and starts
 * the SDK; the other lifecycle methods forward the host activity's events. The delegate turns each
 * Chartboost callback for a location into a listener call on the adapter the ad manager has
 * created for that location. It finds that adapter through the config map, keyed by the hash of
 * "chartboost" + location + type. Callbacks update the adapter's shared loading and ready flags,
 * which the video adapter's isReady and show read.
 */
package com.ew.sdk.nads.ad.chartboost;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.LabeledText;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.utils.DLog;

/**
 * ChartBoost Sdk
 */
public class ChartBoostSdk {

    /**
     * Set true only by the delegate's didInitialize and never reset in this class.
     */
    public static boolean init = false;

    /**
     * Each call builds a fresh delegate. In every callback that looks up an adapter, a location
     * with no created adapter only produces a log line, and no listener is called.
     */
    public static ChartboostDelegate createDelegate(){

        return new ChartboostDelegate() {

            @Override
            public void didCacheInterstitial(String location) {
                super.didCacheInterstitial(location);
                // The type string is part of the lookup key: location "Default" becomes the hash
                // of "chartboostDefaultinterstitial".
                AdBase adBase = getAdBase(location,"interstitial");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if(adAdapter!=null){
                    // The cache callback is not taken on its own word: hasInterstitial is
                    // rechecked, and if it is false the load is reported as no fill. Either way
                    // loading is cleared so the adapter can load again.
                    if(Chartboost.hasInterstitial(location)){
                        adAdapter.adsListener.onAdLoadSucceeded(adBase);
                        adAdapter.loading = false;
                        adAdapter.ready = true;
                    } else {
                        adAdapter.adsListener.onAdNoFound(adBase);
                        adAdapter.loading = false;
                        adAdapter.ready = false;
                    }
                }
                if(DLog.isDebug()){
                    // The boolean passed to logDebug records whether an adapter was found for the
                    // location.
                    LabeledText.logDebug(new StringBuilder().append("ChartBoostSdk").append(location).append(" interstitial didCacheInterstitial").append("_"),adAdapter!=null?true:false);
                }
            }

            @Override
            public void didCacheRewardedVideo(String location) {
                super.didCacheRewardedVideo(location);
                // Rewarded callbacks use the type "video", so they only reach adapters whose
                // config entry was keyed with that type.
                AdBase adBase = getAdBase(location,"video");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if(adAdapter!=null){
                    // Same recheck as for interstitials: a cache callback without an available
                    // rewarded video counts as no fill.
                    if(Chartboost.hasRewardedVideo(location)){
                        adAdapter.adsListener.onAdLoadSucceeded(adBase);
                        adAdapter.loading = false;
                        adAdapter.ready = true;
                    } else {
                        adAdapter.adsListener.onAdNoFound(adBase);
                        adAdapter.loading = false;
                        adAdapter.ready = false;
                    }
                }
                if(DLog.isDebug()){
                    LabeledText.logDebug(new StringBuilder().append("ChartBoostSdk").append(location).append(" video didCacheRewardedVideo").append("_"),adAdapter!=null?true:false);
                }
            }

            @Override
            public void didClickInterstitial(String location) {
                super.didClickInterstitial(location);
                AdBase adBase = getAdBase(location,"interstitial");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if(adAdapter!=null){
                    // Clicks only notify the listener and leave the loading and ready flags
                    // untouched.
                    adAdapter.adsListener.onAdClicked(adBase);
                }
                if(DLog.isDebug()){
                    LabeledText.logDebug(new StringBuilder().append("ChartBoostSdk").append(location).append(" interstitial didClickInterstitial").append("_"),adAdapter!=null?true:false);
                }
            }

            @Override
            public void didClickRewardedVideo(String location) {
                super.didClickRewardedVideo(location);
                AdBase adBase = getAdBase(location,"video");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if(adAdapter!=null){
                    adAdapter.adsListener.onAdClicked(adBase);
                }
                if(DLog.isDebug()){
                    LabeledText.logDebug(new StringBuilder().append("ChartBoostSdk").append(location).append(" video didClickRewardedVideo").append("_"),adAdapter!=null?true:false);
                }
            }

            // Close callbacks only log; closing is reported to the listener from the dismiss
            // callbacks.
            @Override
            public void didCloseInterstitial(String location) {
                super.didCloseInterstitial(location);
                if(DLog.isDebug()){
                    DLog.d("ChartBoostSdk"+location+" interstitial didCloseInterstitial");
                }
            }

            @Override
            public void didCloseRewardedVideo(String location) {
                super.didCloseRewardedVideo(location);
                if(DLog.isDebug()){
                    DLog.d("ChartBoostSdk"+location+" video didCloseRewardedVideo");
                }
            }

            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                super.didCompleteRewardedVideo(location, reward);
                AdBase adBase = getAdBase(location,"video");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if(adAdapter!=null){
                    // The reward amount from Chartboost is only logged, not passed to the
                    // listener.
                    adAdapter.adsListener.onRewarded(adBase);
                }
                if(DLog.isDebug()){
                    LabeledText.logDebug(new StringBuilder().append("ChartBoostSdk").append(location).append(" video didCompleteRewardedVideo,rewards:").append(reward).append("_"),adAdapter!=null?true:false);
                }
            }

            @Override
            public void didDismissInterstitial(String location) {
                super.didDismissInterstitial(location);
                AdBase adBase = getAdBase(location,"interstitial");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if(adAdapter!=null){
                    adAdapter.adsListener.onAdClosed(adBase);
                    // ready is cleared on dismiss so a dismissed ad is not reported as still
                    // available. loading is left as it was.
                    adAdapter.ready = false;
                }
                if(DLog.isDebug()){
                    LabeledText.logDebug(new StringBuilder().append("ChartBoostSdk").append(location).append(" interstitial didDismissInterstitial ").append("_"),adAdapter!=null?true:false);
                }
            }

            @Override
            public void didDismissRewardedVideo(String location) {
                super.didDismissRewardedVideo(location);
                AdBase adBase = getAdBase(location,"video");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if(adAdapter!=null){
                    adAdapter.adsListener.onAdClosed(adBase);
                    adAdapter.ready = false;
                }
                if(DLog.isDebug()){
                    LabeledText.logDebug(new StringBuilder().append("ChartBoostSdk").append(location).append(" video didDismissRewardedVideo").append("_"),adAdapter!=null?true:false);
                }
            }

            @Override
            public void didDisplayInterstitial(String location) {
                super.didDisplayInterstitial(location);
                AdBase adBase = getAdBase(location,"interstitial");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if(adAdapter!=null){
                    // Both flags are cleared before onAdShow, so a listener that starts a new load
                    // from onAdShow sees a clean state.
                    adAdapter.ready = false;
                    adAdapter.loading = false;
                    adAdapter.adsListener.onAdShow(adBase);
                }
                if(DLog.isDebug()){
                    LabeledText.logDebug(new StringBuilder().append("ChartBoostSdk").append(location).append(" interstitial didDisplayInterstitial").append("_"),adAdapter!=null?true:false);
                }
            }

            @Override
            public void didDisplayRewardedVideo(String location) {
                super.didDisplayRewardedVideo(location);
                AdBase adBase = getAdBase(location,"video");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if(adAdapter!=null){
                    // The rewarded display callback reports onAdView. For rewarded video, onAdShow
                    // is sent earlier, from shouldDisplayRewardedVideo.
                    adAdapter.adsListener.onAdView(adBase);
                }
                if(DLog.isDebug()){
                    LabeledText.logDebug(new StringBuilder().append("ChartBoostSdk").append(location).append(" video didDisplayRewardedVideo").append("_"),adAdapter!=null?true:false);
                }
            }

            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                super.didFailToLoadInterstitial(location, error);
                // An empty string when the error is null; otherwise the enum constant's name.
                String errorMsg = getErrorMsg(error);

                AdBase adBase = getAdBase(location,"interstitial");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if(adAdapter!=null){
                    adAdapter.adsListener.onAdError(adBase,"error: "+errorMsg,null);
                    adAdapter.loading = false;
                    adAdapter.ready = false;

                    // Only the interstitial path also reports a close, after the error, when the
                    // error name contains NO_HOST_ACTIVITY.
                    if(errorMsg.contains("NO_HOST_ACTIVITY")){
                        adAdapter.adsListener.onAdClosed(adBase);
                    }
                }
                DLog.e(LabeledText.join("ChartBoostSdk",location," interstitial didFailToLoadInterstitial,error:",errorMsg,"_").append(adAdapter!=null).toString());


            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                super.didFailToLoadRewardedVideo(location, error);
                String errorMsg = getErrorMsg(error);
                AdBase adBase = getAdBase(location,"video");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if(adAdapter!=null){
                    adAdapter.adsListener.onAdError(adBase,"error: "+errorMsg,null);
                    adAdapter.loading = false;
                    adAdapter.ready = false;
                }
                DLog.e(LabeledText.join("ChartBoostSdk",location," video didFailToLoadRewardedVideo,error:",errorMsg,"_").append(adAdapter!=null).toString());
            }

            @Override
            public void didFailToRecordClick(String location, CBError.CBClickError error) {
                super.didFailToRecordClick(location, error);
                String errorMsg = getErrorMsg(error);
                // A click failure has no type, so the key is built from "chartboost" +
                // "chartboost" + "null" (Java concatenates a null as "null"). The location itself
                // is not used for the lookup.
                AdBase adBase = getAdBase("chartboost",null);
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if(adAdapter!=null){
                    adAdapter.adsListener.onAdError(adBase,"error: "+errorMsg,null);
                    adAdapter.loading = false;
                    adAdapter.ready = false;
                }
                DLog.e(LabeledText.joinError("ChartBoostSdk didFailToRecordClick,error:",errorMsg,"_").append(adAdapter!=null).toString());
            }



            @Override
            public void didInitialize() {
                // super is called before the flag is set; the flag is the only state this callback
                // changes.
                super.didInitialize();
                init = true;
                if(DLog.isDebug()){
                    DLog.d( "ChartBoostSdk init");
                }
            }

            @Override
            public void finalize() throws Throwable {
                if(DLog.isDebug()){
                    DLog.d( "ChartBoostSdk finalize");
                }
                super.finalize();
            }

            @Override
            public boolean shouldDisplayInterstitial(String location) {
                if(DLog.isDebug()){
                    DLog.d( "ChartBoostSdk"+location+" interstitial shouldDisplayInterstitial");
                }
                // Only logs; the display decision is whatever the superclass returns.
                return super.shouldDisplayInterstitial(location);
            }

            @Override
            public boolean shouldDisplayRewardedVideo(String location) {
                // This callback has side effects: it clears both flags and fires onAdShow before
                // returning super's decision. onAdShow is therefore sent even if super declines
                // the display.
                AdBase adBase = getAdBase(location,"video");
                AdAdapter adAdapter = AdManager.getInstance().getCreatedAdAdapter(adBase);
                if(adAdapter!=null){
                    adAdapter.loading = false;
                    adAdapter.ready = false;
                    adAdapter.adsListener.onAdShow(adBase);
                }
                if(DLog.isDebug()){
                    DLog.d( "ChartBoostSdk"+location+" video shouldDisplayRewardedVideo");
                }
                return super.shouldDisplayRewardedVideo(location);
            }

            @Override
            public boolean shouldRequestInterstitial(String location) {
                if(DLog.isDebug()){
                    DLog.d( "ChartBoostSdk"+location+" interstitial shouldRequestInterstitial");
                }
                // Only logs; the request decision is left to the superclass.
                return super.shouldRequestInterstitial(location);
            }



            @Override
            public void willDisplayInterstitial(String location) {
                super.willDisplayInterstitial(location);
                if(DLog.isDebug()){
                    DLog.d( "ChartBoostSdk"+location+" interstitial willDisplayInterstitial");
                }
            }

            @Override
            public void willDisplayVideo(String location) {
                super.willDisplayVideo(location);
                if(DLog.isDebug()){
                    DLog.d( "ChartBoostSdk" + location + " video willDisplayVideo");
                }
            }
        };
    }

    /**
     * Thin alias of findAdBase with the same arguments and result.
     */
    public static AdBase getAdBase(String adId,String type){
        return findAdBase(adId,type);
    }


    /**
     * Reads a string from the application's manifest meta-data. It returns null when the key is
     * absent, and also when anything throws, such as a missing package entry or a null metaData
     * bundle. The exception message is logged in that case.
     */
    public static String getManifestInfo(Activity activity, String key) {
        try {
            String appKey = null;
            // 主动从清单文件获取 key
            String packName = activity.getPackageName();
            PackageManager pmClient = activity.getPackageManager();
            ApplicationInfo applicationInfo = pmClient.getApplicationInfo(
                    packName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // metaData is null when the manifest declares no meta-data. The resulting exception is
            // caught below and the method returns null.
            appKey = metaData.getString(key);
            if(DLog.isDebug()){
                DLog.d( "ChartBoostSdk "+key+":"+appKey);
            }
            return appKey;
        } catch (Exception e) {
            DLog.e(LabeledText.newBuilder("ChartBoostSdk getManifestInfo:").append(e.getMessage()).toString());
            return null;
        }
    }

    /**
     * Only logs the key and value when debugging; it stores nothing.
     */
    public static void setAdFixedConfig(String key,String value){


        if(DLog.isDebug()){
            DLog.d("ChartBoostSdk","setAdFixedConfig",null,null,null,"set chartBoost:"+key+"==>"+value);
        }
    }

    /**
     * Returns null for a null or empty id. Otherwise it looks up the config by the int hash of the
     * concatenated string, e.g. id "Default" with type "video" is looked up by the hash of
     * "chartboostDefaultvideo". The type is not checked, so a null type becomes the text "null".
     */
    public static AdBase findAdBase(String adIds,String videoType){
        if(!TextUtils.isEmpty(adIds)){
            return AdConfigService.getInstance().adDatas_AdIds.get(("chartboost"+adIds+videoType).hashCode());
        }
        return null;
    }

    public static boolean canBackPressed(){
        // Inverts Chartboost.onBackPressed: true means the SDK did not take the back press and the
        // caller may handle it.
        return !Chartboost.onBackPressed();
    }

    /**
     * Accepts either Chartboost error enum. Anything else, or null, yields an empty string, so
     * callers can call contains on the result without a null check.
     */
    public static String getErrorMsg(Object error){
        String errorStr = "";
        if(error!=null){
            if(error instanceof CBError.CBImpressionError){
                errorStr = ((CBError.CBImpressionError) error).name();
            }else if(error instanceof CBError.CBClickError){
                errorStr = ((CBError.CBClickError) error).name();
            }
        }
        return errorStr;
    }

    /**
     * AdUnit js的placement
     */
    public static String getPlacement(String adUnit){
        // Returns the text after the first underscore: "cb_Default" gives "Default". With no
        // underscore, indexOf gives -1, plus 1 is 0, so the whole id is returned. Null or empty
        // input gives "".
        if(!TextUtils.isEmpty(adUnit)){
            try{
                return adUnit.substring(adUnit.indexOf("_")+1);
            } catch (Exception e){
                DLog.e(e);
            }
        }
        return "";
    }

    /**
     * Both values come from manifest meta-data and are only logged through setAdFixedConfig before
     * use.
     */
    public static void initSDK( Activity activity){

        String appID = getManifestInfo(activity, "ChartboostAppId");
        String appSignature = getManifestInfo(activity, "ChartboostAppSignature");
        setAdFixedConfig("ChartboostAppId",appID);
        setAdFixedConfig("ChartboostAppSignature",appSignature);


        // The SDK is started only when both the id and the signature are present; otherwise this
        // returns silently with the SDK not started.
        if(!TextUtils.isEmpty(appSignature)&&!TextUtils.isEmpty(appID)){
            // 初始化chartboost sdk
            Chartboost.startWithAppId(activity, appID, appSignature);
        }
    }


    /**
     * Must run before the other lifecycle forwards, since it installs the delegate and starts the
     * SDK. Any exception is logged rather than thrown to the activity.
     */
    public static void onCreate(Activity activity) {//onCreate

        try {

            // The delegate is installed before the SDK is started so its callbacks, including
            // didInitialize, have a receiver.
            Chartboost.setDelegate(createDelegate());

            // Automatic activity tracking is turned off, so the host must forward every lifecycle
            // event through the methods below.
            Chartboost.setActivityCallbacks(false);

            // 初始化sdk
            initSDK(activity);

            // Chartboost.onCreate runs after start, whether or not start was attempted.
            Chartboost.onCreate(activity);


        } catch (Exception e) {

            e.printStackTrace();
            DLog.e("ChartBoostSdk init error:"+e.getMessage());
        }

    }

    /**
     * This and the other forwards are not wrapped in try, so SDK exceptions reach the calling
     * activity.
     */
    public static void onDestroy(Activity activity) {
        Chartboost.onDestroy(activity);

    }

    public static void onStart(Activity activity){
        Chartboost.onStart(activity);
    }

    public static void onStop(Activity activity){
        Chartboost.onStop(activity);
    }

    public static void onResume(Activity activity) {

        Chartboost.onResume(activity);

    }



    public static void onPause(Activity activity) {
        Chartboost.onPause(activity);

    }

}
