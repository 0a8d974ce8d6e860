/*
 * Turns the app's cached remote configuration into task beans and a control bean, and turns a
 * stored task back into one flat JSON object for display. parseTaskBean, parseTaskContent,
 * parseTaskBranch and parseTaskTactics each read one part of a task's JSON; content and branch
 * parsing localize text through TaskLanguageManager and start an image download for each image URL
 * they read. parseTaskControlMsg reads the cached app config, gated by update timestamps and the
 * controlMsgParsed flag, builds a TaskControlBean, saves it and passes the same JSON on for
 * default-template handling. The rewards fields set through the public setters are shared state
 * that branch parsing falls back on when no local copy of the task exists. getTaskJson assembles
 * language tips, basic fields, content and the current branch into the output object.
 */
package com.ew.sdk.task.manager;

import android.text.TextUtils;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.bean.TaskContentBean;
import com.ew.sdk.task.bean.TaskControlBean;
import com.ew.sdk.task.bean.TaskTacticsBean;
import com.ew.sdk.task.bean.TaskTemplateBean;
import com.ew.sdk.task.model.TaskBaseDataImpl;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskDownloadImpl;
import com.ew.sdk.task.model.TaskParseImpl;
import com.ew.sdk.task.util.TaskBranchIndex;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.DLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance whose public fields hold rewards fallbacks and a parse-once flag, so
 * every caller sees and changes the same values.
 */
public class TaskParseManager {
    /**
     * Fallback rewards rate that applyRewardsDefaults applies when no local branch is found; it
     * only takes effect when greater than zero.
     */
    public float exchangeRate;
    public String currencyUnit;
    /**
     * Fallback rewards count; applyRewardsDefaults applies it only when greater than zero.
     */
    public int rewardsCount;
    public String rewardsIcon;
    /**
     * Set to true once the control config has been parsed; after that parseTaskControlMsg stops
     * early. Nothing in this class sets it back to false.
     */
    public boolean controlMsgParsed = false;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    public static final TaskParseManager sInstance = new TaskParseManager();

    public static TaskParseManager getInstance() {
        return sInstance;
    }

    /**
     * Builds the display JSON in a fixed order. Later steps can overwrite earlier keys, for
     * example putBranchDetail rewrites rewards_name when the computed count is not positive. A
     * null task yields an empty object rather than null.
     */
    public JSONObject getTaskJson(TaskBean taskBean, TaskControlBean controlBean) {
        JSONObject json = new JSONObject();
        if (taskBean == null) {
            return json;
        }
        putLanguageTips(taskBean, json);
        putTaskBasic(taskBean, json);
        putTaskContent(taskBean, json);
        putBranchDetail(taskBean, json, controlBean);
        return json;
    }
    /**
     * 解析任务默认模板
     */
    public void parseDefaultTemplate(TaskBaseDataImpl dataImpl, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        String template = null;
        String templateVersion = null;
        JSONObject typeCtl = jsonObject.optJSONObject("adtype_ctrl");
        if (typeCtl != null) {
            template = typeCtl.optString("task_page_template_url");
            templateVersion = typeCtl.optString("task_page_template_version");
            if (DLog.isDebug()) {
                DLog.d("TaskParseManager template version:" + templateVersion);
            }
        }
        // Trimming before the comparisons keeps surrounding whitespace from counting as a change
        // and rewriting the record.
        if (!TextUtils.isEmpty(template)) {
            template = template.trim();
        }
        if (!TextUtils.isEmpty(templateVersion)) {
            templateVersion = templateVersion.trim();
        }
        // Same key that saveDefaultTemplate writes, so this reads back the last saved record.
        TaskTemplateBean templateBean = (TaskTemplateBean) dataImpl.queryObject("defaultTemplateKey");
        if (templateBean == null) {
            saveDefaultTemplate(dataImpl, template, templateVersion);
            return;
        }
        String localTemplate = templateBean.getTemplatePath();
        // When the stored path is empty, only a non-empty remote path counts as a change.
        // Otherwise any mismatch, including a null remote path, counts.
        if (TextUtils.isEmpty(localTemplate) ? !TextUtils.isEmpty(template) : !localTemplate.equals(template)) {
            saveDefaultTemplate(dataImpl, template, templateVersion);
            return;
        }
        String localVersion = templateBean.getTemplateVersion();
        // An empty stored version never triggers a save, whatever version the remote sends.
        if (!TextUtils.isEmpty(localVersion)) {
            if (!localVersion.equals(templateVersion)) {
                saveDefaultTemplate(dataImpl, template, templateVersion);
            }
        }
    }

