/*
 * Decides, per ad type, whether a display should be held back under a "start:N,len:M" frequency
 * rule, keeping two running counters in maps owned by AdConfigService. One counter per ad type
 * (showStartMap) tracks position against the start value; the other (showFrequencyMap) is keyed by
 * the ad type, or by "type_name" when frequencyList holds that pair. checkFrequency advances both
 * counters on every call, and resetShowFrequency zeroes the second so the length count begins
 * again.
 */
package com.ew.sdk.nads.service;

import android.text.TextUtils;

import app.util.LabeledText;

import com.ew.sdk.utils.DLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 广告显示频率过滤器
 */
public class AdFrequencyHelper {

    /**
     * Holds "type_name" keys that get their own frequency counter instead of sharing the type-wide
     * one; resetShowFrequency removes a key once its counter is reset.
     */
    public List<String> frequencyList = new ArrayList<>(3);

    private AdFrequencyHelper() {
    }

    public static AdFrequencyHelper getInstance() {
        return SingletonHolder.get();
    }

    public static class SingletonHolder {
        public static final AdFrequencyHelper instance = new AdFrequencyHelper();

        public static AdFrequencyHelper get() {
            return instance;
        }
    }

    /**
     * Returns false at once for an empty rule, an unparsable rule, or one whose start and length
     * are both non-positive. With "start:3,len:2" and showAd true, time runs 1, 2 (true), then 3
     * (false); after that it is true unless the tag counter equals 2.
     */
    public boolean checkFrequency(String adFrequency, String adType, String adName, boolean showAd) {
        if (TextUtils.isEmpty(adFrequency)) {
            return false;
        }

        int showFrequencyStart = 0;
        int showFrequencyLength = 0;

        try {
            String[] frequencyStrArr = adFrequency.split(",");
            // Only a rule with exactly two comma parts is read; otherwise both values stay 0 and
            // the method returns false below. If the length fails to parse, an already parsed
            // start is kept.
            if (frequencyStrArr.length == 2) {
                showFrequencyStart = Integer.parseInt(frequencyStrArr[0].replace("start:", ""));
                showFrequencyLength = Integer.parseInt(frequencyStrArr[1].replace("len:", ""));
            }
        } catch (NumberFormatException e) {
            DLog.e(e);
        }

        if (showFrequencyStart <= 0 && showFrequencyLength <= 0) {
            return false;
        }

        int hashCode = adType.hashCode();
        Integer time = AdConfigService.getInstance().showStartMap.get(hashCode);
        if (time == null)
            time = 0;

        time += 1;
        // When the ad is not shown, the type counter is pinned to the start value, so the result
        // below is false.
        if (!showAd) {
            time = showFrequencyStart;
        }
        AdConfigService.getInstance().showStartMap.put(hashCode, time);

        String frequencyTag = adType;
        if (frequencyList.contains(adType + "_" + adName)) {
            frequencyTag = adType + "_" + adName;
        }
        hashCode = frequencyTag.hashCode();
        Integer currFrequency = AdConfigService.getInstance().showFrequencyMap.get(hashCode);
        if (currFrequency == null)
            currFrequency = 0;

        currFrequency += 1;

        AdConfigService.getInstance().showFrequencyMap.put(hashCode, currFrequency);

        // The result is false exactly on the call where time reaches start, and past start
        // whenever the tag counter equals the length.
        return time != showFrequencyStart && (time <= showFrequencyStart || showFrequencyLength != currFrequency);
    }

    /**
     * Zeroes the counter that checkFrequency would use for this pair: the "type_name" key if
     * listed, else the ad type key.
     */
    public void resetShowFrequency(String adType, String adName) {
        if (frequencyList.contains(adType + "_" + adName)) {
            frequencyList.remove(adType + "_" + adName);
            AdConfigService.getInstance().showFrequencyMap.put((adType + "_" + adName).hashCode(), 0);
        } else {
            AdConfigService.getInstance().showFrequencyMap.put(adType.hashCode(), 0);
        }
    }
}
