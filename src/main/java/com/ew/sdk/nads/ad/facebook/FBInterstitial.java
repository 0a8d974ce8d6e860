/*
 * Shows a Facebook native ad as a full-screen interstitial inside a dialog. loadAd configures and
 * initializes the SDK, then requests a NativeAd with all media cached; onAdLoaded marks the
 * adapter ready. show rebuilds the view through updateAdView, which picks a layout by orientation
 * and tablet size, and, if still ready, wires the touch handlers in refreshAction, places the view
 * in an FBDialog on the current activity and clears ready. Closing by the close button or the back
 * key runs notifyClosed, which detaches the view, dismisses the dialog and reports onAdClosed. The
 * pendingTouch and pendingClose flags, set by the touch listeners, decide which touches on the
 * root layout and title bar are passed on.
 */
package com.ew.sdk.nads.ad.facebook;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.SystemUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：facebook native类配置
 */
public class FBInterstitial extends InterstitialAdAdapter {
    /**
     * Wall-clock milliseconds of the latest show call, recorded whether or not the dialog
     * appeared.
     */
    public long showTime;
    /**
     * A new dialog is created on each successful show; dismissDialog closes whichever one is
     * current.
     */
    public FBDialog dialog;
    public NativeAd nativeAd;
    public ViewGroup rootView;
    /**
     * Created only while null, so later updateAdView calls reuse this instance and move it into
     * each newly inflated layout.
     */
    public AdChoicesView adChoicesView;
    public AdIconView iconView;
    public MediaView mediaView;
    /**
     * Set by a touch on the media, icon or button area; a later title touch turns it into
     * pendingClose, and a root-layout touch clears both.
     */
    public boolean pendingTouch;
    public boolean pendingClose;
    public TextView titleView;
    public TextView closeTextView;

    public View closeButton;
    public View rootLayout;
    public View buttonLayout;

