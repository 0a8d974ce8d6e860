/*
 * Holds the single shared ad configuration, parsed from the cached app config string, and answers
 * placement questions from it. initFromJson reads the cache and fills the public fields of the
 * instance. It passes the campaign and push sections to Campaign, OptionPush and Push, sets the
 * template paths, and starts downloadTemplate when the unpacked template folder is missing. The
 * weighted queries share one pattern: keep the conditions whose expression ConditionUtils.app
 * accepts and whose adtype equals the requested type or "default", take the first one of highest
 * priority, then read its "a:b" weight. Until initFromJson has filled the fields, the queries see
 * only construction defaults, so the weighted ones return -1.
 */
package com.ew.sdk.adboost.model;

import android.text.TextUtils;

import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Condition;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.utils.ConditionUtils;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.FileUtils;
import com.ew.sdk.utils.LocalUtils;
import com.ew.sdk.utils.SystemUtils;
import com.ew.sdk.utils.http.Callback;
import com.ew.sdk.utils.http.HttpClient;
import com.ew.sdk.utils.http.Request;
import com.ew.sdk.utils.http.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc :Json数据的实体类
 */
public class AdConfig {

    /**
     * The one object that initFromJson fills and every query reads; getInstance returns this same
     * object.
     */
    public static final AdConfig instance = new AdConfig();

    public String templateName = "p8";
    /**
     * Built once from the initial templateName when the instance is created, so assigning
     * templateName later does not change this URL; downloadTemplate passes it to
     * Constant.getUrlTemplate with the current domain.
     */
    public String templateUrl = "/res/p/" + templateName + ".zip";
    public int launcher_style = 2;

    /**
     * Filled by parseKeyValueMap from a string such as "banner:60,default:5"; values stay strings
     * and getGapByType parses them on each call.
     */
    public HashMap<String, String> adGapMap = new HashMap<>(3); // 广告间隔

    /**
     * Holds ConditionWeight entries, since rollSelfAd casts each element back to that type; one
     * entry exists per comma-separated adtype of a config item.
     */
    public ArrayList<Condition> adWeightConditions = new ArrayList<>(2); // 自有广告的轮训参数数组类

    public String native_btn_color; // 自有原生广告的按钮颜色
    /**
     * Holds BoostCondition entries, which showSelfTask and detectionSelfTask cast back to that
     * type.
     */
    public ArrayList<Condition> boostConditions = new ArrayList<>(); // 任务引导参数 条件的数组类

    public int banner_style; // banner样式

    /**
     * Read from followtask_interval; zero, a negative value or a missing key all become 259200.
     */
    public int followtaskInterval;

    /**
     * Replaced as a whole by initFromJson only when the config has an "app" object.
     */
    public HashMap<String, String> appParams = new HashMap<>(1);

    /**
     * Maps a component name to its candidate styles; set to null when the config has no
     * "showstyle" object, which getConditionStyleByName checks for.
     */
    public HashMap<String, ArrayList<ConditionStyle>> styleMap = new HashMap<>(2); // 组件样式数组

    /**
     * Final, so initFromJson clears and refills it in place instead of replacing it; values come
     * from followtask_count and must parse as integers.
     */
    public final HashMap<String, Integer> taskCountMap = new HashMap<>();

    /**
     * Filled the same way from followtask_time; both maps keep their old entries when the config
     * has no followtask object.
     */
    public final HashMap<String, Integer> taskTimeMap = new HashMap<>();

    public static AdConfig getInstance() {
        return instance;
    }

