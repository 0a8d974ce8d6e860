/*
 * Static entry point that the host app uses to ask whether offer tasks are available, to show and
 * run them, and to pass on lifecycle events. Most query and action methods first check
 * TaskTools.isOpenTaskSystem and return false or do nothing when it is off. They then delegate to
 * singleton managers. State shared between calls lives in those singletons and in the two static
 * flags here. selfOnResume clears most of the in-progress flags that hasBannerTaskData checks, so
 * banner availability depends on the resume call running after a task. The configuration setters
 * only store values in the managers.
 */
package com.ew.sdk.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.plugin.TaskActiveListener;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.manager.ITaskManger;
import com.ew.sdk.task.manager.TaskActuatorManager;
import com.ew.sdk.task.manager.TaskHasManager;
import com.ew.sdk.task.manager.TaskManager;
import com.ew.sdk.task.manager.TaskParseManager;
import com.ew.sdk.task.manager.TaskStatisticsManager;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskStatistics;
import com.ew.sdk.task.presenter.OfferModule;
import com.ew.sdk.task.presenter.TaskCheck;
import com.ew.sdk.task.presenter.TaskPresenterImpl;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.task.view.TaskShowMsg;
import com.ew.sdk.utils.DLog;

public class TaskAgent {
    /**
     * A call to initData that finds this false sets it to true and submits the init work. The next
     * call finds it true and sets it back to false without submitting anything.
     */
    public static boolean isInit;
    /**
     * Set by showTaskInterstitialView for the "home" location. hasBannerTaskData reads it once,
     * resets it, and reports no banner for that call.
     */
    public static boolean showHomeInter;

    /**
     * 获取Banner任务视图
     *
     * @param pos              广告位置标识
     * @param taskViewListener 点击监听器
     * @return 视图
     */
    public static View getTaskBannerView(int pos, TaskViewListener taskViewListener) {
        // The view is built against the activity that BaseAgent currently holds, not against one
        // supplied by the caller.
        Activity activity = BaseAgent.currentActivity;
        return TaskManager.getInstance().showBanner(activity, pos, taskViewListener);
    }

    /**
     * 获取原生广告任务视图
     *
     * @param taskViewListener 点击监听器
     */
    public static View getTaskNativeView(TaskViewListener taskViewListener) {
        Activity activity = BaseAgent.currentActivity;
        return TaskManager.getInstance().showNative(activity, taskViewListener);
    }

    /**
     * 展示插页任务内容
     *
     * @param locationType 广告位置类型
     */
    public static void showTaskInterstitialView(String locationType, TaskViewListener taskViewListener) {
        Activity activity = BaseAgent.currentActivity;
        // The flag is set before showInterstitial runs, so it is set whether or not an
        // interstitial actually appears.
        if ("home".equals(locationType)) {//给首页插屏添加标识
            showHomeInter = true;
        }
        TaskManager.getInstance().showInterstitial(activity, locationType, taskViewListener);
    }

    /**
     * 是否有Banner任务数据
     */
    public static boolean hasBannerTaskData() {
        // Each gate is checked in order, and the first busy state returns false.
        if (!TaskTools.isOpenTaskSystem()) {
            return false;
        }

        if (ITaskManger.getInstance().isShowNativeIng()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false,showing native");
            }
            return false;//正在展示原生广告
        }

