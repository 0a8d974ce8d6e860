/*
 * Reopens closed tasks in one of two ways. Each way changes the TaskBean in place, sets it to
 * ACTIVITY and returns whether it did so. Nothing here saves the task.
 */
package com.ew.sdk.task.manager;

import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.util.TaskState;

/** Brings a done task back: on to its next step, or again after its relive interval. */
public class TaskActiveManager {

    private static final TaskActiveManager instance = new TaskActiveManager();

    public static TaskActiveManager getInstance() {
        return instance;
    }

    /** A closed task with a step after the current one moves on to it. */
    public boolean activeNextBranch(TaskBean task, TaskState state) {
        // The state checked is the one passed in, not the task's own state. For example, with 3
        // branches a task at branch 1 moves to branch 2; at branch 2, 2 + 1 >= 3, so the call
        // returns false.
        if (!TaskState.CLOSE.equals(state) || task.getTaskBranches() == null
                || task.getCurrentBranch() + 1 >= task.getTaskBranches().size()) {
            return false;
        }
        task.setCurrentBranch(task.getCurrentBranch() + 1);
        task.setTaskState(TaskState.ACTIVITY);
        return true;
    }

    /** A closed task with relives left starts over once its interval (s) since closing has passed. */
    public boolean activeReliveTask(TaskBean task, TaskState state) {
        if (!TaskState.CLOSE.equals(state) || task.getReliveTimes() <= 0
                || System.currentTimeMillis() - task.getCloseTaskTime() < task.getReliveInterval() * 1000L) {
            return false;
        }
        // Each relive uses up one; once the count reaches zero, the check above refuses, and the
        // restart always begins again at the first branch.
        task.setReliveTimes(task.getReliveTimes() - 1);
        task.setCurrentBranch(0);
        task.setTaskState(TaskState.ACTIVITY);
        return true;
    }
}