    /**
     * Reads SelfConstant.templatePath and upZipTemplatePath, which initFromJson sets just before
     * calling here; a call made before those are set uses whatever values they hold at that
     * moment.
     */
    public static void downloadTemplate() {
        final String url = Constant.getUrlTemplate(Constant.currentDomain, getInstance().templateUrl);
        HttpClient.get(new Request(url), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                DLog.e("download template error", e);
            }

            @Override
            public void onResponse(Response response) {
                FileOutputStream fos = null;
                try {
                    // mkdirs returns false without throwing when it cannot create the directory;
                    // the failure then appears as an exception from FileOutputStream, which is
                    // caught and logged.
                    File file = new File(SelfConstant.templatePath);
                    file.mkdirs();
                    File folder = new File(file, "template.zip");
                    // Removes a zip left by an earlier download before the new bytes are written.
                    if (folder.exists()) {
                        folder.delete();
                    }
                    fos = new FileOutputStream(folder);
                    fos.write(response.responseContent);
                    fos.flush();
                    // Unzipping happens while the stream is still open, and it is closed only in
                    // the finally block; any exception from writing or unzipping is logged, not
                    // rethrown.
                    FileUtils.unzipFiles(folder, SelfConstant.upZipTemplatePath);
                } catch (Exception e) {
                    DLog.e("download template error", e);
                } finally {
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * True only when the network is available and rollSelfAd finds a usable weight. The random
     * outcome does not matter, because both 0 and 1 count as true. With isShow true, a chosen
     * weight whose second number is 0 or less gives -1 and so false.
     */
    public boolean canShowSelfAd(String adType, String place) {
        return SystemUtils.isNetworkAvailable() && rollSelfAd(adType, place, true) != -1;
    }

    // 按权重掷出结果(0 或 1)，无可用配置时返回 -1
    private int rollSelfAd(String adType, String place, boolean isShow) {
        // Returns -1 when nothing is loaded; otherwise it filters, picks the highest priority and
        // rolls.
        if (adWeightConditions == null || adWeightConditions.size() == 0) {
            return -1;
        }
        int len = adWeightConditions.size();
        ArrayList<Condition> list = new ArrayList<>(len);
        ConditionWeight aw;
        for (int i = 0; i < len; i++) {
            aw = (ConditionWeight) adWeightConditions.get(i);
            if (aw == null)
                continue;
            if (ConditionUtils.app(aw.expression, adType, place, null)) { // 筛选出满足条件的
                // An entry matches by its exact adtype or by the catch-all "default"; both kinds
                // compete only by priority, so a higher-priority "default" entry beats an exact
                // match.
                if (adType.equals(aw.adtype) || "default".equals(aw.adtype)) {
                    list.add(aw);
                }
            }
        }

        // 选出优先级最高的第一个条件
        int index = -1;
        // Starts at -1 and compares with strict >, so the earliest entry wins ties and entries
        // with priority -1 or lower are never chosen; for example, priorities 2, 5, 5 give index
        // 1.
        int maxPri = -1;
        for (int m = 0; m < list.size(); m++) {
            if (list.get(m).priority > maxPri) {
                maxPri = list.get(m).priority;
                index = m;
            }
        }
        String weight = null;
        if (index != -1) {
            weight = list.get(index).weight;
        }

        if (TextUtils.isEmpty(weight)) {
            return -1;
        }

        Random ran = new Random();

        // Weight is "self:network"; anything without exactly one colon returns -1, and a
        // non-numeric part makes Integer.parseInt throw NumberFormatException to the caller.
        String[] split = weight.split(":");
        if (split.length == 2) {
            int selfWeight = Integer.parseInt(split[0]);
            int adNetWeight = Integer.parseInt(split[1]);

            // The zero-weight shortcuts are mirrored: when showing, a non-positive network weight
            // blocks and a non-positive self weight forces 1; otherwise the roles swap.
            if (isShow) {
                if (adNetWeight <= 0) {
                    return -1;
                }
                if (selfWeight <= 0) {
                    return 1;
                }
            } else {
                if (selfWeight <= 0) {
                    return -1;
                }
                if (adNetWeight <= 0) {
                    return 1;
                }
            }

            // r runs from 1 to the total. With weight "3:1" and isShow true, r is 1..4 and only r
            // = 4 exceeds 3, so 1 comes out one time in four. With isShow false the mapping flips,
            // so 1 comes out three times in four.
            int r = ran.nextInt(selfWeight + adNetWeight) + 1;
            if (isShow) {
                return r > selfWeight ? 1 : 0;
            } else {
                return r > selfWeight ? 0 : 1;
            }
        }
        return -1;
    }

    public static void initFromJson() {
        // Nothing is changed when no config has been saved or it is empty.
        String resp = AppStart.cache.getString("last_app_cfg");
        if (TextUtils.isEmpty(resp)) return;
        // Any exception below is logged and ends the method, so fields assigned before the failing
        // step keep their new values and later fields keep their old ones.
        try {
            AdConfig config = AdConfig.getInstance();

            Campaign.initFromJson();

            JSONObject json = new JSONObject(resp);
            if (json.has("push")) {
                JSONObject object = json.optJSONObject("push");
                JSONArray campaignArray = object.optJSONArray("campaign");
                Campaign.initPushSelfData(campaignArray);
            }

            JSONArray array = json.optJSONArray("campaign");
            Campaign.initSelfNativeData(array);

            JSONObject app = json.optJSONObject("app");
            if (app != null) {
                HashMap<String, String> params = new HashMap<>();
                Iterator<String> it = app.keys();
                while (it.hasNext()) {
                    String key = it.next().trim();
                    String val = app.optString(key);
                    params.put(key, val);
                }
                config.appParams = params;
            }

            JSONObject adtypeCtrl = json.optJSONObject("adtype_ctrl");
            // Without adtype_ctrl its settings are empty; the template paths and push still load.
            if (adtypeCtrl == null) {
                adtypeCtrl = new JSONObject();
            }
            // optString returns "" for a missing key, so parseKeyValueMap yields an empty map and
            // getGapByType falls back to its minimum.
            String adGap = adtypeCtrl.optString("ad_gap");
            config.adGapMap = parseKeyValueMap(adGap);

            JSONArray adWeight = adtypeCtrl.optJSONArray("ad_weight");
            config.adWeightConditions = config.parseAdWeightConditions(adWeight);

            config.native_btn_color = adtypeCtrl.optString("native_btn_color");

            JSONArray boost_ctrl = adtypeCtrl.optJSONArray("boost_ctrl");
            config.boostConditions = config.parseBoostConditions(boost_ctrl);

            // Only an explicit banner_style changes the field, so a missing key keeps the previous
            // value; values above 1 are reset to 0.
            if (adtypeCtrl.has("banner_style")) {
                config.banner_style = adtypeCtrl.optInt("banner_style");
                if (config.banner_style > 1) {
                    config.banner_style = 0;
                }
            }

            config.followtaskInterval = adtypeCtrl.optInt("followtask_interval");
            if (config.followtaskInterval <= 0)// 默认3天
                config.followtaskInterval = 259200;

            JSONObject followtask = adtypeCtrl.optJSONObject("followtask");
            if (followtask != null) {
                // 任务配置次数
                Map<String, String> cMap = parseKeyValueMap(followtask.optString("followtask_count"));
                Map<String, String> tMap = parseKeyValueMap(followtask.optString("followtask_time"));
                // Both maps are cleared first. If a value is not an integer, Integer.valueOf
                // throws, the remaining entries are skipped and the maps stay partly filled, with
                // the error only logged.
                try {
                    config.taskCountMap.clear();
                    config.taskTimeMap.clear();
                    Set<Map.Entry<String, String>> cSet = cMap.entrySet();
                    Set<Map.Entry<String, String>> tSet = tMap.entrySet();
                    for (Map.Entry<String, String> entry : cSet) {
                        config.taskCountMap.put(entry.getKey(), Integer.valueOf(entry.getValue()));
                    }
                    for (Map.Entry<String, String> entry : tSet) {
                        config.taskTimeMap.put(entry.getKey(), Integer.valueOf(entry.getValue()));
                    }
                } catch (Exception e) {
                    DLog.e("task map parse exception", e);
                }
            }
            // optString gives "" when optpush_cfg is absent, and that empty string is still passed
            // to loadOptPush.
            OptionPush.getInstance().loadOptPush(adtypeCtrl.optString("optpush_cfg"));

            config.styleMap = config.parseStyleMap(adtypeCtrl.optJSONObject("showstyle"));

            // These paths must be set before the folder check and downloadTemplate, which both
            // read them; the unpacked folder name includes templateName, giving "template_p8" by
            // default.
            SelfConstant.templatePath = Constant.publicResourceDir + File.separator + Constant.pubid + File.separator;
            SelfConstant.upZipTemplatePath = SelfConstant.templatePath + "template_" + config.templateName + File.separator;

            // Only a missing folder triggers a download, so an existing folder with the same
            // template name is kept as is.
            File file = new File(SelfConstant.upZipTemplatePath);
            if (!file.exists()) {
                DLog.d("update template url==>" + config.templateUrl);
                downloadTemplate();
            }

            // optString turns the push object back into its JSON text, or gives "" when the key is
            // absent.
            Push.getInstance().loadPush(json.optString("push"));
        } catch (Exception e) {
            DLog.e("json parse exception!", e);
        }
    }

    /**
     * A missing or empty array gives an empty list rather than null; a JSONException while reading
     * returns the entries parsed so far.
     */
    private ArrayList<Condition> parseAdWeightConditions(JSONArray adWeight) {
        if (adWeight == null || adWeight.length() == 0)
            return new ArrayList<>();
        ArrayList<Condition> list = null;
        try {
            int len = adWeight.length();
            list = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject item = (JSONObject) adWeight.get(i);
                String s = item.optString("adtype");

                if (TextUtils.isEmpty(s))
                    continue;

                // One ConditionWeight is made per comma-separated type, all sharing weight,
                // condition and priority, so "banner,video" makes two entries. The parts are not
                // trimmed, so surrounding spaces stay part of the type that rollSelfAd compares
                // with equals.
                String[] adTypes = s.split(",");
                String weight = item.optString("weight");

                String expression = item.optString("condition");
                // A missing priority becomes 0 here, whereas parseStyleMap defaults it to 1.
                int priority = item.optInt("priority");
                for (String type : adTypes) {
                    ConditionWeight condition = new ConditionWeight();
                    condition.adtype = type;
                    condition.weight = weight;
                    condition.expression = expression;
                    condition.priority = priority;
                    list.add(condition);
                }
            }
        } catch (JSONException e) {
            DLog.e(e);
        }
        return list;
    }

    /**
     * 解析出 BoostCondition
     */
    private ArrayList<Condition> parseBoostConditions(JSONArray taskCtrl) {
        // Same shape as parseAdWeightConditions, including the empty-list and partial-list cases,
        // but it builds BoostCondition objects.
        if (taskCtrl == null || taskCtrl.length() == 0)
            return new ArrayList<>();
        ArrayList<Condition> list = null;
        try {
            int len = taskCtrl.length();
            list = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject item = (JSONObject) taskCtrl.get(i);
                String s = item.optString("adtype");
                if (TextUtils.isEmpty(s))
                    continue;
                String adType[] = s.split(",");
                String weight = item.optString("weight");
                int priority = item.optInt("priority");
                String expression = item.optString("condition");
                for (String type : adType) {
                    BoostCondition condition = new BoostCondition();
                    condition.adtype = type;
                    condition.weight = weight;
                    condition.priority = priority;
                    condition.expression = expression;
                    list.add(condition);
                }
            }
        } catch (JSONException e) {
            DLog.e(e);
        }
        return list;
    }

    /**
     * 解析出 ConditionStyle
     */
    private HashMap<String, ArrayList<ConditionStyle>> parseStyleMap(JSONObject styleMap) {
        String language = Constant.language;

        // Returns null when the config has no "showstyle" object, which makes initFromJson set
        // styleMap to null.
        if (styleMap == null) {
            return null;
        }
        HashMap<String, ArrayList<ConditionStyle>> map = new HashMap<>();
        Iterator<String> it = styleMap.keys();
        while (it.hasNext()) {
            try {
                // A JSONException is caught per key, so one bad array drops only that key and the
                // loop moves on to the next.
                String key = it.next();
                JSONArray array = styleMap.optJSONArray(key);
                if (array == null) {
                    continue;
                }
                int len = array.length();
                ArrayList<ConditionStyle> list = new ArrayList<>(len);
                for (int i = 0; i < len; i++) {
                    JSONObject item = (JSONObject) array.get(i);
                    ConditionStyle cs = new ConditionStyle();
                    cs.expression = item.optString("condition");
                    // Priority defaults to 1 when absent.
                    cs.priority = item.optInt("priority", 1);
                    cs.weight = item.optString("weight");
                    cs.closepos = item.optInt("closepos");
                    cs.closedelay = item.optInt("closedelay");
                    // A field named "title_" followed by Constant.language is preferred over plain
                    // "title".
                    if (item.has("title_" + language))
                        cs.title = item.optString("title_" + language);
                    else
                        cs.title = item.optString("title");
                    cs.showdecorate = item.optString("showdecorate");
                    list.add(cs);
                }
                map.put(key, list);
            } catch (JSONException e) {
                DLog.e(e);
            }
        }

        return map;
    }

    /**
     * Splits on commas, then splits each part at its first colon; parts with no colon, an empty
     * key or an empty value are dropped. Example: "a:1,b:,c,d:2:3" gives a="1" and d="2:3", while
     * "" gives an empty map. A null argument throws NullPointerException.
     */
    public static HashMap<String, String> parseKeyValueMap(String pair) {
        String[] array = pair.split(",");
        HashMap<String, String> map = new HashMap<>();
        for (String kv : array) {
            int i = kv.indexOf(":");
            if (i != -1) {
                String key = kv.substring(0, i);
                String val = kv.substring(i + 1);
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val))
                    continue;
                map.put(key, val);
            }
        }
        return map;
    }

    /**
     * An exact key wins over "default", and a non-numeric value throws NumberFormatException. The
     * result is at least 1, and at least 30 for banner. For example, banner with only "default:0"
     * goes 0, then 1, then 30; interstitial with an empty map gives 1.
     */
    public int getGapByType(String adType) {
        int times = 0;
        if (adGapMap != null && adGapMap.size() > 0) {
            if (adGapMap.containsKey(adType)) {
                String value = adGapMap.get(adType);
                times = Integer.parseInt(value);
            } else if (adGapMap.containsKey("default")) {
                String value = adGapMap.get("default");
                times = Integer.parseInt(value);
            }
        }

        if (times < 1) times = 1;

        if ("banner".equals(adType) && times < 30) {
            times = 30;
        }

        DLog.d("[AdType]=" + adType + " [gap]=" + times);
        return times;
    }

    /**
     * @return 按权重返回 1(展示广告) 或 2(展示任务)，无可用配置时返回 -1
     */
    public int showSelfTask(String adType, String place) {
        // Applies the same filter and tie rule as rollSelfAd, but to boostConditions.
        if (boostConditions == null || boostConditions.size() == 0)
            return -1;
        int len = boostConditions.size();

        ArrayList<Condition> list = new ArrayList<>(len);
        BoostCondition cbw;
        for (int i = 0; i < len; i++) {
            cbw = (BoostCondition) boostConditions.get(i);
            if (cbw == null) continue;
            if (ConditionUtils.app(cbw.expression, adType, place, null)) { // 筛选出满足条件的
                if (adType.equals(cbw.adtype) || "default".equals(cbw.adtype)) {
                    list.add(cbw);
                }
            }
        }

        // 选出优先级最高的第一个条件
        int index = -1;
        int maxPri = -1;
        for (int m = 0; m < list.size(); m++) {
            if (list.get(m).priority > maxPri) {
                maxPri = list.get(m).priority;
                index = m;
            }
        }

        if (index == -1) {
            return -1;
        }

        // There is no empty check here: an empty weight splits into one part and ends at -1 below.
        String weight = list.get(index).weight;

        // Weight is "ad:task"; a weight without exactly one colon returns -1, and a non-numeric
        // part throws NumberFormatException.
        String[] split = weight.split(":");
        if (split.length == 2) {
            int showAdWeight = Integer.parseInt(split[0]);
            int showTaskWeight = Integer.parseInt(split[1]);
            int pos = LocalUtils.getRandomNumber(showAdWeight + showTaskWeight);
            if (pos < showAdWeight) {//显示广告
                return 1;
            }
            return 2;
        }
        return -1;
    }

    /**
     * Returns -1 when no boost condition matches. Otherwise it returns 3 when
     * ConditionUtils.adCtrl("offer") holds or Constant.taskType is not 1. Else the weight decides:
     * 1 when both numbers are positive, 2 when only the second is, 3 when only the first is, 4
     * when neither is, and -1 when it is malformed; for example, "0:5" gives 2.
     */
    public int detectionSelfTask(String adType, String place) {
        if (boostConditions == null || boostConditions.size() == 0)
            return -1;
        List<Condition> list = new ArrayList<>();
        BoostCondition cbw;
        for (int i = 0; i < boostConditions.size(); i++) {
            cbw = (BoostCondition) boostConditions.get(i);
            if (cbw == null)
                continue;
            if (ConditionUtils.app(cbw.expression, adType, place, null)) { // 筛选出满足条件的
                if (adType.equals(cbw.adtype) || "default".equals(cbw.adtype)) {
                    list.add(cbw);
                }
            }
        }

        // 选出优先级最高的第一个条件
        int index = -1;
        int maxPri = -1;
        for (int m = 0; m < list.size(); m++) {
            if (list.get(m).priority > maxPri) {
                maxPri = list.get(m).priority;
                index = m;
            }
        }

        if (index == -1) {
            return -1;
        }

        String weight = list.get(index).weight;

        // Checked only after a condition has been chosen, so this shortcut still needs a matching
        // boost condition.
        if (ConditionUtils.adCtrl("offer", null, null)) {
            return 3;
        }

        if (Constant.taskType == 1) {
            String split[] = weight.split(":");
            if (split.length == 2) {

                int selfTaskWeight = Integer.parseInt(split[0]);
                int adTaskWeight = Integer.parseInt(split[1]);
                if (selfTaskWeight > 0 && adTaskWeight > 0) {
                    return 1;
                } else if (adTaskWeight > 0) {
                    return 2;
                } else if (selfTaskWeight > 0) {
                    return 3;
                }
                return 4;
            }
            return -1;
        }
        return 3;
    }

    /**
     * Filters by expression alone, with no adtype or place. It picks the highest-priority match
     * with a non-empty expression and falls back to the first match with an empty one.
     */
    public ConditionStyle getConditionStyleByName(String name) {
        if (styleMap == null || !styleMap.containsKey(name))
            return null;
        List<ConditionStyle> list = styleMap.get(name);
        ConditionStyle cb;
        List<Condition> maps = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            cb = list.get(i);
            if (ConditionUtils.app(cb.expression, null, null, null)) { // 筛选出满足条件的
                maps.add(cb);
            }
        }
        int index = -1;
        int maxPri = -1;
        for (int m = 0; m < maps.size(); m++) {
            // Examples: [empty, priority 2] gives the priority 2 entry; [empty] alone gives that
            // entry. Non-empty entries with priority -1 or lower never replace the fallback.
            if (TextUtils.isEmpty(((ConditionStyle) maps.get(m)).expression)) { // 条件为空的策略仅在尚未选中其他策略时使用
                if (index == -1)
                    index = m;
                continue;
            }
            if (((ConditionStyle) maps.get(m)).priority > maxPri) {
                maxPri = ((ConditionStyle) maps.get(m)).priority;
                index = m;
            }
        }

        // index stays -1 when nothing matched, so null is returned.
        if (maps.size() > 0) {
            if (index >= 0 && index < maps.size()) {
                return (ConditionStyle) maps.get(index);
            }
        }
        return null;
    }

    /**
     * Returns "" rather than null for absent keys, and when appParams is null or empty.
     */
    public String getAppParams(String key) {
        if (appParams != null && appParams.size() > 0 && appParams.containsKey(key)) {
            return appParams.get(key);
        }
        return "";
    }
}
