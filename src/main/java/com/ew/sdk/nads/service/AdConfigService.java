/*
 * Parses the ad_cfg part of the stored app config into ad tables and rule lists, which the rest of
 * the mediation reads as public fields of the single instance. It also answers weight and rule
 * questions through AdConfig and ConditionUtils. initFromJson must run before anything reads the
 * ads, and each run replaces the tables and lists instead of merging into them. Weight draws share
 * one Random.
 */
package com.ew.sdk.nads.service;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.adboost.model.ConditionWeight;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.chartboost.ChartBoostSdk;
import com.ew.sdk.nads.model.AdCondition;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.model.Priority;
import com.ew.sdk.nads.util.AdImpressionsUtil;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Condition;
import com.ew.sdk.utils.ConditionUtils;
import com.ew.sdk.utils.DLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The mediation's configuration: the "ad_cfg" section of the SDK's configuration (last_app_cfg),
 * with the gaps, weights and banner style of its "adtype_ctrl" section, which AdConfig parses.
 * <pre>
 * "ad_cfg": {"ad_timeout": s, "max_fill": "type:n,...", "tapjoy_key": "...",
 *   "ads": [{"type", "name", "adid", "max_impressions", "score", "condition",
 *            "priority": [{"condition", "value"}]}],
 *   "frequency" | "mutex" | "close_show" | "gift" | "offer": [{"condition", "value"}],
 *   "close_init": "network,...", "close_load": "network,...|network+adid,..."}
 * Each ad is also found by (network + ad id + type).hashCode() in adDatas_AdIds; a Chartboost ad
 * by its location (the part of its ad id after the first "_") instead of its ad id.
 * </pre>
 * An "adtype_ctrl.ad_weight" rule's weight "a:b" is own ads : network ads.
 */
public class AdConfigService {

    /**
     * Copied from AdConfig on each initFromJson.
     */
    public static int banner_style;
    /** How long a loaded ad stays good, in s. */
    public static int ad_timeout = 3600;

    private static final AdConfigService instance = new AdConfigService();
    private final Random random = new Random();

    /**
     * Ads grouped by the hashCode of their type, each list in config order.
     */
    public SparseArray<ArrayList<AdsData>> allAdDatas = new SparseArray<>();
    /** Each ad by (network + ad id + type).hashCode(), for callbacks that carry only those. */
    public SparseArray<AdBase> adDatas_AdIds = new SparseArray<>();
    /**
     * The max_fill count per type, keyed by the type's hashCode; get on a type that is not listed
     * gives SparseIntArray's default of 0.
     */
    public SparseIntArray adMaxFillMap = new SparseIntArray();
    /**
     * The raw entries of close_init and close_load, split at commas and not trimmed.
     */
    public List<String> adInitValueList = new ArrayList<>();
    public List<String> adLoadValueList = new ArrayList<>();
    public List<AdCondition> adMutexConditionList = new ArrayList<>();
    public List<AdCondition> adShowConditionList = new ArrayList<>();
    public List<AdCondition> frequencyConditionList = new ArrayList<>();
    public List<AdCondition> giftConditionList = new ArrayList<>();
    public List<AdCondition> offerConditionList = new ArrayList<>();
    public SparseArray<Integer> showStartMap = new SparseArray<>();
    public SparseArray<Integer> showFrequencyMap = new SparseArray<>();
    /**
     * The last show time of each type in ms, written by AdsListener.onAdShow.
     */
    public Map<String, Long> adLastShowTimeMap = new HashMap<>();
    public Map<String, String> adGapMap = new HashMap<>();
    public String tapjoyAppKey;
    public int startpos;
    public boolean isBefore;

    public static AdConfigService getInstance() {
        return instance;
    }

