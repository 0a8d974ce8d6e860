/*
 * Turns per-type ad timing settings, held as strings in maps, into decisions. getDelayTime yields
 * a delay that is either fixed or drawn from a min-max range. hasBefore decides by weight whether
 * an ad is shown before rather than after. Each lookup uses the type's entry, or else the default
 * entry. Missing, empty or malformed settings give a delay of 0 and a before answer of true.
 * hasBefore first drains the startpos counter in AdConfigService, returning its isBefore flag
 * until that counter reaches zero.
 */
package com.ew.sdk.nads.model;

import android.text.TextUtils;

import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.LocalUtils;

import java.util.HashMap;
import java.util.Random;

/**
 * delaytimeMap 的值: "min-max" 或单个数字
 * posweightMap 的值: "a|b"，前面的数字为前置展示的权重
 * 找不到对应 key 时使用 "default"
 */

public class AdDelay {

    public HashMap<String, String> delaytimeMap;
    public HashMap<String, String> delaytypeMap;
    public HashMap<String, String> posweightMap;

    /**
     * 入口 退出等地方显示广告的延迟时间
     *
     * @param t type
     */
    public int getDelayTime(String t) {
        if (this.delaytimeMap == null || this.delaytimeMap.isEmpty()) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdDelay_getDelayTime_delaytimeMap is empty!!! DelayTime = 0");
            }
            return 0;
        }

        String delayTimeStr = null;
        if (this.delaytimeMap.containsKey(t)) {
            delayTimeStr = this.delaytimeMap.get(t);
        } else {
            delayTimeStr = this.delaytimeMap.get("default");
        }

        if (TextUtils.isEmpty(delayTimeStr)) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdDelay_getDelayTime_delayTime String is empty!!! DelayTime = 0");
            }
            return 0;
        } else {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdDelay_getDelayTime_delayTime: " + delayTimeStr);
            }
        }

        // A value of 3-8 splits into min 3 and max 8. A string with more dashes, such as 1-2-3,
        // returns 0.
        String[] delayTimearr = delayTimeStr.split("-");
        if (delayTimearr.length == 2) {
            int min;
            int max;
            int random;
            try {
                min = Integer.parseInt(delayTimearr[0]);
                max = Integer.parseInt(delayTimearr[1]);
                random = LocalUtils.getRandomNumber(max);
            } catch (NumberFormatException e) {
                DLog.e(e);
                return 0;
            }

            // Maps the draw into min..max: for 3-8, a random value of 13 gives 13 % 6 + 3 = 4.
            return random % (max - min + 1) + min;
        } else if (delayTimearr.length == 1) {
            int delaymap = 0;
            try {
                // A single number is the fixed delay; text that cannot be parsed is logged and
                // returns 0.
                delaymap = Integer.valueOf(delayTimearr[0]);
            } catch (NumberFormatException e) {
                DLog.e(e);
            }
            return delaymap;
        }
        return 0;
    }

    /**
     * 按权重判断是否前置展示
     *
     * @param t type
     */
    public boolean hasBefore(String t) {
        // While startpos is positive, each call uses up one and returns the shared isBefore flag,
        // skipping the weights entirely.
        if (AdConfigService.getInstance().startpos > 0) {
            AdConfigService.getInstance().startpos -= 1;
            return AdConfigService.getInstance().isBefore;
        }

        if (this.posweightMap == null || this.posweightMap.isEmpty()) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdDelay_hasBefore_posweightMap is empty!!! default before out");
            }
            return true;
        }

        String weight = null;
        if (this.posweightMap.containsKey(t)) {
            weight = this.posweightMap.get(t);
        } else {
            weight = this.posweightMap.get("default");
        }

        if (TextUtils.isEmpty(weight)) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdDelay_hasBefore_weight String is empty!!! default before out");
            }
            return true;
        } else {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdDelay_hasBefore_weight: " + weight);
            }
        }

        int beforeWeight = 0;
        int afterWeight = 0;
        // The pipe is escaped because split takes a regular expression.
        String[] arr = weight.split("\\|");
        if (arr.length == 2) {
            try {
                beforeWeight = Integer.parseInt(arr[0]);
                afterWeight = Integer.parseInt(arr[1]);
            } catch (NumberFormatException e) {
                DLog.e(e);
                return true;
            }
        } else {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdDelay_weight config is error!!! default before out" + weight);
            }
            return true;
        }

        // Draws 0 to sum-1 and returns true for values below the before weight. With 3|1, the draw
        // 0, 1 or 2 means before, a 3 in 4 chance.
        return new Random().nextInt(beforeWeight + afterWeight) < beforeWeight;
    }
}
