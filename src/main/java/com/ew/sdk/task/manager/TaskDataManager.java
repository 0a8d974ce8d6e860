/*
 * Builds and maintains the list of tasks shown for the current day, and serialises tasks to JSON
 * for callers. updateTodayTask is the single public entry for the daily list. It tries an initial
 * fill when the stored container is empty, then a rebuild on a date change, then a
 * re-initialisation while the initUpdate flag is set, and otherwise re-checks the stored
 * container. Follow-type tasks are capped per target type through a count map that each build
 * creates fresh and threads through its selection steps. updateTotalCacheTask separately merges
 * server tasks with cached copies, preferring a higher version and then a later save time.
 */
package com.ew.sdk.task.manager;

import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskControlBean;
import com.ew.sdk.task.bean.TaskPersonaBean;
import com.ew.sdk.task.model.TaskBaseDataImpl;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskParseImpl;
import com.ew.sdk.task.presenter.TaskActiveImpl;
import com.ew.sdk.task.presenter.TaskFilterBase;
import com.ew.sdk.task.presenter.TaskFilterInitTodayPool;
import com.ew.sdk.task.presenter.TaskFilterTodayPool;
import com.ew.sdk.task.util.TaskConstant;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务数据管理
 */
public class TaskDataManager {

    /**
     * Set when an initial build yields only completed tasks and fewer than todayShowMax of them.
     * While it is set, updateTodayTask re-runs the initial build instead of the common path, and
     * it is cleared once a rebuild contains an unfinished task. The state lives on the single
     * shared instance.
     */
    public boolean initUpdate = false;

    /**
     * Created eagerly at class load; every caller going through getInstance shares this instance
     * and therefore the initUpdate flag.
     */
    public static final TaskDataManager instance = new TaskDataManager();

    public static TaskDataManager getInstance() {
        return instance;
    }

    public boolean isInitUpdate() {
        return this.initUpdate;
    }

    /**
     * 封装服务器端返回的任务
     *
     * @param isList Boolean  true: 需要封装列表
     * @param obj    Object   bean 对象
     * @return String 封装json类型字符串
     */
    public String packageTask(TaskParseImpl parseImpl, boolean isList, Object obj) {
        // isList decides the cast applied to obj: an ArrayList of TaskBean for the list form, a
        // single TaskBean otherwise.
        if (isList) {
            return packageTaskList(parseImpl, obj);
        }
        return packageTaskSingle(parseImpl, obj);
    }

    // 封装 任务实体 -> json 字符串形式
    private String packageTaskSingle(TaskParseImpl parseImpl, Object obj) {
        TaskBean task = (TaskBean) obj;
        // The control message is fetched on every call and passed to the parser together with the
        // task.
        JSONObject jsonObject = parseImpl.packageTaskJson(task, TaskDataImpl.getInstance().queryTaskControlMsg());
        return jsonObject.toString();
    }