    /** Reads the configuration that AppStart stored; what it lacks stays empty. */
    public void initFromJson() {
        AdConfig adConfig = AdConfig.getInstance();
        // The same map object as AdConfig's, so later changes to that map show here too.
        adGapMap = adConfig.adGapMap;
        banner_style = adConfig.banner_style;
        String appCfg = AppStart.cache.getString("last_app_cfg");
        JSONObject cfg;
        try {
            // A missing, empty or unparsable config all end as an empty object below, so every
            // field gets its default.
            cfg = TextUtils.isEmpty(appCfg) ? null : new JSONObject(appCfg).optJSONObject("ad_cfg");
        } catch (Exception e) {
            DLog.e("ad config parse error", e);
            cfg = null;
        }
        if (cfg == null) {
            cfg = new JSONObject();
        }
        // Defaults to 3600 when absent, the same as the field's initial value.
        ad_timeout = cfg.optInt("ad_timeout", 3600);
        // null, not empty, when the key is absent.
        tapjoyAppKey = cfg.optString("tapjoy_key", null);
        adMaxFillMap = new SparseIntArray();
        // Each count is trimmed, parsed and keyed by the type's hashCode, the same keying that
        // allAdDatas uses.
        for (Map.Entry<String, String> fill : AdConfig.parseKeyValueMap(cfg.optString("max_fill")).entrySet()) {
            adMaxFillMap.put(fill.getKey().hashCode(), Integer.parseInt(fill.getValue().trim()));
        }
        // New tables, so ads from an earlier read do not linger.
        allAdDatas = new SparseArray<>();
        adDatas_AdIds = new SparseArray<>();
        JSONArray ads = cfg.optJSONArray("ads");
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject item = ads.optJSONObject(i);
            AdsData ad = new AdsData(item.optString("name"), item.optString("type"));
            ad.adId = item.optString("adid");
            // A missing score is 0, and a missing max_impressions is Integer.MAX_VALUE, so an ad
            // without a cap is never stopped by one.
            ad.score = item.optDouble("score", 0);
            ad.condition = item.optString("condition");
            ad.current_impressions.max_impressions = item.optInt("max_impressions", Integer.MAX_VALUE);
            ad.priorityList = new ArrayList<>();
            JSONArray priorities = item.optJSONArray("priority");
            for (int p = 0; priorities != null && p < priorities.length(); p++) {
                Priority priority = new Priority();
                priority.condition = priorities.optJSONObject(p).optString("condition");
                // Each priority entry's value defaults to 1.
                priority.value = priorities.optJSONObject(p).optInt("value", 1);
                ad.priorityList.add(priority);
            }
            AdImpressionsUtil.setHadImpressions(ad);
            // Ads of one type share a list and keep their config order.
            ArrayList<AdsData> ofType = allAdDatas.get(ad.type.hashCode());
            if (ofType == null) {
                ofType = new ArrayList<>();
                allAdDatas.put(ad.type.hashCode(), ofType);
            }
            ofType.add(ad);
            // Chartboost's callbacks carry only the location: its ads are found by it.
            String key = "chartboost".equals(ad.name) ? ChartBoostSdk.getPlacement(ad.adId) : ad.adId;
            // A later ad with the same network, key and type replaces the earlier one here, while
            // both stay in allAdDatas.
            adDatas_AdIds.put((ad.name + key + ad.type).hashCode(), ad);
        }
        frequencyConditionList = conditions(cfg.optJSONArray("frequency"));
        adMutexConditionList = conditions(cfg.optJSONArray("mutex"));
        adShowConditionList = conditions(cfg.optJSONArray("close_show"));
        giftConditionList = conditions(cfg.optJSONArray("gift"));
        offerConditionList = conditions(cfg.optJSONArray("offer"));
        // Absent fields give empty lists that can still be modified.
        adInitValueList = list(cfg.optString("close_init"));
        adLoadValueList = list(cfg.optString("close_load"));
    }

    private static List<AdCondition> conditions(JSONArray array) {
        List<AdCondition> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            AdCondition condition = new AdCondition();
            condition.expression = array.optJSONObject(i).optString("condition");
            condition.value = array.optJSONObject(i).optString("value");
            list.add(condition);
        }
        return list;
    }

    private static List<String> list(String commaSeparated) {
        // Copies the fixed-size list from Arrays.asList so callers can add and remove entries;
        // "a,b" gives ["a", "b"], and any spaces are kept.
        return TextUtils.isEmpty(commaSeparated) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(commaSeparated.split(",")));
    }

    /**
     * The weights {network ads, own ads} of the highest-priority ad_weight rule for this type and
     * page whose condition holds; null without one.
     */
    public int[] getAdWeightArray(String adType, String adKey) {
        // Keeps the matching rule with the highest priority. On equal priority the first one seen
        // stays, because the comparison is strict.
        Condition best = null;
        for (Condition rule : AdConfig.getInstance().adWeightConditions) {
            ConditionWeight weight = (ConditionWeight) rule;
            // A rule whose adtype is "default" applies to every type.
            if ((adType.equals(weight.adtype) || "default".equals(weight.adtype))
                    && ConditionUtils.app(weight.expression, adType, adKey, null)
                    && (best == null || weight.priority > best.priority)) {
                best = weight;
            }
        }
        // No matching rule, no weight, or a weight that is not two parts around ":" gives null.
        // For example, "3:1" gives {1, 3}.
        String[] parts = best == null || best.weight == null ? new String[0] : best.weight.split(":");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[0].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whether network ads go first this time: drawn by the weights. */
    public boolean isShowAd(String adType, String adKey) {
        int[] weights = getAdWeightArray(adType, adKey);
        // With no weights, or a network weight of zero or less, own ads go first.
        if (weights == null || weights[0] <= 0) {
            return false;
        }
        // With weights {1, 3}, nextInt(4) is below 1 one time in four, so network ads go first 25%
        // of the time. An own weight of zero or less makes it every time.
        return weights[1] <= 0 || random.nextInt(weights[0] + weights[1]) < weights[0];
    }

    public boolean canShowSelfAd(String adType, String adKey) {
        return AdConfig.getInstance().canShowSelfAd(adType, adKey);
    }

    public int getGapByType(String adType) {
        return AdConfig.getInstance().getGapByType(adType);
    }

    /** The gift page's weights ("interstitial:a,video:b") of the first "gift" rule whose condition holds; "" for none. */
    public String loadGift(String page) {
        return firstValue(giftConditionList, "gift", page);
    }

    /** The offer page's weights ("offerwall:a,video:b") of the first "offer" rule whose condition holds; "" for none. */
    public String loadOffer(String page) {
        return firstValue(offerConditionList, "offer", page);
    }

    private static String firstValue(List<AdCondition> rules, String type, String page) {
        // ConditionUtils.ad gives the index of the chosen rule, negative when none holds.
        int index = ConditionUtils.ad(rules, type, page, null);
        return index < 0 ? "" : rules.get(index).value;
    }

    /** The values of the rules whose conditions hold for this type and name. */
    public ArrayList<String> getAdConditionVaules(List<AdCondition> conditions, String adType, String adName) {
        ArrayList<String> values = new ArrayList<>();
        // Keeps every match, not just the first, in config order; the list is empty when none
        // hold.
        for (AdCondition condition : conditions) {
            if (ConditionUtils.app(condition.expression, adType, adName, null)) {
                values.add(condition.value);
            }
        }
        return values;
    }
}
