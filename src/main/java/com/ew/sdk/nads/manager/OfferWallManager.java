/*
 * Decides whether a rewarded video can be shown for a placement and which source shows it, and
 * also tracks a Tapjoy currency balance. It reads a weight string per placement from
 * AdConfigService, such as offerwall:5,video:5. isAdTypeAllowed answers whether one source has a
 * positive weight. chooseAdSource draws 0 for ordinary video, 1 for the offer wall or -1 for
 * neither, at random by weight. hasOfferVideo and showOfferVideo load the string, use these two
 * helpers and go through AdManager to check and show ads. The balance fields are public state of
 * the single instance returned by getInstance.
 */
package com.ew.sdk.nads.manager;

import android.text.TextUtils;

import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.utils.ConditionUtils;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.SystemUtils;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.Tapjoy;

import java.util.Random;

public class OfferWallManager {

    /**
     * Within this class it is set only by setTJOfferVideoReward.
     */
    public int balance = 0;
    /**
     * Holds the full balance after the first response, then the change since the previous
     * response. Both getCurrencyBalance and getCachedBalance return it.
     */
    public int currencyBalance = 0;
    /**
     * Counts successful balance responses; while it is zero, the next response is treated as the
     * first.
     */
    public int responseCount = 0;
    /** The total balance of the last response. */
    public int lastTotal = 0;

    /**
     * The constructor is private, so only SingletonHolder creates the instance.
     */
    private OfferWallManager() {
    }

    public static class SingletonHolder {
        /**
         * The instance is built once, when the JVM first initializes SingletonHolder, which
         * happens on first access.
         */
        public static final OfferWallManager instance = new OfferWallManager();

        public static OfferWallManager getInstance() {
            return instance;
        }
    }