    /**
     * Returns null when weight is missing or not positive, because optInt yields 0 for a missing
     * key. Callers therefore get null for tasks that should be dropped.
     */
    public TaskBean parseTaskBean(JSONObject jsonObject) {
        int weight = jsonObject.optInt("weight");
        if (weight <= 0) {
            return null;
        }
        TaskBean taskBean = new TaskBean();
        taskBean.setId(jsonObject.optString("id"));
        taskBean.setName(jsonObject.optString("name"));
        taskBean.setVersion(jsonObject.optInt("version"));
        taskBean.setTaskSaveTime(jsonObject.optLong("taskSaveTime"));
        // optFlag accepts either a true boolean or the number 1 as set.
        taskBean.setTopTask(optFlag(jsonObject, "isTopTask"));
        taskBean.setPerfectTask(optFlag(jsonObject, "isPerfectTask"));
        taskBean.setReliveTimes(jsonObject.optInt("reliveTimes"));
        taskBean.setReliveInterval(jsonObject.optInt("reliveInterval"));
        taskBean.setHolidaySale(optFlag(jsonObject, "isHolidaySale"));
        taskBean.setMarketingTime(jsonObject.optString("marketingTime"));
        taskBean.setExpireTime(jsonObject.optString("expireTime"));
        taskBean.setSetReferrer(optFlag(jsonObject, "isSetReferrer"));
        taskBean.setReferrer(jsonObject.optString("referrer"));
        taskBean.setButtonStart(optFlag(jsonObject, "isButtonStart"));
        // -1 marks an absent key, so it stays distinct from an explicit 0 frequency.
        taskBean.setShow_frequency(jsonObject.has("show_frequency") ? jsonObject.optInt("show_frequency") : -1);
        String showLocation = jsonObject.optString("show_location");
        // An empty value, or the literal text "null", becomes "all", so the location list is never
        // empty.
        if (TextUtils.isEmpty(showLocation) || showLocation.equalsIgnoreCase("null")) {
            showLocation = "all";
        }
        taskBean.setLocationTypeList(TaskTools.splitComma(showLocation));
        if (DLog.isDebug() && weight > 0) {
            DLog.d("remote weight:" + weight + " taskId:" + taskBean.getId());
        }
        // The stored weight is whatever TaskTools.calculateTaskWeight returns for this bean and
        // the remote weight, not the raw remote value.
        weight = TaskTools.calculateTaskWeight(taskBean, weight);
        taskBean.setWeight(weight);
        return taskBean;
    }

