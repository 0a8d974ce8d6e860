/*
 * Contract for the activity that hosts task pages: build its content, then switch between the task
 * list and one task's detail.
 */
package com.ew.sdk.task.view;

import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;

/** The task pages' activity: its content, the task list and a task's detail page. */
public interface IWebActivity {

    void initContentView();

    void showTaskList();

    void showDetailPage(TaskBean taskBean, TaskBranchBean taskBranchBean);
}