    public static OfferWallManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Sends a balance request whose listener updates currencyBalance, lastTotal and responseCount.
     * It then returns currencyBalance as it stands when Tapjoy.getCurrencyBalance returns, so a
     * response delivered later only shows up on a later call.
     */
    public int getCurrencyBalance() {
        Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
            @Override
            public void onGetCurrencyBalanceResponse(String currencyName, int currentBalance) {
                // The first response stores the full balance. Each later one stores the difference
                // from the last total, e.g. 100 then 130 leaves 30, and then 130 again leaves 0.
                if (responseCount == 0) {
                    currencyBalance = currentBalance;
                }
                if (responseCount > 0) {
                    currencyBalance = currentBalance - lastTotal;
                }
                lastTotal = currentBalance;

                // Only success is counted. The failure callback leaves every balance field as it
                // was, so the next success still diffs against the last good total.
                incrementResponseCount(OfferWallManager.this);

                if (DLog.isDebug()) {
                    DLog.d("getCurrencyBalance_onGetCurrencyBalanceResponse currencyName: " + currencyName + "balance: " + currentBalance);
                }
            }

            @Override
            public void onGetCurrencyBalanceResponseFailure(String error) {
                if (DLog.isDebug()) {
                    DLog.d("getCurrencyBalance_onGetCurrencyBalanceResponseFailure error: " + error);
                }
            }
        });

        return currencyBalance;
    }

    public static int getCachedBalance(OfferWallManager offerWallManager) {
        return offerWallManager.currencyBalance;
    }

    public static int incrementResponseCount(OfferWallManager offerWallManager) {
        // This is a post-increment, so it returns the count before adding one.
        return offerWallManager.responseCount++;
    }

    /**
     * 判断是否有广告可以播放
     */
    public boolean hasOfferVideo(String place) {
        try {
            String offerWeight;
            // Without a network connection, no source is reported as available.
            if (!SystemUtils.isNetworkAvailable()) {
                return false;
            }
            // A true result from adCtrl for the offerwall kind blocks this placement.
            if (ConditionUtils.adCtrl("offerwall", place, null)) {
                return false;
            }

            offerWeight = AdConfigService.getInstance().loadOffer(place);
            if (DLog.isDebug()) {
                DLog.d("hasOfferVideo_offerWeight: " + offerWeight);
            }

            if (TextUtils.isEmpty(offerWeight)) {
                //权重配置为空时只判断普通视频
                return AdManager.getInstance().hasVideo(place);
            } else {
                // Ordinary video is checked before the offer wall, and either one being weighted
                // and loaded is enough. With offerwall:0,video:2 only hasVideo is consulted.
                if (isAdTypeAllowed(offerWeight, "video")) {
                    if (AdManager.getInstance().hasVideo(place)) {
                        return true;
                    }
                }

                if (isAdTypeAllowed(offerWeight, "offerwall")) {
                    if (AdManager.getInstance().hasOfferVideo(place)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the checks is logged and reported as no ad.
            DLog.e("NGAds_hasGift e", e);
        }

        return false;
    }

    /**
     * 保存 Tapjoy 视频奖励
     *
     * @param reward balance
     */
    public void setTJOfferVideoReward(int reward) {
        this.balance = reward;
    }

    /**
     * 显示视频
     */
    public void showOfferVideo(String place) {
        String offerWeight = AdConfigService.getInstance().loadOffer(place);
        // The value -1 reaches the default branch and shows nothing.
        int num = chooseAdSource(offerWeight);

        if (DLog.isDebug()) {
            DLog.d("showOfferVideo num: " + num + "_offerWeight: " + offerWeight);
        }

        switch (num) {
            case 0://video
                // Video was chosen but none is loaded. The offer wall is tried only if its weight
                // allows it; either way the method stops here.
                if (!AdManager.getInstance().hasVideo(place)) {
                    if (isAdTypeAllowed(offerWeight, "offerwall")) {
                        if (DLog.isDebug()) {
                            DLog.d("showOfferVideo num: 0_hasVideo: false, will try offer!!!");
                        }
                        AdManager.getInstance().showOfferVideo(place);
                    }
                    return;
                }
                // Video is loaded, so leave the switch and show it below.
                break;
            case 1://offer video
                if (AdManager.getInstance().hasOfferVideo(place)) {
                    AdManager.getInstance().showOfferVideo(place);
                    return;
                }
                // The offer wall was chosen but has nothing. Fall through to ordinary video only
                // when the video weight is positive.
                if (!isAdTypeAllowed(offerWeight, "video")) {
                    return;
                }

                if (DLog.isDebug()) {
                    DLog.d("showOfferVideo  num: 1_hasOffer: false, will try video!!!");
                }
                break;
            default:
                return;
        }

        // Reached from case 0 when video is loaded, or as the fallback from case 1.
        AdManager.getInstance().showVideo(place, true);
    }

    /**
     * 决定播放哪一个源的视频广告
     *
     * @return 0: videos 1:offers -1:都不播放
     */
    private int chooseAdSource(String offerWeight) {
        int offer;
        int video;
        // The result stays 0 (video) when the string is empty, names neither key, or has both keys
        // but does not split into exactly two parts.
        int result = 0;
        if (!TextUtils.isEmpty(offerWeight)) {
            int offerStart = offerWeight.indexOf("offerwall:");
            int videoStart = offerWeight.indexOf("video:");

            if (offerStart >= 0 && videoStart >= 0) {
                // Both labels are stripped and the numbers are matched to sources by which label
                // came first. For example, offerwall:3,video:1 becomes 3,1 with offer 3 and video
                // 1, while video:2,offerwall:6 gives video 2 and offer 6.
                offerWeight = offerWeight.replace("offerwall:", "");
                offerWeight = offerWeight.replace("video:", "");

                String[] array = offerWeight.split(",");
                if (array.length == 2) {
                    try {
                        if (offerStart > videoStart) {
                            video = Integer.parseInt(array[0]);
                            offer = Integer.parseInt(array[1]);
                        } else {
                            video = Integer.parseInt(array[1]);
                            offer = Integer.parseInt(array[0]);
                        }
                    } catch (NumberFormatException e) {
                        if (DLog.isDebug()) {
                            DLog.e(e);
                        }
                        // Numbers that cannot be parsed choose the offer wall.
                        return 1;
                    }

                    if (offer > 0 || video > 0) {
                        // A weight of -1 shuts its source out, so the other source is taken
                        // without a draw.
                        if (video == -1) {
                            return 1;
                        }
                        if (offer == -1) {
                            return 0;
                        }

                        int total = offer + video;
                        // nextInt(total) yields 0 to total-1, and values from video upward pick
                        // the offer wall. With offer 3 and video 1, the draw is 0..3 and picks the
                        // offer wall for 1, 2 and 3, a 3 in 4 chance. With video 0 it always picks
                        // the offer wall.
                        if (new Random().nextInt(total) >= video) {
                            result = 1;
                        }
                    } else {
                        // Neither weight is positive, so nothing is shown.
                        return -1;
                    }
                }
            } else if (offerStart >= 0 && videoStart < 0) {
                offerWeight = offerWeight.replace("offerwall:", "");
                String[] array = offerWeight.split(",");

                int max = 0;
                try {
                    // Only the first comma-separated item counts, so offerwall:4,x uses 4. A
                    // non-positive value gives -1; a value that cannot be parsed gives the offer
                    // wall.
                    max = Integer.parseInt(array[0]);
                } catch (NumberFormatException e) {
                    DLog.e(e);
                    return 1;
                }

                if (max > 0) {
                    result = 1;
                } else {
                    result = -1;
                }
            } else if (offerStart < 0 && videoStart >= 0) {
                offerWeight = offerWeight.replace("video:", "");
                String[] array = offerWeight.split(",");

                int max = 0;
                try {
                    // This mirrors the offer-only branch: a value that cannot be parsed picks
                    // video, and a non-positive one gives -1.
                    max = Integer.parseInt(array[0]);
                } catch (NumberFormatException e) {
                    DLog.e(e);
                    return 0;
                }

                if (max > 0) {
                    result = 0;
                } else {
                    result = -1;
                }
            }
        }
        return result;
    }

    /**
     * 判断是否允许该类型的广告进行展示
     *
     * @param offerWeight 如 offerwall:5,video:5
     * @return true:允许
     */
    private boolean isAdTypeAllowed(String offerWeight, String type) {
        // An empty weight allows no source. hasOfferVideo handles the empty case itself before
        // calling this.
        if (TextUtils.isEmpty(offerWeight)) {
            return false;
        }

        int offer;
        int video;
        boolean result = false;

        int offerStart = offerWeight.indexOf("offerwall:");
        int videoStart = offerWeight.indexOf("video:");

        // Labels are stripped and ordered as in chooseAdSource. A string that does not split into
        // exactly two parts returns false.
        if (offerStart >= 0 && videoStart >= 0) {
            offerWeight = offerWeight.replace("offerwall:", "");
            offerWeight = offerWeight.replace("video:", "");
            String[] array = offerWeight.split(",");

            if (array.length == 2) {
                try {
                    if (offerStart > videoStart) {
                        video = Integer.parseInt(array[0]);
                        offer = Integer.parseInt(array[1]);
                    } else {
                        video = Integer.parseInt(array[1]);
                        offer = Integer.parseInt(array[0]);
                    }
                } catch (NumberFormatException e) {
                    if (DLog.isDebug()) {
                        DLog.e(e);
                    }
                    // Non-positive weights deny a type, but numbers that cannot be parsed allow
                    // every type.
                    return true;
                }

                // A type other than video or offerwall leaves the result false.
                if ("video".equals(type)) {
                    result = (video > 0);
                } else if ("offerwall".equals(type)) {
                    result = (offer > 0);
                }
            }
        } else if (offerStart >= 0 && videoStart < 0) {
            if (!"offerwall".equals(type)) {
                return false;
            }
            offerWeight = offerWeight.replace("offerwall:", "");

            try {
                // Here the whole remainder is parsed, not just the first item. So offerwall:5,x
                // fails to parse and returns true, while offerwall:0 returns false.
                offer = Integer.parseInt(offerWeight);
            } catch (NumberFormatException e) {
                DLog.e(e);
                return true;
            }

            if (offer > 0) {
                result = true;
            } else {
                return false;
            }
        } else if (offerStart < 0 && videoStart >= 0) {
            if (!"video".equals(type)) {
                return false;
            }
            offerWeight = offerWeight.replace("video:", "");

            try {
                // As in the offer-only branch, video:x returns true and video:0 returns false.
                video = Integer.parseInt(offerWeight);
            } catch (NumberFormatException e) {
                DLog.e(e);
                return true;
            }

            if (video > 0) {
                result = true;
            } else {
                return false;
            }
        } else {
            // Neither label is present, so nothing is allowed.
            return false;
        }

        return result;
    }
}
