/*
 * Follows up on an app-install task once its app is installed. checkAppInstall reports the install
 * and, for tasks with an experience time, either records the start and saves the task as executing
 * on API levels above 23, or on 23 and below polls through checkRunnable until the installed
 * package reaches the foreground. Once it does, the runnable stamps the start time, saves the task
 * and passes it to TaskCheck.markTaskExecute, then resets the polling state held in checkCount,
 * pendingTask and packageName.
 */
package com.ew.sdk.task.presenter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.bean.TaskContentBean;
import com.ew.sdk.task.manager.TaskManager;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskStatistics;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.DLog;

public class TaskCheckInstall {

    /**
     * 20 means idle; checkAppInstall sets it to 0 and each run adds 1 before testing, so polling
     * stops on the run that reaches 20, after at most 19 checks.
     */
    public int checkCount = 20;
    public TaskBean pendingTask;
    public String packageName;

    public final Handler handler = new Handler();

    public final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkCount++;
            if (DLog.isDebug()) {
                DLog.d("check install app is open,check count:" + checkCount);
            }
            // While the installed package is not in front, polling repeats every 3 seconds only as
            // long as the task's target app or its app store is in the foreground; otherwise the
            // run ends with nothing rescheduled.
            if (!TextUtils.isEmpty(packageName) && checkCount < 20) {
                if (pendingTask == null) {
                    resetState();
                }
                // check app open state
                if (!TaskTools.isAppOnForeground(AppStart.mApp, packageName)) {
                    // loop other 3 second, check app is open
                    if (isTaskAppOpen(AppStart.mApp, pendingTask)) {
                        handler.postDelayed(checkRunnable, 3000L);
                    }
                    return;
                }
                pendingTask.setStartTaskTime(System.currentTimeMillis());
                TaskDataImpl.getInstance().updateTodayTask(pendingTask);
                TaskStatistics.getInstance().running(pendingTask);
                TaskDataImpl.getInstance().saveExecuteTask(pendingTask);
                TaskCheck.getInstance().markTaskExecute(pendingTask);
            }
            resetState();
        }
    };

    private void resetState() {
        checkCount = 20;
        if (pendingTask != null) {
            pendingTask = null;
        }
        if (!TextUtils.isEmpty(packageName)) {
            packageName = null;
        }
        handler.removeCallbacks(checkRunnable);
    }

    /**
     * True when either the task's target package or its app store package is the foreground app.
     */
    private boolean isTaskAppOpen(Context context, TaskBean task) {
        TaskContentBean contentBean = task.getTaskContent();
        if (TaskTools.isAppOnForeground(context, contentBean.getTargetPkgName())) {
            return true;
        }
        return TaskTools.isAppOnForeground(context, contentBean.getAppStore());
    }


    public static final TaskCheckInstall instance = new TaskCheckInstall();

    public static TaskCheckInstall getInstance() {
        return instance;
    }

    /**
     * check if is app task install complete
     */
    public void checkAppInstall(TaskBean task, String packageName) {
        TaskStatistics.getInstance().install(task);
        TaskDataImpl.getInstance().saveInstallTask(null);
        TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(task);
        long experienceTime;
        if (taskBranchBean != null) {
            experienceTime = taskBranchBean.getExperienceTime();
            if (DLog.isDebug()) {
                DLog.d("experience time:" + experienceTime);
            }
            // With no experience time the task completes immediately unless the app verifies it
            // itself.
            if (experienceTime <= 0) {
                // verification by app, if not, do complete
                if (!TaskTools.isVerificationByApp(task)) {
                    TaskManager.getInstance().completeTask(task);
                }
            } else {
                // Above API 23 the task is stored as executing with the current start time, to be
                // checked when the user comes back; no polling runs.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (DLog.isDebug()) {
                        DLog.d("version is 7.0, come back to check experience :" + experienceTime);
                    }
                    task.setStatisticRunning(false);
                    task.setStartTaskTime(System.currentTimeMillis());
                    TaskDataImpl.getInstance().updateTodayTask(task);
                    TaskDataImpl.getInstance().saveExecuteTask(task);
                    TaskActuatorImpl.getInstance().updateTaskActuator(task, task.getShowLocationType());
                } else {
                    checkCount = 0;
                    pendingTask = task;
                    this.packageName = packageName;

                    // clear execute task
                    TaskDataImpl.getInstance().saveExecuteTask(null);
                    handler.postDelayed(checkRunnable, 0L);
                }
            }
        }
    }


}