    @Override
    public String getName() {
        return "fbnative";
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    // 用于加载广告
    @Override
    public void loadAd() {
        // Unlike the banner adapters, a setup failure here is only logged and not reported to
        // adsListener.
        try {
            if (!TextUtils.isEmpty(Constant.fbTestId)) {
                AdSettings.addTestDevice(Constant.fbTestId);
            }

            if (Constant.childDirected) {
                AdSettings.setIsChildDirected(true);
            }
            if (!AudienceNetworkAds.isInitialized(AppStart.mApp)) {
                AudienceNetworkAds.initialize(AppStart.mApp);
            }
            adsListener.onAdInit(adData);

            // Create a native ad request with a unique placement ID
            // (generate your own on the Facebook app settings).
            // Use different ID for each ad placement in your app.
            nativeAd = new NativeAd(AppStart.mApp, adData.adId);

            // Set a listener to get notified on changes or
            // when the user interact with the ad.
            nativeAd.setAdListener(createAdListener());

            // initiate a request to load an ad.
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);

            adsListener.onAdStartLoad(adData);

        } catch (Exception e) {
            DLog.e("loadAd error", e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Tears down the dialog without reporting onAdClosed; only notifyClosed reports the
            // close.
            dismissDialog();
        } catch (Exception e) {
            DLog.e("onDestroy error", e);
        }
    }

    /**
     * Uses the view fields found by updateAdView, so it must run after a successful rebuild; show
     * calls it only when rootView is set.
     */
    public void refreshAction() {
        closeButton.setVisibility(View.VISIBLE);
        closeTextView.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd(FBInterstitial.this);
            }
        });
        // Consumes touches on the root layout unless a flag is pending; a pending flag is cleared
        // on the first such event, which alone is passed on to normal handling.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isPendingTouch(FBInterstitial.this) || isPendingClose(FBInterstitial.this)) {
                    setPendingTouch(FBInterstitial.this, false);
                    setPendingClose(FBInterstitial.this, false);
                    return false;
                }
                return true;
            }
        });
        // A title touch right after a media, icon or button touch swaps pendingTouch for
        // pendingClose and passes the event on; any other title touch is consumed.
        titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isPendingTouch(FBInterstitial.this)) {
                    setPendingTouch(FBInterstitial.this, false);
                    setPendingClose(FBInterstitial.this, true);
                    return false;
                }

                return true;
            }
        });

        // This listener and the two after it only raise pendingTouch and return false, so the
        // touched view keeps its normal handling, including the SDK's click registration.
        mediaView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setPendingTouch(FBInterstitial.this, true);
                return false;
            }
        });

        iconView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setPendingTouch(FBInterstitial.this, true);
                return false;
            }
        });

        buttonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setPendingTouch(FBInterstitial.this, true);
                return false;
            }
        });
    }

    /**
     * Static helpers let the anonymous listeners and FBDialog reach this adapter's private close
     * path and flags.
     */
    public static void closeAd(FBInterstitial fbInterstitial) {
        fbInterstitial.notifyClosed();
    }

    /**
     * Both flag setters return the value they stored.
     */
    public static boolean setPendingTouch(FBInterstitial fbInterstitial, boolean flag) {
        fbInterstitial.pendingTouch = flag;
        return flag;
    }

    public static boolean isPendingTouch(FBInterstitial fbInterstitial) {
        return fbInterstitial.pendingTouch;
    }

    public static boolean setPendingClose(FBInterstitial fbInterstitial, boolean flag) {
        fbInterstitial.pendingClose = flag;
        return flag;
    }

    public static boolean isPendingClose(FBInterstitial fbInterstitial) {
        return fbInterstitial.pendingClose;
    }

    /**
     * These four accessors all return the same adData and differ only in the callback that uses
     * them.
     */
    public static AdBase getFailedAdData(FBInterstitial fbInterstitial) {
        return fbInterstitial.adData;
    }

    public static AdBase getLoadedAdData(FBInterstitial fbInterstitial) {
        return fbInterstitial.adData;
    }

    public static AdBase getClickedAdData(FBInterstitial fbInterstitial) {
        return fbInterstitial.adData;
    }

    public static AdBase getShownAdData(FBInterstitial fbInterstitial) {
        return fbInterstitial.adData;
    }

    @Override
    public void show(String page) {
        try {
            // The page name is stored on adData so the callbacks that follow carry it.
            if (adData != null) {
                adData.page = page;
            }

            // The view is rebuilt on every show from the loaded nativeAd. ready holds from the load
            // until the show, and updateAdView clears it when filling the view fails.
            updateAdView();
            showTime = System.currentTimeMillis();

            // rootView stays null when no layout was inflated, for example when the orientation is
            // neither landscape nor portrait and no earlier show built a view.
            if (isReady() && rootView != null) {
                refreshAction();
                // The dialog is attached to BaseAgent.currentActivity and uses the ew_dialog
                // style, which decides its full-screen look.
                dialog = new FBDialog(BaseAgent.currentActivity, R.style.ew_dialog);
                dialog.setContentView(rootView);
                dialog.show();

                // Clearing ready limits each successful load to one display until the next
                // onAdLoaded.
                ready = false;
            }
        } catch (Exception e) {
            DLog.e("show error", e);
        }
    }

    private void notifyClosed() {
        // The dialog is dismissed before onAdClosed is reported, so listeners see the ad already
        // gone.
        dismissDialog();
        adsListener.onAdClosed(adData);
    }

    private void dismissDialog() {
        // Removes the view from the dialog's content parent before dismissal; a null view or
        // parent is skipped.
        if (null != rootView) {
            if (null != rootView.getParent()) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            // 移除master view的原始广告view
        }
        try {
            // Dismisses only a dialog that is still showing; any exception is logged so onAdClosed
            // is still reported.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            DLog.e("finish error", ex);
        }
    }

    private NativeAdListener createAdListener() {
        return new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                ready = false;
                loading = false;
                // Same error text format as the banners: code, one space, message.
                adsListener.onAdError(getFailedAdData(FBInterstitial.this), adError.getErrorCode() + " " + adError.getErrorMessage(), null);
            }

            // Ad finished loading.
            @Override
            public void onAdLoaded(Ad ad) {
                // Here ready is set as soon as the ad loads, because the view is built later, at
                // show time.
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(getLoadedAdData(FBInterstitial.this));
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(getClickedAdData(FBInterstitial.this));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // onAdShow is tied to the SDK's impression log, not to the dialog's show call.
                adsListener.onAdShow(getShownAdData(FBInterstitial.this));
                // Native ad impression is logged.
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                if (DLog.isDebug()) {
                    DLog.d("FBInterstital Native ad finished downloading all assets.");
                }
            }
        };
    }

    /**
     * Does nothing without a loaded ad or an inflater; a failure while filling the inflated view
     * clears ready so show skips it.
     */
    public void updateAdView() {
        if (nativeAd == null) {
            return;
        }

        // Only the tablet portrait branch sets these params.
        ViewGroup.LayoutParams bgParams = null;

        boolean isPad = SystemUtils.isPad();
        LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        int orientation = AdSize.getOrientation();
        // Landscape and portrait each get their own layout; any other orientation value leaves
        // rootView as it was.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView = (ViewGroup) inflater.inflate(R.layout.ew_interstitial_l_fb_ni, null);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isPad) {
                rootView = (ViewGroup) inflater.inflate(R.layout.ew_interstitial_p_fb_ni_2, null);
                // Fits a 480:800 box into 90% of the screen. With 1600x2560 px, w=1440, h=2304,
                // the ratio 0.625 exceeds 0.6, so r=2304/800=2.88 and the box becomes 1382x2304
                // px, centred.
                float w = AdSize.getWidthPixels() * 0.9f;
                float h = AdSize.getHeightPixels() * 0.9f;
                float radio = w / h; // 横屏宽比高
                float ratio = 0.6f;
                float r = 1;// 缩放比
                if (ratio < radio) {
                    r = h / 800f;
                } else {
                    r = w / 480f;
                }

                View rootChildLayout = rootView.findViewById(R.id.ew_rootLayout);
                bgParams = new RelativeLayout.LayoutParams((int) (480 * r), (int) (800 * r));
                ((RelativeLayout.LayoutParams) bgParams).addRule(RelativeLayout.CENTER_IN_PARENT);
                rootChildLayout.setLayoutParams(bgParams);
            } else {
                rootView = (ViewGroup) inflater.inflate(R.layout.ew_interstitial_p_fb_ni_1, null);
            }
        }

        /* 获取加载好的view */
        rootLayout = rootView.findViewById(R.id.ew_rootLayout);
        closeButton = rootView.findViewById(R.id.ew_closeBtn);
        closeTextView = rootView.findViewById(R.id.ew_nativeAdClose);
        View layoutView = rootView.findViewById(R.id.ew_adLayout);
        iconView = rootView.findViewById(R.id.ew_nativeAdIcon);
        TextView titleTextView = rootView.findViewById(R.id.ew_nativeAdTitle);
        TextView descTextView = rootView.findViewById(R.id.ew_nativeAdDesc);
        mediaView = rootView.findViewById(R.id.ew_nativeAdMedia);
        TextView actionTextView = rootView.findViewById(R.id.ew_nativeAdCallToAction);

        buttonLayout = rootView.findViewById(R.id.ew_buttonLayout);
        RelativeLayout adTagLayout = rootView.findViewById(R.id.ew_adTagLayout);
        titleView = rootView.findViewById(R.id.ew_top_title);

        try {
            if (adChoicesView == null) {
                try {
                    // A failure to create the AdChoices view is reported through onAdError, but
                    // filling the rest of the view continues.
                    adChoicesView = new AdChoicesView(AppStart.mApp, nativeAd, true);
                } catch (Exception e) {
                    adsListener.onAdError(adData, "add adChoicesView error!", e);
                }
            }

            if (adTagLayout != null) {
                if (adChoicesView != null) {
                    // A view can have only one parent, so the reused AdChoices view is detached
                    // from the previous layout first.
                    if (adChoicesView.getParent() != null)
                        ((ViewGroup) adChoicesView.getParent()).removeView(adChoicesView);
                    // 52 dp in pixels, added as the first child of the tag layout and aligned to
                    // its left edge.
                    int adTagWidth = (int) (52 * AdSize.density);
                    // Add the AdChoices icon
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adTagWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    adTagLayout.addView(adChoicesView, 0, lp);
                }
            }
            // The host app's own label is shown in the top title bar; a failed package lookup
            // lands in the catch below.
            String appName = AppStart.mApp.getPackageManager().getPackageInfo(AppStart.mApp.getPackageName(), 0).applicationInfo.loadLabel(AppStart.mApp.getPackageManager()).toString();
            // Set the Text.
            String interstitialAdCallToAction = nativeAd.getAdCallToAction();
            String adTitle = nativeAd.getAdvertiserName();
            String adSocialContext = nativeAd.getAdBodyText();
            actionTextView.setText(interstitialAdCallToAction);
            titleTextView.setText(adTitle);
            descTextView.setText(adSocialContext);
            titleView.setText(appName);

            // Create a list of clickable views
            List<View> clickableViews = new ArrayList<>();
            // Only the ad layout is clickable; when it is missing, registration is skipped but
            // ready is left as it was.
            clickableViews.add(layoutView);
            if (layoutView != null) {
                nativeAd.registerViewForInteraction(layoutView, mediaView, iconView, clickableViews);
            }
        } catch (Exception e) {
            DLog.e("updateAdView error", e);
            // A view that could not be filled is not shown.
            ready = false;
        }
    }

    /**
     * Overrides the back key so closing goes through closeAd and onAdClosed is reported, rather
     * than a plain dismiss.
     */
    public class FBDialog extends Dialog {

        public FBDialog(Context context, int themeId) {
            super(context, themeId);
        }

        @Override
        public void onBackPressed() {
            closeAd(FBInterstitial.this);
        }
    }

}
