/*
 * Parses ad campaign JSON into static, shared collections of SelfAdData: lists keyed by ad type in
 * optionMap, native entries in selfNativeDatas, and push ads in pushSelfAdDatas. initFromJson
 * reads the last stored campaign string from AppStart.cache and rebuilds optionMap through
 * parseAdDatas. It then calls cacheSelfAds, which hands the "interstitial" and "native" types to
 * DataAdapter only the first time, guarded by adCacheLoaded. The native and push initializers take
 * JSON arrays that were already extracted and run them through the same parser. parseAdDatas
 * localizes text fields, keeps only entries with positive weight, requests icon caching and sorts
 * the result by weight, highest first.
 */
package com.ew.sdk.adboost.model;

import android.text.TextUtils;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.ImgLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Campaign {

    /**
     * Maps an ad type string to its parsed, weight-sorted ads; initFromJson clears and refills it,
     * so types missing from a newer campaign disappear.
     */
    public static final HashMap<String, ArrayList<SelfAdData>> optionMap = new HashMap<>(3);
    public static final HashMap<String, SelfAdData> cacheDataMap = new HashMap<>(4);

    // native
    public static final ArrayList<SelfNativeData> selfNativeDatas = new ArrayList<>();
    // push
    public static final ArrayList<SelfAdData> pushSelfAdDatas = new ArrayList<>(4);

    /**
     * Set before the DataAdapter calls run, so if one of them fails caching is not retried unless
     * this public flag is reset.
     */
    public static boolean adCacheLoaded = false;

    public static void cacheSelfAds() {
        if (adCacheLoaded) return;
        adCacheLoaded = true;
        DataAdapter.cacheSelfAdData("interstitial");
        DataAdapter.cacheSelfAdData("native");
    }

    public static void initFromJson() {
        // With a missing or empty stored string the method returns before clearing, so optionMap
        // keeps its previous contents.
        String campaignStr = AppStart.cache.getString("last_app_campaign");
        if (TextUtils.isEmpty(campaignStr)) return;
        try {
            // Cleared before parsing, so malformed JSON leaves optionMap empty rather than stale.
            optionMap.clear();
            JSONArray campaignJson = new JSONArray(campaignStr);
            for (int ci = 0; ci < campaignJson.length(); ci++) {
                // An element that is not a JSON object throws here; the catch below then skips all
                // later types and also skips cacheSelfAds.
                JSONObject selfOption = (JSONObject) campaignJson.get(ci);
                String adType = selfOption.optString("adtype");
                JSONArray optionsJson = selfOption.optJSONArray("contents");
                ArrayList<SelfAdData> gameOptions = parseAdDatas(adType, optionsJson, true);
                // A repeated adtype overwrites the earlier list, and an entry without adtype is
                // stored under the empty key that optString returns.
                optionMap.put(adType, gameOptions);
            }
            cacheSelfAds();
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    public static void initSelfNativeData(JSONArray selfNativeJson) {
        try {
            // Cleared even when the input is null or empty, so such input empties the native list,
            // unlike the push initializer.
            selfNativeDatas.clear();
            if (selfNativeJson != null && selfNativeJson.length() > 0) {
                for (int sni = 0; sni < selfNativeJson.length(); sni++) {
                    JSONObject napi = (JSONObject) selfNativeJson.get(sni);
                    SelfNativeData selfNd = new SelfNativeData();
                    selfNd.entry = napi.optString("entry");
                    JSONArray nativeJson = napi.optJSONArray("contents");
                    selfNd.contents = parseAdDatas(selfNd.entry, nativeJson, true);
                    selfNativeDatas.add(selfNd);
                }
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    public static void initPushSelfData(JSONArray pushJson) {
        // A null array leaves the existing push list unchanged.
        if (pushJson != null) {
            try {
                pushSelfAdDatas.clear();
                ArrayList<SelfAdData> pushList = parseAdDatas("push", pushJson, true);
                pushSelfAdDatas.addAll(pushList);
            } catch (Exception e) {
                DLog.e(e);
            }
        }
    }

    /**
     * Always returns a list, never null; null input gives an empty list, and the result holds only
     * entries with weight above zero.
     */
    public static ArrayList<SelfAdData> parseAdDatas(String adType, JSONArray selfOptionJson, boolean downloadCache) {
        if (selfOptionJson == null) return new ArrayList<>();

        // Read once for the whole batch; each localized field prefers the key with a language
        // suffix, e.g. with language "de" it takes "title_de" if present, otherwise "title".
        final String language = Constant.language;
        int length = selfOptionJson.length();
        ArrayList<SelfAdData> options = new ArrayList<>(length);
        try {
            for (int oi = 0; oi < length; oi++) {
                // a broken entry here stops parsing; later errors only skip the entry
                JSONObject option = (JSONObject) selfOptionJson.get(oi);
                try {
                    SelfAdData selfAd = new SelfAdData();
                    selfAd.name = option.optString("name");
                    selfAd.title = option.has("title_" + language) ? option.optString("title_" + language) : option.optString("title");
                    selfAd.sdesc = option.has("sdesc_" + language) ? option.optString("sdesc_" + language) : option.optString("sdesc");
                    selfAd.ldesc = option.has("ldesc_" + language) ? option.optString("ldesc_" + language) : option.optString("ldesc");
                    selfAd.offer_title = option.has("offer_title_" + language) ? option.optString("offer_title_" + language) : option.optString("offer_title");           // offer_title_en: maybe not existed!
                    selfAd.offer_sdesc = option.has("offer_sdesc_" + language) ? option.optString("offer_sdesc_" + language) : option.optString("offer_sdesc");
                    selfAd.offer_ldesc = option.has("offer_ldesc_" + language) ? option.optString("offer_ldesc_" + language) : option.optString("offer_ldesc");
                    selfAd.condition = option.optString("condition");
                    selfAd.pkgname = option.optString("pkgname");
                    selfAd.icon = option.optString("icon");
                    selfAd.action = option.optString("action");
                    selfAd.uri = option.optString("uri");
                    selfAd.weburl = option.optString("weburl");
                    // optInt yields 0 when the key is missing, and the comparator below relies on
                    // weight being a boxed Integer.
                    selfAd.weight = option.optInt("weight");
                    selfAd.tasktype = option.optString("tasktype");
                    selfAd.socialid = option.optString("socialid");
                    selfAd.pageid = option.optString("pageid");
                    selfAd.feature = option.optString("feature");
                    selfAd.coins = option.optInt("coins");
                    selfAd.pub_account = option.optString("pubaccount");
                    selfAd.ad_pubid = option.optString("ad_pubid");
                    selfAd.market = parseMarketInfo(option.optJSONObject("market"));
                    selfAd.duration = option.optInt("duration");
                    selfAd.videoenable = option.optInt("videoenable");

                    // Entries with weight 0 or below are still parsed but never added, so they
                    // cannot be shown.
                    if (selfAd.weight > 0) {
                        if (!TextUtils.isEmpty(selfAd.icon)) {
                            selfAd.iconurl = selfAd.icon.contains("http://") || selfAd.icon.contains("https://") ? selfAd.icon : Constant.getUrlResource(Constant.currentDomain, selfAd.icon);
                        }
                        if (!TextUtils.isEmpty(selfAd.iconurl)) ImgLoader.getInstance().cacheImg(selfAd.iconurl);
                        JSONArray theJsonImages = option.optJSONArray("img");
                        if (theJsonImages != null && theJsonImages.length() > 0) {
                            int length1 = theJsonImages.length();
                            ArrayList<SelfImageInfo> images = new ArrayList<>(length1);
                            for (int ii = 0; ii < length1; ii++) {
                                JSONObject theImg = (JSONObject) theJsonImages.get(ii);
                                String imgtype = theImg.optString("type");
                                String theResolution = theImg.optString("resolution");
                                // An image is kept only if its resolution splits into exactly two
                                // parts on "x", e.g. "320x480" is kept while "320" or "1x2x3" are
                                // skipped; the two numbers are neither parsed nor stored.
                                if (!TextUtils.isEmpty(theResolution)) {
                                    String[] whs = theResolution.split("x");
                                    if (whs.length != 2) continue;
                                    SelfImageInfo image = new SelfImageInfo();
                                    image.imgtype = imgtype;
                                    image.imgurl = theImg.optString("imgurl");
                                    images.add(image);
                                }
                            }
                            // Assigned even when every image was filtered out, leaving an empty
                            // but non-null list.
                            selfAd.img = images;
                        }
                        JSONArray videosJson = option.optJSONArray("video");
                        if (videosJson != null && videosJson.length() > 0) {
                            List<SelfVideoInfo> videos = new ArrayList<>();
                            for (int vi = 0; vi < videosJson.length(); vi++) {
                                JSONObject videoObj = (JSONObject) videosJson.get(vi);
                                SelfVideoInfo videoInfo = new SelfVideoInfo();
                                videoInfo.type = videoObj.optString("type");
                                videoInfo.videourl = videoObj.optString("videourl");
                                videoInfo.condition = videoObj.optString("condition");
                                videoInfo.priority = videoObj.optInt("priority");
                                // Videos without a URL are dropped after their other fields were
                                // read.
                                if (TextUtils.isEmpty(videoInfo.videourl)) continue;
                                videos.add(videoInfo);
                            }
                            selfAd.video = videos;
                        }

                        options.add(selfAd);
                    }
                } catch (Exception e) {
                    // A failure inside one entry is logged and skips only that entry.
                    DLog.e(e);
                }
            }
            // 重新排序
            Collections.sort(options, new Comparator<SelfAdData>() {
                @Override
                public int compare(SelfAdData o1, SelfAdData o2) {
                    // Sorts by descending weight, e.g. weights 5, 20, 10 become 20, 10, 5;
                    // Collections.sort is stable, so equal weights keep their JSON order.
                    return o2.weight.compareTo(o1.weight);
                }
            });
        } catch (Exception e) {
            // Reached when reading an element fails; entries parsed so far are returned unsorted,
            // because the sort is skipped.
            DLog.e(e);
        }
        return options;
    }

    /**
     * Always returns a non-null info object; for null input its fields keep their defaults.
     */
    public static SelfMarketInfo parseMarketInfo(JSONObject marketObject) {
        SelfMarketInfo info = new SelfMarketInfo();
        if (marketObject != null) {
            try {
                info.main = marketObject.optString("main");
                JSONArray otherArr = marketObject.optJSONArray("other");
                if (otherArr != null) {
                    String[] other = new String[otherArr.length()];
                    for (int j = 0; j < otherArr.length(); j++) {
                        other[j] = otherArr.getString(j);
                    }
                    info.other = other;
                }
            } catch (JSONException e) {
                // A failing element in "other" leaves other unset while main is already filled.
                DLog.e("get market info error!", e);
            }
        }
        return info;
    }

}
