/*
 * A singleton that shows one shared IconAdView inside a transparent full-screen overlay per
 * activity. onCreate adds an overlay to the activity's decor view, keyed by the activity's
 * hashCode; onDestroy removes it. showIcon creates the icon on first use with the application
 * context, reloads it, adds it to the current activity's overlay and positions it. hideIcon
 * detaches it. Clicks go to the IconClickListener passed to the latest showIcon call.
 */
package com.ew.sdk.adboost;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.listener.IconClickListener;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;

public final class IconManager {

    /**
     * One overlay per live activity, keyed by Activity.hashCode.
     */
    public final SparseArray<RelativeLayout> iconLayoutMap = new SparseArray<>();
    /**
     * A single icon view reused across activities; it is built on the application context so it
     * holds no activity.
     */
    public IconAdView adIcon;
    public IconClickListener adListener;

    private IconManager() {
    }

    private void clearIcon() {
        // Detaches the icon from whichever overlay holds it; the object is kept for reuse.
        if (adIcon != null && adIcon.getParent() != null) {
            ViewGroup parent = (ViewGroup) adIcon.getParent();
            if (parent != null) {
                parent.removeView(adIcon);
            }
        }
    }

    private AdListener createListener() {
        // Only clicks are forwarded; load and error events are ignored.
        return new AdListener() {
            @Override
            public void onAdClicked() {
                if (adListener != null) {
                    adListener.onIconClick();
                }
            }

            @Override
            public void onAdError(String msg) {

            }

            @Override
            public void onAdLoaded() {

            }
        };
    }

    /**
     * 获取广告单例对象
     *
     * @return 广告单例
     */
    public static IconManager getInstance() {
        return SingletonHolder.get();
    }

    /**
     * 是否有Icon广告
     *
     * @return true 有图标广告
     */
    public boolean hasIcon() {
        // Any exception from the adapter check is logged and reported as no icon.
        try {
            return IconAdView.hasIcon();
        } catch (Exception e) {
            DLog.e("hasIcon error", e);
        }
        return false;
    }

    public void hideIcon() {
        clearIcon();
    }

    public void onCreate(Activity activity) {
        int hashCode = activity.hashCode();
        // The guard keeps repeated onCreate calls for the same activity from adding a second
        // overlay.
        if (iconLayoutMap.indexOfKey(hashCode) < 0) {
            RelativeLayout layout = new RelativeLayout(activity);
            layout.setBackgroundColor(Color.TRANSPARENT);
            // Bottom gravity makes the icon start at the bottom edge, which is the point
            // IconAdView.showAd's vertical translation is measured from.
            layout.setGravity(Gravity.BOTTOM);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(layout, params);
            iconLayoutMap.put(hashCode, layout);
        }
    }

    public void onDestroy(Activity activity) {
        int hashCode = activity.hashCode();
        if (iconLayoutMap.indexOfKey(hashCode) > -1) {
            RelativeLayout layout = iconLayoutMap.get(hashCode);
            // Children are cleared before the overlay leaves the decor view, so the shared icon is
            // no longer attached to this activity's layout.
            layout.removeAllViews();
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            iconLayoutMap.remove(hashCode);
        }
    }

    /**
     * 显示图标广告
     *
     * @param activity 上下文
     * @param width    宽
     * @param height   高
     * @param x        x
     * @param y        y
     * @param listener 点击回调
     */
    public void showIcon(Activity activity, int width, int height, int x, int y, IconClickListener listener) {
        try {
            DLog.d("adboost", "icon", null, "showIcon");
            // The listener is stored even when activity is null and the call returns early.
            adListener = listener;
            if (activity == null) {
                return;
            }
            if (adIcon == null) {
                adIcon = new IconAdView(AppStart.mApp);
                adIcon.setAdListener(createListener());
            }
            adIcon.loadAd();
            // Requires an earlier onCreate(activity) so a layout exists. addView also throws if
            // the icon is still in another activity's overlay, so hideIcon or that activity's
            // onDestroy must run first. Either failure is caught and logged below.
            RelativeLayout layout = iconLayoutMap.get(activity.hashCode());
            layout.addView(adIcon);
            adIcon.showAd(width, height, x, y);
        } catch (Exception e) {
            DLog.e("showIcon e", e);
        }
    }

    public static class SingletonHolder {

        public static final IconManager instance = new IconManager();

        public static IconManager get() {
            return instance;
        }
    }
}
