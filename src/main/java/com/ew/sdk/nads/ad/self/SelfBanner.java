/*
 * Serves the in-house adboost banner through the banner adapter, usually as one shared instance.
 * loadAd creates a single BannerAdView the first time, then sets its size from the configured
 * style and starts a load on every call. getBannerView picks between that banner and a task banner
 * view, based on the task segment and strategy that AdConfig returns for "banner". The listener
 * keeps the ready and loading flags and forwards clicks and errors. A successful load only sets
 * the flags and does not notify adsListener.
 */
package com.ew.sdk.nads.ad.self;

import android.view.View;

import com.ew.sdk.adboost.AdSize;
import com.ew.sdk.adboost.BannerAdView;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.task.TaskAgent;
import com.ew.sdk.task.TaskViewListener;

public class SelfBanner extends BannerAdAdapter {
    public static SelfBanner instance;

    public BannerAdView bannerView;

    /**
     * The instance is created on first use and then shared.
     */
    public static SelfBanner getInstance() {
        if (instance == null) {
            instance = new SelfBanner();
        }
        return instance;
    }

    public SelfBanner() {
        // The network name serves as both the ad id and the data name, with type "banner".
        adData = new AdsData(getName(), "banner");
        adData.adId = getName();
    }

    @Override
    public String getName() {
        return "fineadboost";
    }

    @Override
    public boolean isReady() {
        // The flag, the view's existence and the view's own readiness must all be true.
        return ready && bannerView != null && bannerView.isReady();
    }

    @Override
    public void loadAd() {
        // The view, its listener and the onAdInit report are set up only once. Later loads reuse
        // them.
        if (bannerView == null) {
            adsListener.onAdInit(adData);
            bannerView = new BannerAdView(AppStart.mApp);
            bannerView.setAdListener(createAdListener());
        }
        // A banner_style of 0 selects BANNER. Any other value selects SMART_BANNER.
        bannerView.setAdSize(AdConfigService.banner_style == 0 ? AdSize.BANNER : AdSize.SMART_BANNER);
        loading = true;
        bannerView.loadAd();
        adsListener.onAdStartLoad(adData);
    }

    @Override
    public View getBannerView() {
        // The adboost banner is told to show, and ready is cleared, before the choice below. This
        // happens even when a task view ends up being returned.
        ready = false;
        if (bannerView != null) bannerView.showAd();
        // Segment 1 consults the strategy: strategy 1 prefers the self ad, and any other strategy
        // prefers task data. Segment 2 uses task data only. Segment 3 and other values check only
        // the self ad. Example: segment 1, strategy 2, task data present and banner_style 0 gives
        // getTaskBannerView(2, ...).
        int taskSegment = AdConfig.getInstance().detectionSelfTask("banner", null);
        switch (taskSegment) {
            case 1:
                int taskStrategy = AdConfig.getInstance().showSelfTask("banner", null);
                if (taskStrategy == 1) {
                    if (DataAdapter.hasSelfAd("banner", null)) {
                        return bannerView;
                    }
                    else if (TaskAgent.hasBannerTaskData()) {
                        // Style 0 asks for task banner variant 2, and any other style asks for
                        // variant 1. The task view's close and show callbacks are empty, so
                        // adsListener hears of neither.
                        return AdConfigService.banner_style == 0 ?
                                TaskAgent.getTaskBannerView(2, new TaskViewListener() {
                                    @Override
                                    public void onClose() {

                                    }

                                    @Override
                                    public void onShow() {

                                    }
                                }) :
                                TaskAgent.getTaskBannerView(1, new TaskViewListener() {
                                    @Override
                                    public void onClose() {

                                    }

                                    @Override
                                    public void onShow() {

                                    }
                                });
                    }
                }
                else {
                    if (TaskAgent.hasBannerTaskData()) {
                        return AdConfigService.banner_style == 0 ?
                                TaskAgent.getTaskBannerView(2, new TaskViewListener() {
                                    @Override
                                    public void onClose() {

                                    }

                                    @Override
                                    public void onShow() {

                                    }
                                }) :
                                TaskAgent.getTaskBannerView(1, new TaskViewListener() {
                                    @Override
                                    public void onClose() {

                                    }

                                    @Override
                                    public void onShow() {

                                    }
                                });
                    }
                    else if (DataAdapter.hasSelfAd("banner", null)) {
                        return bannerView;
                    }
                }
                break;
            case 2:
                if (TaskAgent.hasBannerTaskData()) {
                    return AdConfigService.banner_style == 0 ?
                            TaskAgent.getTaskBannerView(2, new TaskViewListener() {
                                @Override
                                public void onClose() {

                                }

                                @Override
                                public void onShow() {

                                }
                            }) :
                            TaskAgent.getTaskBannerView(1, new TaskViewListener() {
                                @Override
                                public void onClose() {

                                }

                                @Override
                                public void onShow() {

                                }
                            });
                }
                break;
            case 3:
                if(DataAdapter.hasSelfAd("banner", null)) {
                    return bannerView;
                }
                break;
            default:
                if(DataAdapter.hasSelfAd("banner", null)){
                    return bannerView;
                }
                break;
        }
        // Every path that does not return a task view ends here with bannerView. That view is null
        // if loadAd has never run.
        return bannerView;
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                ready = true;
                loading = false;
            }

            @Override
            public void onAdClicked() {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onAdError(String error) {
                // A failed load clears both flags, so isReady stays false until a later load
                // succeeds.
                ready = false;
                loading = false;
                adsListener.onAdError(adData, error, null);
            }
        };
    }

}
