/*
 * Decides whether a task counts as active for a given state, trying ways to activate it in a fixed
 * order.
 */
package com.ew.sdk.task.presenter;

import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.manager.TaskActiveManager;
import com.ew.sdk.task.util.TaskState;
import com.ew.sdk.utils.DLog;

public class TaskActiveImpl {
    public static final TaskActiveImpl instance = new TaskActiveImpl();

    public static TaskActiveImpl getInstance() {
        return instance;
    }

    private boolean isActiveState(TaskState state){
        return TaskState.ACTIVITY.equals(state) || TaskState.RUNNING.equals(state);
    }

    private boolean activateInactiveTask(TaskBean bean,TaskState state){
        boolean activate = TaskState.INACTIVITY.equals(state);
        if (activate) {
            bean.setTaskState(TaskState.ACTIVITY);
        }

        return activate;
    }

    private boolean activeNextBranchTask(TaskBean bean,TaskState state){
        return TaskActiveManager.getInstance().activeNextBranch(bean,state);
    }

    private boolean activeReliveTask2(TaskBean bean,TaskState state){
        return TaskActiveManager.getInstance().activeReliveTask(bean,state);
    }

    /**
     * The first check that succeeds ends the chain. ACTIVITY or RUNNING passes with no change.
     * INACTIVITY is switched to ACTIVITY on the bean. Any other state goes to TaskActiveManager,
     * first for the next branch and then for relive. If all fail, false is returned and logged in
     * debug.
     */
    public boolean activeTask(TaskBean bean,TaskState state){
        boolean activity = isActiveState(state);
        if (!activity){
            activity = activateInactiveTask(bean,state);
            if (!activity) {
                activity = activeNextBranchTask(bean, state);
                if (!activity) {
                    activity = activeReliveTask2(bean, state);
                }
            }

        }

        if (DLog.isDebug() && !activity) {
            DLog.d("task unActivity task,taskId:" + bean.logTask());
        }
        return activity;
    }
}
