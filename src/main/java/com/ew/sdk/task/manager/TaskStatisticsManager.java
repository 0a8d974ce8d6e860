/*
 * Converts task types, entry types and window events to the numeric string codes used for
 * statistics, and reports a close event for the task shown in the native placement. countViewClose
 * finds the native actuator's task, then looks that task up again among today's stored tasks so
 * its current state decides whether TaskStatistics.close is called. Unknown or empty inputs map to
 * "0", except that the int task type maps to "allTask".
 */
package com.ew.sdk.task.manager;

import android.text.TextUtils;

import com.ew.sdk.task.actuator.TaskActuator;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.bean.TaskContentBean;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskStatistics;
import com.ew.sdk.task.presenter.TaskActuatorImpl;
import com.ew.sdk.task.util.TaskState;
import com.ew.sdk.task.util.TaskTools;

import java.util.ArrayList;

//埋点统计管理类
public class TaskStatisticsManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static final TaskStatisticsManager instance = new TaskStatisticsManager();

    public static TaskStatisticsManager getInstance(){
        return instance;
    }


    /**
     * 根据原生广告位加载的 task，统计关闭埋点（已关闭或已完成的任务不统计）
     * */
    public void countViewClose(){
        TaskActuator taskActuator = TaskActuatorImpl.getInstance().queryTaskActuator("sdk_native");
        if (taskActuator == null) {
            return;
        }
        TaskBean taskBean = taskActuator.getTask();
        if (taskBean == null) {
            return;
        }
        String taskId = taskBean.getId();
        // The actuator's copy is used only for its id; the state check uses the stored copy.
        ArrayList<TaskBean> todayTask = TaskDataImpl.getInstance().queryTodayTask();
        TaskBean latestTask = TaskDataImpl.getInstance().queryTask(todayTask, taskId);
        if(latestTask == null){
            return;// 这个任务不存在本地
        }
        TaskState taskState = latestTask.getTaskState();
        if(TaskState.CLOSE.equals(taskState) || TaskState.COMPLETED.equals(taskState)){
            return;
        }
        // The enter type is set on the bean passed to close, so the event is attributed to
        // "sdk_native".
        latestTask.setEnterType("sdk_native");
        TaskStatistics.getInstance().close(latestTask,"sdk_native");
    }

    public String getTargetId(TaskBean taskBean,TaskContentBean taskContentBean,String type){
        // Null content yields null for every type. type must not be null, because switching on a
        // null String throws NullPointerException.
        if (taskContentBean == null) {
            return null;
        }
        switch (type) {
            case "web":
                return taskContentBean.getWebUrl();
            case "share":
                // For "share", null is returned when the task has no current branch.
                TaskBranchBean branchBean = TaskTools.getCurrentTaskBranch(taskBean);
                if (branchBean != null) {
                    return branchBean.getDetailCopy();
                }
                break;
            default:
                return taskContentBean.getTargetId();
        }
        return null;
    }

    public String getTaskEnterType(String enterType){
        // Several names share a code, e.g. "gameover" and "offer_on_gameover" both give "5";
        // placement names get 101 to 103, and any unmatched name gives "0".
        if(TextUtils.isEmpty(enterType)){
            return "0";
        }
        switch (enterType){
            case "offer":
                return "1";
            case "more":
            case "offer_on_more":
                return "2";
            case "oneTask":
                return "3";
            case "skd_icon":
                return "4";
            case "gameover":
            case "offer_on_gameover":
                return "5";
            case "gamestart":
            case "offer_on_gamestart":
                return "6";
            case "shop":
            case "offer_on_shop":
                return "7";
            case "sdk_native":
                return "101";
            case "sdk_interstitial":
                return "102";
            case "sdk_banner":
                return "103";
            default:
                break;
        }
        return "0";
    }

    //type 1:app 2:web 3:read 4:shop 5:share 6:follow 其余为全部任务
    public String getTaskType(int type){
        // Inverse of getTaskType(String) for 1 to 6, but any other number gives "allTask", which
        // maps back to "7", so 0 round-trips to "7" rather than "0".
        switch (type){
            case 1:
                return "app";
            case 2:
                return "web";
            case 3:
                return "read";
            case 4:
                return "shop";
            case 5:
                return "share";
            case 6:
                return "follow";
            default:
                return "allTask";
        }
    }

    public String getTaskType(String type){
        if("app".equals(type)){
            return "1";
        }else if("web".equals(type)){
            return "2";
        }else if("read".equals(type)){
            return "3";
        }else if("shop".equals(type)){
            return "4";
        }else if("share".equals(type)){
            return "5";
        }else if("follow".equals(type)){
            return "6";
        }else if("allTask".equals(type)){
            return "7";
        }
        return "0";
    }

    //unKnow 未知
    //Pre_ShowWindow 主动展示offer
    //Pre_ShowWindow_NoTask 展示时没有任务
    //Pre_ClickClose 点击关闭
    //Pre_ClickVideo 点击观看视频
    //Pre_ClickOffer 点击去完成
    public String windowTypeToEventType(String windowType){
        // Null, empty, "unKnow" and any unlisted name all give "0". The codes do not follow the
        // order of the list above, e.g. "Pre_ClickClose" gives "204".
        if(!TextUtils.isEmpty(windowType)){
            switch (windowType){
                case "unKnow":
                    return "0";
                case "Pre_ShowWindow":
                    return "201";
                case "Pre_ClickClose":
                    return "204";
                case "Pre_ClickVideo":
                    return "202";
                case "Pre_ClickOffer":
                    return "203";
                case "Pre_ShowWindow_NoTask":
                    return "205";
                default:
                    return "0";
            }
        }
        return "0";
    }

}
