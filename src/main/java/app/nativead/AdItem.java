/*
 * Model for an app ad, plus the loader that builds the ad list from online parameters. loadAds
 * records the app's version name and checks that native ads are switched on and not disabled for
 * this version. It then parses the JSON with NativeAdParser, copies the parsed list-ad settings
 * into the shared defaultConfig, and keeps only apps whose packages are not installed. Items order
 * by descending weight.
 */
package app.nativead;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ew.sdk.SDKAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdItem implements Comparable<AdItem> {
    /**
     * Shared, mutable list-ad settings; each successful parse in loadAds overwrites them.
     */
    public static final AdConfig defaultConfig = new AdConfig();
    public static class AdConfig {
        public int count;
        public int offset;
        public int interval;
        public int interval2;
        public boolean repeat;
        public void copyFrom(AdConfig other) {
            count = other.count;
            offset = other.offset;
            interval = other.interval;
            interval2 = other.interval2;
            repeat = other.repeat;
        }
    }
    public static class AdImage {
        public String lang;
        public boolean nonSquare;
        public String url;
    }

    public List<AdImage> images;
    public int weight;
    public boolean bannerAd;
    public boolean listAd;
    public String name;
    public String pkg;
    public String imageUrl;
    public String title;
    public String brief;
    public int bgColor;
    public int buttonColor;
    public int titleColor;
    public int briefColor;

    public static List<AdItem> loadAds(Context context) {
        String json = SDKAgent.getOnlineParam("native_ads");
        List<AdItem> apps = Collections.emptyList();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Stored globally because the check below compares it with no_ad_version_name; if the
            // lookup fails, that field keeps its previous value.
            AppVersion.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Ads load only when the JSON is non-empty, getCheckCtrl is false, native_switch is
        // exactly "1" and the version name differs from no_ad_version_name; otherwise the
        // immutable empty list is returned.
        boolean nativeEnabled = !TextUtils.isEmpty(json) &&
                        (!SDKAgent.getCheckCtrl() && "1".equals(SDKAgent.getOnlineParam("native_switch"))
                        && !TextUtils.isEmpty(SDKAgent.getOnlineParam("native_ads"))
                        && !AppVersion.versionName.equals(SDKAgent.getOnlineParam("no_ad_version_name")));
        if (nativeEnabled) {
            try {
                NativeAdParser cp = NativeAdParser.parse(json, false);
                defaultConfig.copyFrom(cp.listConfig);
                apps = new ArrayList<>();
                for (int i = 0; i < cp.apps.size(); i++) {
                    NativeAdParser.NativeAppAd app = cp.apps.get(i);
                    // only offer apps that are not installed yet
                    boolean gpExists;
                    try {
                        gpExists = context.getPackageManager().getPackageInfo(app.pkg, 0) != null;
                    } catch (PackageManager.NameNotFoundException e) {
                        gpExists = false;
                    }
                    if (!gpExists) {
                        apps.add(app);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception discards the partial list, so the caller gets either the full
                // filtered list or an empty one.
                apps = Collections.emptyList();
            }
        }
        return apps;
    }

    @Override
    public int compareTo(@NonNull AdItem o) {
        // Reversed subtraction puts higher weights first: for weights 5 and 2, the 5 gets 2 - 5 =
        // -3 and sorts ahead.
        return o.weight - weight;
    }

}
