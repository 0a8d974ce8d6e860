/*
 * Serves as one eagerly built, process-wide holder that the task code reads and writes: the task
 * type each ad slot shows, reward overrides for single tasks, UI flags, list and pop window types,
 * and the game's listeners. A few methods pass work on to other classes. hasData turns the
 * server's numeric type into a type name and asks TaskHasImpl. completeSelfAppTask hands a running
 * task to TaskManager, and statisticsIntersPopClose reports an unfinished task to TaskStatistics.
 */
package com.ew.sdk.task.manager;

import com.ew.sdk.plugin.TaskActiveListener;
import com.ew.sdk.task.TaskRewardsListener;
import com.ew.sdk.task.actuator.TaskActuator;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskStatistics;
import com.ew.sdk.task.presenter.TaskActuatorImpl;
import com.ew.sdk.task.presenter.TaskHasImpl;
import com.ew.sdk.task.util.TaskState;
import com.ew.sdk.task.util.TaskTools;

import java.util.HashMap;

/** The task system's shared state: what is showing, the game's listeners and its settings. */
public class ITaskManger {

    /**
     * Created when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final ITaskManger instance = new ITaskManger();

    /** The task type shown at each slot ("sdk_banner", "sdk_inter", "sdk_native"). */
    public final HashMap<String, String> showTaskTypes = new HashMap<>();
    /** Rewards set for single tasks by TaskAgent.setRewards: id to {name, count}. */
    public final HashMap<String, Object[]> specifyRewards = new HashMap<>();

    private boolean showNativeIng;
    private boolean executeInterstitial;
    private boolean showTaskListIng;
    private boolean executeShareTask;
    private boolean executeShareRestart;
    private boolean showIntersPop;
    private boolean existTemplate;
    private boolean showInterstitial;
    private boolean openDialog;
    /**
     * Starts true, while the other flags start false and the type strings start null.
     */
    private boolean showCoins = true;
    private String showPopWindowType;
    private String showPopWindowLocationType;
    private String showTaskListType;
    private String showTaskListEnterType;
    private String copyEnterType;
    private String copyLocationType;
    /**
     * TaskDataImpl.updateTodayTask uses this only when the control message is missing or its
     * taskMaxDaily is not above zero; it starts at 10.
     */
    private int maxTaskDaily = 10;
    private TaskActiveListener taskActiveListener;
    private TaskRewardsListener rewardsListener;

    public static ITaskManger getInstance() {
        return instance;
    }

    /** Whether a task of the server's type can show at the location now. */
    public boolean hasData(int serviceTaskType, boolean hasTaskReward, String locationType) {
        // The server's type number becomes a type name through TaskStatisticsManager, and that
        // name together with the location decides the answer.
        String taskType = TaskStatisticsManager.getInstance().getTaskType(serviceTaskType);
        return TaskHasImpl.getInstance().hasTask(taskType, locationType, false);
    }

    private String showType(String slot) {
        // A slot that nothing has set, or that was set to null, reads as allTask, so the three
        // getters below never return null.
        String type = showTaskTypes.get(slot);
        return type == null ? "allTask" : type;
    }

    public String getShowBannerType() {
        return showType("sdk_banner");
    }

    public String getShowInterstitialType() {
        return showType("sdk_inter");
    }

    public String getShownNativeType() {
        return showType("sdk_native");
    }

    /** The offer list's head: its title, text and background image. */
    public void setTaskListHead(String title, String content, String imgUrl) {
        // Builds a new map on each call, so a saved head replaces the previous one rather than
        // merging with it; a null argument is stored as a null value under its key.
        HashMap<String, String> head = new HashMap<>();
        head.put("headTitle", title);
        head.put("headContent", content);
        head.put("backgroudimg", imgUrl);
        TaskDataImpl.getInstance().saveTaskListHead(head);
    }

    /** The game says whether the player did a task that the game itself verifies. */
    public void completeSelfAppTask(String taskId, boolean finished) {
        // Looks in today's tasks first and then in all tasks.
        TaskBean task = TaskDataImpl.getInstance().queryTaskList(taskId);
        // Only a task still in the RUNNING state completes; an unknown id, finished set to false,
        // or a task in any other state leaves everything unchanged.
        if (finished && task != null && TaskState.RUNNING.equals(task.getTaskState())) {
            TaskManager.getInstance().completeTask(task);
        }
    }

