/*
 * Serves the task web pages through the JsModule named "offer". Each static method takes the
 * hosting activity and a string parameter and answers with a plain value or a JSON string. The
 * methods share state held in singletons: the detail location type saved under
 * "detailLocationTypeKey", task actuators registered per location type, and the copy enter and
 * location types in ITaskManger. In the list flow, getOfferDatas supplies the list, and
 * gotoTaskDetial registers the tapped task under "list" and executes it. The detail page then
 * loads getTaskDetailData, and startAction runs the stored actuator and marks the task RUNNING.
 * copyToClipboard relies on the copy location that TaskStatistics.detailCopyPage recorded.
 */
package com.ew.sdk.task.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ew.sdk.task.actuator.TaskActuator;
import com.ew.sdk.task.actuator.TaskActuatorFactory;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.manager.ITaskManger;
import com.ew.sdk.task.manager.TaskActuatorManager;
import com.ew.sdk.task.manager.TaskLanguageManager;
import com.ew.sdk.task.model.TaskBaseDataImpl;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskStatistics;
import com.ew.sdk.task.util.TaskState;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.task.view.TaskShowMsg;
import com.ew.sdk.task.view.WebActivity;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.DeviceUtil;
import com.ew.sdk.utils.jsbridge.JsModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferModule implements JsModule{
    public static final String TAG = "Task_OfferModule";

    @Override
    public String getModuleName() {
        return "offer";
    }

    /**
     * Returns the width in dp: widthPixels / density, truncated, e.g. 1080 px at density 3.0 gives
     * 360. A null activity or a missing window manager gives 0. params is not read.
     */
    public static int getScreenWidth(Activity activity, String params){
        if (activity == null) return 0;

        int dpi = 0;

        WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return dpi;

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        dpi = (int)(metrics.widthPixels / metrics.density);

        if (DLog.isDebug()){
            DLog.d(TAG + " ScreenWidth:" + dpi);
        }
        return dpi;
    }

    /**
     * Same as the width, using heightPixels, e.g. 1920 px at density 3.0 gives 640.
     */
    public static int getScreenHeight(Activity activity, String params){
        if (activity == null) return 0;

        int dpi = 0;
        WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return dpi;

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        dpi = (int)(metrics.heightPixels / metrics.density);

        if (DLog.isDebug()){
            DLog.d(TAG + " ScreenWidth:" + dpi);
        }
        return dpi;
    }

    /**
     * params is only logged; the task comes from the actuator registered for the saved detail
     * location type. After executeTask, the bean is marked RUNNING and saved through
     * updateTodayTask so the state is stored. Nothing happens when no actuator is found.
     */
    public static void startAction(WebActivity activity, String params){
        if (DLog.isDebug()){
            DLog.d(TAG + " click detail page button, taskId:" + params);
        }
        String locationType = TaskBaseDataImpl.getInstance().queryData("detailLocationTypeKey");
        TaskActuator taskActuator = TaskActuatorImpl.getInstance().queryTaskActuator(locationType);
        if (taskActuator == null) return;

        TaskPresenterImpl.getInstance().executeTask(activity,taskActuator,false);

        TaskBean taskBean = taskActuator.getTask();
        if (taskBean != null){
            taskBean.setTaskState(TaskState.RUNNING);
            TaskDataImpl.getInstance().updateTodayTask(taskBean);
        }
    }

    /**
     * params is the task id looked up in the task list. The bean is tagged with location "list"
     * and the list enter type. It is saved under "list" so later lookups of that location find
     * this actuator.
     */
    public static void gotoTaskDetial(WebActivity activity, String params){
        if (DLog.isDebug()){
            DLog.d(TAG + " click task list, taskId:" + params);
        }

        TaskBean taskBean = TaskDataImpl.getInstance().queryTaskList(params);

        TaskActuator taskActuator = TaskActuatorFactory.getTaskActuator(taskBean);
        if (taskActuator == null) return;

        taskActuator.setTask(taskBean);
        taskBean.setShowLocationType("list");
        taskBean.setEnterType(ITaskManger.getInstance().getShowTaskListEnterType());
        TaskDataImpl.getInstance().saveActuatorTask("list",taskActuator);

        TaskPresenterImpl.getInstance().executeTask(activity,taskActuator,true);
    }

    public static void gotoOffer(WebActivity activity, String params){
        if (DLog.isDebug()){
            DLog.d(TAG + " gotoOffer");
        }

        String locationType = TaskBaseDataImpl.getInstance().queryData("detailLocationTypeKey");
        // Only a detail page opened from the list, with TaskTools.exchangeDate() false, returns to
        // the list inside the same activity. Every other case records an inters pop close for the
        // location and finishes.
        if ("list".equals(locationType) && !TaskTools.exchangeDate()){
            if (activity != null) {
                activity.showTaskList();
            }
        }else {
            ITaskManger.getInstance().statisticsIntersPopClose(locationType);
            activity.finish();
        }
    }

    public static void showRuleDetailCallBack(WebActivity activity, String params){
        if (DLog.isDebug()){
            DLog.d(TAG + " show rule now");
        }
        // Preloads tasks, then sets showRule on the activity.
        TaskPresenterImpl.getInstance().preloadTask(false);
        if (activity != null){
            activity.showRule = true;
        }
    }

    /**
     * Preloads tasks, then returns the packaged task of the actuator for the saved detail
     * location, or null if there is none. For "sdk_native", the enter type is overwritten before
     * packaging.
     */
    public static String getTaskDetailData(WebActivity activity, String params){
        TaskPresenterImpl.getInstance().preloadTask(false);

        String locationType = TaskBaseDataImpl.getInstance().queryData("detailLocationTypeKey");
        TaskActuator taskActuator = TaskActuatorImpl.getInstance().queryTaskActuator(locationType);
        if (taskActuator == null) return null;
        TaskBean taskBean = taskActuator.getTask();
        if ("sdk_native".equals(locationType)){
            taskBean.setEnterType("sdk_native");
        }

        if (DLog.isDebug()){
            DLog.d(TAG + " load show detail task data，task id:" + taskBean.logTask());
        }
        return TaskPresenterImpl.getInstance().packageTask(false,taskBean);
    }

    public static String getOfferDatas(WebActivity activity, String param){
        if (DLog.isDebug()){
            DLog.d(TAG + " load task list data");
        }
        if (activity == null) return null;
        ArrayList<TaskBean> list = null;
        try {
            // A failing load is caught and leaves list null.
            list = (ArrayList<TaskBean>) TaskPresenterImpl.getInstance().loadTask(true, ITaskManger.getInstance().getShowTaskListType(),"list");
        }catch (Exception e){
            e.printStackTrace();
        }
        if (list == null || list.size() <= 0){
            activity.finish();
        }

        // isBack makes the list-show statistics fire only on the first load for this activity.
        // They are also skipped while the actuator manager reports a list task executing.
        if (!activity.isBack){
            if (!TaskActuatorManager.getInstance().isExecuteTaskList()){
                TaskStatistics.getInstance().taskListShow(list);
            }
            activity.isBack = true;
        }

        return TaskPresenterImpl.getInstance().packageTask(true,list);
    }

    /**
     * Runs a task of the type at the place for the game (TaskAgent.executeTask): one is picked and
     * registered there, then started as the pages start it.
     */
    public static void executeTask(Activity activity, String locationType, String taskType){
        TaskBean taskBean = (TaskBean) TaskPresenterImpl.getInstance().loadTask(false, taskType, locationType);
        TaskActuator actuator = TaskActuatorFactory.getTaskActuator(taskBean);
        if (actuator == null) return;
        taskBean.setEnterType(locationType);
        actuator.setTask(taskBean);
        TaskActuatorImpl.getInstance().saveTaskActuator(locationType, actuator);
        // Builds the JSON that startExcuteTask expects, e.g. "sdk_banner" gives
        // {"enterType":"sdk_banner"}.
        startExcuteTask(activity, "{\"enterType\":\"" + locationType + "\"}");
    }

    /**
     * task must be a JSON object. Malformed JSON returns without action, and a missing "enterType"
     * gives an empty location to look up. No bean, or a completed task, also stops here. Otherwise
     * the show location is set to the enter type before execution.
     */
    public static void startExcuteTask(Activity activity, String task){
        if (DLog.isDebug()){
            DLog.d(TAG + " execute single task, msg:" + task);
        }
        JSONObject object = null;
        try {
            object = new JSONObject(task);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (object == null) return;
        String locationType = object.optString("enterType");
        TaskActuator actuator = TaskDataImpl.getInstance().queryActuatorTask(locationType);
        if (actuator == null) return;

        TaskBean bean = actuator.getTask();
        if (bean == null || TaskTools.isCompleteTask(bean)){
            return;
        }
        bean.setShowLocationType(locationType);

        TaskPresenterImpl.getInstance().executeTask(activity,actuator,true);
    }

    public static String getShowBannerTaskData(Activity activity, String param){
        return TaskDataImpl.getInstance().loadShowTaskData("sdk_banner");
    }

    public static String getShowIntersTaskData(Activity activity, String param){
        // Interstitial data uses the location TaskTools reports as current; banner and native use
        // fixed locations.
        String locationType = TaskTools.getIntersCurrentLocationType();

        return TaskDataImpl.getInstance().loadShowTaskData(locationType);
    }

    public static String getShowNativeTaskData(Activity activity, String param){
        return TaskDataImpl.getInstance().loadShowTaskData("sdk_native");
    }

    /**
     * Without a head map, a language title and a default colour are used. Otherwise every entry is
     * copied, and "backgroudimg" values are turned into full URLs by linkImgUrl. The three
     * language entries are put last, so they replace same-named map keys. A JSONException returns
     * the empty initial string.
     */
    public static String getHeadAttribute(WebActivity activity, String params){
        String temp = "";
        try {
            HashMap<String,String> headMap = TaskDataImpl.getInstance().queryTaskListHeadMsg();
            TaskLanguageManager languageManager = TaskLanguageManager.getInstance();
            JSONObject object = new JSONObject();
            if (headMap == null) {
                object.put("headTitle",languageManager.matchTaskTitleLang());
                object.put("backgroudColor","#DC2625");
            }else {
                for (Map.Entry<String,String> entry : headMap.entrySet()){
                    if ("backgroudimg".equals(entry.getKey())){
                        String url = TaskTools.linkImgUrl(entry.getValue());
                        object.put(entry.getKey(),url);
                    }else {
                        object.put(entry.getKey(),entry.getValue());
                    }
                }
            }

            object.put("earnRewards",languageManager.matchEarnMsgLang());
            object.put("copyButton",languageManager.matchCopyLang());
            object.put("headDetail",languageManager.matchHeadDetailLang());

            temp = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Defaults to true when no activity or configuration is available. Only ORIENTATION_LANDSCAPE
     * returns false, so undefined and square also count as portrait.
     */
    public static boolean isPortrait(Activity activity, String params){
        if (activity == null) return true;
        Configuration configuration = activity.getResources().getConfiguration();
        if (configuration == null) return true;

        int orientation = configuration.orientation;
        return (orientation != Configuration.ORIENTATION_LANDSCAPE);
    }

    public static boolean isPad(Activity activity, String params){
        return activity != null && DeviceUtil.isPad(activity);
    }

    /**
     * Returns silently when there is no copy location, actuator or current branch. The enter type
     * stored at copy-page display is put back on the bean before copyData, so the event keeps that
     * enter type.
     */
    public static void copyToClipboard(WebActivity activity, String param){
        if (DLog.isDebug()){
            DLog.d(TAG + " copyToClipboard locationType：" + ITaskManger.getInstance().getCopyLocationType());
        }
        if (TextUtils.isEmpty(ITaskManger.getInstance().getCopyLocationType())) return;

        TaskActuator taskActuator = TaskActuatorImpl.getInstance().queryTaskActuator(ITaskManger.getInstance().getCopyLocationType());
        if (taskActuator == null) return;

        TaskBean taskBean = taskActuator.getTask();
        TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(taskBean);
        if (taskBranchBean == null) return;
        String copyText = taskBranchBean.getDetailCopy();

        taskBean.setEnterType(ITaskManger.getInstance().getCopyEnterType());
        TaskTools.setCopyText(activity,copyText);

        String msgLang = TaskLanguageManager.getInstance().matchCopyMsgLang();
        TaskShowMsg.getInstance().showCopySuccessMsg(activity, msgLang);

        TaskStatistics.getInstance().copyData(taskBean);
    }

    public static void exit(WebActivity activity, String param){
        // Any exception from finish is caught and printed, so the script call never fails.
        try {
            if (DLog.isDebug()){
                DLog.d("task js exist");
            }
            if (activity != null) {
                activity.finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
