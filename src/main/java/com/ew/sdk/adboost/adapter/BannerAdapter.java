/*
 * Builds the view for a self-served banner ad and hands it to an AdAdapterListener. Callers set
 * the listener and the size, then call loadBannerAd. fillAd picks a layout and an ad from the
 * "native" pool for MEDIUM_RECTANGLE, or from the "banner" pool for any other size. It binds the
 * title, description, image and action label and wires clicks to handleClick. It then posts the
 * finished view to BaseAgent.HANDLER for onAdLoaded. showAd and handleClick report the show and
 * click for whichever ad the last fill chose.
 */
package com.ew.sdk.adboost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.adboost.AdError;
import com.ew.sdk.adboost.AdSize;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.adboost.model.ConditionStyle;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.model.SelfImageInfo;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.EventUtils;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.ImgLoader;

import java.util.Random;

/**
 * Banner.
 */
public class BannerAdapter implements AdAdapter {

    public Context context;
    public SelfAdData adData;
    public AdSize adSize;
    /**
     * Holds the view from the latest fill; each load replaces it, and it is what the posted
     * callback hands to the listener.
     */
    public View adView;
    public AdAdapterListener adapterListener;

    public void setAdAdapterListener(AdAdapterListener listener) {
        adapterListener = listener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * setAdSize should be called first: the size chooses the branch in fillAd, and the banner
     * branch reads its height to size the icon.
     */
    public void loadBannerAd(Context context) {
        this.context = context;
        fillAd();
    }

    private void fillAd() {
        // MEDIUM_RECTANGLE fills a native-style layout from the "native" pool; every other size,
        // including a null size, takes the banner branch below.
        if (adSize == AdSize.MEDIUM_RECTANGLE) {
            int layoutId = -1;
            ConditionStyle conditionStyle = AdConfig.getInstance().getConditionStyleByName("native");
            if (conditionStyle != null) {
                // Only template "n1" is recognised; any other value, or no style at all, leaves
                // layoutId at -1, which the next check replaces with the same layout.
                switch (conditionStyle.getTemplateNumber()) {
                    case "n1":
                        layoutId = R.layout.ew_native_1;
                        break;
                    default:
                        break;
                }
            }
            if (layoutId == -1) {
                layoutId = R.layout.ew_native_1;
            }
            // Inflates through the application held in AppStart.mApp rather than the passed
            // context; if no inflater comes back, the method ends without any listener callback.
            LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;
            adView = inflater.inflate(layoutId, null);
            ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adView.setLayoutParams(adParams);
            boolean hasAd = false;
            SelfImageInfo imageInfo = null;
            adData = DataAdapter.getNextSelfAdData("native");
            if (adData != null) {
                // A medium rectangle needs an image of type "l"; an ad without one is reported as
                // NO_FILL, the same as no ad at all.
                imageInfo = adData.getRandomImageByType("l");
                if (imageInfo != null) {
                    hasAd = true;
                }
            }
            if (!hasAd) {
                if (adapterListener != null) {
                    adapterListener.onAdError(BannerAdapter.this, AdError.NO_FILL);
                }
                return;
            }
            TextView adTitle = adView.findViewById(R.id.ew_adTitle);
            TextView adDesc = adView.findViewById(R.id.ew_adDesc);
            ImageView adMedia = adView.findViewById(R.id.ew_adMedia);
            TextView adAction = adView.findViewById(R.id.ew_adAction);
            if (adTitle != null) {
                adTitle.setText(adData.title);
            }
            if (adDesc != null) {
                adDesc.setText(adData.sdesc);
            }
            if (adMedia != null && adData != null) {
                // res is set to the image path actually displayed, so later events for this fill
                // carry that path.
                adData.res = imageInfo.imgurl;
                ImgLoader.getInstance().loadImg(Constant.getUrlResource(Constant.currentDomain, imageInfo.imgurl), adMedia);
            }
            if (adAction != null) {
                // Chooses one of the two call-to-action labels with equal chance on every fill.
                adAction.setText(new Random().nextInt(2) == 0 ? R.string.ew_play_now : R.string.ew_start_now);
                adAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick();
                    }
                });
            }
            // The whole ad view is clickable, not only the action button; both go through
            // handleClick.
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
        } else {
            // The banner branch fetches its ad before choosing a layout, so an empty pool returns
            // NO_FILL without inflating anything.
            adData = DataAdapter.getNextSelfAdData("banner");

            if (adData == null) {
                if (adapterListener != null) {
                    adapterListener.onAdError(this, AdError.NO_FILL);
                }
                return;
            }

            int layoutId = -1;
            ConditionStyle conditionStyle = AdConfig.getInstance().getConditionStyleByName("banner");
            if (conditionStyle != null) {
                // Only template "b1" is recognised; anything else falls back to ew_banner_1 below.
                switch (conditionStyle.getTemplateNumber()) {
                    case "b1":
                        layoutId = R.layout.ew_banner_1;
                        break;
                    default:
                        break;
                }
            }

            if (layoutId == -1) {
                layoutId = R.layout.ew_banner_1;
            }

            // Unlike the medium branch, this inflates with the caller's context.
            adView = View.inflate(context, layoutId, null);

            ImageView adIcon = adView.findViewById(R.id.ew_adIcon);
            TextView adTitle = adView.findViewById(R.id.ew_adTitle);
            TextView adDesc = adView.findViewById(R.id.ew_adDesc);
            TextView adAction = adView.findViewById(R.id.ew_adAction);

            try {
                if (adIcon != null) {
                    // For banners the displayed asset is the icon, so res takes the icon value.
                    adData.res = adData.icon;
                    ImgLoader.getInstance().loadImg(adData.iconurl, adIcon);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adIcon.getLayoutParams();
                    if (lp != null) {
                        int size = adSize.getHeightInPixels(context);
                        // the icon takes 80% of the banner height, the rest is split into margins
                        int padding = (int) (size * 0.2);
                        // Example: a 150 px high banner gives padding 30, so the icon is 120 x 120
                        // and each margin is 15 px.
                        lp.width = lp.height = size - padding;
                        padding = padding / 2;
                        lp.setMargins(padding, padding, padding, padding);
                    }
                }
                if (adTitle != null) {
                    adTitle.setText(adData.title);
                }
                if (adDesc != null) {
                    adDesc.setText(adData.sdesc);
                }
                if (adAction != null) {
                    adAction.setText(new Random().nextInt(2) == 0 ? R.string.ew_play_now : R.string.ew_start_now);
                    adAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleClick();
                        }
                    });
                }

                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick();
                    }
                });

            } catch (Exception e) {
                // A failure while binding is only logged; execution still reaches the callback
                // below, so the listener receives the view as far as it was filled.
                DLog.e("loadad e ", e);
            }
        }

        if (adapterListener != null) {
            // Delivery is posted to BaseAgent.HANDLER, so onAdLoaded runs after fillAd returns.
            // The view is first detached from any parent so the listener can add it to its own
            // container. With no listener set, the filled view is kept but never delivered.
            BaseAgent.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup viewGroup = (ViewGroup) adView.getParent();

                    if (viewGroup != null) {
                        viewGroup.removeView(adView);
                    }
                    adapterListener.onAdLoaded(BannerAdapter.this, adView);
                }
            });
        }
    }


    /**
     * Reports a show for the ad from the last fill; it does nothing if no fill has succeeded. res
     * is reset to the icon here, even after a medium rectangle fill stored the image path.
     */
    public void showAd() {
        if (adData == null) {
            return;
        }
        try {
            DLog.d("adboost", "banner", null, "show==>" + adData.pkgname);
            adData.res = adData.icon;
            if (SelfConstant.hasDataAgent) {
                EventUtils.event("banner", null, "show", adData);
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Opens the ad's action with the stored context, then tells the listener, then sends the click
     * event when the data agent is present.
     */
    private void handleClick() {
        if (adData == null) {
            return;
        }
        DLog.d("adboost", "banner", null, "click==>" + adData.pkgname);
        ActionUtils.gotoAction(context, adData, "banner");

        if (adapterListener != null) {
            adapterListener.onAdClicked(this);
        }
        if (SelfConstant.hasDataAgent) {
            EventUtils.event("banner", null, "click", adData);
        }
    }


    /**
     * Nothing to release: this adapter registers no receiver and holds only its view and ad data.
     */
    @Override
    public void onDestroy() {

    }
}
