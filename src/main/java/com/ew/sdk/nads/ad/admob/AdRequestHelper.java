/*
 * Builds one AdMob AdRequest and shares it across callers, creating it lazily under double-checked
 * locking. createAdRequest reads the shared Constant flags to set the test device and the
 * child-directed tag. It also collects AdMob network extras: families, non-personalized and max
 * content rating. Once cached, the request stays fixed even if those flags change later; only a
 * direct createAdRequest call picks up new values.
 */
package com.ew.sdk.nads.ad.admob;

import android.os.Bundle;
import android.text.TextUtils;

import app.util.LabeledText;

import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.utils.ConditionUtils;
import com.ew.sdk.utils.DLog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

/**
 * DESC：广告请求构建器
 */
public class AdRequestHelper {
    /**
     * Volatile is needed for double-checked locking, so other threads never see a half-published
     * request.
     */
    public static volatile AdRequest adRequest;

    public static AdRequest getAdRequest() {
        if (adRequest == null) {
            synchronized (AdRequestHelper.class) {
                if (adRequest == null) {
                    adRequest = createAdRequest();
                }
            }
        }
        return adRequest;
    }

    public static AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!TextUtils.isEmpty(Constant.admobTestId)) {
            builder.addTestDevice(Constant.admobTestId);
        }
        if (DLog.isDebug()) {
            LabeledText.log(LabeledText.label("admob_childDirected: "), Constant.childDirected);
        }
        if (Constant.childDirected) {
            builder.tagForChildDirectedTreatment(true);
        }
        // The bundle is created only when some rule adds a key, so plain requests get no extras;
        // with policy not agreed and no rating, it holds only npa.
        Bundle bundle = null;
        if (ConditionUtils.adAddfamily()) {
            bundle = new Bundle();
            bundle.putBoolean("is_designed_for_families", true);
        }
        if (!com.ew.sdk.plugin.Constant.agreePolicy) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            // AdMob reads "npa" = "1" as a request for non-personalized ads.
            bundle.putString("npa", "1");
        }
        if (DLog.isDebug()) {
            LabeledText.log(LabeledText.label("admob_max_rating: "), Constant.admobMaxRating);
        }
        if (!TextUtils.isEmpty(Constant.admobMaxRating)) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean("tag_for_under_age_of_consent", true);
            // The rating is upper-cased before sending, so a configured "t" goes out as "T".
            bundle.putString("max_ad_content_rating", Constant.admobMaxRating.toUpperCase());
        }
        if (bundle != null) {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        return builder.build();
    }
}
