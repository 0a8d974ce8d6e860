/*
 * Abstract base for objects that carry one TaskBean and run it. executeTask does the shared
 * bookkeeping. It marks list execution and can open a detail page. It returns early for completed
 * or closed tasks, and otherwise sets the running state and start time, saves the task and records
 * statistics. It returns true when the caller should stop and false when a subclass should go on
 * to launch the target. The check methods complete a task when its browser or target app is seen
 * in the foreground, unless verification is left to the app. The launch helpers wrap
 * TaskActuatorManager.
 */
package com.ew.sdk.task.actuator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.bean.TaskContentBean;
import com.ew.sdk.task.manager.ITaskManger;
import com.ew.sdk.task.manager.TaskActuatorManager;
import com.ew.sdk.task.manager.TaskManager;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskStatistics;
import com.ew.sdk.task.presenter.TaskActuatorImpl;
import com.ew.sdk.task.presenter.TaskCheck;
import com.ew.sdk.task.presenter.TaskPresenterImpl;
import com.ew.sdk.task.util.TaskState;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.DLog;

import java.io.Serializable;

public abstract class TaskActuator implements Serializable {
    public static final String TAG = "TaskActuator";

    /**
     * The task this actuator runs. Most methods return early when it is null.
     */
    public TaskBean task;

    public TaskBean getTask() {
        if (this.task == null && DLog.isDebug()) {
            DLog.d("TaskActuator task is null");
        }
        return task;
    }

    public void setTask(TaskBean task) {
        this.task = task;
    }

    /**
     * 执行任务
     */
    public boolean executeTask(Activity currentActivity, boolean isShowDetail) {
        // Returning true means the call was fully handled, either by the detail page or because
        // the task was already done, and the subclass must not launch anything.
        if (task == null) {
            return false;
        }
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig executeTask, showLocationType:" + task.getShowLocationType() + " enterType:" + task.getEnterType());
        }

        //标记任务列表开始执行
        TaskActuatorManager.getInstance().markTaskListExecute(task, true);

        // When the detail page opens, the pending dialog is closed unless the task is a banner pop
        // window. The method then returns before the list-execution mark is cleared and before any
        // running state is set.
        if (isShowDetail) {
            //打开详情页
            TaskDataImpl taskData = TaskDataImpl.getInstance();
            boolean showTaskDetailPage = showTaskDetailPage(currentActivity, task, taskData);
            if (showTaskDetailPage) {
                if (!task.isBannerPopWindow()) {
                    TaskManager.getInstance().closeShowDialog(task, false);
                }
                return true;
            }
        }

        // From here on the task will be launched, so any dialog still on screen is cleared first.
        TaskManager.getInstance().clearShowDialog();

        if ("sdk_inter".equals(task.getShowLocationType())) {
            // While this flag is set, hasBannerTaskData returns false. selfOnResume clears it.
            ITaskManger.getInstance().setExecuteInterstitial(true);
        }

        //检查是否是完成或关闭状态
        if (TaskTools.isCompleteOrCloseTask(task)) {
            if (DLog.isDebug()) {
                DLog.d("TaskActuator task is complete");
            }
            // A completed or closed task only triggers a preload of the next task and returns
            // true, so nothing is launched.
            TaskPresenterImpl.getInstance().preloadTask(false);
            return true;
        }

        //更新任务状态
        String showLocationType = task.getShowLocationType();
        // The location is read before updateTask, so the value logged and passed to
        // updateTaskActuator is the one from before the update.
        updateTask(task);

        //更新任务记录
        TaskDataImpl.getInstance().saveExecuteTask(task);
        TaskActuatorImpl.getInstance().updateTaskActuator(task, showLocationType);

        //统计任务开始
        TaskStatistics.getInstance().start(task);
        // Both the preload and the end-of-execution mark happen before the subclass performs the
        // actual launch.
        TaskPresenterImpl.getInstance().preloadTask(false);
        //标记任务列表执行结束
        TaskActuatorManager.getInstance().markTaskListExecute(task, false);

