/*
 * Holds the filters used when building a day's task list: expiry, installed target app, persona
 * rules delegated to TaskPersonaManager, and a per-type cap on follow tasks. filterFollowMax walks
 * the day list once and counts follow tasks per target type in a map. It then passes that same map
 * to selectFollowTasks, so replacements drawn from the candidate list respect the caps already
 * used. The control message from TaskDataImpl supplies the per-type caps.
 */
package com.ew.sdk.task.manager;

import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.bean.TaskControlBean;
import com.ew.sdk.task.bean.TaskPersonaBean;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.util.TaskBranchIndex;
import com.ew.sdk.task.util.TaskConstant;
import com.ew.sdk.task.util.TaskState;
import com.ew.sdk.task.util.TaskTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 任务过滤类
 */
public class TaskFilterManager {

    /**
     * Eager shared instance; the class has no other fields, so calls do not depend on each other.
     */
    public static final TaskFilterManager instance = new TaskFilterManager();

    public static TaskFilterManager getInstance(){
        return instance;
    }

    /**
     * 任务过期
     * @param currentTaskBean 当前任务
     *@return boolean
     */
    public  boolean filterExpireTask(TaskBean currentTaskBean) {
        //永久
         long expireTime = TaskTools.parseLong(currentTaskBean.getExpireTime());
        // A parsed value of 0 marks a task that never expires.
        if(expireTime == 0){
            return false;
        }
        //当前时间
        long nowTime = TaskTools.getNowTime(TaskConstant.DateFormat.MINUTES);

        // Compared with the current time in the minutes format; a task counts as expired from the
        // moment now equals the stored value.
        return nowTime >= expireTime;
    }

    /**
     * 达到 关注任务 每日上限 进行过滤
     * @param optionalList 可用任务列表
     * @param todayTaskList 今日任务
     * @return 满足关注任务 已添加进入 todayShowList 中
     */
    public  ArrayList<TaskBean> filterFollowMax(ArrayList<TaskBean> optionalList, ArrayList<TaskBean> todayTaskList) {
        // An empty or null day list gives null. With no candidates, the day list is returned
        // unchanged and untouched by the cap.
        if(todayTaskList == null || todayTaskList.size() <= 0){
            return null;
        }
        if(optionalList == null || optionalList.size() <= 0){
            return todayTaskList;
        }
        //关注数量
        HashMap<String, Integer> countMap = new HashMap<>(todayTaskList.size());

        //关注任务 最大限制
        TaskControlBean controlBean = TaskDataImpl.getInstance().queryTaskControlMsg();
        HashMap<String, Integer> followMaxMap = null;
        // With no control message the map stays null and is passed as such to
        // TaskTools.getFollowMaxCount.
        if(controlBean != null){
            followMaxMap = controlBean.getTaskFollowMaxMap();
        }

        //过滤后的 今日任务
        ArrayList<TaskBean> filterFollowList = new ArrayList<>(todayTaskList.size());
        //当天未完成的关注任务数
        int unCompleteFollowNum = 0;
        for (TaskBean task : todayTaskList) {
            if(task == null){
                continue;
            }
            //关注任务
            boolean isFollowTask = TaskTools.isFollowTask(task);
            if(isFollowTask){
                // Top follow tasks are subject only to the cap. Non-top follow tasks not completed
                // today are removed and counted, so that many replacements can be drawn later;
                // e.g. two unfinished follow tasks give unCompleteFollowNum 2.
                if (task.isTopTask()) {
                    //置顶任务 判断关注上限
                    boolean beyondFollowMax = reachesFollowMax(countMap, followMaxMap, task);
                    //满足关注最大限制 进入下一轮循环
                    if(beyondFollowMax){
                        continue;
                    }
                } else {
                    //当天未完成的关注任务 不加入, 之后从可用任务中补充
                    boolean completeToday = TaskTools.isCompleteToday(task);
                    if(!completeToday){
                        unCompleteFollowNum++;
                        continue;
                    }
                    //当天已完成的关注任务 判断关注上限
                    boolean beyondFollowMax = reachesFollowMax(countMap, followMaxMap, task);
                    //满足关注最大限制 进入下一轮循环
                    if(beyondFollowMax){
                        continue;
                    }
                }
            }
            filterFollowList.add(task);
        }

        // Replacements are appended after the kept tasks and use the counts already recorded.
        ArrayList<TaskBean> followList = selectFollowTasks(countMap, followMaxMap, optionalList, unCompleteFollowNum);
        filterFollowList.addAll(followList);
        filterFollowList.trimToSize();
        return filterFollowList;
    }

