/*
 * Turns a SelfAdData ad record into an Android Intent and launches it. gotoAction records the
 * click as a task through TaskUtils, then getIntent picks a target by tasktype and action: an
 * installed store app for market, the browser or AdActivity for web pages, or a social app or page
 * for follow tasks. Every URL passes through buildMarketUrl, which fills placeholders and may add
 * a Play Store referrer. event.weburl is the fallback when no other intent is built.
 */
package com.ew.sdk.adboost.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.util.LabeledText;

import com.ew.sdk.adboost.AdActivity;
import com.ew.sdk.adboost.SelfAgent;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.model.SelfMarketInfo;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.plugin.MarketInfo;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.DeviceUtil;
import com.ew.sdk.utils.SystemUtils;

public final class ActionUtils {

    /**
     * Prefers the market named by market.main. If that name is not in Constant.marketInfos or its
     * package is not installed, the first entry of market.other that is both known and installed
     * is used instead. Returns null when there is no market info or no candidate qualifies, and
     * the intent is pinned to the chosen store's package.
     */
    public static Intent getMarketIntent(SelfAdData event) {
        Intent intent = null;
        SelfMarketInfo market = event.market;
        if (market != null) {
            MarketInfo info = null;
            String main = market.main;
            if (main != null) {
                info = Constant.marketInfos.get(main);
                if (info != null && !SystemUtils.isInstallPackage(info.pkgname))
                    info = null;
            }
            if (info == null) {
                String[] others = event.market.other;
                if (others != null) {
                    for (String other : others) {
                        MarketInfo otherInfo = Constant.marketInfos.get(other);
                        if (otherInfo != null && SystemUtils.isInstallPackage(otherInfo.pkgname)) {
                            info = otherInfo;
                            break;
                        }
                    }
                }
            }

            if (info != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildMarketUrl(info.uri, event, event.adtype)));
                intent.setPackage(info.pkgname);
            }
        }

        return intent;
    }

    /**
     * Only non-empty URIs are changed. A Play Store link without a referrer gets an encoded
     * referrer of host package, adtype and build version appended. The placeholders are then
     * replaced, with $AdType and $ACCOUNT both taking adtype. Any exception, such as a null
     * event.pkgname, is swallowed, and the URI is returned as rewritten up to that point.
     */
    public static String buildMarketUrl(String marketuri, SelfAdData event, String adtype) {
        try {
            if (!TextUtils.isEmpty(marketuri)) {
                if (marketuri.contains("play.google.com") && !marketuri.contains("referrer=utm_source")) {
                    marketuri += "&referrer=utm_source%3D" + AppStart.mApp.getPackageName() + "%26utm_content%3D" + adtype + "%26utm_campaign%3D" + DeviceUtil.getBuildVersion();
                }
                marketuri = marketuri.replace("$PKGNAME", event.pkgname);
                marketuri = marketuri.replace("$HostPKGNAME", AppStart.mApp.getPackageName());
                marketuri = marketuri.replace("$AdType", adtype);
                marketuri = marketuri.replace("$ACCOUNT", adtype);
            }
        } catch (Exception e) {
        }
        LabeledText.d("market url==>", marketuri);
        return marketuri;
    }

    public static Intent getFollowIntent(SelfAdData event) {
        Intent intent = null;
        String feature = event.feature;
        String socialid = event.socialid;
        String pageid = event.pageid;
        MarketInfo facebook = Constant.marketInfos.get(feature);
        try {
            if (facebook != null) {
                String murl = "";
                if ("facebook".equals(feature) && SystemUtils.isInstallPackage(facebook.pkgname)) {
                    if (!TextUtils.isEmpty(pageid)) {
                        murl = "fb://page/" + pageid;
                    } else if (!TextUtils.isEmpty(socialid)) {
                        murl = "fb://profile/" + socialid;
                    }
                } else if (!SystemUtils.isInstallPackage(facebook.pkgname)) {
                    murl = facebook.weburl;
                } else {
                    murl = facebook.uri;
                }

                if (!TextUtils.isEmpty(murl)) {
                    if ("facebook".equals(feature) && !TextUtils.isEmpty(pageid)) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildMarketUrl(murl, event, pageid)));
                    } else if (!TextUtils.isEmpty(socialid)) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildMarketUrl(murl, event, socialid)));
                    }
                }
            }
        } catch (Exception e) {
            DLog.e(e);
            intent = null;
        }
        // The time is saved in seconds under a per-feature key, even when no intent was built.
        if (!TextUtils.isEmpty(feature))
            AppStart.cache.putLong("last_click_time_" + feature, System.currentTimeMillis() / 1000);
        return intent;
    }

    /**
     * Install tasks dispatch on action; more and offer open SDK screens directly and return null,
     * which skips the weburl fallback and the flags. Follow tasks use getFollowIntent. Any other
     * null result with a weburl becomes a browser intent.
     */
    public static Intent getIntent(Context context, SelfAdData event) {
        Intent intent = null;
        if (event == null) return intent;
        if ("install".equals(event.tasktype)) {
            switch (event.action) {
                case "market":
                    intent = getMarketIntent(event);
                    break;
                case "browse":
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildMarketUrl(event.weburl, event, event.adtype)));
                    break;
                case "webview":
                    intent = new Intent(context, AdActivity.class);
                    intent.putExtra("view_type", 5);
                    intent.putExtra("url", buildMarketUrl(event.weburl, event, event.adtype));
                    break;
                case "more":
                    SelfAgent.showMore();
                    return null;
                case "offer":
                    SelfAgent.showOffer(0, null);
                    return null;
                default:
                    break;
            }
        } else if ("follow".equals(event.tasktype)) {
            intent = getFollowIntent(event);
        }
        if (intent == null && !TextUtils.isEmpty(event.weburl))
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildMarketUrl(event.weburl, event, event.adtype)));
        // NEW_TASK lets startActivity succeed when the context is not an activity.
        if (intent != null)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The task is recorded before the launch, so a click counts even if nothing opens. If building
     * or starting the intent throws, a second try opens event.weburl, built with event.adtype
     * rather than the adtype argument. If that also fails, only the first error is logged.
     */
    public static void gotoAction(Context context, SelfAdData event, String adtype) {
        try {
            TaskUtils.addTaskData(event, adtype);
            Intent intent = getIntent(context, event);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            try {
                if (!TextUtils.isEmpty(event.weburl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildMarketUrl(event.weburl, event, event.adtype)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e2) {
                DLog.e("gotoAction error ", e);
            }
        }
    }

    /**
     * Takes the next ad for the given adtype from DataAdapter and records it as interstitial,
     * whatever adtype was asked for.
     */
    public static void gotoAction(String adtype) {
        SelfAdData event = DataAdapter.getNextSelfAdData(adtype);
        if (event != null) {
            gotoAction(AppStart.mApp, event, "interstitial");
        }
    }
}