    /**
     * task_content is a JSON string nested inside the task object, so it is parsed a second time.
     * A missing key gives "" from optString, the constructor throws, and the method returns null.
     */
    public TaskContentBean parseTaskContent(JSONObject jsonObject, HashMap<String, String> langMap, String language) {
        TaskLanguageManager languageManager = TaskLanguageManager.getInstance();
        JSONObject taskContent = null;
        String taskContentJson = jsonObject.optString("task_content");
        try {
            taskContent = new JSONObject(taskContentJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (taskContent == null) {
            return null;
        }
        TaskContentBean contentBean = new TaskContentBean();
        String icon = taskContent.optString("icon");
        contentBean.setIcon(icon);
        // Each image URL is handed to downloadImg as soon as it is read, before the text fields
        // are resolved.
        TaskDownloadImpl.getInstance().downloadImg(icon);
        String iconTips = taskContent.optString("icon_tips");
        contentBean.setIconTips(iconTips);
        TaskDownloadImpl.getInstance().downloadImg(iconTips);
        String pImg = taskContent.optString("promote_img");
        contentBean.setPromoteImg(pImg);
        TaskDownloadImpl.getInstance().downloadImg(pImg);
        String targetIcon = taskContent.optString("target_icon");
        contentBean.setTargetIcon(targetIcon);
        TaskDownloadImpl.getInstance().downloadImg(targetIcon);
        //START 聚合SDK插屏 原生广告图片
        String interSdkV = taskContent.optString("sdk_inter_portrait_img");
        contentBean.setSdkIntersPortraitImg(interSdkV);
        TaskDownloadImpl.getInstance().downloadImg(interSdkV);

        String interSdkH = taskContent.optString("sdk_inter_landscape_img");
        contentBean.setSdkIntersLandscapeImg(interSdkH);
        TaskDownloadImpl.getInstance().downloadImg(interSdkH);

        String interSdkP = taskContent.optString("sdk_inter_square_img");
        contentBean.setSdkIntersPhotosTextImg(interSdkP);
        TaskDownloadImpl.getInstance().downloadImg(interSdkP);

        String nativePromoteImg = taskContent.optString("sdk_native_promote_img");
        contentBean.setSdkNativePromoteImg(nativePromoteImg);
        TaskDownloadImpl.getInstance().downloadImg(nativePromoteImg);
        //END 聚合SDK插屏 原生广告图片
        contentBean.setTitle(languageManager.matchLanguage(langMap, taskContent.optString("title"), language));
        contentBean.setPromote(languageManager.matchLanguage(langMap, taskContent.optString("promote"), language));
        contentBean.setPromoteVideo(languageManager.matchLanguage(langMap, taskContent.optString("promote_video"), language));
        contentBean.setsDesc(languageManager.matchLanguage(langMap, taskContent.optString("sdesc"), language));
        contentBean.setTaskType(taskContent.optString("tasktype"));
        contentBean.setTargetFeature(taskContent.optString("target_feature"));
        contentBean.setTargetPkgName(taskContent.optString("target_pkgname"));
        contentBean.setTargetId(taskContent.optString("target_id"));
        contentBean.setUri(taskContent.optString("uri"));
        contentBean.setWebUrl(taskContent.optString("webUrl"));
        contentBean.setBrowser(taskContent.optString("browser"));
        contentBean.setAppStore(taskContent.optString("appstore"));
        contentBean.setRunByWebView(optFlag(taskContent, "isRunByWebView"));
        contentBean.setAppStoreUri(taskContent.optString("appstore_uri"));
        contentBean.setAppStoreName(taskContent.optString("appstoreName"));
        contentBean.setSdkInterStyle(taskContent.optString("sdk_inter_style"));
        contentBean.setSdkNativeStyle(taskContent.optString("sdk_native_style"));
        return contentBean;
    }

    public ArrayList<TaskBranchBean> parseTaskBranch(HashMap<String, TaskBean> currentTaskMap,
                                                     JSONObject jsonObject,
                                                     HashMap<String, String> langMap,
                                                     String language, String taskId) {
        TaskLanguageManager languageManager = TaskLanguageManager.getInstance();
        JSONObject taskContent = null;
        String taskContentJson = jsonObject.optString("task_content");
        try {
            taskContent = new JSONObject(taskContentJson);
        } catch (JSONException e) {
            DLog.e(e);
        }
        if (taskContent == null) {
            return null;
        }
        JSONObject todo = null;
        String todoJson = taskContent.optString("todo");
        try {
            todo = new JSONObject(todoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (todoJson == null) {
            return null;
        }
        // The order of this key list is the order of the returned branches.
        ArrayList<String> sections = TaskTools.getJsonKeyList(todo);
        if (sections == null) {
            return null;
        }
        ArrayList<TaskBranchBean> taskBranches = new ArrayList<>(sections.size());
        for (String indexKey : sections) {
            JSONObject jsonObjectRule = null;
            String rule = todo.optString(indexKey);
            try {
                jsonObjectRule = new JSONObject(rule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObjectRule == null) {
                continue;
            }
            TaskBranchBean taskBranch = new TaskBranchBean();
            taskBranch.setRule(languageManager.matchLanguage(langMap, jsonObjectRule.optString("rule"), language));
            taskBranch.setActionName(languageManager.matchLanguage(langMap, jsonObjectRule.optString("action_name"), language));
            taskBranch.setDetailCopy(languageManager.matchLanguage(langMap, jsonObjectRule.optString("detail_copy"), language));
            taskBranch.setDetailDescribe(languageManager.matchLanguage(langMap, jsonObjectRule.optString("detail_describe"), language));
            taskBranch.setRewardsName(languageManager.matchLanguage(langMap, jsonObjectRule.optString("rewards_name"), language));
            taskBranch.setDetailDescribeTitle(languageManager.matchLanguage(langMap, jsonObjectRule.optString("detail_describe_title"), language));
            taskBranch.setVerification(languageManager.matchLanguage(langMap, jsonObjectRule.optString("verification"), language));
            String detailGuideImg = jsonObjectRule.optString("detail_guide_img");
            TaskDownloadImpl.getInstance().downloadImg(detailGuideImg);
            taskBranch.setDetail_Guide_img(detailGuideImg);
            String describeImg = jsonObjectRule.optString("detail_describe_img");
            // detail_describe_img is a comma-separated list. Each piece is downloaded, but the
            // joined string is what gets stored, and putBranchDetail later expands it with
            // linkMultiImgUrl.
            ArrayList<String> imgList = TaskTools.splitComma(describeImg);
            if (imgList != null && imgList.size() > 0) {
                for (String url : imgList) {
                    TaskDownloadImpl.getInstance().downloadImg(url);
                }
            }
            taskBranch.setDetailDescribeImg(describeImg);
            String rewardsIcon = jsonObjectRule.optString("rewards_icon");
            TaskDownloadImpl.getInstance().downloadImg(rewardsIcon);
            taskBranch.setRewardsIcon(rewardsIcon);
            taskBranch.setDetailTemplet(jsonObjectRule.optString("detail_templet"));
            taskBranch.setAppStoreWebUrl(jsonObjectRule.optString("appstore_webUrl"));
            // Reads the key exprienceTime, the same spelling putBranchDetail writes back out.
            taskBranch.setExperienceTime(jsonObjectRule.optLong("exprienceTime"));
            taskBranch.setRewardsCount(jsonObjectRule.optInt("rewards_count"));
            // Defaults to 1.0 when the key is absent. optDouble returns NaN for a value it cannot
            // read as a number, which also falls back to 1.0. Example: "0.5" gives 0.5, and "abc"
            // gives 1.0.
            double rewardsRate = 1.0D;
            if (jsonObjectRule.has("rewards_rate")) {
                rewardsRate = jsonObjectRule.optDouble("rewards_rate");
                if (Double.isNaN(rewardsRate)) {
                    rewardsRate = 1.0D;
                }
            }
            taskBranch.setRewardsRate(rewardsRate);
            taskBranch.setShowDetail(optFlag(jsonObjectRule, "isShowDetail"));
            taskBranch.setShowRule(optFlag(jsonObjectRule, "isShowRule"));
            taskBranch.setStartTime(jsonObjectRule.optLong("startTime"));
            taskBranch.setVerificationByApp(optFlag(jsonObjectRule, "isVerificationByApp"));
            taskBranch.setVerificationByWeb(optFlag(jsonObjectRule, "isVerificationByWeb"));
            // The first switch maps the key text to 0..2 and the second maps that to
            // INDEX_ONE..INDEX_THREE. A key other than "0", "1" or "2" leaves index at -1, and the
            // branch index is never set.
            int index = -1;
            switch (indexKey) {
                case "0":
                    index = 0;
                    break;
                case "1":
                    index = 1;
                    break;
                case "2":
                    index = 2;
            }
            switch (index) {
                case 0:
                    taskBranch.setBranchIndex(TaskBranchIndex.INDEX_ONE);
                    break;
                case 1:
                    taskBranch.setBranchIndex(TaskBranchIndex.INDEX_TWO);
                    break;
                case 2:
                    taskBranch.setBranchIndex(TaskBranchIndex.INDEX_THREE);
            }
            // Runs after all remote values are read, so local or global rewards values replace the
            // remote ones wherever they are present.
            applyRewardsDefaults(currentTaskMap, taskBranch, taskId, languageManager);
            taskBranches.add(taskBranch);
        }
        // Rules that failed to parse leave spare capacity behind, and trimming releases it.
        taskBranches.trimToSize();
        return taskBranches;
    }

    /**
     * user_strategy is another nested JSON string. Returns null when it is empty or fails to
     * parse, and otherwise copies the targeting fields as raw strings.
     */
    public TaskTacticsBean parseTaskTactics(JSONObject jsonObject) {
        String tactics = jsonObject.optString("user_strategy");
        if (TextUtils.isEmpty(tactics)) {
            return null;
        }
        TaskTacticsBean tacticsBean = new TaskTacticsBean();
        JSONObject strategy = null;
        try {
            strategy = new JSONObject(tactics);
        } catch (JSONException e) {
            DLog.e(e);
        }
        if (strategy == null) {
            return null;
        }
        tacticsBean.setCondition(strategy.optString("condition"));
        tacticsBean.setAge(strategy.optString("age"));
        tacticsBean.setSex(strategy.optString("sex"));
        tacticsBean.setTags(strategy.optString("tags"));
        tacticsBean.setKeyWords(strategy.optString("keyword"));
        tacticsBean.setBanTags(strategy.optString("ban_tags"));
        tacticsBean.setExistTags(strategy.optString("exist_tags"));
        tacticsBean.setCategory(strategy.optString("category"));
        tacticsBean.setPkgnameIn(strategy.optString("pkgname_in"));
        tacticsBean.setPkgnameOut(strategy.optString("pkgname_out"));
        return tacticsBean;
    }

    /**
     * True for a boolean true or for a value optInt reads as 1. Example: {"k":1} is true,
     * {"k":true} is true, and {"k":2} or a missing key is false.
     */
    private boolean optFlag(JSONObject json, String key) {
        if (json == null) {
            return false;
        }
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (!json.has(key)) {
            return false;
        }
        boolean flag = json.optBoolean(key);
        if (!flag) {
            int flagInt = json.optInt(key);
            flag = (flagInt == 1);
        }
        return flag;
    }

    /**
     * Reads limits from adtype_ctrl. A task_max_number that is not positive becomes 75. A
     * max_task_daily that is not positive keeps the daily maximum already held by ITaskManger. A
     * positive one is capped at 500 and written back there as well. Example: 800 is stored as 500
     * and 0 keeps the current value. Nothing is set when the section is absent.
     */
    private void parseAdTypeControl(TaskControlBean controlBean, JSONObject jsonObject) {
        JSONObject adCtrlJson = jsonObject.optJSONObject("adtype_ctrl");
        if (adCtrlJson == null) {
            return;
        }
        int maxTaskCount = adCtrlJson.optInt("task_max_number");
        if (maxTaskCount <= 0) {
            maxTaskCount = 75;
        }
        int serviceDailyMax = adCtrlJson.optInt("max_task_daily");
        if (serviceDailyMax <= 0) {
            serviceDailyMax = ITaskManger.getInstance().getMaxTaskDaily();
        } else {
            if (serviceDailyMax > 500) {
                serviceDailyMax = 500;
            }
            ITaskManger.getInstance().setMaxTaskDaily(serviceDailyMax);
        }
        int taskDelay = adCtrlJson.optInt("task_delay");
        long offerShowDelay = adCtrlJson.optLong("task_offer_show_delay");
        String taskRewardsMsg = adCtrlJson.optString("task_offer_rewards");
        if (DLog.isDebug()) {
            DLog.d("task fantasy taskRewardsMsg:" + taskRewardsMsg
                    + " offerDelay:" + offerShowDelay
                    + " delayTime:" + taskDelay
                    + " dailyMax:" + serviceDailyMax);
        }
        // TaskTools.splitData turns the task_offer_rewards text into a map, which is stored whole
        // on the bean.
        HashMap<String, String> rewardsMap = TaskTools.splitData(taskRewardsMsg);
        controlBean.setOfferRewardsMsgMap(rewardsMap);
        controlBean.setTaskMaxCount(maxTaskCount);
        controlBean.setTaskMaxDaily(serviceDailyMax);
        controlBean.setTaskDelayTime(taskDelay);
        controlBean.setTaskOfferShowDelay(offerShowDelay);
    }

    /**
     * Splits task_follow_maxcount on commas and feeds each item through TaskTools.splitColon into
     * one map. The bean's map is only set when at least one item exists, so otherwise it keeps its
     * default.
     */
    private void parseFollowMaxMap(TaskControlBean controlBean, JSONObject jsonObject) {
        JSONObject adCtrlJson = jsonObject.optJSONObject("adtype_ctrl");
        if (adCtrlJson == null) {
            return;
        }
        String followMaxMsg = adCtrlJson.optString("task_follow_maxcount");
        if (DLog.isDebug()) {
            DLog.d("task followMaxMsg:" + followMaxMsg);
        }
        ArrayList<String> followMaxArray = TaskTools.splitComma(followMaxMsg);
        if (followMaxArray != null && followMaxArray.size() > 0) {
            HashMap<String, Integer> followMaxMap = new HashMap<>(followMaxArray.size());
            for (String item : followMaxArray) {
                // Takes the map that splitColon returns, so the loop keeps working on whatever map
                // that method hands back.
                followMaxMap = TaskTools.splitColon(followMaxMap, item);
            }
            controlBean.setTaskFollowMaxMap(followMaxMap);
        }
    }

    /**
     * Always flags updateTemplate as true and overwrites the record under defaultTemplateKey, the
     * same key parseDefaultTemplate reads to compare against.
     */
    private void saveDefaultTemplate(TaskBaseDataImpl baseDataImpl, String template, String templateVersion) {
        TaskTemplateBean templateBean = new TaskTemplateBean();
        templateBean.setUpdateTemplate(true);
        templateBean.setTemplatePath(template);
        templateBean.setTemplateVersion(templateVersion);
        baseDataImpl.saveObject("defaultTemplateKey", templateBean);
    }

    /**
     * Chooses the rewards source. If currentTaskMap holds taskId and that task has a current
     * branch, its name, count, icon and rate are used. Otherwise the singleton fallback fields are
     * used. Each value is applied only when non-empty or positive. Example: remote count 5 with no
     * local task and a fallback count of 0 keeps 5. Remote 0 with a fallback of 0 replaces the
     * rewards name with the start-now text.
     */
    private void applyRewardsDefaults(HashMap<String, TaskBean> currentTaskMap,
                                      TaskBranchBean taskBranch, String taskId,
                                      TaskLanguageManager languageManager) {
        boolean query = false;
        String unit = null;
        int sum = taskBranch.getRewardsCount();
        String icon = null;
        // Starts at 0 so that, unless a source supplies a positive rate, the branch keeps the rate
        // parsed from the remote rule.
        double rate = 0D;
        if (currentTaskMap != null
                && currentTaskMap.size() > 0) {
            if (currentTaskMap.containsKey(taskId)) {
                TaskBean local = currentTaskMap.get(taskId);
                TaskBranchBean localBranch = TaskTools.getCurrentTaskBranch(local);
                if (localBranch != null) {
                    query = true;
                    unit = localBranch.getRewardsName();
                    sum = localBranch.getRewardsCount();
                    icon = localBranch.getRewardsIcon();
                    rate = localBranch.getRewardsRate();
                }
            }
        }
        if (!query) {
            unit = getCurrencyUnit();
            sum = getRewardsCount();
            icon = getRewardsIcon();
            rate = getExchangeRate();
        }
        if (!TextUtils.isEmpty(unit)) {
            taskBranch.setRewardsName(unit);
        }
        if (!TextUtils.isEmpty(icon)) {
            taskBranch.setRewardsIcon(icon);
            // The replacement icon is downloaded here, because the parse loop only downloaded the
            // remote one.
            TaskDownloadImpl.getInstance().downloadImg(icon);
        }
        if (sum > 0) {
            taskBranch.setRewardsCount(sum);
        }
        // Only when neither the branch nor the chosen source has a positive count does the rewards
        // name become the start-now text.
        if (taskBranch.getRewardsCount() <= 0
                && sum <= 0) {
            taskBranch.setRewardsName(languageManager.matchStartNowLang());
        }
        if (rate > 0) {
            taskBranch.setRewardsRate(rate);
        }
    }

    /**
     * Adds state text through TaskTools.matchTaskStateLangMsg, then three localized tips.
     * earnRewards uses putOpt, so a null value adds no key.
     */
    private void putLanguageTips(TaskBean taskBean, JSONObject json) {
        TaskLanguageManager languageManager = TaskLanguageManager.getInstance();
        TaskTools.matchTaskStateLangMsg(taskBean, json);
        try {
            json.putOpt("earnRewards", languageManager.matchEarnMsgLang());
            json.put("TaskDescTips", languageManager.matchDescTipsLang());
            json.put("TaskPicDescTips", languageManager.matchPicDescTipsLang());
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies flags directly and passes strings through TaskTools.checkNull. enterType comes from
     * the bean's show-location type.
     */
    private void putTaskBasic(TaskBean taskBean, JSONObject json) {
        try {
            json.putOpt("id", taskBean.getId());
            json.putOpt("isTopTask", taskBean.isTopTask());
            json.putOpt("isPerfectTask", taskBean.isPerfectTask());
            json.putOpt("isHolidaySale", taskBean.isHolidaySale());
            json.putOpt("marketingTime", TaskTools.checkNull(taskBean.getMarketingTime()));
            json.putOpt("enterType", TaskTools.checkNull(taskBean.getShowLocationType()));
            json.putOpt("isButtonStart", taskBean.isButtonStart());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds nothing when the task has no parsed content. Image fields pass through linkImgUrl and
     * text fields through checkNull.
     */
    private void putTaskContent(TaskBean taskBean, JSONObject json) {
        TaskContentBean taskContent = taskBean.getTaskContent();
        if (taskContent == null) {
            return;
        }
        String icon = TaskTools.linkImgUrl(taskContent.getIcon());
        try {
            json.putOpt("icon", icon);
            json.putOpt("target_icon", TaskTools.linkImgUrl(taskContent.getTargetIcon()));
            json.putOpt("icon_tips", TaskTools.linkImgUrl(taskContent.getIconTips()));
            json.putOpt("promote_img", TaskTools.linkImgUrl(taskContent.getPromoteImg()));

            //START 聚合SDK插屏 原生广告图片
            json.putOpt("sdk_inter_portrait_img", TaskTools.linkImgUrl(taskContent.getSdkIntersPortraitImg()));
            json.putOpt("sdk_inter_landscape_img", TaskTools.linkImgUrl(taskContent.getSdkIntersLandscapeImg()));
            json.putOpt("sdk_inter_square_img", TaskTools.linkImgUrl(taskContent.getSdkIntersPhotosTextImg()));
            json.putOpt("sdk_native_promote_img", TaskTools.linkImgUrl(taskContent.getSdkNativePromoteImg()));
            //END 聚合SDK插屏 原生广告图片

            json.putOpt("promote", TaskTools.checkNull(taskContent.getPromote()));
            json.putOpt("promote_video", TaskTools.checkNull(taskContent.getPromoteVideo()));
            json.putOpt("sdesc", TaskTools.checkNull(taskContent.getsDesc()));
            json.putOpt("title", TaskTools.checkNull(taskContent.getTitle()));
            json.putOpt("tasktype", TaskTools.checkNull(taskContent.getTaskType()));
            json.putOpt("target_feature", TaskTools.checkNull(taskContent.getTargetFeature()));
            json.putOpt("target_pkgname", TaskTools.checkNull(taskContent.getTargetPkgName()));
            json.putOpt("target_id", TaskTools.checkNull(taskContent.getTargetId()));
            json.putOpt("webUrl", TaskTools.checkNull(taskContent.getWebUrl()));
            json.putOpt("appstore", TaskTools.checkNull(taskContent.getAppStore()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Describes only the branch TaskTools.getCurrentTaskBranch picks, and adds nothing if there is
     * none. Any exception stops the remaining puts but leaves the keys already written.
     */
    private void putBranchDetail(TaskBean taskBean, JSONObject json, TaskControlBean controlBean) {
        TaskBranchBean branchBean = TaskTools.getCurrentTaskBranch(taskBean);
        if (branchBean == null) {
            return;
        }
        try {
            String detailGuideImg = TaskTools.linkImgUrl(branchBean.getDetail_Guide_img());
            json.putOpt("detail_guide_img", detailGuideImg);

            // The stored value is comma-separated, so the multi-URL helper builds it rather than
            // linkImgUrl.
            String describeUrl = TaskTools.linkMultiImgUrl(branchBean.getDetailDescribeImg());
            if (DLog.isDebug()) {
                DLog.d("task detail url:" + describeUrl);
            }
            json.putOpt("detail_describe_img", describeUrl);

            json.putOpt("action_name", TaskTools.checkNull(branchBean.getActionName()));
            json.putOpt("rule", TaskTools.checkNull(branchBean.getRule()));
            json.putOpt("exprienceTime", branchBean.getExperienceTime());
            json.putOpt("rewards_name", TaskTools.checkNull(branchBean.getRewardsName()));
            json.put("isShowRule", branchBean.isShowRule());
            json.putOpt("detail_describe_title", TaskTools.checkNull(branchBean.getDetailDescribeTitle()));
            json.putOpt("detail_describe", TaskTools.checkNull(branchBean.getDetailDescribe()));
            json.putOpt("detail_copy", TaskTools.checkNull(branchBean.getDetailCopy()));

            // The count comes from TaskTools.calculateRewardsCount using the task, the branch and
            // the control bean. When it is not positive, rewards_name is overwritten with the
            // start-now text and no rewards_icon key is written.
            int rewardsCount = TaskTools.calculateRewardsCount(taskBean, branchBean, controlBean);
            if (rewardsCount <= 0) {
                json.putOpt("rewards_name", TaskLanguageManager.getInstance().matchStartNowLang());
            } else {
                String rewardsIcon = TaskTools.linkImgUrl(branchBean.getRewardsIcon());
                json.putOpt("rewards_icon", rewardsIcon);
            }
            json.putOpt("rewards_count", rewardsCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads three integer task types from the app section, with 0 for any missing key. Each is
     * converted by TaskStatisticsManager.getTaskType and marked for its ad kind, and the raw
     * integers are kept on the control bean.
     */
    private void putShowTaskTypes(TaskControlBean controlBean, JSONObject jsonObject) {
        JSONObject localAppConfig = jsonObject.optJSONObject("app");
        if (localAppConfig == null) {
            return;
        }

        int interTask = localAppConfig.optInt("interstitialTaskType");
        int bannerTask = localAppConfig.optInt("bannerTaskType");
        int nativeTask = localAppConfig.optInt("nativeadTaskType");

        TaskTools.markShowTaskType("sdk_banner", TaskStatisticsManager.getInstance().getTaskType(bannerTask));
        TaskTools.markShowTaskType("sdk_inter", TaskStatisticsManager.getInstance().getTaskType(interTask));
        TaskTools.markShowTaskType("sdk_native", TaskStatisticsManager.getInstance().getTaskType(nativeTask));

        controlBean.setBannerTaskType(bannerTask);
        controlBean.setNativeTaskType(nativeTask);
        controlBean.setInterstitialTaskType(interTask);
    }

    /**
     * Missing app or adtype_ctrl sections leave the matching bean fields at their defaults instead
     * of failing.
     */
    private TaskControlBean parseTaskControl(JSONObject jsonObject) {
        TaskControlBean controlBean = new TaskControlBean();
        putShowTaskTypes(controlBean, jsonObject);
        parseAdTypeControl(controlBean, jsonObject);
        parseFollowMaxMap(controlBean, jsonObject);
        return controlBean;
    }

    /**
     * Stops when the cache is missing, or when a positive update_data_time equals the recorded
     * tempUpdateTime. Otherwise it records the new time, unless it is -1, and stops if parsing
     * already happened. Example: update 100 with temp 100 returns at once. Update 200 with temp
     * 100 stores 200 and parses only if the flag is still false.
     */
    public void parseTaskControlMsg() {
        if (AppStart.cache == null) {
            return;
        }
        long tempTime = AppStart.cache.getLong("tempUpdateTime");
        long updateTime = AppStart.cache.getLong("update_data_time");
        if (DLog.isDebug()) {
            DLog.d("task fantasy update taskControl msg tempTime:" + tempTime
                    + " updateTime:" + updateTime
                    + " intervalTime:" + (System.currentTimeMillis() / 1000 - tempTime)
                    + " time:" + Constant.startUpdateTime + " isUpdate:" + controlMsgParsed);
        }
        if (updateTime > 0) {
            if (tempTime == updateTime) {
                return;
            }
        }
        if (updateTime != -1) {
            AppStart.cache.putLong("tempUpdateTime", updateTime);
        }
        if (controlMsgParsed) {
            return;
        }
        JSONObject jsonObject = null;
        String lastCfg = AppStart.cache.getString("last_app_cfg");
        try {
            // Catching NullPointerException as well lets a missing cached config end the method
            // like a malformed one, without setting the flag.
            jsonObject = new JSONObject(lastCfg);
        } catch (JSONException | NullPointerException e) {
            DLog.e(e);
        }
        if (jsonObject == null) {
            return;
        }
        if (DLog.isDebug()) {
            DLog.d("task fantasy update taskControl msg");
        }
        // The flag is set only after the config parsed, so a failed read leaves later calls free
        // to retry.
        controlMsgParsed = true;
        TaskControlBean controlBean = parseTaskControl(jsonObject);
        TaskDataImpl.getInstance().saveTaskControlMsg(controlBean);
        // The default template is handled by TaskParseImpl from the same config object.
        new TaskParseImpl().parseDefaultTemplate(jsonObject);
    }

    private float getExchangeRate() {
        return exchangeRate;
    }

    private String getCurrencyUnit() {
        return currencyUnit;
    }

    private String getRewardsIcon() {
        return rewardsIcon;
    }

    private int getRewardsCount() {
        return rewardsCount;
    }

    /**
     * Stores the fallback rate. It and the other setters must run before parseTaskBranch to affect
     * the branches it builds, because the fields are read at that point.
     */
    public void setExchange(float rate) {
        exchangeRate = rate;
    }

    public void setCurrencyUnit(String unit) {
        currencyUnit = unit;
    }

    public void setRewardsIcon(String icon) {
        rewardsIcon = icon;
    }

    public void setRewardsCount(int count) {
        rewardsCount = count;
    }
}