    /**
     * 任务APP已安装
     * @param currentTaskBean  当前任务
     * @return true 已安装  false 未安装
     */
    public  boolean filterInstallApp(TaskBean currentTaskBean) {
        // The task is filtered only when all of these hold: app type, not running, not verified by
        // app, current branch is INDEX_ONE, and the target package is installed. Any failing check
        // keeps the task.
        boolean isApp = "app".equals(currentTaskBean.getTaskContent().getTaskType());
        if(!isApp){
            return false;
        }
        boolean isRunning = TaskState.RUNNING.equals(currentTaskBean.getTaskState());
        if(isRunning){
            return false;
        }
        boolean isVerificationByApp = TaskTools.isVerificationByApp(currentTaskBean);
        if(isVerificationByApp){
            return false;
        }
        boolean isBranchIndexOne = isBranchIndexOne(currentTaskBean);
        if(!isBranchIndexOne){
            return false;
        }
        return isAppInstalled(currentTaskBean);
    }

    /**
     * 任务(权重 || 国家 || 流量)
     * @param currentTaskBean 当前任务
     * @param personaBean 用户画像bean
     * @return true 过滤该任务
     */
    public  boolean filterTactics(TaskBean currentTaskBean,TaskPersonaBean personaBean){
        return TaskPersonaManager.getInstance().filterTask(currentTaskBean,personaBean);
    }

    private boolean isBranchIndexOne(TaskBean taskBean) {
        // A task with no current branch counts as not on branch one, so it is not filtered.
        TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(taskBean);
        if(taskBranchBean != null){
            TaskBranchIndex taskBranchIndex = taskBranchBean.getBranchIndex();
            //当前分支是否为 分支1
            if(TaskBranchIndex.INDEX_ONE.equals(taskBranchIndex)){
                return true;
            }
        }
        return false;
    }

    private boolean isAppInstalled(TaskBean task) {
        String packageName = task.getTaskContent().getTargetId();
        return TaskTools.isInstall(packageName);
    }

    /**
     *  关注任务
     * @param followMaxMap 关注任务 最大限制
     * @param countMap 关注 数量
     * @param task 关注任务
     * @return true 已满足关注上限
     */
    private  boolean reachesFollowMax(HashMap<String, Integer> countMap, HashMap<String, Integer> followMaxMap, TaskBean task) {
        String[] followTask = {"facebook", "youtube", "googleplus"};
        String followType = TaskTools.getTargetFeature(task,followTask);
        //关注最大 国家次数
        int followMax = TaskTools.getFollowMaxCount(followMaxMap,followType);
        //当前 已展示 国家次数
        Integer showCount = 1;
        // Same counting as the day-list builder: the first task of a type records 1 and passes,
        // and later ones pass while the count is below the cap, bumping it each time.
        if(countMap.containsKey(followType)){
            showCount = countMap.get(followType);
            if(showCount >= followMax){
                return true;
            }
            showCount++;
        }
        countMap.put(followType,showCount);
        return false;
    }

    /**
     * 获取未用 关注任务
     * @param followMaxMap 关注任务 最大限制
     * @param unCompleteFollowNum 当天未完成关注任务数
     * @return List<TaskBean> 未用 关注任务列表
     */
    private  ArrayList<TaskBean> selectFollowTasks(HashMap<String, Integer> countMap, HashMap<String, Integer> followMaxMap, ArrayList<TaskBean> currentList, int unCompleteFollowNum) {
        ArrayList<TaskBean> followList = new ArrayList<>();
        // A working copy, so picks can be removed without touching the caller's list.
        followList.addAll(currentList);

        int currentTaskSize = currentList.size();
        ArrayList<TaskBean> followTasks = new ArrayList<>(unCompleteFollowNum);
        // Bounded by the candidate count. A picked candidate leaves the pool, also one whose type is
        // at its cap.
        for (int i = 0; i < currentTaskSize; i++) {
            //缓存 添加关注任务数
            if(followTasks.size() >= unCompleteFollowNum){
                break;
            }

            // Each round takes one task from the remaining copy via
            // TaskTools.calculateTaskNumerator and removes it. A task whose type is already at its
            // cap is skipped. The loop ends once unCompleteFollowNum tasks are chosen, so a value
            // of 0 returns an empty list at once.
            TaskBean task = TaskTools.calculateTaskNumerator(followList);
            followList.remove(task);
            String followType = TaskTools.getTargetFeature(task,new String[]{"facebook", "youtube", "googleplus"});
            //每个国家目标上限
            int followMax = TaskTools.getFollowMaxCount(followMaxMap,followType);
            //当前 已展示 国家次数
            Integer showCount = 1;
            if(countMap.containsKey(followType)){
                showCount = countMap.get(followType);
                if(showCount >= followMax){
                    continue;
                }
                showCount++;
            }
            countMap.put(followType,showCount);
            // It is counted before the null check.
            if(task != null){
                followTasks.add(task);
            }
        }

        return followTasks;
    }
}
