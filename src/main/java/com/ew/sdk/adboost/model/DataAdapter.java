/*
 * Selects self-run ad entries for each placement type from campaign data kept in Campaign.
 * getSelfAdData takes the list for a type, or the "default" list, and passes it through
 * filterAdData. filterAdData checks each entry with isAdAvailable and caps follow tasks per
 * feature. pickByWeight and the similar loops then draw one entry at random, in proportion to its
 * weight. Interstitial and native ads are served from Campaign.cacheDataMap, which cacheSelfAdData
 * refills after each serve, while native lists and push entries come from Campaign.selfNativeDatas
 * and Campaign.pushSelfAdDatas through their own weighted draws.
 */
package com.ew.sdk.adboost.model;

import android.text.TextUtils;

import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.adboost.utils.TaskUtils;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.ConditionUtils;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Desc: 数据适配器
 */
public final class DataAdapter {

    /* -----------------------获取自有广告数据相关------------------------------- */

    /**
     * 数据过滤
     * 1、过滤不满足条件的 2、过滤各类型不同点 3、图文模式要求图片必须准备好
     */
    public static ArrayList<SelfAdData> filterAdData(List<SelfAdData> adDatas, String adType) {
        ArrayList<SelfAdData> realData = new ArrayList<>();

        // A null or empty input gives an empty list, not null.
        if (adDatas == null || adDatas.size() == 0) {
            return realData;
        }

        // Worked out once for the whole list, so every entry is judged under the same
        // cross-promotion switch.
        boolean crossCtrl = ConditionUtils.crossFilter(adType);
        // Filtering runs over a copy, so the caller's list is never changed here.
        ArrayList<SelfAdData> allData = new ArrayList<>();
        allData.addAll(adDatas);
        // 统计关注类型任务各功能的点击次数，用于限制不超过 task_count
        HashMap<String, Integer> featureMaxCountMap = new HashMap<>();
        // Features that have already received the extra count for a recent click. This keeps that
        // extra to once per feature per call.
        List<String> countFeatureList = new ArrayList<>();
        // Compared directly with the cached last click time and the task interval, so both are
        // treated as seconds.
        long currentTimeSeconds = System.currentTimeMillis() / 1000;

        int length = allData.size();
        if (length > 0) {
            realData = new ArrayList<SelfAdData>(length);
            for (int i = 0; i < length; i++) {
                SelfAdData adData = allData.get(i);
                if (!isAdAvailable(adData, adType, crossCtrl)) {
                    continue;
                }
                // 关注类型任务需要限制点击次数
                if ("follow".equals(adData.tasktype)) {
                    // 关注任务 重复的直接过滤
                    boolean isClickFollowTask = false;
                    // A follow task is a duplicate only when an entry accepted earlier in this
                    // call has the same non-empty socialid and the same non-empty feature. The
                    // first such task in list order is kept.
                    for (SelfAdData realAdData : realData) {
                        if ("follow".equals(realAdData.tasktype) && !TextUtils.isEmpty(realAdData.socialid) && realAdData.socialid.equals(adData.socialid) && !TextUtils.isEmpty(realAdData.feature) && realAdData.feature.equals(adData.feature)) {//只有当社交平台和功能相同的时候说明是重复任务
                            isClickFollowTask = true;
                            break;
                        }
                    }

                    if (isClickFollowTask) {
                        continue;
                    }

                    // 只保留 offer 中有功能 id 且有社交 id 或页面 id 的关注任务
                    if (!"offer".equals(adType) || TextUtils.isEmpty(adData.feature)
                            || (TextUtils.isEmpty(adData.socialid) && TextUtils.isEmpty(adData.pageid))) {
                        continue;
                    }

                    // A cap of zero means follow tasks for this feature are not limited by count.
                    int taskMaxCount = 0; // 默认为 0 不做限制
                    int taskTime;
                    // The last click time is cached per feature under the "last_click_time_"
                    // prefix.
                    long lastClickTimeSeconds = AppStart.cache.getLong("last_click_time_" + adData.feature);
                    // The interval comes from the feature's own entry. Without one,
                    // followtaskInterval is used when taskTimeMap has no "default" key, otherwise
                    // the "default" value is used.
                    if (AdConfig.getInstance().taskTimeMap.containsKey(adData.feature)) {
                        taskTime = AdConfig.getInstance().taskTimeMap.get(adData.feature);
                    } else if (!AdConfig.getInstance().taskTimeMap.containsKey("default")) {
                        taskTime = AdConfig.getInstance().followtaskInterval;
                    } else {
                        taskTime = AdConfig.getInstance().taskTimeMap.get("default");
                    }
                    // The count cap also comes from the feature's entry first, then from
                    // "default". A value of zero or less becomes 0, and having neither entry also
                    // leaves 0.
                    if (AdConfig.getInstance().taskCountMap.containsKey(adData.feature)) {
                        if (AdConfig.getInstance().taskCountMap.get(adData.feature) <= 0) {
                            taskMaxCount = 0;
                        } else {
                            taskMaxCount = AdConfig.getInstance().taskCountMap.get(adData.feature);
                        }
                    } else if (AdConfig.getInstance().taskCountMap.containsKey("default")) {
                        if (AdConfig.getInstance().taskCountMap.get("default") <= 0) {
                            taskMaxCount = 0;
                        } else {
                            taskMaxCount = AdConfig.getInstance().taskCountMap.get("default");
                        }
                    }

                    // This is the ordinal of this follow task for its feature within the current
                    // call, starting at 1.
                    int featureTaskCount = 0;
                    if (!featureMaxCountMap.containsKey(adData.feature)) {
                        featureTaskCount = 1;
                    } else {
                        featureTaskCount = featureMaxCountMap.get(adData.feature)+1;
                    }

                    // A click inside the interval counts as one task already done. Example with a
                    // cap of 2 and a recent click: the first task gives 1 + 1 = 2 and is kept, and
                    // the second gives 3 and is dropped. With no recent click, both are kept.
                    if (currentTimeSeconds - lastClickTimeSeconds < taskTime) {
                        if (!countFeatureList.contains(adData.feature)) {
                            featureTaskCount += 1;
                            countFeatureList.add(adData.feature);
                        }
                    }
                    // The count is stored before the cap check, so tasks that get dropped still
                    // raise the count for later tasks with the same feature.
                    featureMaxCountMap.put(adData.feature, featureTaskCount);
                    if (taskMaxCount > 0) {
                        if (featureTaskCount > taskMaxCount) {
                            continue;
                        }
                    }
                }

                // The list receives what clone() returns, not the stored entry. If cloning throws,
                // the entry is logged and left out.
                try {
                    realData.add((SelfAdData) adData.clone());
                } catch (CloneNotSupportedException e) {
                    DLog.e(e);
                }
            }
            return realData;
        }

        return null;
    }

