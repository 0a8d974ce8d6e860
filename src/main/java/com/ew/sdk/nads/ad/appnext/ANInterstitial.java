/*
 * Shows one Appnext native ad as a full-screen interstitial inside a dialog. loadAd creates a new
 * AppnextAPI and asks for one ad, and the listener stores the list and sets ready. show builds a
 * layout for the current orientation from the first ad and reports the impression. It then wires
 * clicks on the media, icon and button to adClick and opens the dialog. The close button and the
 * back key both go through dismissAd, which removes the view and reports onAdClosed.
 */
package com.ew.sdk.nads.ad.appnext;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.ew.sdk.R;
import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.ImgLoader;
import com.ew.sdk.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Appnext 原生插屏广告
 */
public class ANInterstitial extends InterstitialAdAdapter {
    /**
     * A new instance is created on every loadAd call.
     */
    public AppnextAPI api;
    public List<AppnextAd> ads;
    /**
     * Set by inflateAdView. The click listeners read it when a click happens.
     */
    public AppnextAd currentAd;

    /**
     * A new dialog is created on every show that has a built container.
     */
    public ANDialog dialog;
    /**
     * Filled by inflateAdView with the views that refreshAction and the bind methods use. The
     * views are kept in fields for that reason.
     */
    public ViewGroup container;
    public View buttonLayout;
    public ImageView iconView;
    public ImageView mediaView;
    public TextView closeView;
    public View closeButton;
    public long startTime;

    @Override
    public String getName() {
        return "annative";
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadAd() {
        try {
            //加载广告
            adsListener.onAdInit(adData);

            api = new AppnextAPI(AppStart.mApp, adData.adId);
            AppnextNativeListener listener = createNativeListener();
            api.setAdListener(listener);

            AppnextAdRequest adRequest = new AppnextAdRequest();
            adRequest.setCount(1);
            api.loadAds(adRequest);

            // onAdStartLoad comes after loadAds, so it is skipped if loadAds throws.
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            DLog.e("loadAd error", e);
        }
    }

    /**
     * 创建广告加载的回调
     */
    private AppnextNativeListener createNativeListener() {
        return new AppnextNativeListener() {
            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> ads) {
                if (ads != null && ads.size() > 0) {
                    DLog.d("annative interstiti size: " + ads.size());

                    // The flags are set and the list is stored before onAdLoadSucceeded, so a show
                    // triggered by that event finds the ad.
                    ready = true;
                    loading = false;

                    setAds(ads);
                    adsListener.onAdLoadSucceeded(adData);
                } else {
                    ready = false;
                    loading = false;

                    // A null or empty result is reported as "no fill".
                    adsListener.onAdError(adData, "no fill", null);
                }
            }

            @Override
            public void onError(String error) {
                ready = false;
                loading = false;
                adsListener.onAdError(adData, error, null);
            }
        };
    }

    private List<AppnextAd> setAds(List<AppnextAd> ads) {
        this.ads = ads;

        return ads;
    }

    private AppnextAd getFirstAd() {
        // Returns null when nothing has loaded or the list is empty. inflateAdView then returns
        // without building anything.
        if (ads == null || ads.size() == 0) {
            return null;
        }
        return ads.get(0);
    }

