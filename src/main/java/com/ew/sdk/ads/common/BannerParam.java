/*
 * Fills a BannerParam with the banner's layout size, icon size and text sizes, chosen by
 * AdConfigService.banner_style and AdSize.adSize and scaled by AdSize.density. Callers must set
 * paramIcon, adTitleTextView and adDescTextView before calling setParam, since it changes them in
 * place, while params is always replaced with a new object.
 */
package com.ew.sdk.ads.common;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ew.sdk.nads.service.AdConfigService;

/**
 * @Desc 横幅广告布局参数
 */
public class BannerParam {

    public RelativeLayout.LayoutParams params;

    public TextView adTitleTextView;

    public TextView adDescTextView;

    public ViewGroup.LayoutParams paramIcon;

    public static void setParam(BannerParam bannerParam) {
        // Style 0 keeps a fixed 320x50 dp box whatever AdSize.adSize is; at density 2.0 that gives
        // 640x100 px with an 84 px square icon.
        if (AdConfigService.banner_style == 0) {
            bannerParam.params = new RelativeLayout.LayoutParams((int) (320 * AdSize.density), (int) (50 * AdSize.density));
            bannerParam.paramIcon.width = bannerParam.paramIcon.height = (int) (42 * AdSize.density);
            bannerParam.adTitleTextView.setTextSize(12);
            bannerParam.adDescTextView.setTextSize(10);
        } else {
            // Other styles fill the parent's width and take only the height from the size unit: 90
            // dp for 728, 60 dp for 468, otherwise 50 dp, with the icon always 8 dp shorter than
            // the banner.
            switch (AdSize.adSize) {
                case ADSIZE_UNIT_728:
                    bannerParam.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (90 * AdSize.density));
                    bannerParam.paramIcon.width = bannerParam.paramIcon.height = (int) (82 * AdSize.density);
                    bannerParam.adTitleTextView.setTextSize(16);
                    bannerParam.adDescTextView.setTextSize(14);
                    break;
                case ADSIZE_UNIT_468:
                    bannerParam.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (60 * AdSize.density));
                    bannerParam.paramIcon.width = bannerParam.paramIcon.height = (int) (52 * AdSize.density);
                    bannerParam.adTitleTextView.setTextSize(14);
                    bannerParam.adDescTextView.setTextSize(12);
                    break;
                default:
                    bannerParam.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (50 * AdSize.density));
                    bannerParam.paramIcon.width = bannerParam.paramIcon.height = (int) (42 * AdSize.density);
                    bannerParam.adTitleTextView.setTextSize(12);
                    bannerParam.adDescTextView.setTextSize(10);
                    break;
            }
        }
    }


}