    /**
     * 过滤出图片已存在的自有广告
     */
    public static List<SelfAdData> filterHasImage(List<SelfAdData> adDatas, String adType) {
        // Interstitial entries need hasImageExists() and native entries need an existing "l"
        // image. Any other adType gives an empty list, and adDatas must not be null.
        List<SelfAdData> realData = new ArrayList<>();
        for (SelfAdData adData : adDatas) {
            if (
                    ("interstitial".equals(adType) && adData.hasImageExists())
                            ||
                            ("native".equals(adType) && adData.hasImageExists("l"))
                    ) {
                realData.add(adData);
            }
        }
        return realData;
    }

    /**
     * 判断自有广告是否可用，过滤相关条件
     */
    public static boolean isAdAvailable(SelfAdData adData, String adType, boolean crossCtrl) {
        //过滤条件
        boolean satisfied = ConditionUtils.app(adData.condition, adType, null, null);
        // 过滤已下载任务
        if (!satisfied || TaskUtils.filterTaskData(adData)) {
            // The entry is rejected when its condition fails for this adType or when TaskUtils
            // filters it as a task already done.
            return false;
        }

        //过滤交叉推数据
        if (crossCtrl && !TextUtils.isEmpty(Constant.pub_account) && !TextUtils.isEmpty(adData.pub_account) && !Constant.pub_account.equals(adData.pub_account)) {
            // Rejected only when the switch is on and both accounts are non-empty and differ.
            // Entries with no pub_account always pass.
            return false;
        }
        //过滤icon为空
        if ("icon".equals(adType)) {
            // Icon placements need an icon value.
            if (TextUtils.isEmpty(adData.icon)) {
                return false;
            }
        }

        // 插屏要求有 icon 和图片
        if ("interstitial".equals(adType)) {
            if (TextUtils.isEmpty(adData.icon)) {
                return false;
            }
            // This checks only that img entries are listed. Whether the image files exist is
            // checked separately through hasImageExists.
            if (adData.img == null || adData.img.size() == 0) {
                return false;
            }
        }
        // A native placement needs at least one image entry of type "l".
        if ("native".equals(adType) && !adData.hasImageByType("l")) {
            return false;
        }
        // 过滤 more 页面过滤 more 交叉推
        if ("more".equals(adType) && "more".equals(adData.action)) {
            return false;
        }
        // 过滤 offer 页面中 action 为 offer 或 more 的数据
        if ("offer".equals(adType) && ("offer".equals(adData.action) || "more".equals(adData.action))) {
            return false;
        }
        // 过滤已安装的游戏
        if ("install".equals(adData.tasktype) && Constant.INSTALL_PACKAGE_NAMES.contains(adData.pkgname)) {
            // Only install tasks are checked against installed packages.
            return false;
        }
        return true;
    }

