/*
 * Holds the task lists and their related records, reading and writing them through
 * TaskBaseDataImpl under fixed keys. All tasks, today's tasks and the control message also sit in
 * fields that load() fills again whenever AppStart.cache is a different object from the one last
 * read. The shown tasks live only in memory and are emptied on each such reload. Writers update
 * the field first and then save the whole list, so memory and disk agree. Most public methods are
 * synchronized on the single instance and therefore run one at a time.
 */
package com.ew.sdk.task.model;

import android.text.TextUtils;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.task.actuator.TaskActuator;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.bean.TaskControlBean;
import com.ew.sdk.task.bean.TaskPersonaBean;
import com.ew.sdk.task.manager.ITaskManger;
import com.ew.sdk.task.manager.TaskDataManager;
import com.ew.sdk.task.presenter.TaskActuatorImpl;
import com.ew.sdk.task.presenter.TaskPresenterImpl;
import com.ew.sdk.task.util.TaskTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The task system's data: every task known (total), today's tasks, the tasks shown at each place,
 * the started, installing and completed tasks with their rewards, the control message and the
 * persona. Today's and all tasks and the control message are kept in memory too, and read again
 * from the SDK's disk cache when the cache changes.
 */
public class TaskDataImpl {

    private static final TaskDataImpl instance = new TaskDataImpl();
    private static final String TOTAL = "taskTotalKey";
    private static final String TODAY = "taskTodayKey";
    private static final String CONTROL = "taskControlKey";
    private static final String COMPLETE = "taskCompleteKey";
    private static final String REWARDS = "taskRewardsKey";
    private static final String EXECUTE = "taskExecuteKey";
    private static final String INSTALL = "taskInstallKey";
    private static final String PERSONA = "taskPersonaKey";
    private static final String HEAD = "taskListHeadKey";

    /**
     * Only in memory: never saved, and emptied by load() when the cache object changes.
     */
    private final HashMap<String, Object> showTasks = new HashMap<>();
    /**
     * The cache object the fields were last read from, compared by reference.
     */
    private Object loadedFrom;
    private ArrayList<TaskBean> totalTasks;
    private ArrayList<TaskBean> todayTasks;
    private TaskControlBean control;

    public static TaskDataImpl getInstance() {
        return instance;
    }

    private Object query(String key) {
        return TaskBaseDataImpl.getInstance().queryObject(key);
    }

    private void save(String key, Object value) {
        TaskBaseDataImpl.getInstance().saveObject(key, value);
    }

    @SuppressWarnings("unchecked")
    private void load() {
        // Compares by reference. The first call, or a new cache object, rereads the three keys;
        // otherwise the fields stay as they are. For example, if AppStart.cache is replaced, the
        // next call drops the shown tasks and reads the lists again.
        if (loadedFrom == AppStart.cache) {
            return;
        }
        loadedFrom = AppStart.cache;
        totalTasks = (ArrayList<TaskBean>) query(TOTAL);
        todayTasks = (ArrayList<TaskBean>) query(TODAY);
        control = (TaskControlBean) query(CONTROL);
        showTasks.clear();
    }

    /** The server's task type for a slot ("sdk_banner", "sdk_inter", "sdk_native"); 0 for all. */
    public synchronized int getShowTaskType(String slot) {
        // Reads through queryTaskControlMsg, so the control message is reloaded if the cache
        // object changed.
        TaskControlBean control = queryTaskControlMsg();
        if (control == null) {
            return 0;
        }
        switch (slot) {
            case "sdk_banner":
                return control.getBannerTaskType();
            case "sdk_inter":
                return control.getInterstitialTaskType();
            case "sdk_native":
                return control.getNativeTaskType();
            default:
                return 0;
        }
    }

    /** Makes today's tasks again from all tasks, as many as the day allows. */
    public synchronized void updateTodayTask() {
        load();
        TaskControlBean control = queryTaskControlMsg();
        // For example, a taskMaxDaily of 6 caps today at 6. A missing control message, or a value
        // of 0, falls back to ITaskManger's maxTaskDaily, which is 10 unless it was changed.
        int max = control != null && control.getTaskMaxDaily() > 0 ? control.getTaskMaxDaily() : ITaskManger.getInstance().getMaxTaskDaily();
        ArrayList<TaskBean> today = TaskDataManager.getInstance().updateTodayTask(totalTasks, todayTasks, max);
        // A null result keeps the previous list of today's tasks, both in memory and on disk.
        if (today != null) {
            todayTasks = today;
            save(TODAY, today);
        }
    }

