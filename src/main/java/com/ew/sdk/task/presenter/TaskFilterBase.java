/*
 * Base of the task-pool filters. Each check returns true when the task should be dropped and
 * leaves the decision to TaskFilterManager; subclasses add checks for narrower pools.
 */
package com.ew.sdk.task.presenter;

import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskPersonaBean;
import com.ew.sdk.task.manager.TaskFilterManager;

/** The filters of every task pool (true drops the task), by TaskFilterManager. */
public class TaskFilterBase {

    public boolean filterExpireTask(TaskBean task) {
        return TaskFilterManager.getInstance().filterExpireTask(task);
    }

    public boolean filterTactics(TaskBean task, TaskPersonaBean persona) {
        return TaskFilterManager.getInstance().filterTactics(task, persona);
    }
}