        if (DLog.isDebug()) {
            DLog.d("TaskActuatorstart execute task, locationType:" + showLocationType + " startTime:" + task.getStartTaskTime());
        }
        // false tells the subclass to go on and open the target.
        return false;
    }

    private void updateTask(TaskBean task) {
        if (task == null) {
            return;
        }
        // Start time is set unless the task is an app task whose app is not installed on a device
        // below API 26. For example, an uninstalled app task on API 25 keeps its old start time,
        // while the same task on API 26 gets the current time.
        if (!TaskTools.isAppTask(task) || TaskTools.isInstall(task) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            task.setStartTaskTime(System.currentTimeMillis());
        }
        task.setTaskState(TaskState.RUNNING);

        TaskDataImpl.getInstance().updateTodayTask(task);

        //更新有效试玩记录
        TaskCheck.getInstance().markTaskExecute(task);
    }

    /**
     * 打开任务详情页
     */
    private boolean showTaskDetailPage(Activity currentActivity, TaskBean task, TaskDataImpl taskData) {
        if (task == null) {
            return false;
        }
        TaskBranchBean branch = TaskTools.getCurrentTaskBranch(task);

        // The detail page is opened for the task's current branch, and the manager's result
        // decides whether executeTask stops there.
        return TaskActuatorManager.getInstance().showTaskDetailPage(currentActivity, task, branch, taskData);
    }

    /**
     * The checks run in order and each can end the sequence. On API 24 and above nothing is
     * checked. Otherwise a foreground browser ends the check, and only after that is the target
     * app examined.
     */
    public void commonCheck(Context activity) {
        if (task != null) {
            if (checkHeightVersion()) {
                return;
            }

            if (checkBrowser(activity, task)) {
                return;
            }

            checkTargetApp(activity);
        }
    }

    private boolean checkBrowser(Context activity, TaskBean task) {
        if (task == null) {
            return false;
        }

        String pkg = task.getOpenBrowserPkg();
        if (DLog.isDebug()) {
            DLog.d("check browser pkgName:" + pkg);
        }
        // A foreground browser returns true even when completion is skipped because the app does
        // its own verification. That also skips the target-app check.
        if (TaskTools.isAppOnForeground(activity, pkg)) {
            if (!TaskTools.isVerificationByApp(task)) {
                TaskManager.getInstance().completeTask(task);//任务完成
            }
            return true;
        }
        return false;
    }

    public boolean checkHeightVersion() {
        // M is API 23, so this is true from API 24 onward.
        return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * 检查任务是否完成
     */
    public void checkTask(Context activity) {
    }

    public void checkTargetApp(Context activity) {
        if (activity == null) {
            return;
        }

        // The target must be installed and in the foreground. Completion is skipped when the app
        // verifies the task itself.
        boolean open = TaskTools.isInstall(task) && TaskTools.isAppOnForeground(activity, TaskTools.getTaskPkg(task));
        if (open && !TaskTools.isVerificationByApp(task)) {
            TaskManager.getInstance().completeTask(getTask());
        }
    }

    /**
     * 通过包名和链接打开应用
     */
    public boolean executeAppByPkgUri(Activity activity, Uri uri, String pkgName, String enterType) {
        if (task != null) {
            return TaskActuatorManager.getInstance().executeAppByPkgUri(activity, task, uri, pkgName, enterType);
        }
        return false;
    }


    /**
     * 通过组件名打开指定包名应用
     */
    public boolean executeAppByComponentName(Activity activity, Uri uri, String pkgName, String enterType) {
        if (task != null) {
            return TaskActuatorManager.getInstance().executeAppByComponentName(activity, task, uri, pkgName, enterType);
        }
        return false;
    }

    /**
     * 根据包名直接打开应用
     */
    public boolean executeAppByPkg(Activity activity, String pkgName, String enterType) {
        if (DLog.isDebug()) {
            DLog.d("TaskActuator executeAppByPkg taskId:" + task.getId() + " pkg:" + pkgName + " taskType:" + enterType);
        }
        if (activity == null) {
            return false;
        }
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager == null) {
            return false;
        }

        Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
        // Any exception from startActivity is logged and reported as a failed launch.
        try{
            activity.startActivity(intent);
            return true;
        }catch (Exception e){
            DLog.e(e);
            return false;
        }
    }

    /**
     * 通过浏览器打开任务链接
     */
    public boolean executeByBrowser(Activity activity, TaskContentBean task, String enterType) {
        if (task == null) {
            return false;
        }

        String browserName = task.getBrowser();
        if (DLog.isDebug()) {
            DLog.d("TaskActuatorbrowser name:" + browserName);
        }

        boolean executeSuccess = false;
        //通过浏览器打开
        String linkedUri = TaskTools.linkAppUri(activity, task, task.getWebUrl(), false);
        Uri uri = null;
        try {
            uri = Uri.parse(linkedUri);

            // If parsing or launching throws, executeSuccess stays false and no browser statistic
            // is recorded.
            executeSuccess = TaskActuatorManager.getInstance().executeByBrowser(activity, this.task, uri, browserName, enterType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (executeSuccess) {
            TaskStatistics.getInstance().openBrowser(this.task);//统计浏览器打开
        }
        return executeSuccess;
    }


    /**
     * 通过系统浏览器打开任务链接
     */
    public void executeBySystemBrowser(Activity activity, TaskContentBean task, String enterType) {
        // Both the content and this actuator's task are required, because the task is updated and
        // saved below.
        if (task == null || this.task == null) {
            return;
        }

        Uri uri = null;
        //通过浏览器打开
        String linkedUri = TaskTools.linkAppUri(activity, task, task.getWebUrl(), false);
        try {
            uri = Uri.parse(linkedUri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String pkg = TaskTools.getSystemBrowPkg(activity);
        // With no system browser package found, the method returns before any statistic or state
        // change.
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        this.task.setOpenBrowserPkg(pkg);

        // The system-browser statistic is recorded before the launch attempt, so it is counted
        // even when the launch then fails.
        TaskStatistics.getInstance().openSystemBrowser(this.task);//统计打开系统浏览器

        try {
            // A false result or an exception returns without saving the task as executing.
            if (!TaskActuatorManager.getInstance().executeAppByComponentName(activity, this.task, uri, pkg, enterType)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Saved and recorded as executing once the browser opened.
        TaskDataImpl.getInstance().saveExecuteTask(this.task);
        TaskActuatorImpl.getInstance().updateTaskActuator(this.task, this.task.getShowLocationType());
    }

    /**
     * 通过WebView打开任务
     */
    public boolean executeByWebView(Activity activity, TaskContentBean task, String enterType) {
        // Both this actuator's task and the given content are passed on, and the manager's result
        // is returned unchanged.
        return TaskActuatorManager.getInstance().executeByWebView(activity, this.task, task, enterType);
    }

}