    /**
     * 根据权重获取对象
     */
    public static SelfAdData pickByWeight(List<SelfAdData> adDatas, String adType) {
        // A null or empty list gives null.
        if (adDatas == null || adDatas.size() == 0) return null;

        SelfAdData adData = null;
        int weight = 0, totalWeight = 0;

        for (SelfAdData data : adDatas) {//先把权重累加起来，作为随机数的范围
            totalWeight += data.weight;
        }
        // A total weight of zero or less gives null and no draw is made.
        if (totalWeight <= 0) return adData;
        // Example with weights 3 and 1: the total is 4. Draws 0 to 2 fall under the running sum 3
        // and pick the first entry, and draw 3 picks the second.
        int randomWeight = new Random().nextInt(totalWeight);

        for (SelfAdData data : adDatas) {
            weight += data.weight;
            if (randomWeight < weight) {
                adData = data;
                break;
            }
        }

        return adData;
    }

    /**
     * 按权重获取一个Task任务
     */
    public static SelfAdData getTask(int kind) {
        try {
            // This is the same weighted draw as pickByWeight, over getOffer(kind). Any exception
            // is logged and gives null.
            List<SelfAdData> adDatas = getOffer(kind);
            if (adDatas == null || adDatas.size() == 0) {
                return null;
            }
            int weight = 0, totalWeight = 0;
            for (SelfAdData data : adDatas) {//先把权重累加起来，作为随机数的范围
                totalWeight += data.weight;
            }
            if (totalWeight <= 0) return null;
            int randomWeight = new Random().nextInt(totalWeight);

            for (SelfAdData data : adDatas) {
                weight += data.weight;
                if (randomWeight < weight) {
                    return data;
                }
            }
        } catch (Exception e) {
            DLog.e("getOfferByFollow error", e);
        }
        return null;
    }


    /**
     * 获取 offer 数据
     *
     * @param kind 0 全部，1 install 类型，2 follow 类型，其余为全部
     */
    public static List<SelfAdData> getOffer(int kind) {
        // kind 1 selects install tasks, kind 2 selects follow tasks, and 0 or any other value
        // selects all offers.
        String tasktype;
        switch (kind) {
            case 0:
                tasktype = "all";
                break;
            case 1:
                tasktype = "install";
                break;
            case 2:
                tasktype = "follow";
                break;
            default:
                tasktype = "all";
                break;
        }

        // Offers have already passed filterAdData, so follow-task caps and duplicate removal apply
        // here as well.
        List<SelfAdData> adDatas = getSelfAdData("offer");
        List<SelfAdData> allOffers = new ArrayList<SelfAdData>();
        if (adDatas == null || adDatas.size() <= 0) {
            // When there are no offers, the result is an empty list.
            return allOffers;
        }
        for (SelfAdData adData : adDatas) {
            if ("all".equals(tasktype) || tasktype.equals(adData.tasktype)) {
                allOffers.add(adData);
            }
        }

        return allOffers;
    }

