/*
 * Base for full-screen ads: show only records the page on the ad data. setImageWidth sizes a
 * native-style interstitial layout. On a tablet it fits a 480x800 box into 90% of the screen with
 * that aspect ratio, resizes the root layout to it, then caps the media image width so a 1024x500
 * image fits inside that box. On other devices the image is capped at the screen width.
 */
package com.ew.sdk.nads.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ew.sdk.R;
import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.utils.SystemUtils;

public abstract class InterstitialAdAdapter extends AdAdapter {

    public void show(final String showPage) {
        adData.page = showPage;
    }

    public static void setImageWidth(ViewGroup view) {
        View mediaLayout = view.findViewById(R.id.ew_nativeAdMedia);
        if (SystemUtils.isPad()) {

            float realWidth = 480f;
            float realHeight = 800f;

            float mw = AdSize.getWidthPixels() * 0.9f;
            float mh = AdSize.getHeightPixels() * 0.9f;
            float scale = 1f;
            float sw = realWidth / realHeight;
            float sm = mw / mh;
            // 高
            if (sw < sm) {
                // The screen is relatively wider than 480:800, so height limits; e.g. 1600x2560
                // gives mh 2304, scale 2.88 and a 1382x2304 box.
                scale = mh / realHeight;
                // 宽
            } else {
                scale = mw / realWidth;
            }

            float w = realWidth * scale;
            float h = realHeight * scale;

            // Layout params are replaced only for a RelativeLayout or FrameLayout root; any other
            // root keeps its size.
            View contentLayout = view.findViewById(R.id.ew_rootLayout);
            ViewGroup.MarginLayoutParams contentLayoutParams;
            //判断是什么类型的布局
            if(contentLayout instanceof RelativeLayout) {
                //RelativeLayout
                contentLayoutParams = new RelativeLayout.LayoutParams((int)w, (int)h);
                ((RelativeLayout.LayoutParams)contentLayoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
                contentLayout.setLayoutParams(contentLayoutParams);
            }
            else if(contentLayout instanceof FrameLayout) {
                //FrameLayout
                contentLayoutParams = new FrameLayout.LayoutParams((int)w, (int)h);
                contentLayout.setLayoutParams(contentLayoutParams);
            }

            realWidth = 1024f;
            realHeight = 500f;

            sw = realWidth / realHeight;
            sm = w / h;

            // 高
            if (sw < sm) {
                scale = h / realHeight;
                // 宽
            } else {
                // 1024:500 is wider than the box, so width limits and the cap realWidth*scale
                // equals w; e.g. 1382 pixels.
                scale = w / realWidth;
            }

            if(mediaLayout instanceof ImageView) {
                ((ImageView)mediaLayout).setMaxWidth((int)(realWidth * scale));
            }
        } else if(mediaLayout instanceof ImageView) {
            ((ImageView)mediaLayout).setMaxWidth(AdSize.getWidthPixels());
        }
    }
}
