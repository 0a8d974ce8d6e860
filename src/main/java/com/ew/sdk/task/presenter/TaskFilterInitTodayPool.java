/*
 * Adds the checks used when a day's first task pool is built to those inherited from
 * TaskFilterTodayPool, with one shared instance serving all callers.
 */
package com.ew.sdk.task.presenter;

import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.manager.TaskFilterManager;

import java.util.ArrayList;

/** The filters of a day's first tasks: also tasks without weight, and the follow caps. */
public class TaskFilterInitTodayPool extends TaskFilterTodayPool {

    private static final TaskFilterInitTodayPool instance = new TaskFilterInitTodayPool();

    public static TaskFilterInitTodayPool getInstance() {
        return instance;
    }

    public boolean filterWeight(TaskBean task) {
        // Zero or negative weights drop the task, for example 0 or -3. This matches
        // calculateTaskNumerator, which leaves such tasks out of weighted picks.
        return task.getWeight() <= 0;
    }

    public ArrayList<TaskBean> filterFollowMax(ArrayList<TaskBean> optionalList, ArrayList<TaskBean> todayTaskList) {
        return TaskFilterManager.getInstance().filterFollowMax(optionalList, todayTaskList);
    }
}
