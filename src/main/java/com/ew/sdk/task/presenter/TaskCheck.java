/*
 * Tracks a task the user has gone off to perform and decides when it counts as complete.
 * markTaskExecute saves the task through TaskDataImpl and schedules checkRunnable for its
 * experience time, or completes it at once when that time is zero; when the timer fires,
 * checkExecuteTask hands the saved task to the actuator for its show location.
 * checkTaskExperienceTime reads the saved task back, swaps it for the actuator's current task,
 * compares elapsed time with the branch's experience time and completes the task, clearing the
 * saved task and pending timer on every path. checkHasInstallTask separately reports a saved
 * install task once its app is present.
 */
package com.ew.sdk.task.presenter;

import android.os.Handler;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.task.actuator.TaskActuator;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.bean.TaskContentBean;
import com.ew.sdk.task.manager.ITaskManger;
import com.ew.sdk.task.manager.TaskManager;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskStatistics;
import com.ew.sdk.task.util.TaskState;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.DLog;

public class TaskCheck {

    public static final TaskCheck instance = new TaskCheck();
    /**
     * Handler tied to the Looper of the thread that creates the shared instance; checkRunnable is
     * posted and removed through it.
     */
    public final Handler handler = new Handler();
    public final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkExecuteTask();
        }
    };


    public static TaskCheck getInstance() {
        return instance;
    }


    private void syncShareExperience(TaskBean exeTask, TaskBean showTask) {
        if (exeTask == null) {
            return;
        }

        TaskContentBean contentBean = exeTask.getTaskContent();
        if (contentBean == null) {
            return;
        }

        if ("share".equals(contentBean.getTaskType())) {
            TaskBranchBean showShareBranch = TaskTools.getCurrentTaskBranch(showTask);
            TaskBranchBean executeShareBranch = TaskTools.getCurrentTaskBranch(exeTask);
            if (executeShareBranch != null) {
                long experience = executeShareBranch.getExperienceTime();
                if (showShareBranch != null) {
                    showShareBranch.setExperienceTime(experience);
                }
            }
        }
    }

    /**
     * App tasks are tracked only once installed and not verified by the app itself; other tasks go
     * straight to the branch check, and a task with no current branch is ignored.
     */
    public void markTaskExecute(TaskBean taskBean) {
        if (TaskTools.isAppTask(taskBean)) {
            if (!TaskTools.isInstall(taskBean)) {
                return;
            }
            if (TaskTools.isVerificationByApp(taskBean)) {
                return;
            }
        }

        TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(taskBean);
        long experienceTime;
        if (taskBranchBean != null) {
            experienceTime = taskBranchBean.getExperienceTime();
            // save execute task, come back to check task completed
            if (experienceTime > 0) {
                if (DLog.isDebug()) {
                    DLog.d("mark execute task time, experience:" + experienceTime);
                }
                TaskDataImpl.getInstance().saveExecuteTask(taskBean);
                // Experience time is in seconds: 30 becomes a 30000 ms delay before
                // checkExecuteTask runs.
                handler.postDelayed(checkRunnable, experienceTime * 1000L);
            } else {
                TaskManager.getInstance().completeTask(taskBean);
            }
        }
    }

    private void closeTask(TaskBean executeTask) {
        executeTask.setCloseTaskTime(System.currentTimeMillis());
        executeTask.setTaskState(TaskState.COMPLETED);
        TaskDataImpl.getInstance().updateTodayTask(executeTask);
        TaskDataImpl.getInstance().updateShowTask(executeTask);
    }

    /**
     * With no experience time the task counts as elapsed unless already COMPLETED. Otherwise whole
     * seconds since start are compared: started at 10000 ms, now 40500 ms gives 30 s, which meets
     * an experience time of 30.
     */
    private boolean isExperienceElapsed(TaskBean executeTask, TaskBranchBean taskBranchBean) {
        long currentTime = System.currentTimeMillis();
        long startTaskTime = executeTask.getStartTaskTime();
        long experienceTime = taskBranchBean.getExperienceTime();

        if (experienceTime <= 0) {
            return !TaskState.COMPLETED.equals(executeTask.getTaskState());
        }
        long intervalTime = (currentTime - startTaskTime) / 1000;
        if (DLog.isDebug()) {
            DLog.d("checkTaskExperienceTime, intervalTime:" + intervalTime + " experienceTime:"
                    + experienceTime + " taskId:" + executeTask.getId());
        }
        return intervalTime >= experienceTime;
    }

    /**
     * Clears the saved task before anything else, so each saved task is consumed at most once; the
     * result is the actuator's current task for that location carrying the saved start time, or
     * null when no actuator is registered.
     */
    private TaskBean takeExecuteTask() {
        TaskBean executeTask = TaskDataImpl.getInstance().queryExecuteTask();
        if (executeTask == null) {
            return null;
        }

        if (DLog.isDebug()) {
            DLog.d("startTaskTime:" + executeTask.getStartTaskTime());
        }
        TaskDataImpl.getInstance().saveExecuteTask(null);
        TaskActuator actuator = TaskActuatorImpl.getInstance().queryTaskActuator(executeTask.getShowLocationType());
        TaskBean showTask;
        if (actuator != null) {
            showTask = actuator.getTask();
            if (showTask != null) {
                showTask.setStartTaskTime(executeTask.getStartTaskTime());
            }
            // check share task, if same share task, then set showTask experience
            if (showTask != null) {
                syncShareExperience(executeTask, showTask);
            }
            return showTask;
        }
        return null;
    }

    /**
     * Leaves the saved task in place for the later experience check; the actuator checks it
     * against the application context.
     */
    private void checkExecuteTask() {
        TaskBean executeTask = TaskDataImpl.getInstance().queryExecuteTask();
        if (executeTask == null) {
            return;
        }
        if (DLog.isDebug()) {
            DLog.d("arrival experience time!");
        }

        String locationType = executeTask.getShowLocationType();
        TaskActuator actuator = TaskActuatorImpl.getInstance().queryTaskActuator(locationType);

        if (actuator != null) {
            actuator.setTask(executeTask);
            actuator.checkTask(AppStart.mApp);
        }
    }

    private void clearExecuteTask() {
        handler.removeCallbacks(checkRunnable);
        TaskDataImpl.getInstance().saveExecuteTask(null);
    }


    /**
     * check if is app task install complete
     */
    public void checkHasInstallTask() {
        TaskBean task = TaskDataImpl.getInstance().getInstallTask();
        if (task == null) {
            return;
        }
        if (TaskTools.isInstall(task)) {
            TaskStatistics.getInstance().install(task);
        }
        // The install task is cleared whether or not the app was found, so each saved install task
        // is checked once.
        TaskDataImpl.getInstance().saveInstallTask(null);
    }

    /**
     * check task experience time
     */
    public void checkTaskExperienceTime(boolean closeCurrent) {
        try {
            TaskBean executeTask = takeExecuteTask();
            if (executeTask == null) {
                return;
            }
            if (TaskTools.isAppTask(executeTask)) {
                if (!TaskTools.isInstall(executeTask)) {
                    return;
                }
                // app watch task, if app check success, ignore check here
                if (TaskTools.isVerificationByApp(executeTask)) {
                    return;
                }
            }
            // A share task is checked only when the restart flag is set; the flag is then reset,
            // so later calls return early until it is set again.
            if (TaskTools.isShareTask(executeTask)) {
                if (!ITaskManger.getInstance().isExecuteShareRestart()){
                    return;
                }
                ITaskManger.getInstance().setExecuteShareRestart(false);
            }
            TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(executeTask);
            if (taskBranchBean != null && isExperienceElapsed(executeTask, taskBranchBean)) {
                TaskManager.getInstance().completeTask(executeTask);
                // completeTask runs whenever the time has elapsed; closeCurrent additionally
                // stamps the close time, sets COMPLETED and writes the task to both today's and
                // the shown list.
                if (closeCurrent) {
                    closeTask(executeTask);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            clearExecuteTask();
        }
    }
}
