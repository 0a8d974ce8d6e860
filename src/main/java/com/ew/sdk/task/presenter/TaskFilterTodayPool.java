/*
 * Extends the base filters with the installed-app check for today's pool, which
 * TaskFilterInitTodayPool then inherits. The check itself is TaskFilterManager's, and true means
 * the task is dropped.
 */
package com.ew.sdk.task.presenter;

import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.manager.TaskFilterManager;

/** The filters of today's tasks: also app tasks whose app is installed. */
public class TaskFilterTodayPool extends TaskFilterBase {

    private static final TaskFilterTodayPool instance = new TaskFilterTodayPool();

    public static TaskFilterTodayPool getInstance() {
        return instance;
    }

    public boolean filterInstallApp(TaskBean task) {
        return TaskFilterManager.getInstance().filterInstallApp(task);
    }
}