    // 任务状态为 COMPLETE 的任务放在 jsonArray 的后面，其余的放在前面。
    private String packageTaskList(TaskParseImpl parseImpl, Object pFilterTaskList) {
        ArrayList<TaskBean> filterTaskList;

        try {
            filterTaskList = (ArrayList<TaskBean>) pFilterTaskList;
        } catch (Exception e) {
            e.printStackTrace();
            filterTaskList = null;
        }

        // Sorted by sortMaxToMin before splitting, so both the unfinished group and the completed
        // group keep that order. A null or empty result yields null rather than JSON for an empty
        // list.
        ArrayList<TaskBean> currentTaskList = TaskTools.sortMaxToMin(filterTaskList);
        if (currentTaskList == null || currentTaskList.size() <= 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        // Completed tasks are held back and appended after the loop, e.g. sorted [A done, B, C
        // done] is emitted as B, A, C.
        ArrayList<TaskBean> completeList = new ArrayList<>(currentTaskList.size());
        // One control message is shared by every task in the list.
        TaskControlBean taskControlBean = TaskDataImpl.getInstance().queryTaskControlMsg();
        for (TaskBean t : currentTaskList) {
            if (TaskTools.isCompleteTask(t)) {
                completeList.add(t);
                continue;
            }
            jsonArray.put(parseImpl.packageTaskJson(t, taskControlBean));
        }
        if (completeList.size() > 0) {
            for (TaskBean t : completeList) {
                jsonArray.put(parseImpl.packageTaskJson(t, taskControlBean));
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The output is an object with a single "list" array.
            jsonObject.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject.toString();
    }

    /**
     * 更新today 任务
     *
     * @param currentList   List 当前可用任务
     * @param containerList List today 任务容器
     * @param todayShowMax  int  有效时段内 today任务最大数
     * @return List<TaskBean> today 任务
     */
    public ArrayList<TaskBean> updateTodayTask(ArrayList<TaskBean> currentList, ArrayList<TaskBean> containerList, int todayShowMax) {
        // Checks run in a fixed order and the first non-null result wins: initial fill, date
        // change, all-complete re-initialisation, then the common re-check. updateInitTasks
        // returns a list, possibly empty, whenever candidates exist and the container is empty, so
        // the later branches mostly run when the container already holds tasks.
        if (currentList != null) {
            //更新 今日任务
            ArrayList<TaskBean> initTaskList = updateInitTasks(currentList, containerList, todayShowMax);
            if (initTaskList != null) return initTaskList;
        }

        // Both lists are needed here because the date-change and re-init paths read both the pool
        // and the container.
        if (currentList != null && containerList != null) {
            //更新 第二天 任务
            ArrayList<TaskBean> nextTaskList = updateNextDayTasks(currentList, containerList, todayShowMax);
            if (nextTaskList != null) return nextTaskList;

            ArrayList<TaskBean> allCompleteToday = updateAllCompleteTasks(currentList, containerList, todayShowMax);
            if (allCompleteToday != null) return allCompleteToday;
        }


        //普通情况 更新
        if (containerList != null) {
            // Reached when no earlier path returned a list, including when currentList is null; a
            // null container gives null.
            return updateCommonTasks(containerList);
        }
        return null;
    }

    /***** 初始进入 List<TaskBean> dailyShowList, 容器未满 条件 更新今日数据 - start *****/
    private ArrayList<TaskBean> updateInitTasks(ArrayList<TaskBean> currentList, ArrayList<TaskBean> containerList, int todayShowMax) {
        //未从缓存中获取任务 ||  未缓存
        boolean cacheTask = currentList != null && currentList.size() > 0 && (containerList == null || containerList.size() <= 0);
        // True only when there are candidates and nothing is stored yet.
        if (cacheTask) {
            ArrayList<TaskBean> maxToMinList = TaskTools.sortMaxToMin(currentList);
            ArrayList<TaskBean> initTasks = initTodayTasks(maxToMinList, todayShowMax);
            // isAllComplete is true for an empty list, but the size check below needs at least one
            // task. So the flag is set for, e.g., 3 completed tasks with todayShowMax 5, but not
            // for 0 or 5 tasks.
            if (isAllComplete(initTasks) && initTasks != null) {
                int initTaskSize = initTasks.size();
                if (initTaskSize > 0 && initTaskSize < todayShowMax) {
                    setInitUpdate(true);
                }
            }
            if (DLog.isDebug()) {
                DLog.d("task updateInit");
            }
            return initTasks;
        }
        return null;
    }

    /**
     * 初始进入，或未刷数据(比如当天任务全部完成)，更新today 任务
     *
     * @param currentList  List 当前可用任务
     * @param todayShowMax int  有效时段内 today任务最大数
     * @return List<TaskBean> today 任务
     */
    private ArrayList<TaskBean> initTodayTasks(ArrayList<TaskBean> currentList, int todayShowMax) {
        // Two passes share one follow count map. Tasks completed today are kept first and count
        // toward the per-type follow cap; unfinished candidates then fill the remaining slots.
        ArrayList<TaskBean> todayList = new ArrayList<>(todayShowMax);
        TaskFilterInitTodayPool taskFilterPool = TaskFilterInitTodayPool.getInstance();
        TaskPersonaBean personaBean = TaskPersonaManager.getInstance().getPersona();

        // Target types passed to TaskTools.getTargetFeature to classify follow tasks; the same
        // three values appear in each builder.
        String[] followTask = {"facebook", "youtube", "googleplus"};

        HashMap<String, Integer> countMap = new HashMap<>(todayShowMax);
        HashMap<String, Integer> followMaxMap = TaskDataImpl.getInstance().getFollowMaxMsg();

        //容器 未缓存
        for (TaskBean task : currentList) {
            if (task == null) {
                continue;
            }
            //已完成的任务
            if (!TaskTools.isCompleteTask(task)) {
                // Only tasks that are complete and were completed today survive this pass; tasks
                // completed on earlier days are dropped.
                continue;
            }
            if (!TaskTools.isCompleteToday(task)) {
                continue;
            }

            //当天完成关注任务数量
            boolean isBeyondFollowDayMax = false;
            if (TaskTools.isFollowTask(task)) {
                isBeyondFollowDayMax = beyondFollowMax(countMap, followMaxMap, followTask, task);
            }
            if (isBeyondFollowDayMax) {
                continue;
            }
            todayList.add(task);
        }

        //容器 未缓存
        ArrayList<TaskBean> calculableTasks = calculableTasksOf(currentList);
        // Without calculable tasks, the completed-today list is returned as is and the follow-cap
        // pass below is skipped.
        if (calculableTasks == null || calculableTasks.size() <= 0) {
            return todayList;
        }

        if (DLog.isDebug()) {
            DLog.d("task updateTodayTaskInit: currentTaskList size:" + calculableTasks.size());
        }
        //每次取出最大权重的任务进行检测
        for (TaskBean taskBean : calculableTasks) {
            if (taskBean == null) {
                continue;
            }
            // Once the list is full the loop keeps running but only logs, so no later task is
            // added.
            if (todayList.size() >= todayShowMax) {
                if (DLog.isDebug()) {
                    DLog.d("task updateTodayTaskInit container.size() >= todayShowMax,taskId:" + taskBean.getId() + " weight:" + taskBean.getWeight());
                }
            } else {
                //add 防止 重复添加
                if (TaskTools.containTask(todayList, taskBean)) {
                    if (DLog.isDebug()) {
                        DLog.d("task updateTodayTaskInit containTask,taskId:" + taskBean.getId() + " weight:" + taskBean.getWeight());
                    }
                } else {
                    //未完成的任务
                    if (!TaskTools.isCompleteTask(taskBean)) {
                        //筛选 任务: 权重, 已安装, 过期, 用户画像, 不显示的任务, 当天关注国家任务上限
                        boolean isFiltered = taskFilterPool.filterWeight(taskBean)
                                || taskFilterPool.filterInstallApp(taskBean)
                                || taskFilterPool.filterExpireTask(taskBean)
                                || taskFilterPool.filterTactics(taskBean, personaBean)
                                || TaskTools.isFilterNoneTask(taskBean)
                                || TaskTools.isFollowTask(taskBean) && beyondFollowMax(countMap, followMaxMap, followTask, taskBean);

                        // The follow check comes last in the chain, so beyondFollowMax only bumps
                        // the count for a task that passed every other filter. A follow task
                        // rejected earlier uses no quota.
                        if (!isFiltered) {
                            todayList.add(taskBean);
                        }
                    } else {
                        if (DLog.isDebug()) {
                            DLog.d("task updateTodayTaskInit isCompleteTask,taskId:" + taskBean.getId() + " weight:" + taskBean.getWeight());
                        }
                    }

                }
            }
        }

        if (DLog.isDebug()) {
            DLog.d("task updateTodayTaskInit: container init size:" + todayList.size() + " todayMax:" + todayShowMax);
        }
        //关注>=&不足的任务
        ArrayList<TaskBean> followList = filterFollowTasks(calculableTasks, taskFilterPool, personaBean);
        todayList = taskFilterPool.filterFollowMax(followList, todayList);

        if (DLog.isDebug()) {
            if (todayList != null && todayList.size() > 0) {
                DLog.d("Task_PeiQiPig updateTodayTaskInit cache today task size:" + todayList.size());
            }
        }
        return todayList;
    }

    /**
     * 寻找关注国家的任务
     */
    private ArrayList<TaskBean> filterFollowTasks(ArrayList<TaskBean> currentList, TaskFilterInitTodayPool taskFilterPool, TaskPersonaBean personaBean) {
        // Keeps unfinished, non-top follow tasks that pass the weight, expiry, hidden-task and
        // persona filters; the installed-app check is not applied here.
        ArrayList<TaskBean> followList = new ArrayList<>(currentList.size());
        for (TaskBean task : currentList) {
            if (task == null) {
                continue;
            }
            //置顶任务
            if (task.isTopTask()) {
                if (DLog.isDebug()) {
                    logTaskInfo(task, "task is top task, not add to follow container,");
                }
                continue;
            }
            if (!TaskTools.isFollowTask(task)) {
                if (DLog.isDebug()) {
                    logTaskInfo(task, "task is not follow task, not add to follow container,");
                }
                continue;
            }
            //完成的任务, 或 被过滤的任务(权重, 过期, 不显示, 用户画像)
            if (TaskTools.isCompleteTask(task)
                    || taskFilterPool.filterWeight(task)
                    || taskFilterPool.filterExpireTask(task)
                    || TaskTools.isFilterNoneTask(task)
                    || taskFilterPool.filterTactics(task, personaBean)) {
                continue;
            }
            followList.add(task);
        }
        if (followList.size() > 0) {
            // Trimmed only when non-empty; an empty list is returned, never null.
            followList.trimToSize();
        }
        return followList;
    }

    /***** 初始进入 List<TaskBean> dailyShowList, 容器未满 条件 更新今日数据 - end *****/

    private void setInitUpdate(boolean initUpdate) {
        this.initUpdate = initUpdate;
    }

    /**
     * 补充 当天任务列表 limit 限制
     *
     * @param currentList   所有现有任务
     * @param containerList 当天任务容器
     * @param todayShowMax  当天最大任务数
     * @param taskFilterPool
     * @param activeImpl
     * @param personaBean
     * @return List<TaskBean> 补充完成 容器
     */
    private ArrayList<TaskBean> fillTodayTasks(ArrayList<TaskBean> currentList, ArrayList<TaskBean> containerList, int todayShowMax, TaskFilterTodayPool taskFilterPool, TaskActiveImpl activeImpl, TaskPersonaBean personaBean) {
        //容器 已有任务 <id,任务>
        HashMap<String, TaskBean> currentTaskIdMap = TaskTools.getTaskIdMap(containerList);

        // currentTaskIdMap holds the container's ids as they were on entry; a candidate with one
        // of those ids is skipped.
        String[] followTask = {"facebook", "youtube", "googleplus"};
        // Fresh count map: only follow tasks added during this fill count toward the per-type cap
        // here.
        HashMap<String, Integer> countMap = new HashMap<>(todayShowMax);
        HashMap<String, Integer> followMaxMap = TaskDataImpl.getInstance().getFollowMaxMsg();

        //容器 未缓存
        ArrayList<TaskBean> calculableTasks = calculableTasksOf(currentList);
        // When nothing is calculable, the container is returned unchanged and the follow pass is
        // skipped.
        if (calculableTasks == null || calculableTasks.size() <= 0) {
            //容器 未缓存
            return containerList;
        }
        for (TaskBean t : calculableTasks) {
            if (t == null) {
                continue;
            }
            //容器已满
            if (containerList.size() >= todayShowMax) {
                break;
            }
            //当天任务 同一个任务 不添加; 未激活 或 被过滤(过期, 用户画像, 已安装, 当天关注国家任务上限) 不添加
            if (currentTaskIdMap.containsKey(t.getId())
                    || !activeImpl.activeTask(t, t.getTaskState())
                    || taskFilterPool.filterExpireTask(t)
                    || taskFilterPool.filterTactics(t, personaBean)
                    || taskFilterPool.filterInstallApp(t)
                    || TaskTools.isFollowTask(t) && beyondFollowMax(countMap, followMaxMap, followTask, t)) {
                continue;
            }
            containerList.add(t);
        }


        //完成关注任务, 若小于限制, 可计算任务中寻找添加
        TaskFilterInitTodayPool filterInitTodayPool = TaskFilterInitTodayPool.getInstance();
        // Follow candidates use the initial-pool filters, while the slot fill above uses the
        // today-pool filters passed in.
        ArrayList<TaskBean> followList = filterFollowTasks(calculableTasks, filterInitTodayPool, personaBean);
        return filterInitTodayPool.filterFollowMax(followList, containerList);
    }


    /**
     * 更新 今日 任务数据
     * 跨日初始化 && 有 每日任务 需要更新
     *
     * @param currentList   List 当前可用任务
     * @param containerList List today 任务容器
     * @param todayShowMax  int  有效时段内 today任务最大数
     * @return List<TaskBean> 今日最新任务
     */
    private ArrayList<TaskBean> updateNextDayTasks(ArrayList<TaskBean> currentList, ArrayList<TaskBean> containerList, int todayShowMax) {
        // exchangeDate decides whether the day has changed; the current day is saved under
        // markNowDateKey before the rebuild runs.
        if (TaskTools.exchangeDate()) {
            long nowDay = TaskTools.getNowTime(TaskConstant.DateFormat.DATE);
            TaskBaseDataImpl.getInstance().saveLongData("markNowDateKey", nowDay);
            if (DLog.isDebug()) {
                DLog.d("task updateNextDay");
            }

            return updateTodayOnDateChange(currentList, containerList, todayShowMax);

        }

        return null;
    }

    /**
     * 更新 今日 任务数据
     * 初始任务全部完成后 重新初始化 today 任务
     *
     * @param currentList   List 当前可用任务
     * @param containerList List today 任务容器
     * @param todayShowMax  int  有效时段内 today任务最大数
     * @return List<TaskBean> 今日最新任务
     */
    private ArrayList<TaskBean> updateAllCompleteTasks(ArrayList<TaskBean> currentList, ArrayList<TaskBean> containerList, int todayShowMax) {
        // Runs only while initUpdate is set. The flag stays set as long as the rebuilt list is all
        // complete, and an empty rebuild counts as all complete.
        if (isInitUpdate()) {
            ArrayList<TaskBean> initTaskList = initTodayTasks(currentList, todayShowMax);
            if (!isAllComplete(initTaskList)) {
                setInitUpdate(false);
            }
            if (DLog.isDebug()) {
                DLog.d("task updateAllCompleteTask");
            }
            return initTaskList;
        }
        return null;
    }


    /******** 更新协议数据 合并处理 ********/

    /**
     * 更新缓存和 服务器端配置的 任务缓存到 DataToday 和 DataTotal 中
     *
     * @param filterTaskList  List 当前可用任务
     * @param todayTaskList   List today 任务容器
     * @param totalCacheTasks List total 任务缓存
     * @param needCompareCache Boolean true: 需要比较缓存里面的任务做判断
     * @return List<TaskBean> 更新之后 DataTotal 容器
     */
    public ArrayList<TaskBean> updateTotalCacheTask(ArrayList<TaskBean> filterTaskList, ArrayList<TaskBean> todayTaskList, ArrayList<TaskBean> totalCacheTasks, boolean needCompareCache) {
        // Today tasks are first swapped for their cached copies by id. With needCompareCache
        // false, that result is returned without consulting filterTaskList.
        ArrayList<TaskBean> taskBeans = replaceWithCachedTasks(todayTaskList, totalCacheTasks);
        if(!needCompareCache){
            return taskBeans;
        }

        return mergeTaskCache(filterTaskList, taskBeans);
    }

    private ArrayList<TaskBean> replaceWithCachedTasks(ArrayList<TaskBean> todayTaskList, ArrayList<TaskBean> totalCacheTasks) {
        // With no cache there is nothing to swap, so the today list is returned as given, possibly
        // null.
        if (totalCacheTasks == null || totalCacheTasks.size() <= 0) {
            return todayTaskList;
        }

        // When a cache is present, an empty or null today list gives null.
        if (todayTaskList == null || todayTaskList.size() <= 0) {
            return null;
        }

        ArrayList<TaskBean> tasks = new ArrayList<>(todayTaskList.size());
        HashMap<String, TaskBean> cachedTaskMap = TaskTools.getTaskIdMap(totalCacheTasks);

        for (TaskBean task : todayTaskList) {
            if (task == null) {
                continue;
            }

            String taskId = task.getId();
            boolean containsCached = cachedTaskMap.keySet().contains(taskId);
            if (containsCached) {
                // The order of todayTaskList is kept; null entries are dropped, and any id found
                // in the cache is replaced by the cached object.
                task = cachedTaskMap.get(taskId);
            }
            tasks.add(task);
        }
        tasks.trimToSize();
        return tasks;
    }

    private ArrayList<TaskBean> mergeTaskCache(ArrayList<TaskBean> filterTaskList, ArrayList<TaskBean> cacheTasks) {
        //缓存中 不存在 任务
        if (cacheTasks == null || cacheTasks.size() <= 0) {
            // Without cached tasks, the server list is returned as it is.
            return filterTaskList;
        }

        ArrayList<TaskBean> updateCacheList = new ArrayList<>();

        //每次更新都以新数据为准
        HashMap<String, TaskBean> filterTaskMap = TaskTools.getTaskIdMap(filterTaskList);
        HashMap<String, TaskBean> cacheTaskMap = TaskTools.getTaskIdMap(cacheTasks);

        // Iterates the server map, so the result holds only ids the server returned, in HashMap
        // order rather than input order; cached tasks missing from the server list are dropped.
        for (Map.Entry<String, TaskBean> filterMap : filterTaskMap.entrySet()) {
            String key = filterMap.getKey();

            //当前服务器返回数据中 以前缓存在内部还存在的任务 比较权重
            if (cacheTaskMap.containsKey(key)) {
                TaskBean filterTaskBean = filterMap.getValue();
                TaskBean cacheTaskBean = cacheTaskMap.get(key);

                //服务器端返回任务的权重 > 0
                if (filterTaskBean.getWeight() > 0) {
                    //服务器端返回任务 version 大
                    boolean isNewVersion = isNewerVersion(filterTaskBean, cacheTaskBean);
                    // A shared id is kept only when the server weight is above zero. The server
                    // copy wins on a higher version; at an equal or lower version it wins only
                    // with a strictly later save time, else the cached copy is kept. E.g. versions
                    // 3 vs 2 take the server task; versions 2 vs 2 with save times 100 vs 200 keep
                    // the cached one.
                    if (isNewVersion) {
                        updateCacheList.add(filterTaskBean);

                        if (DLog.isDebug()) {
                            DLog.d("TaskDataManager add new version task:" + key + " weight:" + filterTaskBean.getWeight() + " state:" + filterTaskBean.getTaskState());
                        }
                        continue;
                    }

                    //服务器端返回任务 saveTime 不大于缓存时 使用缓存任务
                    boolean isLaterTask = isSavedLater(filterTaskBean, cacheTaskBean);
                    if (!isLaterTask) {
                        updateCacheList.add(cacheTaskBean);
                        if (DLog.isDebug()) {
                            DLog.d("TaskDataManager add cache task:" + key + " weight:" + cacheTaskBean.getWeight() + " state:" + cacheTaskBean.getTaskState());
                        }
                    } else {
                        updateCacheList.add(filterTaskBean);

                        if (DLog.isDebug()) {
                            DLog.d("TaskDataManager add new task save time task:" + key + " weight:" + filterTaskBean.getWeight() + " state:" + filterTaskBean.getTaskState());
                        }
                    }
                }
            } else {
                // An id that is new to the cache is added whatever its weight.
                TaskBean task = filterTaskMap.get(key);
                updateCacheList.add(task);

                if (DLog.isDebug()) {
                    DLog.d("TaskDataManager add new task:" + key + " weight:" + task.getWeight() + " state:" + task.getTaskState());
                }
            }
        }

        return updateCacheList;
    }

    /**
     * 最新任务 version 比较
     *
     * @param filterTask 当前服务器端任务
     * @param cacheTask  当前任务缓存
     * @return Boolean True: 最新任务 version 比缓存大
     */
    private boolean isNewerVersion(TaskBean filterTask, TaskBean cacheTask) {
        return filterTask.getVersion() > cacheTask.getVersion();
    }

    /**
     * 最新任务 saveTime 比较
     *
     * @param filterTask 当前任务
     * @param cacheTask  任务缓存
     * @return Boolean True: 最新任务 saveTime 比缓存大
     */
    private boolean isSavedLater(TaskBean filterTask, TaskBean cacheTask) {
        return filterTask.getTaskSaveTime() > cacheTask.getTaskSaveTime();
    }


    private ArrayList<TaskBean> updateTodayOnDateChange(ArrayList<TaskBean> currentList, ArrayList<TaskBean> containerList, int todayShowMax) {
        // Every stored task is re-checked for activation, expiry, persona, installed app and the
        // follow cap. Survivors keep their order, and the list is topped up from currentList if it
        // is still short of todayShowMax.
        ArrayList<TaskBean> todayList = new ArrayList<>();

        //跨日 激活一次
        TaskActiveImpl activeImpl = TaskActiveImpl.getInstance();
        TaskFilterTodayPool taskFilterPool = TaskFilterTodayPool.getInstance();
        TaskPersonaBean personaBean = TaskPersonaManager.getInstance().getPersona();

        //关注任务 类型
        String[] followTask = {"facebook", "youtube", "googleplus"};
        HashMap<String, Integer> countMap = new HashMap<>(todayShowMax);
        HashMap<String, Integer> followMaxMap = TaskDataImpl.getInstance().getFollowMaxMsg();

        for (TaskBean task : containerList) {
            //未激活 或 被过滤(过期, 用户画像, 已安装, 当天关注国家任务上限) 的任务 不添加
            if (task == null
                    || !activeImpl.activeTask(task, task.getTaskState())
                    || taskFilterPool.filterExpireTask(task)
                    || taskFilterPool.filterTactics(task, personaBean)
                    || taskFilterPool.filterInstallApp(task)
                    || TaskTools.isFollowTask(task) && beyondFollowMax(countMap, followMaxMap, followTask, task)) {
                continue;
            }
            todayList.add(task);
        }

        if (DLog.isDebug()) {
            DLog.d("checkContainerSize updateTodayTaskDateChange\uff0ccontainer:" + todayList.size());
        }
        //补充 容器
        if (todayList.size() < todayShowMax) {
            // fillTodayTasks appends to todayList itself, so the returned list includes the
            // survivors.
            return fillTodayTasks(currentList, todayList, todayShowMax, taskFilterPool, activeImpl, personaBean);
        }

        return todayList;
    }

    /**
     * 更新 当前类 任务数据更新 非 每日任务跨天 更新 只激活当前 任务
     *
     * @param containerList List today 任务容器
     * @return List<TaskBean> 今日最新任务
     */
    private ArrayList<TaskBean> updateCommonTasks(ArrayList<TaskBean> containerList) {
        // On the common path activeTask is called for each task, but its result does not decide
        // inclusion. Only the expiry and persona filters remove tasks; the installed-app and
        // follow-cap checks are not applied.
        ArrayList<TaskBean> todayList = new ArrayList<>(containerList.size());
        TaskActiveImpl activeImpl = TaskActiveImpl.getInstance();
        TaskFilterBase taskFilter = TaskFilterTodayPool.getInstance();
        TaskPersonaBean personaBean = TaskPersonaManager.getInstance().getPersona();

        for (TaskBean task : containerList) {
            if (task == null) {
                continue;
            }
            //未过滤 当前任务
            activeImpl.activeTask(task, task.getTaskState());
            if (taskFilter.filterExpireTask(task)) {
                continue;
            }
            if (taskFilter.filterTactics(task, personaBean)) {
                continue;
            }
            todayList.add(task);
        }

        if (DLog.isDebug()) {
            DLog.d("task updateCommon, container size:" + todayList.size() + " todayTaskList:" + containerList.size());
        }

        // The kept list is passed to the data layer's updateTotalCacheTask with false before being
        // returned.
        TaskDataImpl.getInstance().updateTotalCacheTask(todayList, false);

        return todayList;
    }


    //容器是否全部为完成状态
    private boolean isAllComplete(ArrayList<TaskBean> containerList) {
        // An empty or null list counts as all complete. Otherwise the result is true only when
        // every element is complete, e.g. [done, done] is true and [done, open] is false.
        if (containerList == null || containerList.size() <= 0) {
            return true;
        }
        boolean isAllComplete = false;
        for (TaskBean t : containerList) {
            if (!TaskTools.isCompleteTask(t)) {
                return false;
            }
            isAllComplete = true;
        }
        return isAllComplete;
    }

    private boolean beyondFollowMax(HashMap<String, Integer> countMap, HashMap<String, Integer> followMaxMap, String[] followTask, TaskBean task) {
        // Per-type counter shared with the caller's loop. The first task of a type records 1 and
        // passes; later ones increment the count while it is below the cap. With a cap of 2 the
        // third call returns true; with a cap of 0 the first still passes and the second is
        // rejected. A rejected call leaves the count unchanged.
        String followType = TaskTools.getTargetFeature(task, followTask);
        //关注最大 国家次数
        int followMax = TaskTools.getFollowMaxCount(followMaxMap, followType);
        //当前 已展示 国家次数
        int showCount = 1;
        if (countMap.containsKey(followType)) {
            showCount = countMap.get(followType);
            if (showCount >= followMax) {
                if (DLog.isDebug()) {
                    DLog.d("task beyondFollowMax,taskId:" + task.getId() + " targetFeature:" + followType + " showCount:" + showCount);
                }
                return true;
            } else {
                showCount++;
            }
        }
        countMap.put(followType, showCount);
        return false;
    }

    private void logTaskInfo(TaskBean task, String s) {
        DLog.d(s + " taskId:" + task.getId() + " weight:" + task.getWeight());
    }

    /**
     * 筛选 可参与权重计算的任务
     *
     * @param currentList List<TaskBean>
     * @return List<TaskBean>
     */
    private ArrayList<TaskBean> calculableTasksOf(ArrayList<TaskBean> currentList) {
        // Delegates to selectCalculableTasks; the input must not be null because its size is read.
        return selectCalculableTasks(currentList);
    }


    private ArrayList<TaskBean> selectCalculableTasks(ArrayList<TaskBean> origin) {
        ArrayList<TaskBean> modifiedList = new ArrayList<>(origin.size());
        for (TaskBean t : origin) {
            // Keeps the tasks for which TaskTools.calculateTaskNumerator returns true, in their
            // original order.
            if (TaskTools.calculateTaskNumerator(t)) {
                modifiedList.add(t);
            }
        }
        return modifiedList;
    }
}
