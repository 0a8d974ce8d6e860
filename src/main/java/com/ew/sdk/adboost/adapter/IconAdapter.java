/*
 * Serves a self-promoted icon ad as a bare ImageView. loadIconAd checks the network and then the
 * "icon" pool. fillAd draws the next ad, loads its icon image and posts the view to the listener,
 * logging a show event at the same moment. A click either opens AdActivity with the ad data or
 * runs the ad's action directly, depending on ConditionUtils.iconTemplate. The static adIconClick
 * does the same for a freshly drawn ad, without any adapter instance.
 */
package com.ew.sdk.adboost.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ew.sdk.adboost.AdActivity;
import com.ew.sdk.adboost.AdError;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.EventUtils;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.ConditionUtils;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.ImgLoader;
import com.ew.sdk.utils.SystemUtils;

/**
 * Icon.
 */
public class IconAdapter implements AdAdapter {
    public Context context;
    public SelfAdData adData;
    public ImageView iconView;
    public AdAdapterListener adapterListener;

    public void setAdAdapterListener(AdAdapterListener listener) {
        adapterListener = listener;
    }

    /**
     * True when the "icon" pool has any self-served ad; the null second argument is passed as is
     * to DataAdapter.hasSelfAd.
     */
    public static boolean hasIcon() {
        return DataAdapter.hasSelfAd("icon", null);
    }

    /**
     * The checks run in order: no network reports NETWORK_ERROR, an empty pool reports NO_FILL,
     * and only then is the view built.
     */
    public void loadIconAd(Context context) {
        this.context = context;
        if (!SystemUtils.isNetworkAvailable()) {
            if (adapterListener != null) {
                adapterListener.onAdError(this, AdError.NETWORK_ERROR);
            }
            return;
        }

        if (!IconAdapter.hasIcon()) {
            if (adapterListener != null) {
                adapterListener.onAdError(this, AdError.NO_FILL);
            }
            return;
        }

        fillAd();
    }

    private void fillAd() {
        try {
            iconView = new ImageView(context);
            // hasIcon has just passed, but getNextSelfAdData may still return null, so NO_FILL is
            // reported here as well.
            adData = DataAdapter.getNextSelfAdData("icon");

            if (adData == null) {
                if (adapterListener != null) {
                    adapterListener.onAdError(this, AdError.NO_FILL);
                }
                return;
            }
            if (iconView != null) {
                // res is set to the icon before the image loads, so the show and click events
                // carry the icon.
                adData.res = adData.icon;
                if(DLog.isDebug()) {
                    DLog.d("adboost", "icon", null, "show " + adData.pkgname);
                }
                ImgLoader.getInstance().loadImg(adData.iconurl, iconView);
            }
            ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            iconView.setLayoutParams(adParams);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
            if (adapterListener != null) {
                // onAdLoaded and the show event fire together in this posted runnable, so a
                // successful load is also counted as a show. With no listener set, neither the
                // callback nor the show event happens.
                BaseAgent.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup viewGroup = (ViewGroup) iconView.getParent();

                        if (viewGroup != null) {
                            viewGroup.removeView(iconView);
                        }

                        if(adData != null) {
                            try {
                                DLog.d("adboost", "icon", null, "show==>" + adData.pkgname);
                                adapterListener.onAdLoaded(IconAdapter.this, iconView);
                                if (SelfConstant.hasDataAgent) {
                                    EventUtils.event("icon", null, "show", adData);
                                }
                            } catch (Exception e) {
                                DLog.e(e);
                            }
                        }
                    }
                });
            }
        }catch (Exception e){
            DLog.e("cache Icon error", e);
        }
    }


    /**
     * Draws its own next ad from the pool rather than using any instance's data. Unlike
     * handleClick, it notifies no listener and sends no click event, and failures are only logged.
     */
    public static void adIconClick() {

        try {
            SelfAdData adData = DataAdapter.getNextSelfAdData("icon");
            if (adData == null) {
                return;
            }
            if(DLog.isDebug()) {
                DLog.d("adboost", "icon", null, "clicked");
            }
            // When the icon template condition holds, AdActivity shows the ad itself (view_type 1
            // with icon_show); NEW_TASK is required because it starts from the application
            // context.
            if (ConditionUtils.iconTemplate()) {
                Intent intent = new Intent(AppStart.mApp, AdActivity.class);
                intent.putExtra("view_type", 1);
                intent.putExtra("icon_show", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("icon_data", adData);
                AppStart.mApp.startActivity(intent);
            } else {
                adData.res = adData.icon;
                // Otherwise the action runs against BaseAgent.currentActivity instead of a stored
                // context.
                ActionUtils.gotoAction(BaseAgent.currentActivity, adData, "icon");
            }
        }catch (Exception e){
            DLog.e("IconManager adClick e", e);
        }
    }


    /**
     * Does nothing until a fill has stored adData. Any exception from the launch, the listener or
     * the event is logged, and the remaining steps are skipped.
     */
    private void handleClick() {
        try {
            if (adData != null) {
                adData.res = adData.icon;
                if (ConditionUtils.iconTemplate()) {
                    if(adData != null) {
                        Intent intent = new Intent(AppStart.mApp, AdActivity.class);
                        intent.putExtra("view_type", 1);
                        intent.putExtra("icon_show", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("icon_data", adData);
                        AppStart.mApp.startActivity(intent);
                    }
                } else {
                    ActionUtils.gotoAction(BaseAgent.currentActivity, adData, "icon");
                }

                if (adapterListener != null) {
                    adapterListener.onAdClicked(this);
                }

                if (SelfConstant.hasDataAgent) {
                    EventUtils.event("icon", null, "click", adData);
                }
                DLog.d("adboost", "icon", null, "click==>" + adData.pkgname);

            }
        }catch (Exception e){
            DLog.e("IconManager adClick e", e);
        }
    }



    /**
     * Nothing to release: the icon view is owned by whoever added it.
     */
    @Override
    public void onDestroy() {

    }
}