    /**
     * Matches by id with TextUtils.equals, so two null ids count as equal, and it replaces only
     * the first match. Null entries are skipped. With add false an unknown task is ignored; with
     * add true it is appended.
     */
    private static void replace(ArrayList<TaskBean> tasks, TaskBean task, boolean add) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i) != null && TextUtils.equals(tasks.get(i).getId(), task.getId())) {
                tasks.set(i, task);
                return;
            }
        }
        if (add) {
            tasks.add(task);
        }
    }

    /** Keeps a task's new state in today's and all tasks. */
    public synchronized void updateTodayTask(TaskBean task) {
        load();
        if (task == null) {
            return;
        }
        if (todayTasks != null) {
            // A task not already in a list is not added to it, and a list that does not exist is
            // neither created nor saved.
            replace(todayTasks, task, false);
            save(TODAY, todayTasks);
        }
        if (totalTasks != null) {
            replace(totalTasks, task, false);
            save(TOTAL, totalTasks);
        }
    }

    /** A task of today (else of all tasks) by id. */
    public synchronized TaskBean queryTaskList(String taskId) {
        load();
        // Today's copy wins over the one in all tasks when both hold the id.
        TaskBean task = queryTask(todayTasks, taskId);
        return task != null ? task : queryTask(totalTasks, taskId);
    }

    public synchronized ArrayList<TaskBean> queryTodayTask() {
        load();
        return todayTasks;
    }

    public TaskBean queryTask(ArrayList<TaskBean> tasks, String taskId) {
        return TaskTools.getTaskIdMap(tasks).get(taskId);
    }

    /** What each place shows ("list", "sdk_banner", "sdk_inter", "sdk_native", a pop window's place); null clears it. */
    public synchronized void saveShowTask(HashMap<String, Object> tasks) {
        load();
        // Replaces the whole map, so any place not in the new map stops showing anything.
        showTasks.clear();
        if (tasks != null) {
            showTasks.putAll(tasks);
        }
    }

    /** Puts a task's new state where it is shown. */
    public synchronized void updateShowTask(TaskBean task) {
        load();
        // Loops over a copy of the place names while putting new values, so every place showing
        // the same task id gets the new object.
        for (String place : new ArrayList<>(showTasks.keySet())) {
            Object shown = showTasks.get(place);
            if (shown instanceof TaskBean && TextUtils.equals(((TaskBean) shown).getId(), task.getId())) {
                showTasks.put(place, task);
            }
        }
    }

    /** Shows the task at a place. */
    public synchronized void putShowTask(String place, TaskBean task) {
        load();
        // Kept only in memory, so load() may clear it later.
        showTasks.put(place, task);
    }

    /** The page JSON of the task shown at a place; "" for none. */
    public synchronized String loadShowTaskData(String place) {
        load();
        Object shown = showTasks.get(place);
        // A value at the place that is not a TaskBean counts as none, just like an empty place.
        return shown instanceof TaskBean ? TaskPresenterImpl.getInstance().packageTask(false, shown) : "";
    }

    @SuppressWarnings("unchecked")
    public synchronized ArrayList<TaskBean> queryCompleteTask() {
        // Not held in memory and not passed through load(): each call reads the disk cache.
        return (ArrayList<TaskBean>) query(COMPLETE);
    }

    /** The rewards of the completed tasks: count by reward name. */
    @SuppressWarnings("unchecked")
    public synchronized HashMap<String, Integer> queryCompleteTaskRewardsMsg() {
        return (HashMap<String, Integer>) query(REWARDS);
    }

    public synchronized void deleteCompleteTask() {
        save(COMPLETE, null);
    }

    public synchronized void deleteCompleteTaskRewardsMsg() {
        save(REWARDS, null);
    }

    /** Keeps a completed task and adds its reward (or the one TaskAgent.setRewards gave it) to the rewards due. */
    public synchronized void saveCompleteTask(TaskBean task) {
        ArrayList<TaskBean> complete = queryCompleteTask();
        if (complete == null) {
            complete = new ArrayList<>();
        }
        // Adding with add true means a task completed again replaces its entry rather than
        // appearing twice, but its reward below is still added again.
        replace(complete, task, true);
        save(COMPLETE, complete);

        // An override set through ITaskManger.cacheSpecifyRewardsMsg wins; the count has to be an
        // Integer for the cast below to succeed.
        Object[] reward = rewardOf(task);
        String name = (String) reward[0];
        int count = (Integer) reward[1];
        HashMap<String, Integer> rewards = queryCompleteTaskRewardsMsg();
        if (rewards == null) {
            rewards = new HashMap<>();
        }
        Integer before = rewards.get(name);
        // For example, completing a task worth 5 coins when 10 coins are already due leaves 15
        // coins due; a name not seen before starts from 0.
        rewards.put(name, (before == null ? 0 : before) + count);
        save(REWARDS, rewards);
    }

    /** What a completed task pays, {name, count}: the reward TaskAgent.setRewards gave it, else its own. */
    public Object[] rewardOf(TaskBean task) {
        // Overrides are looked up by id and are not consumed here, so the same override pays on
        // every completion.
        Object[] specified = ITaskManger.getInstance().specifyRewards.get(task.getId());
        if (specified != null) {
            return specified;
        }
        TaskBranchBean branch = TaskTools.getCurrentTaskBranch(task);
        // A task with no current branch pays under an empty name. The count still comes from
        // TaskTools together with the control message, which is null when none is stored.
        return new Object[]{branch == null ? "" : TaskTools.checkNull(branch.getRewardsName()),
                TaskTools.calculateRewardsCount(task, branch, queryTaskControlMsg())};
    }

    /** The started task whose time is being checked; null clears it. */
    public synchronized void saveExecuteTask(TaskBean task) {
        // Null removes the key through TaskBaseDataImpl.saveObject, and the task is not kept in
        // memory.
        save(EXECUTE, task);
    }

    public synchronized TaskBean queryExecuteTask() {
        return (TaskBean) query(EXECUTE);
    }

    /** The app task whose install is awaited; null clears it. */
    public synchronized void saveInstallTask(TaskBean task) {
        save(INSTALL, task);
    }

    public synchronized TaskBean getInstallTask() {
        return (TaskBean) query(INSTALL);
    }

    public synchronized TaskControlBean queryTaskControlMsg() {
        load();
        return control;
    }

    public synchronized void saveTaskControlMsg(TaskControlBean control) {
        load();
        // The field is set before saving, so readers of this instance see the new message at once.
        this.control = control;
        save(CONTROL, control);
    }

    public synchronized HashMap<String, Integer> getFollowMaxMsg() {
        TaskControlBean control = queryTaskControlMsg();
        // Null when no control message is stored, or when the stored message has no follow map.
        return control == null ? null : control.getTaskFollowMaxMap();
    }

    /**
     * Keeps tasks in all tasks: a new list from the server merged with the cached tasks
     * (needCompareCache), or tasks whose state changed.
     */
    public synchronized void updateTotalCacheTask(ArrayList<TaskBean> tasks, boolean needCompareCache) {
        load();
        if (needCompareCache) {
            // The merge is done by TaskDataManager, which is given the new tasks, today's tasks
            // and the current list; its result replaces the field even when it is null.
            totalTasks = TaskDataManager.getInstance().updateTotalCacheTask(tasks, todayTasks, totalTasks, true);
        } else if (tasks != null) {
            if (totalTasks == null) {
                totalTasks = new ArrayList<>();
            }
            for (TaskBean task : tasks) {
                if (task != null) {
                    replace(totalTasks, task, true);
                }
            }
        }
        // Saving a null list removes the key from the cache.
        save(TOTAL, totalTasks);
    }

    public synchronized TaskPersonaBean queryTaskPersona() {
        // Read straight from the cache on each call and not held in memory.
        return (TaskPersonaBean) query(PERSONA);
    }

    public synchronized void saveTaskPersonaBean(TaskPersonaBean persona) {
        save(PERSONA, persona);
    }

    public void saveActuatorTask(String place, TaskActuator actuator) {
        // Passes straight through to TaskActuatorImpl; this call is not synchronized, and the
        // actuator is not saved here.
        TaskActuatorImpl.getInstance().saveTaskActuator(place, actuator);
    }

    public TaskActuator queryActuatorTask(String place) {
        return TaskActuatorImpl.getInstance().queryTaskActuator(place);
    }

    @SuppressWarnings("unchecked")
    public synchronized HashMap<String, String> queryTaskListHeadMsg() {
        return (HashMap<String, String>) query(HEAD);
    }

    public synchronized void saveTaskListHead(HashMap<String, String> head) {
        save(HEAD, head);
    }
}