    /**
     * 是否有指定功能的关注任务
     */
    public static boolean hasTask(String feature) {
        // Returns true when any follow offer that survives filtering has this feature. If feature
        // is null and a follow task exists, equals throws inside the try and the result is false.
        try {
            List<SelfAdData> adDatas = getSelfAdData("offer");
            List<SelfAdData> realAdDatas = new ArrayList<SelfAdData>();
            if (adDatas != null && adDatas.size() > 0) {
                for (SelfAdData adData : adDatas) {
                    if ("follow".equals(adData.tasktype)) {
                        realAdDatas.add(adData);
                    }
                }
            }
            for (SelfAdData adData : realAdDatas) {
                if (feature.equals(adData.feature)) {
                    return true;
                }
            }
        } catch (Exception e) {
            DLog.e("hasFollowTaskForFeature error", e);
        }
        return false;
    }

    /**
     * 是否有关注任务
     */
    public static boolean hasFollowTask() {
        // Returns true when at least one filtered offer is a follow task. An exception is logged
        // and gives false.
        try {
            List<SelfAdData> adDatas = getSelfAdData("offer");
            List<SelfAdData> realAdDatas = new ArrayList<SelfAdData>();
            if (adDatas != null && adDatas.size() > 0) {
                for (SelfAdData adData : adDatas) {
                    if ("follow".equals(adData.tasktype)) {
                        realAdDatas.add(adData);
                    }
                }
            }
            return realAdDatas.size() > 0;
        } catch (Exception e) {
            DLog.e("hasFollowTask error", e);
        }
        return false;
    }

    /**
     * 点击指定功能的关注任务
     */
    public static void clickTask(String feature, int coins) {
        // Acts on the first filtered follow offer whose feature matches, then returns. A feature
        // with no match does nothing.
        try {
            List<SelfAdData> adDatas = getSelfAdData("offer");
            List<SelfAdData> realAdDatas = new ArrayList<SelfAdData>();
            if (adDatas != null && adDatas.size() > 0) {
                for (SelfAdData adData : adDatas) {
                    if ("follow".equals(adData.tasktype)) {
                        realAdDatas.add(adData);
                    }
                }
            }
            for (SelfAdData adData : realAdDatas) {
                if (feature.equals(adData.feature)) {
                    // A positive coins value replaces the entry's reward only for the gotoAction
                    // call. The original value is put back afterwards.
                    int acoins = adData.coins;
                    if (coins > 0) {
                        adData.coins = coins;
                    }
                    ActionUtils.gotoAction(AppStart.mApp, adData, "offer");
                    adData.coins = acoins;
                    return;
                }
            }
        } catch (Exception e) {
            DLog.e("clickFollowTaskForFeature error", e);
        }
    }

    /**
     * Looks up the list for adType, falling back to "default". With neither key, the empty list is
     * filtered and comes back empty. The cast assumes the map values are collections of
     * SelfAdData.
     */
    public static ArrayList<SelfAdData> getSelfAdData(String adType) {
        ArrayList<SelfAdData> allAdData = new ArrayList<>();
        if (Campaign.optionMap.containsKey(adType)) {
            allAdData.addAll((Collection<SelfAdData>) Campaign.optionMap.get(adType));
        } else if (Campaign.optionMap.containsKey("default")) {
            allAdData.addAll((Collection<SelfAdData>) Campaign.optionMap.get("default"));
        }
        return filterAdData(allAdData, adType);
    }

    public static boolean hasAdDataByType(String adType) {
        ArrayList<SelfAdData> adDatas = getSelfAdData(adType);
        // Also checks for null, since filterAdData's signature allows a null result.
        return adDatas != null && adDatas.size() > 0;
    }

