/*
 * Sends analytics events for the task feature through DataAgent.trackTaskEvent. Each public method
 * stands for one user or task action and passes a fixed event code, a page code and a note label.
 * Methods that take a TaskBean go through trackBeanEvent, which pulls the ids, enter type, task
 * type and ad pubid from the bean. trackEvent then maps the raw task type and enter type through
 * TaskStatisticsManager, logs in debug builds and sends the event. detailCopyPage also stores the
 * copy enter type and location type in ITaskManger, so a later clipboard copy can find the same
 * task.
 */
package com.ew.sdk.task.model;

import android.text.TextUtils;

import com.ew.sdk.data.DataAgent;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.bean.TaskContentBean;
import com.ew.sdk.task.manager.ITaskManger;
import com.ew.sdk.task.manager.TaskStatisticsManager;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.DLog;

import java.util.ArrayList;

public class TaskStatistics {
    public static final TaskStatistics instance = new TaskStatistics();

    public static class TaskEventType{
        public static final String PRE_SHOW_WINDOW = "201";
        public static final String PRE_CLICK_VIDEO = "202";
        public static final String PRE_CLICK_OFFER = "203";
        public static final String PRE_CLICK_CLOSE = "204";
        public static final String PRE_SHOW_WINDOW_NO_TASK = "205";
    }

    public static class TaskPage{
    }

    /**
     * The raw enter type and task type are translated by TaskStatisticsManager before sending.
     * countNote and taskId appear only in the debug log and are never passed to DataAgent.
     */
    private void trackEvent(String enterType,String eventType,String page,String sectionId,String targetId,String taskType,String adPubidL,String countNote,String taskId){
        String type = TaskStatisticsManager.getInstance().getTaskType(taskType);
        String enter = TaskStatisticsManager.getInstance().getTaskEnterType(enterType);

        // A null or empty pubid falls back to Constant.pubid, so every event carries one.
        String adPubid = TextUtils.isEmpty(adPubidL) ? Constant.pubid : adPubidL;

        // The guard skips building the long log string when not in debug.
        if (DLog.isDebug()){
            DLog.d("Task_PeiQiPig" + " countNode:" + countNote + "  enterType:" + enter + "  eventType:" + eventType + "  page:" + page + "  targetId:" + targetId +
                    "  taskType:" + type + "  taskId:" + taskId + " adPubId:" + adPubid);
        }
        DataAgent.trackTaskEvent(enter,eventType,page,sectionId,targetId,type,adPubid);
    }

    /**
     * A null bean still produces an event, with every field null. sectionId and taskId both take
     * the bean id. targetId is resolved only when task content exists, because the lookup needs
     * the content's task type.
     */
    private void trackBeanEvent(TaskBean bean,String eventType,String page,String countNote){
        String enterType = null;
        String sectionId = null;
        String targetId = null;
        String taskType = null;
        String adPubidL = null;
        String taskId = null;
        if (bean != null) {
            enterType = bean.getEnterType();
            sectionId = bean.getId();
            taskId = bean.getId();
            adPubidL = bean.getAdPubId();
            TaskContentBean taskContentBean = bean.getTaskContent();
            if (taskContentBean != null) {
                taskType = taskContentBean.getTaskType();
                targetId = TaskStatisticsManager.getInstance().getTargetId(bean,taskContentBean,taskType);
            }
        }

        trackEvent(enterType,eventType,page,sectionId,targetId,taskType,adPubidL,countNote,taskId);
    }

    public static TaskStatistics getInstance(){
        return instance;
    }

    /**
     * Sends one event per bean, using the task id as sectionId, then one closing "list_show"
     * event. The closing event reuses the ad pubid of the last bean. An empty list leaves that
     * pubid null, and trackEvent then swaps in Constant.pubid. A null list sends nothing.
     */
    public void taskListShow(ArrayList<TaskBean> list) {
        if (list == null) return;
        String enterType = ITaskManger.getInstance().getShowTaskListEnterType();
        String adPubid = null;
        for (TaskBean bean : list){
            String taskId = bean.getId();
            adPubid = bean.getAdPubId();
            trackEvent(enterType,"1","1",taskId,null,null,adPubid,"taskList",taskId);
        }

        trackEvent(enterType,"1","1","list_show",null,null,adPubid,"taskList","list_show");
    }

    /**
     * The window type is converted to an event code by TaskStatisticsManager; no task fields are
     * attached.
     */
    public void gameWindowEvent(String eventTypeL){
        String eventType = TaskStatisticsManager.getInstance().windowTypeToEventType(eventTypeL);
        trackEvent(null,eventType,"0","enter_show",null,null,null,"gameWindowEvent","enter_show");
    }

    public void singleTaskShow(TaskBean bean,String locationType){
        // The location type is appended to the note, e.g. "list" gives "show list".
        trackBeanEvent(bean,"1","4","show " + locationType);
    }

    public void start(TaskBean bean){
        trackBeanEvent(bean,"3","0","start");
    }

    /**
     * Nothing is tracked when the task has no current branch. Non-empty detail copy text selects
     * the copy-page event. In that case the enter and location types are stored first, because
     * OfferModule.copyToClipboard reads them back to find the actuator.
     */
    public void detailCopyPage(TaskBean taskBean){
        TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(taskBean);
        if (taskBranchBean != null){
            boolean isCopyPage = !TextUtils.isEmpty(taskBranchBean.getDetailCopy());
            if (isCopyPage){
                ITaskManger.getInstance().setCopyEnterType(taskBean.getEnterType());
                ITaskManger.getInstance().setCopyLocationType(taskBean.getShowLocationType());

                trackBeanEvent(taskBean,"11","3"," copy page");
            }else {
                trackBeanEvent(taskBean,"2","2"," detail page");
            }
        }
    }

    public void copyData(TaskBean taskBean){
        trackBeanEvent(taskBean,"4","3","copy data");
    }

    public void taskListClose(){
        String showTaskListType = ITaskManger.getInstance().getShowTaskListType();
        // The list type is sent in the taskType slot, so it goes through the same getTaskType
        // mapping.
        trackEvent(ITaskManger.getInstance().getShowTaskListEnterType(),"14","0","list_close",null,showTaskListType,null,"taskListClose","list_close");
    }

    public void complete(TaskBean taskBean){
        trackBeanEvent(taskBean,"9","0","complete");
    }

    public void rewards(TaskBean taskBean){
        trackBeanEvent(taskBean,"10","0","rewards");
    }

    public void openTarget(TaskBean taskBean){
        trackBeanEvent(taskBean,"8","0","openTarget");
    }

    public void openWeb(TaskBean taskBean){
        trackBeanEvent(taskBean,"7","0","openWeb");
    }

    public void install(TaskBean taskBean){
        trackBeanEvent(taskBean,"5","0","install");
    }

    public void running(TaskBean taskBean){
        trackBeanEvent(taskBean,"6","0","running");
    }

    public void openBrowser(TaskBean taskBean){
        trackBeanEvent(taskBean,"12","0","openBrowser");
    }

    public void openSystemBrowser(TaskBean taskBean){
        trackBeanEvent(taskBean,"13","0","openSystemBrowser");
    }

    public void close(TaskBean taskBean,String closeLocation){
        trackBeanEvent(taskBean,"14","0","close " + closeLocation);
    }
}