        if (TaskActuatorManager.getInstance().isShowDetailIng()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false,showIngDetailIng");
            }
            return false;
        }

        // This check is reached only when the earlier gates pass. If native, detail or other busy
        // states return false first, the home flag stays set and is consumed on a later call.
        if (showHomeInter) {
            showHomeInter = false;
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false, showing home interstitial");//正在展示首页插屏
            }
            return false;
        }

        if (ITaskManger.getInstance().isExecuteInterstitial()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false, execute interstitial");//点击展示插屏
            }
            return false;
        }

        if (TaskActuatorManager.getInstance().isShowBannerRule()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false,showing showBannerRule");
            }
            return false;
        }

        if (TaskActuatorManager.getInstance().isExecuteSingleTask()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false,executeIng showBannerRule");
            }
            return false;
        }

        if (ITaskManger.getInstance().isShowTaskListIng()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false,showTaskListIng");
            }
            return false;
        }

        // The location string is mapped to a server task type, and the result then goes through
        // the shared hasData path.
        int taskType = TaskDataImpl.getInstance().getShowTaskType("sdk_banner");
        boolean hasData = hasData(taskType, false, "sdk_banner");
        if (DLog.isDebug()) {
            DLog.d("task hasTask:" + hasData + ",locationType banner");
        }
        return hasData;
    }

    /**
     * 是否有插页任务数据
     */
    public static boolean hasInterstitialTaskData() {
        if (!TaskTools.isOpenTaskSystem()) {
            return false;
        }

        int taskType = TaskDataImpl.getInstance().getShowTaskType("sdk_inter");
        boolean hasData = hasData(taskType, false, "sdk_inter");
        if (DLog.isDebug()) {
            DLog.d("task hasTask:" + hasData + ",locationType:interstitial");
        }
        return hasData;
    }

    /**
     * 是否有原生广告任务数据
     */
    public static boolean hasNativeTaskData() {
        if (!TaskTools.isOpenTaskSystem()) {
            return false;
        }

        int taskType = TaskDataImpl.getInstance().getShowTaskType("sdk_native");
        boolean hasData = hasData(taskType, false, "sdk_native");
        if (DLog.isDebug()) {
            DLog.d("task hasTask:" + hasData + ",locationType:native");
        }
        return hasData;
    }

    /**
     * 从任务列表获取任务数据
     *
     * @param serviceTaskType 服务端任务类型
     * @param locationType    发起请求方广告位置类型
     */
    public static boolean hasData(int serviceTaskType, boolean hasTaskReward, String locationType) {
        if (!TaskTools.isOpenTaskSystem()) {
            return false;
        }
        // Control settings are parsed again on every query, before the lookup.
        TaskParseManager.getInstance().parseTaskControlMsg();
        boolean hasData = ITaskManger.getInstance().hasData(serviceTaskType, hasTaskReward, locationType);
        // On a miss, today's tasks are refreshed, which may let a later call find data. This call
        // still returns false.
        if (!hasData) {//没有数据时更新今日任务
            TaskDataImpl.getInstance().updateTodayTask();
        }

        if (DLog.isDebug()) {
            DLog.d("task hasTask:" + hasData + " locationType:" + locationType + " serviceTaskType:" + Constant.taskType);
        }
        return hasData;
    }

    /**
     * 是否存在指定任务
     *
     * @param taskId 任务 ID
     * @return 是否存在
     */
    public static boolean hasData(String taskId) {
        // The generic check with type 0 and location "all" runs first, including its parse and
        // refresh side effects. Only when it reports data is the id looked up, and a null result
        // means the task is absent.
        if (!hasData(0, false, "all")) {
            return false;
        }
        return TaskDataImpl.getInstance().queryTaskList(taskId) != null;
    }

    /**
     * 执行任务
     */
    public static void executeTask(Activity activity, String locationType, String taskType) {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        // Execution itself is handled by OfferModule. This method only adds the open-system gate.
        OfferModule.executeTask(activity, locationType, taskType);
    }

    /**
     * 展示任务列表弹框
     *
     * @param serviceTaskType 服务端任务类型
     * @param locationType    发起请求方广告位置类型
     */
    public static void showTaskList(Activity activity, int serviceTaskType, String locationType) {
        // The numeric server type is converted to the string task type that TaskManager expects.
        String taskType = TaskStatisticsManager.getInstance().getTaskType(serviceTaskType);
        TaskManager.getInstance().showTaskList(activity, taskType, locationType);
    }

    /**
     * 头部信息
     */
    public static void setTaskListHead(String title, String content, String imgUrl) {
        ITaskManger.getInstance().setTaskListHead(title, content, imgUrl);
    }

    /**
     * 是否展示提示交互弹窗
     */
    public static void isOpenRemindDialog(boolean isOpen) {
        ITaskManger.getInstance().setOpenDialog(isOpen);
    }

    /**
     * 展示获取单个任务弹框
     *
     * @param serviceTaskType 服务端任务类型
     * @param locationType    发起请求方广告位置类型
     */
    public static void showTaskByDialog(Activity activity, int serviceTaskType, String locationType) {
        // This overload uses "popwindow" as the default view style.
        showTaskByDialog(activity, serviceTaskType, locationType, "popwindow");
    }

    /**
     * 展示获取单个任务弹框
     *
     * @param serviceTaskType 服务端任务类型
     * @param locationType    发起请求方广告位置类型
     */
    public static void showTaskByDialog(Activity activity, int serviceTaskType, String locationType, String taskView) {
        String taskType = TaskStatisticsManager.getInstance().getTaskType(serviceTaskType);
        // The last argument to showPopWindow is always null from here.
        TaskManager.getInstance().showPopWindow(activity, taskType, locationType, taskView, null);
    }

    /**
     * 统计事件
     *
     * @param taskId 任务ID
     */
    public static void statisticalEvent(TaskEventType eventType, String taskId) {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        // An unknown task id is ignored silently. Only CLOSE and SHOW are recorded, both with
        // location "all", and any other event type does nothing.
        TaskBean showTask = TaskDataImpl.getInstance().queryTaskList(taskId);
        if (showTask == null) {
            return;
        }
        if (TaskEventType.CLOSE.equals(eventType)) {
            TaskStatistics.getInstance().close(showTask, "all");
        } else if (TaskEventType.SHOW.equals(eventType)) {
            TaskStatistics.getInstance().singleTaskShow(showTask, "all");
        }
    }

    /**
     * 初始化数据
     */
    public static void initData(Context context) {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        if (!isInit) {
            isInit = true;
            // The init work goes through TaskPresenterImpl.submitTask instead of running on the
            // caller's stack. It clears the saved show task before initTask runs.
            TaskPresenterImpl.submitTask(new Runnable() {
                @Override
                public void run() {
                    TaskDataImpl.getInstance().saveShowTask(null);
                   TaskPresenterImpl.getInstance().initTask();
                }
            });
        } else {
            isInit = false;
        }
    }

    /**
     * 活动任务回调
     */
    public static void setTaskActiveListener(TaskActiveListener taskActiveListener) {
        ITaskManger.getInstance().setTaskActiveListener(taskActiveListener);
    }

    /**
     * 设置活动任务完成状态
     *
     * @param taskId     任务ID
     * @param isFinished 完成状态
     */
    public static void setTaskFinished(String taskId, boolean isFinished) {
        if (DLog.isDebug()) {
            DLog.d("complete task:" + taskId);
        }
        // isFinished is forwarded unchanged, although the log line shows only the id.
        ITaskManger.getInstance().completeSelfAppTask(taskId, isFinished);
    }

    /**
     * 设置奖励回调
     */
    public static void setRewardsListener(TaskRewardsListener rewardsListener) {
        ITaskManger.getInstance().setRewardsListener(rewardsListener);
    }


    /**
     * 设置指定任务奖励
     */
    public static void setRewards(String taskId, String coinsName, String coinsType, int currency, float exchange) {
        // The reward details are cached under the given task id for later use by the manager.
        ITaskManger.getInstance().cacheSpecifyRewardsMsg(taskId, coinsName, coinsType, currency, exchange);
    }

    /**
     * 恢复时重置任务状态并发放奖励
     */
    public static void selfOnResume(Activity currentActivity) {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig task share selfOnResume");
        }
        // Resets five of the busy flags that hasBannerTaskData checks: interstitial, single task,
        // detail, banner rule and task list. It does not reset the native-showing flag or
        // showHomeInter. The share-task flag is also cleared.
        ITaskManger.getInstance().setExecuteInterstitial(false);
        ITaskManger.getInstance().setExecuteShareTask(false);
        TaskShowMsg.getInstance().setShowRewardTask(null);
        TaskActuatorManager.getInstance().setExecuteSingleTask(false);
        TaskActuatorManager.getInstance().setShowDetailIng(false);
        TaskActuatorManager.getInstance().setShowBannerRule(false);
        ITaskManger.getInstance().setShowTaskListIng(false);
        TaskManager.getInstance().clearShowDialog();
        // Experience time is checked before rewardsUser runs, and install tasks are checked last.
        TaskCheck.getInstance().checkTaskExperienceTime(false);//检测试玩时间

        TaskManager.getInstance().rewardsUser(currentActivity);
        TaskCheck.getInstance().checkHasInstallTask();
    }

    public static void onRestart() {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig task share onRestart");
        }
        // A pending share task is turned into a share-restart flag. selfOnResume clears the share
        // flag, so this conversion happens only if onRestart is called before selfOnResume.
        boolean shareTask = ITaskManger.getInstance().isExecuteShareTask();
        if (shareTask) {
            ITaskManger.getInstance().setExecuteShareTask(false);
            ITaskManger.getInstance().setExecuteShareRestart(true);
        }
    }

    /**
     * 游戏销毁清除数据
     */
    public static void onDestroy(Context context) {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        // Listeners are dropped, the out-delay flag is reset, and the saved show task and app
        // start time (set to 0) are cleared.
        ITaskManger.getInstance().setTaskActiveListener(null);
        TaskHasManager.getInstance().setOutDelay(false);
        ITaskManger.getInstance().setRewardsListener(null);
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        DLog.d("task onDestroy");
        TaskDataImpl.getInstance().saveShowTask(null);
        TaskHasManager.getInstance().setStartAppTime(0L);
    }

    /**
     * 游戏窗口打点
     */
    public static void statisticalWindowEvent(String gameName) {
        TaskStatistics.getInstance().gameWindowEvent(gameName);
    }

	/**
	 * These setters store display values in TaskParseManager without checking whether the task
	 * system is open.
	 */
	public static void setCoinCurrency(float currency) {
        TaskParseManager.getInstance().setExchange(currency);
    }

    public static void setCoinUnit(String coins) {
        TaskParseManager.getInstance().setCurrencyUnit(coins);
    }

    public static void setRewardsCount(int rewardsCount) {
        TaskParseManager.getInstance().setRewardsCount(rewardsCount);
    }

    public static void setRewardsIcon(String rewardsIcon) {
        TaskParseManager.getInstance().setRewardsIcon(rewardsIcon);
    }

	public static void setOfferNotShowCoins() {
        // Coin display is turned off. No method in this class turns it back on.
        ITaskManger.getInstance().setShowCoins(false);
    }
}