    /**
     * 是否有可展示的自有广告
     */
    public static boolean hasSelfAd(String adType, String page) {
        // The cheap checks run first. adCtrl returning true means the placement is blocked.
        if (!SystemUtils.isNetworkAvailable()) {
            return false;
        }
        if (AppStart.getInstance().isDelay()) {
            return false;
        }
        if (ConditionUtils.adCtrl(adType, page, null)) {
            return false;
        }
        if (!AdConfig.getInstance().canShowSelfAd(adType, page)) {
            DLog.d("adboost", adType, page, "can't show self Ad");
            return false;
        }
        if (hasAdDataByType(adType)) {
            DLog.d("adboost", adType, page, "hasSelfAd=true");
            return true;
        }
        DLog.d("adboost", adType, page, "has no selfAd data by type!");
        return false;
    }

    /**
     * 获取自有广告数据
     * 1、获取所有自有数据
     * 2、根据不同的 adType 过滤不同数据
     * 3、过滤交叉推
     * 4、过滤图片数据
     * 5、过滤条件
     * 6、自有广告根据权重随机返回一条数据
     */
    public static SelfAdData getNextSelfAdData(String adType) {
        // Other types are drawn fresh on each call. Interstitial and native are served from the
        // cache filled by cacheSelfAdData.
        SelfAdData adData = null;
        //全屏和原生提前预加载，其余类型没有必要
        if ("interstitial".equals(adType) || "native".equals(adType)) {
            // With no cache entry for the type, this returns null and stores nothing, so
            // cacheSelfAdData must have run once before anything is served.
            if (Campaign.cacheDataMap.containsKey(adType)) {
                adData = Campaign.cacheDataMap.get(adType);
                //过滤条件
                boolean shouldCache = adData != null && (!isAdAvailable(adData, adType, false) || ("interstitial".equals(adType) && !adData.hasImageExists()) || ("native".equals(adType) && !adData.hasImageExists("l")));
                if (shouldCache) {
                    // A replacement is drawn only from entries whose images already exist. If none
                    // can be drawn, the stale cached entry is served anyway.
                    List<SelfAdData> cacheAdDatas = getSelfAdData(adType);
                    cacheAdDatas = filterHasImage(cacheAdDatas, adType);
                    adData = pickByWeight(cacheAdDatas, adType);
                    if (adData == null) {
                        adData = Campaign.cacheDataMap.get(adType);
                    }
                }
                // After each serve, the cache is refilled so the next call gets a new draw whose
                // images have already started loading.
                cacheSelfAdData(adType);
            }
        } else {
            List<SelfAdData> adDatas = getSelfAdData(adType);
            adData = pickByWeight(adDatas, adType);
        }
        return adData;
    }

    /**
     * 缓存自有广告数据
     */
    public static void cacheSelfAdData(String adType) {
        // The draw is stored even when it is null, and getNextSelfAdData then returns that null
        // until a later refill succeeds.
        SelfAdData cacheData = pickByWeight(getSelfAdData(adType), adType);

        if (cacheData != null) {
            cacheData.cacheImage();
        }
        Campaign.cacheDataMap.put(adType, cacheData);
    }

