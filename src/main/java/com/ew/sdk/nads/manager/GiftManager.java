/*
 * Decides whether a gift ad can be shown for a page, and then shows it as either a video or an
 * interstitial. The choice comes from a per-page weight string from AdConfigService.loadGift, such
 * as "interstitial:3,video:5". hasInterstitialGift checks the network and ad control, asks
 * isGiftEnabled which kinds the string allows, and asks AdManager whether one is ready.
 * showInterstitialGift reloads the string and lets resolveGiftType pick a kind, possibly at random
 * by weight; when the picked kind is not ready, it falls back to the other kind. No state is kept
 * beyond the singleton instance.
 */
package com.ew.sdk.nads.manager;

import android.text.TextUtils;

import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.utils.ConditionUtils;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.SystemUtils;

import java.util.Random;

public final class GiftManager {

    private GiftManager() {
    }

    /**
     * Holder class: the instance is created when SingletonHolder is first initialized, which the
     * outer getInstance triggers.
     */
    public static class SingletonHolder {
        public static final GiftManager instance = new GiftManager();

        public static GiftManager getInstance() {
            return instance;
        }
    }

    public static GiftManager getInstance() {
        return GiftManager.SingletonHolder.getInstance();
    }

    public boolean hasInterstitialGift(String page) {
        try {
            if (!SystemUtils.isNetworkAvailable()) {
                return false;
            }
            // adCtrl returning true blocks gifts for this page, so false is returned before any
            // config is read.
            if (ConditionUtils.adCtrl("gift", page, null)) {
                return false;
            }

            String giftWeight = AdConfigService.getInstance().loadGift(page);

            if (DLog.isDebug()) {
                DLog.d("hasInterstitialGift_giftWeight: " + giftWeight);
            }

            // An empty or missing config keeps the plain behaviour: a gift is available whenever
            // an interstitial is ready.
            if (TextUtils.isEmpty(giftWeight)) {
                // 原逻辑：配置为空
                return AdManager.getInstance().hasInterstitial(page);
            } else {
                // Video is tried first; when video is allowed but not ready, the interstitial
                // check below still gets a chance.
                if (isGiftEnabled(giftWeight, "video")) {
                    // 有配置
                    if (AdManager.getInstance().hasVideo(page)) {
                        return true;
                    }
                }

                return isGiftEnabled(giftWeight, "interstitial") && AdManager.getInstance().hasInterstitial(page);
            }
        } catch (Exception e) {
            // Any exception from the checks is logged, and the method falls through to false.
            DLog.e("NGAds_hasGift e", e);
        }

        return false;
    }

    /**
     * The network and ad-control checks of hasInterstitialGift are not repeated here; only the
     * config and AdManager readiness are used. num is 0 for video, 1 for interstitial and -1 for
     * none.
     */
    public void showInterstitialGift(String page) {
        String giftWeight = AdConfigService.getInstance().loadGift(page);
        int num = resolveGiftType(giftWeight);

        if (DLog.isDebug()) {
            DLog.d("showInterstitialGift num: " + num + "_giftWeight: " + giftWeight);
        }

        switch (num) {
            // 0 视频
            case 0:
                // The chosen video is not ready: an interstitial is shown instead only if the
                // config allows interstitials, and the method stops either way.
                if (!AdManager.getInstance().hasVideo(page)) {
                    if (isGiftEnabled(giftWeight, "interstitial")) {
                        if (DLog.isDebug()) {
                            DLog.d("showInterstitialGift num: 0_hasVideo: false, will try interstitail!!!");
                        }
                        AdManager.getInstance().showInterstitialGift(page);
                    }
                    return;
                }
                // The video is ready, so the switch is left to reach the showVideo call below.
                break;
            //1 插屏
            case 1:
                if (AdManager.getInstance().hasInterstitial(page)) {
                    AdManager.getInstance().showInterstitialGift(page);
                    return;
                }

                // No interstitial is ready: the code falls through to the video call below only
                // when video is allowed, and hasVideo is not checked on this path.
                if (isGiftEnabled(giftWeight, "video")) {
                    if (DLog.isDebug()) {
                        DLog.d("showInterstitialGift  num: 1_hasInterstitial: false, will try video!!!");
                    }
                } else {
                    return;
                }
                break;
            // -1 comes from weights that are all zero or below, so nothing is shown.
            default:
                return;
        }

        // 展示视频
        AdManager.getInstance().showVideo(page, false);
    }

