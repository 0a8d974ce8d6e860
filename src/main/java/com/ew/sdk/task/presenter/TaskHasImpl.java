/*
 * Answers whether a task of a given type can be shown at a location. hasTask passes only after
 * TaskHasManager's delay has elapsed and a template exists, starting a template download when none
 * does; it then refreshes today's tasks and returns true for the first one matching type and
 * location that TaskActiveImpl accepts as active.
 */
package com.ew.sdk.task.presenter;

import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskContentBean;
import com.ew.sdk.task.bean.TaskTemplateBean;
import com.ew.sdk.task.manager.ITaskManger;
import com.ew.sdk.task.manager.TaskHasManager;
import com.ew.sdk.task.model.TaskBaseDataImpl;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskDownloadImpl;
import com.ew.sdk.task.model.TaskTemplateImpl;
import com.ew.sdk.task.util.TaskState;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.DLog;

import java.util.ArrayList;

public class TaskHasImpl {

    public static final TaskHasImpl instance = new TaskHasImpl();

    public static TaskHasImpl getInstance() {
        return instance;
    }

    private boolean isDelayTimeArrived() {
        return TaskHasManager.getInstance().outDelayTime();
    }

    private boolean matchLocation(TaskBean taskBean,String locationType,boolean isFullPage){
        return TaskHasManager.getInstance().matchLocationType(taskBean,locationType,isFullPage);
    }

    private void updateTodayTasks() {
        TaskDataImpl.getInstance().updateTodayTask();
    }

    /**
     * Returns false on every failed gate, including an empty or missing task list; null entries in
     * the list are skipped.
     */
    public boolean hasTask(String taskType, String locationType,boolean isFullPage) {
        if (!isDelayTimeArrived()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask:false,because not arrival delay time");
            }
            return false;
        }
        if (!templateExist()){
            if (DLog.isDebug()) {
                DLog.d("task hasTask:false,because template not exist");
            }
            // The download is only started here and this call still returns false, so a later call
            // can succeed once the template is stored.
            TaskDownloadImpl.getInstance().downloadTemplate();
            return false;
        }
        updateTodayTasks();
        ArrayList<TaskBean> todayTask = TaskDataImpl.getInstance().queryTodayTask();
        if (todayTask != null && todayTask.size() > 0) {
            for (TaskBean taskBean : todayTask) {
                if (taskBean == null) {
                    continue;
                }
                TaskContentBean contentBean = taskBean.getTaskContent();
                if (TaskTools.matchTaskType(contentBean, taskType) && matchLocation(taskBean,locationType,isFullPage)) {
                    TaskState taskState = taskBean.getTaskState();
                    // activeTask decides from the task and its current state; the loop stops at
                    // the first task it accepts.
                    if (TaskActiveImpl.getInstance().activeTask(taskBean, taskState)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            if (DLog.isDebug()) {
                DLog.d("task task hasTask:false,because todayTaskList is null");
            }

            return false;
        }
    }

    /**
     * The manager's flag is checked first; otherwise the default template stored under
     * "defaultTemplateKey" counts only if the template named from its path exists.
     */
    public boolean templateExist(){
        if (ITaskManger.getInstance().isExistTemplate()) {
            return true;
        }
        TaskTemplateBean templateBean = (TaskTemplateBean) TaskBaseDataImpl.getInstance().queryObject("defaultTemplateKey");
        if (templateBean != null) {
            String templateUrl = templateBean.getTemplatePath();
            String templateName = TaskTemplateImpl.getInstance().getDefaultTemplateName(templateUrl);
            return TaskTemplateImpl.getInstance().existTemplate(templateName);
        }
        return false;
    }
}
