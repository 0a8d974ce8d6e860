/*
 * Serves the in-house adboost native ad through the native adapter, usually as one shared
 * instance. Each loadAd builds a new NativeAdView on the application context, with a listener that
 * keeps the ready and loading flags. bindView picks between that view and a task native view,
 * based on the task segment and strategy that AdConfig returns for "native" on the given page. It
 * places the chosen view into adLayout and reports the show.
 */
package com.ew.sdk.nads.ad.self;

import com.ew.sdk.adboost.NativeAdView;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.task.TaskAgent;
import com.ew.sdk.task.TaskViewListener;

public class SelfNative extends NativeAdAdapter {
    public static SelfNative instance;

    public NativeAdView nativeAdView;

    /**
     * The instance is created on first use and then shared.
     */
    public static SelfNative getInstance() {
        if (instance == null) {
            instance = new SelfNative();
        }
        return instance;
    }

    public SelfNative() {
        adData = new AdsData(getName(), "native");
        adData.adId = getName();
    }

    @Override
    public String getName() {
        return "fineadboost";
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        // Unlike the banner, every load reports onAdInit again and discards the earlier view.
        adsListener.onAdInit(adData);
        nativeAdView = new NativeAdView(AppStart.mApp);
        nativeAdView.setAdListener(createAdListener());
        loading = true;
        nativeAdView.loadAd();
        adsListener.onAdStartLoad(adData);
    }

    @Override
    public void bindView(String page) {
        adData.page = page;
        // The page is recorded even when this returns early. Nothing is shown before loadAd has
        // run or before a layout has been set.
        if (adLayout == null || nativeAdView == null) return;
        boolean show = false;
        int taskSegment = AdConfig.getInstance().detectionSelfTask("native", page);
        // Segment 1 follows the strategy: strategy 1 tries the self ad first, and any other
        // strategy tries task data first. Segment 2 tries task data, then falls back to the self
        // ad. Segment 3 and other values check only the self ad. Example: segment 2, no task data
        // and a self ad present sets show to true.
        switch (taskSegment) {
            case 1:
                int taskStrategy = AdConfig.getInstance().showSelfTask("native", page);
                if (taskStrategy == 1) {
                    if (DataAdapter.hasSelfAd("native", page)) {
                        //show self, ignore the task logic
                        show = true;
                    }
                    else if (TaskAgent.hasNativeTaskData()) {
                        // The task view replaces whatever is in the layout, and the show is
                        // reported at once. Its own close and show callbacks are empty.
                        adLayout.removeAllViews();
                        adsListener.onAdShow(adData);
                        adLayout.addView(TaskAgent.getTaskNativeView(new TaskViewListener() {
                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onShow() {

                            }
                        }));
                    }
                }
                else {
                    if (TaskAgent.hasNativeTaskData()) {
                        adLayout.removeAllViews();
                        adsListener.onAdShow(adData);
                        adLayout.addView(TaskAgent.getTaskNativeView(new TaskViewListener() {
                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onShow() {

                            }
                        }));
                    }
                    else if (DataAdapter.hasSelfAd("native", page)) {
                        show = true;
                    }
                }
                break;
            case 2:
                if (TaskAgent.hasNativeTaskData()) {
                    adLayout.removeAllViews();
                    adsListener.onAdShow(adData);
                    adLayout.addView(TaskAgent.getTaskNativeView(new TaskViewListener() {
                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onShow() {

                        }
                    }));
                }
                else if (DataAdapter.hasSelfAd("native", page)) {
                    show = true;
                }
                break;
            case 3:
                if (DataAdapter.hasSelfAd("native", page)) {
                    show = true;
                }
                break;
            default:
                if (DataAdapter.hasSelfAd("native", page)) {
                    show = true;
                }
                break;
        }
        // The adboost view is used only when a self ad was found. If neither source has data, the
        // layout is left unchanged and no show is reported.
        if (show) {
            adLayout.removeAllViews();
            adsListener.onAdShow(adData);
            adLayout.addView(nativeAdView);
            nativeAdView.showAd();
        }
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                ready = true;
                loading = false;
            }

            @Override
            public void onAdShow() {
                // the show is reported in bindView
                super.onAdShow();
                // Once shown, the view is no longer ready, so a new loadAd is needed before
                // isReady returns true again.
                ready = false;
                loading = false;
            }

            @Override
            public void onAdClicked() {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onAdError(String error) {
                ready = false;
                loading = false;
                adsListener.onAdError(adData, error, null);
            }
        };
    }

}