    /**
     * Answers whether the given type has a positive weight. With both flags present, for
     * "interstitial:3,video:5" iWeight becomes 5 and vWeight 3, and "video" tests iWeight.
     * "video:5,interstitial:3" gives the same values, so flag order does not change the answer. An
     * unparsable number counts as enabled; an unknown type, or a string with neither flag, gives
     * false.
     */
    private boolean isGiftEnabled(String giftWeight, String type) {
        if (TextUtils.isEmpty(giftWeight)) {
            return false;
        }
        int iFlagIndex = giftWeight.indexOf("interstitial:");
        int vFlagIndex = giftWeight.indexOf("video:");
        if (iFlagIndex >= 0 && vFlagIndex >= 0) {
            String weights[] = giftWeight.replace("interstitial:", "").replace("video:", "").split(",");
            // Any count other than two comma-separated parts, e.g. "interstitial:3,video:5,x", is
            // treated as not enabled.
            if (weights.length != 2) {
                return false;
            }
            int iWeight;
            int vWeight;
            try {
                if (iFlagIndex > vFlagIndex) {
                    iWeight = Integer.parseInt(weights[0]);
                    vWeight = Integer.parseInt(weights[1]);
                } else {
                    iWeight = Integer.parseInt(weights[1]);
                    vWeight = Integer.parseInt(weights[0]);
                }
            } catch (NumberFormatException e) {
                if (DLog.isDebug()) {
                    DLog.e(e);
                }
                return true;
            }

            if ("video".equals(type)) {
                return iWeight > 0;
            } else if ("interstitial".equals(type)) {
                return vWeight > 0;
            }
        } else if (iFlagIndex >= 0 && vFlagIndex < 0) {
            if (!"interstitial".equals(type)) {
                return false;
            }

            // With only the interstitial flag, the whole remainder must be one integer:
            // "interstitial:2" gives true, "interstitial:0" false.
            String temp = giftWeight.replace("interstitial:", "");
            try {
                return Integer.parseInt(temp) > 0;
            } catch (NumberFormatException e) {
                DLog.e(e);
                return true;
            }
        } else if (iFlagIndex < 0 && vFlagIndex >= 0) {
            if (!"video".equals(type)) {
                return false;
            }

            String temp = giftWeight.replace("video:", "");
            try {
                return Integer.parseInt(temp) > 0;
            } catch (NumberFormatException e) {
                DLog.e(e);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 for video, 1 for interstitial and -1 for neither. An empty config, no flags, a
     * wrong part count or an unparsable pair all default to 1.
     */
    private int resolveGiftType(String giftWeight) {
        if (TextUtils.isEmpty(giftWeight)) {
            return 1;
        }
        int iFlagIndex = giftWeight.indexOf("interstitial:");
        int vFlagIndex = giftWeight.indexOf("video:");
        if (iFlagIndex >= 0 && vFlagIndex >= 0) {
            String weights[] = giftWeight.replace("interstitial:", "").replace("video:", "").split(",");
            if (weights.length != 2) {
                return 1;
            }
            int iWeight;
            int vWeight;
            try {
                if (iFlagIndex > vFlagIndex) {
                    iWeight = Integer.parseInt(weights[0]);
                    vWeight = Integer.parseInt(weights[1]);
                } else {
                    iWeight = Integer.parseInt(weights[1]);
                    vWeight = Integer.parseInt(weights[0]);
                }
            } catch (NumberFormatException e) {
                if (DLog.isDebug()) {
                    DLog.e(e);
                }
                return 1;
            }

            // As in isGiftEnabled, iWeight holds the number after "video:" and vWeight the one
            // after "interstitial:"; a -1 on one side forces the other kind.
            if (iWeight > 0 || vWeight > 0) {
                if (iWeight == -1) {
                    //只显示插屏
                    return 1;
                } else if (vWeight == -1) {
                    //只显示视频
                    return 0;
                } else {
                    //随机逻辑
                    if (new Random().nextInt(iWeight + vWeight) >= iWeight) {
                        // nextInt draws from 0 to iWeight+vWeight-1. For "interstitial:3,video:5"
                        // that is nextInt(8): draws 0 to 4 return 0 (video, 5 in 8) and draws 5 to
                        // 7 return 1 (interstitial, 3 in 8).
                        return 1;
                    } else {
                        return 0;
                    }
                }
            } else {
                //都为0则都不显示
                return -1;
            }
        } else if (iFlagIndex >= 0 && vFlagIndex < 0) {
            //只配置插屏
            String temp = giftWeight.replace("interstitial:", "");
            // Only the first comma-separated part is parsed here, so "interstitial:2,x" still
            // yields 1.
            String weights[] = temp.split(",");
            int iWeight;
            try {
                iWeight = Integer.parseInt(weights[0]);
            } catch (NumberFormatException e) {
                DLog.e(e);
                return 1;
            }

            if (iWeight > 0) {
                return 1;
            } else {
                return -1;
            }
        } else if (iFlagIndex < 0 && vFlagIndex >= 0) {
            //只配置视频
            String temp = giftWeight.replace("video:", "");
            String weights[] = temp.split(",");
            int vWeight;
            try {
                vWeight = Integer.parseInt(weights[0]);
            } catch (NumberFormatException e) {
                DLog.e(e);
                // An unparsable video-only value still picks video.
                return 0;
            }

            if (vWeight > 0) {
                return 0;
            } else {
                return -1;
            }
        }

        //没有配置款
        return 1;
    }
}