    /**
     * 自有原生广告
     * 复制数据列表，避免按权重抽取时修改原始列表
     */
    public static List<SelfAdData> getNextSelfNativeData(String locationName, int needCount) {
        // Only the outer list is copied. Each contents list is still the one held by
        // Campaign.selfNativeDatas, so the removals below change those shared lists.
        ArrayList<SelfNativeData> selfNativeDatas = new ArrayList<>();
        selfNativeDatas.addAll(Campaign.selfNativeDatas);
        List<SelfAdData> realData = new ArrayList<SelfAdData>();
        if (selfNativeDatas.size() > 0) {
            Iterator iterator;
            for (int i = 0; i < selfNativeDatas.size(); i++) {
                List<SelfAdData> contents = selfNativeDatas.get(i).contents;
                if (contents != null) {
                    //过滤不符合条件的数据
                    int k = 0;
                    // Null entries and entries filtered by TaskUtils are removed in place. k
                    // advances only when an entry is kept, so nothing is skipped after a removal.
                    while (k < contents.size()) {
                        SelfAdData selfAdData = contents.get(k);
                        if (selfAdData == null || TaskUtils.filterTaskData(selfAdData)) {
                            contents.remove(k);
                            continue;
                        }
                        k += 1;
                    }
                }
            }

            SelfNativeData result = null;
            iterator = selfNativeDatas.iterator();
            while (iterator.hasNext()) {
                SelfNativeData selfNativeData = (SelfNativeData) iterator.next();
                String entry = selfNativeData.entry;
                // An exact entry match ends the search. A "default" entry is remembered but can be
                // replaced by a later "default" or exact match.
                if (entry != null && entry.equals(locationName)) {
                    result = new SelfNativeData();
                    result.entry = selfNativeData.entry;
                    if (selfNativeData.contents != null) {
                        result.contents = new ArrayList<>();
                        result.contents.addAll(selfNativeData.contents);
                    }
                    break;
                } else if (selfNativeData.entry != null && "default".equals(selfNativeData.entry)) {
                    result = new SelfNativeData();
                    result.entry = selfNativeData.entry;
                    if (selfNativeData.contents != null) {
                        result.contents = new ArrayList<>();
                        result.contents.addAll(selfNativeData.contents);
                    }
                }

            }

            // With no matching or default entry, or no contents, the result is null. An empty
            // Campaign.selfNativeDatas gives an empty list instead.
            if (result != null && result.contents != null && result.contents.size() != 0) {

                // The request is capped at what is available. Asking for 5 with 3 contents gives 3
                // draws.
                if (needCount > result.contents.size()) {
                    needCount = result.contents.size();
                }
                // Draws are made without replacement: each picked item is removed from the copied
                // contents, and the total is recomputed on the next round.
                for (int i = 0; i < needCount; i++) {
                    int weight = 0;
                    int totalWeight = 0;
                    for (SelfAdData data : result.contents) {//先把权重累加起来，作为随机数的范围
                        totalWeight += data.weight;
                    }
                    // A zero total at any round gives null and drops the picks already made.
                    if (totalWeight <= 0) {
                        return null;
                    }
                    int randomWeight = new Random().nextInt(totalWeight);
                    for (int j = 0; j < result.contents.size(); j++) {
                        SelfAdData data = result.contents.get(j);
                        weight += data.weight;
                        if (randomWeight < weight) {
                            realData.add(data);
                            result.contents.remove(j);
                            break;
                        }
                    }
                }
                return realData;
            }
            return null;
        }

        return realData;
    }
    /* -----------------------获取自有广告数据相关------------------------------- */

    /* ---------------------------push自有广告数据相关--------------------------- */

    /**
     * 按权重获取一条 push 数据
     */
    public static SelfAdData getPushSelfAdData() {
        // The push data is copied so removing installed apps leaves Campaign.pushSelfAdDatas
        // intact.
        ArrayList<SelfAdData> adDatas = new ArrayList<>();
        adDatas.addAll(Campaign.pushSelfAdDatas);

        //过滤已经安装的应用
        int i = 0;
        // Index loop that removes entries whose package is already installed. i advances only when
        // an entry is kept.
        while (i < adDatas.size()) {
            if (Constant.INSTALL_PACKAGE_NAMES.contains(adDatas.get(i).pkgname)) {
                adDatas.remove(i);
                continue;
            }
            i++;
        }

        if (adDatas.size() > 0) {//先把权重累加起来，作为随机数的范围，按权重随机拿到一个数据
            int weight = 0;
            int totalWeight = 0;
            for (SelfAdData data : adDatas) {
                totalWeight += data.weight;
            }
            // A total of zero gives null. Otherwise this is the same weighted draw as
            // pickByWeight.
            if (totalWeight == 0) {
                return null;
            }
            int randomWeight = new Random().nextInt(totalWeight);
            for (SelfAdData data : adDatas) {
                weight += data.weight;
                if (randomWeight < weight) {
                    return data;
                }
            }
        }
        return null;
    }
    /* ---------------------------push自有广告数据相关--------------------------- */
}
