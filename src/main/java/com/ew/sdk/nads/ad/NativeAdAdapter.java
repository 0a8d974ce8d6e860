/*
 * Base for native ads drawn into a fixed-size RelativeLayout. The first load in the process
 * computes a shared 320x250 dp design size from the display density, and each adapter then builds
 * its own adLayout of that size. show asks the subclass to fill the layout through bindView. It
 * then scales the layout uniformly to fit the given area and translates it into place. For
 * screenDirection 3 or 5 it also turns it a quarter turn.
 */
package com.ew.sdk.nads.ad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.ViewHelper;

public abstract class NativeAdAdapter extends AdAdapter {

    public static int designWidth = 0;

    public static int designHeight = 0;

    public RelativeLayout adLayout;

    @Override
    public void loadAd(AdBase data) {

        // super.loadAd may return early without loading, but the layout below is still set up.
        super.loadAd(data);

        // The sizes are static, so they are computed once and shared by every native adapter; e.g.
        // density 3 gives 960x750.
        if (designWidth == 0 && designHeight == 0) {
            WindowManager wm = (WindowManager) AppStart.mApp.getSystemService(Context.WINDOW_SERVICE);
            // Without a window manager both the sizes and the layout stay unset.
            if(wm == null) return;
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);

            float scale = dm.density;
            designWidth = (int)(320 * scale);
            designHeight = (int)(250 * scale);
        }

        if (adLayout == null) {
            adLayout = new RelativeLayout(AppStart.mApp);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(designWidth, designHeight);
            adLayout.setLayoutParams(layoutParams);
            adLayout.setBackgroundColor(Constant.nativeBackgroundColor);
        }
    }

    public View getNativeView() {
        return this.adLayout;
    }

    public abstract void bindView(String page);

    public void show(int width, int height, int offsetX, int offsetY, String page) {

        bindView(page);

        // -1 for width or height means the full screen side; for any direction other than 0 the
        // screen sides are swapped.
        if (Constant.screenDirection == 0) {
            width = width == -1 ? AdSize.getWidthPixels() : width;
            height = height == -1 ? AdSize.getHeightPixels() : height;
        } else {
            width = width == -1 ? AdSize.getHeightPixels() : width;
            height = height == -1 ? AdSize.getWidthPixels() : height;
        }

        final ViewGroup.LayoutParams viewLayoutParams = this.adLayout.getLayoutParams();
        viewLayoutParams.width = designWidth;
        viewLayoutParams.height = designHeight;

        float scale = 1;
        float viewScale = (float) designWidth * 1.0f / (float) designHeight * 1.0f;
        float screenScale = (float) width * 1.0f / (float) height * 1.0f;
        // Fit inside: design 960x750 (1.28) into 1080x1920 (0.5625) takes the width scale 1080/960
        // = 1.125, giving 1080x843.75.
        if (viewScale < screenScale) {
            scale = height * 1.0f / ((float)designHeight * 1.0f);
        } else {
            scale = width * 1.0f / ((float)designWidth * 1.0f);
        }

        ViewHelper.setScaleX(this.adLayout, scale);
        ViewHelper.setScaleY(this.adLayout, scale);

        final float newWidth = designWidth * scale;
        final float newHeight = designHeight * scale;
        final float viewOffsetX = (width - newWidth) / 2f;
        final float viewOffsetY = (height - newHeight) / 2f;
        // Half the size change from scaling is added to the translation; e.g. (1080 - 960) / 2 =
        // 60 pixels.
        final float offsetByScaleW = (newWidth - designWidth) / 2f;
        final float offsetByScaleH = (newHeight - designHeight) / 2f;

        float translateX, translateY;
        float offsetXX;
        // Any other screenDirection value gets the scale but no translation or rotation.
        switch (Constant.screenDirection) {
            case 0:
                // An offset of -1 centres the area on the screen; the vertical translation is
                // applied negated.
                translateX = viewOffsetX + ((offsetX == -1) ? (AdSize.getWidthPixels() - width) / 2 : offsetX) + offsetByScaleW;
                translateY = viewOffsetY + ((offsetY == -1) ? (AdSize.getHeightPixels() - height) / 2 : offsetY) + offsetByScaleH;

                ViewHelper.setTranslationX(this.adLayout, translateX);
                ViewHelper.setTranslationY(this.adLayout, -translateY);
                break;

            // rotated by 90 degrees
            case 3:
                // Half the difference of the design sides shifts the translation for the quarter
                // turn; e.g. (960 - 750) / 2 = 105.
                offsetXX = (designWidth - designHeight) / 2f;

                // After the turn the box's x follows its height and offsetY, and its y its width;
                // an explicit offsetX is counted from the far end of the screen height.
                translateX = viewOffsetY +
                        ((offsetY == -1) ? (AdSize.getWidthPixels() - height) / 2 : offsetY) + offsetByScaleH ;

                translateY = viewOffsetX +
                        ((offsetX == -1) ? (AdSize.getHeightPixels() - width) / 2 : AdSize.getHeightPixels() - width - offsetX)
                                + offsetByScaleW;


                ViewHelper.setTranslationX(this.adLayout,  translateX - offsetXX);
                ViewHelper.setTranslationY(this.adLayout, -(translateY + offsetXX));

                ViewHelper.setRotation(this.adLayout, 90);

                break;

            // rotated by -90 degrees
            case 5:
                offsetXX = (designWidth - designHeight) / 2f;

                // Here an explicit offsetY is counted from the far end of the screen width. As in
                // case 3, the turned box's x follows its height and its y its width.
                translateX = viewOffsetY +
                        ((offsetY == -1) ? (AdSize.getWidthPixels() - height) / 2 : AdSize.getWidthPixels() - height - offsetY)
                                + offsetByScaleH;

                translateY = viewOffsetX +
                        ((offsetX == -1) ? (AdSize.getHeightPixels() - width) / 2 : offsetX) + offsetByScaleW;


                ViewHelper.setTranslationX(this.adLayout, translateX - offsetXX);
                ViewHelper.setTranslationY(this.adLayout, -(translateY + offsetXX));

                // Same shifts as case 3, turned the other way.
                ViewHelper.setRotation(this.adLayout, -90);

                break;
        }
    }
}