    @SuppressWarnings("Duplicates")
    private void inflateAdView() {
        try {
            currentAd = getFirstAd();
            if (currentAd == null) return;

            boolean isPad = SystemUtils.isPad();

            Context context = AppStart.mApp;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;

            // Landscape uses a single layout, and portrait picks a tablet or phone layout.
            // setImageWidth is applied only in portrait. For any other orientation value,
            // container keeps its previous value, which is null on the first show.
            int orientation = AdSize.getOrientation();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                container = (ViewGroup) inflater.inflate(R.layout.ew_interstitial_l_fb, null);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                if (isPad) {
                    container = (ViewGroup) inflater.inflate(R.layout.ew_interstitial_p_fb_4, null);
                } else {
                    container = (ViewGroup) inflater.inflate(R.layout.ew_interstitial_p_fb_2, null);
                }

                setImageWidth(container);
            }


            // title, summary, closeButton and closeView are used without null checks, so every
            // layout must contain them. The icon, media, big media and button views may be missing
            // and are checked before use.
            closeButton = container.findViewById(R.id.ew_closeBtn);
            closeView = container.findViewById(R.id.ew_nativeAdClose);
            iconView = container.findViewById(R.id.ew_nativeAdIcon);
            TextView title = container.findViewById(R.id.ew_nativeAdTitle);
            TextView summary = container.findViewById(R.id.ew_nativeAdDesc);
            mediaView = container.findViewById(R.id.ew_nativeAdMedia);
            ImageView mediaBigView = container.findViewById(R.id.ew_nativeAdMediaBig);
            buttonLayout = container.findViewById(R.id.ew_buttonLayout);

            String adTitle = currentAd.getAdTitle();
            String adBody = currentAd.getAdDescription();
            String wideImage = currentAd.getWideImageURL();
            String adIcon = currentAd.getImageURL();

            title.setText(adTitle);
            summary.setText(adBody);

            if (iconView != null) {
                ImgLoader.getInstance().loadImg(adIcon, iconView);
            }

            if (mediaView != null) {
                // The wide image fills both the media view and the big media view, whichever of
                // them the layout has.
                ImgLoader.getInstance().loadImg(wideImage, mediaView);
            }

            if (mediaBigView != null) {
                ImgLoader.getInstance().loadImg(wideImage, mediaBigView);
            }

            // The impression, and with it onAdShow, is reported when the view is built, just
            // before the dialog is shown.
            adImpression(currentAd);
        } catch (Exception e) {
            DLog.e("updateAdView error", e);
        }
    }

    /**
     * 移除广告并回调关闭
     */
    private void dismissAd() {
        // Shared by the close button and the back key, so both report onAdClosed after the view is
        // removed.
        removeAdView();
        adsListener.onAdClosed(adData);
    }

    private void removeAdView() {
        // The container is detached from its parent first, then the dialog is dismissed. An
        // exception from dismissing is logged and not thrown.
        if (container != null && container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            DLog.e("finish error", e);
        }
    }

    /**
     * 广告点击
     */
    @SuppressWarnings("Duplicates")
    public void adClick(AppnextAd adObj) {
        try {
            // With no api, the click is dropped silently and no onAdClicked is sent.
            if (api != null) {
                api.adClicked(adObj);
                adsListener.onAdClicked(adData);
            }
        } catch (Exception e) {
            DLog.e("adClick error", e);
        }
    }

    /**
     * 展示回调
     */
    @SuppressWarnings("Duplicates")
    public void adImpression(AppnextAd adObj) {
        try {
            if (api != null) {
                api.adImpression(adObj);
                adsListener.onAdShow(adData);
            }
        } catch (Exception e) {
            DLog.e("adImpression error", e);
        }
    }


    @Override
    public void onDestroy() {
        try {
            // Removes the view and dialog without reporting onAdClosed.
            removeAdView();
        } catch (Exception e) {
            DLog.e("onDestroy error", e);
        }
    }

    @Override
    public void show(String page) {
        try {
            // The page is stored before inflation so that the impression reported inside
            // inflateAdView carries it.
            adData.page = page;

            inflateAdView();
            startTime = System.currentTimeMillis();

            // If no container was built, for example because no ad is stored, no dialog appears.
            // ready is still cleared below.
            if (container != null) {
                refreshAction();

                // The dialog is attached to BaseAgent.currentActivity, not the application context
                // used for inflating.
                dialog = new ANDialog(BaseAgent.currentActivity,
                        R.style.ew_dialog);
                dialog.setContentView(container);
                dialog.show();
            }

            ready = false;
        } catch (Exception e) {
            DLog.e("show error", e);
        }
    }

    @SuppressWarnings("Duplicates")
    public void refreshAction() {
        bindMediaClick();
        bindIconClick();
        bindButtonClick();

        // Only closeButton dismisses the ad. closeView is hidden and gets no listener.
        closeButton.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAd();
            }
        });
    }

    private void bindButtonClick() {
        // Each bind method returns without wiring anything when there is no current ad or the
        // layout lacks its view.
        if (currentAd == null || buttonLayout == null) return;
        try {
            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCurrentAd() != null) adClick(getCurrentAd());
                }
            });
        } catch (Exception e) {
            DLog.e("refreshAction error", e);
        }
    }

    private void bindMediaClick() {
        if (currentAd == null || mediaView == null) return;
        try {
            mediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCurrentAd() != null) adClick(getCurrentAd());
                }
            });
        } catch (Exception e) {
            DLog.e("refreshAction error", e);
        }
    }

    private void bindIconClick() {
        if (currentAd == null || iconView == null) return;
        try {
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCurrentAd() != null) adClick(getCurrentAd());
                }
            });
        } catch (Exception e) {
            DLog.e("refreshAction error", e);
        }
    }

    private AppnextAd getCurrentAd() {
        return currentAd;
    }

    /**
     * A non-static inner class, so onBackPressed can call the enclosing adapter's dismissAd.
     */
    public class ANDialog extends Dialog {

        public ANDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void onBackPressed() {
            // Back press goes through dismissAd instead of the default handling. removeAdView
            // dismisses this dialog and onAdClosed is reported.
            dismissAd();
        }
    }
}