    /** A reward for one task, instead of the task's own: count times exchange of the named coins. */
    public void cacheSpecifyRewardsMsg(String taskId, String coinsName, String coinsType, int currency, float exchange) {
        // For example, currency 3 and exchange 1.5f give Math.round(4.5f) = 5. Math.round on a
        // float yields an int, which boxes to the Integer that TaskDataImpl.saveCompleteTask casts
        // back. A second call for the same id replaces the first.
        specifyRewards.put(taskId, new Object[]{coinsName, Math.round(currency * exchange)});
    }

    /** Reports that the task dialog at the location closed without its task being done. */
    public void statisticsIntersPopClose(String locationType) {
        // When the location has no actuator, the actuator holds no task, or the task is already
        // complete, nothing is reported.
        TaskActuator actuator = TaskActuatorImpl.getInstance().queryTaskActuator(locationType);
        TaskBean task = actuator == null ? null : actuator.getTask();
        if (task != null && !TaskTools.isCompleteTask(task)) {
            TaskStatistics.getInstance().close(task, locationType);
        }
    }

    public boolean isShowNativeIng() {
        return showNativeIng;
    }

    public void setShowNativeIng(boolean showNativeIng) {
        this.showNativeIng = showNativeIng;
    }

    public boolean isExecuteInterstitial() {
        return executeInterstitial;
    }

    public void setExecuteInterstitial(boolean executeInterstitial) {
        this.executeInterstitial = executeInterstitial;
    }

    public boolean isShowTaskListIng() {
        return showTaskListIng;
    }

    public void setShowTaskListIng(boolean showTaskListIng) {
        this.showTaskListIng = showTaskListIng;
    }

    public boolean isExecuteShareTask() {
        return executeShareTask;
    }

    public void setExecuteShareTask(boolean executeShareTask) {
        this.executeShareTask = executeShareTask;
    }

    public boolean isExecuteShareRestart() {
        return executeShareRestart;
    }

    public void setExecuteShareRestart(boolean executeShareRestart) {
        this.executeShareRestart = executeShareRestart;
    }

    public boolean isShowIntersPop() {
        return showIntersPop;
    }

    public void setShowIntersPop(boolean showIntersPop) {
        this.showIntersPop = showIntersPop;
    }

    public boolean isExistTemplate() {
        return existTemplate;
    }

    public void setExistTemplate(boolean existTemplate) {
        this.existTemplate = existTemplate;
    }

    public void setShowInterstitial(boolean showInterstitial) {
        this.showInterstitial = showInterstitial;
    }

    public void setOpenDialog(boolean openDialog) {
        this.openDialog = openDialog;
    }

    public boolean isShowCoins() {
        return showCoins;
    }

    public void setShowCoins(boolean showCoins) {
        this.showCoins = showCoins;
    }

    public String getShowPopWindowType() {
        return showPopWindowType;
    }

    public void setShowPopWindowType(String showPopWindowType) {
        this.showPopWindowType = showPopWindowType;
    }

    public String getShowPopWindowLocationType() {
        return showPopWindowLocationType;
    }

    public void setShowPopWindowLocationType(String showPopWindowLocationType) {
        this.showPopWindowLocationType = showPopWindowLocationType;
    }

    public String getShowTaskListType() {
        return showTaskListType;
    }

    public void setShowTaskListType(String showTaskListType) {
        this.showTaskListType = showTaskListType;
    }

    public String getShowTaskListEnterType() {
        return showTaskListEnterType;
    }

    public void setShowTaskListEnterType(String showTaskListEnterType) {
        this.showTaskListEnterType = showTaskListEnterType;
    }

    public String getCopyEnterType() {
        return copyEnterType;
    }

    public void setCopyEnterType(String copyEnterType) {
        this.copyEnterType = copyEnterType;
    }

    public String getCopyLocationType() {
        return copyLocationType;
    }

    public void setCopyLocationType(String copyLocationType) {
        this.copyLocationType = copyLocationType;
    }

    public int getMaxTaskDaily() {
        return maxTaskDaily;
    }

    public void setMaxTaskDaily(int maxTaskDaily) {
        this.maxTaskDaily = maxTaskDaily;
    }

    public TaskActiveListener getTaskActiveListener() {
        return taskActiveListener;
    }

    public void setTaskActiveListener(TaskActiveListener taskActiveListener) {
        this.taskActiveListener = taskActiveListener;
    }

    public TaskRewardsListener getRewardsListener() {
        return rewardsListener;
    }

    public void setRewardsListener(TaskRewardsListener rewardsListener) {
        this.rewardsListener = rewardsListener;
    }
}
