/*
 * Chooses which of today's tasks to show, either as a full list or as one random pick for a
 * placement such as banner, interstitial, native or pop window. loadTask sorts with
 * TaskTools.sortMaxToMin and then dispatches on isList. preloadTask refreshes today's tasks, and
 * buildPreloadMap produces one entry per placement, which is saved through
 * TaskDataImpl.saveShowTask. Completed and closed tasks are never picked for a placement but do
 * appear in list results; a location list containing "none" keeps a task out of both.
 */
package com.ew.sdk.task.manager;

import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskContentBean;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.util.TaskState;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class TaskPresenterManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static final TaskPresenterManager instance = new TaskPresenterManager();

    public static TaskPresenterManager getInstance(){
        return instance;
    }

    /**
     * Returns an ArrayList<TaskBean> when isList is true, otherwise a single TaskBean; either may
     * be null when there is nothing to show.
     */
    public Object loadTask(ArrayList<TaskBean> data,boolean isList,String taskType,String viewType){
        ArrayList<TaskBean> sortData = TaskTools.sortMaxToMin(data);
        if(isList){
            return filterTaskList(sortData,taskType);
        }else {
            return pickTaskForLocation(sortData,taskType,viewType);
        }

    }

    public void preloadTask(){
        //拉取任务
        TaskDataImpl.getInstance().updateTodayTask();
        ArrayList<TaskBean> taskBeens = TaskDataImpl.getInstance().queryTodayTask();
        HashMap<String, Object> map = buildPreloadMap(taskBeens);
        TaskDataImpl.getInstance().saveShowTask(map);
    }


    private TaskBean pickTaskForLocation(ArrayList<TaskBean> data, String taskType, String viewType){
        if(data != null && data.size() > 0){
            ArrayList<TaskBean> filter = new ArrayList<>(data.size());
            for (TaskBean taskBean : data) {
                // Candidates are capped at five, and since data is sorted max to min, only the
                // first five eligible tasks in that order can be chosen.
                if(filter.size() >= 5){
                    break;
                }
                TaskState taskState = taskBean.getTaskState();
                if(TaskState.COMPLETED.equals(taskState) || TaskState.CLOSE.equals(taskState)){
                    continue;
                }
                TaskContentBean taskContentBean = taskBean.getTaskContent();
                ArrayList<String> locationList = taskBean.getLocationTypeList();
                // A null location list places no restriction, so only the task type has to match.
                if(locationList == null){// 意味着对应的list字段是空
                    if(TaskTools.matchTaskType(taskContentBean,taskType)){//这种情况算是全部返回了
                        filter.add(taskBean);
                    }
                }else {
                    if(locationList.size() == 0 && TaskTools.matchTaskType(taskContentBean,taskType)){
                        filter.add(taskBean);
                        continue;
                    }
                    if(locationList.contains("none")){
                        continue;
                    }
                    // A sole "list" entry means list views only, and a sole "all" entry means any
                    // placement. "all" alongside other entries has no effect, e.g. ["all","list"]
                    // matches only when viewType is one of those strings.
                    if(locationList.size() == 1){
                        if(locationList.contains("list")){//list 方式 [list]
                            continue;
                        }
                        if(locationList.contains("all") && TaskTools.matchTaskType(taskContentBean,taskType)){
                            filter.add(taskBean);
                            continue;
                        }
                    }

                    // A multi-entry list must name this placement, e.g.
                    // ["sdk_banner","sdk_native"] qualifies for viewType "sdk_native".
                    if(locationList.contains(viewType) && TaskTools.matchTaskType(taskContentBean,taskType)){
                        filter.add(taskBean);
                    }
                }
            }
            try {
                if(filter.size() > 0){
                    // nextInt gives 0 to size-1, so each candidate is equally likely.
                    int index = new Random().nextInt(filter.size());
                    if(index >= filter.size()){
                        return filter.get(filter.size() - 1);
                    }
                    if(filter.size()>0){
                        return filter.get(index);
                    }
                }
            }catch (IndexOutOfBoundsException e){
                e.printStackTrace();
                return null;
            }
            return null;
        }else {
            return null;
        }
    }


    private ArrayList<TaskBean> filterTaskList(ArrayList<TaskBean> data, String taskType){
        if(data != null && data.size() > 0){
            ArrayList<TaskBean> result = new ArrayList<>(data.size());
            ArrayList<TaskBean> hasDone = new ArrayList<>(data.size());
            for (TaskBean taskBean : data) {
                TaskState taskState = taskBean.getTaskState();
                // Completed or closed tasks are kept for the list regardless of task type or
                // location.
                if(TaskState.COMPLETED.equals(taskState) || TaskState.CLOSE.equals(taskState)){
                    hasDone.add(taskBean);
                    continue;
                }
                ArrayList<String> locationList = taskBean.getLocationTypeList();
                if(locationList != null && locationList.size() > 0 && locationList.contains("none")){
                    continue;
                }
                if(TaskTools.matchTaskType(taskBean.getTaskContent(),taskType)){
                    result.add(taskBean);
                }
            }
            if(hasDone.size() > 0){
                // 已完成/关闭的任务插入到最后一个未完成任务之前
                int index = result.size();
                if(result.size() > 0){
                    index = result.size() - 1;
                }
                result.addAll(index,hasDone);
            }
            result.trimToSize();
            return result;
        }
        // Null means no input data; otherwise the list is non-null but may be empty.
        return null;
    }

    private HashMap<String, Object> buildPreloadMap(ArrayList<TaskBean> data){
        if(DLog.isDebug()){
            DLog.d("task start preload task!");
        }
        HashMap<String, Object> map = new HashMap<>(5);
        // Sorted once and shared by every placement below, so each pick sees the same order.
        ArrayList<TaskBean> sortData = TaskTools.sortMaxToMin(data);
        ArrayList<TaskBean> listData = filterTaskList(sortData, ITaskManger.getInstance().getShowTaskListType());
        map.put("list",listData);
        map.put("sdk_banner", pickTaskForLocation(sortData, ITaskManger.getInstance().getShowBannerType(), "sdk_banner"));
        map.put("sdk_inter", pickTaskForLocation(sortData, ITaskManger.getInstance().getShowInterstitialType(), "sdk_inter"));
        map.put("sdk_native", pickTaskForLocation(sortData, ITaskManger.getInstance().getShownNativeType(), "sdk_native"));

        // The pop-window entry is keyed by whatever location type ITaskManger reports. If that
        // equals "list" or one of the sdk_ keys, it overwrites that entry. Values may be null when
        // nothing qualified.
        TaskBean popTaskBean = pickTaskForLocation(sortData, ITaskManger.getInstance().getShowPopWindowType(), ITaskManger.getInstance().getShowPopWindowLocationType());
        map.put(ITaskManger.getInstance().getShowPopWindowLocationType(), popTaskBean);
        return map;
    }
}
