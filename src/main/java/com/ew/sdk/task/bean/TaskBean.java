/*
 * Mutable, serializable model of one task. It holds identity and scheduling strings, counters,
 * timestamps, flags, a state and a content object describing target and visuals. It also holds
 * tactics and an ordered list of steps with the index of the current one. TaskActuatorFactory
 * picks a runner from the content's type, and TaskWebActuator opens the content's target.
 * Accessors do no validation, and lists are stored and returned by reference, so callers share
 * them.
 */
package com.ew.sdk.task.bean;

import com.ew.sdk.task.util.TaskState;
import java.io.Serializable;
import java.util.ArrayList;

/** A task offered to the player (install an app, visit a page, follow...), as parsed from the task list, with its show and run state. */
public class TaskBean implements Serializable {

    private String id;
    private String name;
    /**
     * Marketing and expiry times are kept as raw strings; this class never parses them.
     */
    private String marketingTime;
    private String expireTime;
    private String referrer;
    private String enterType;
    private String showLocationType;
    private String interstitialPage;
    private String openBrowserPkg;
    private String adPubId;
    /**
     * Numeric settings default to zero unless a setter changes them.
     */
    private int version;
    private int weight;
    private int reliveTimes;
    private int reliveInterval;
    /**
     * Defaults to -1 rather than 0, so an unset value differs from an explicit zero.
     */
    private int show_frequency = -1;
    /**
     * The three timestamps are plain longs with no unit conversion here.
     */
    private long taskSaveTime;
    private long startTaskTime;
    private long closeTaskTime;
    /**
     * All flags default to false.
     */
    private boolean topTask;
    private boolean perfectTask;
    private boolean holidaySale;
    private boolean buttonStart;
    private boolean setReferrer;
    private boolean bannerPopWindow;
    private boolean statisticRunning;
    /**
     * Stored and returned without copying, so a caller's changes show in the task.
     */
    private ArrayList<String> locationTypeList;
    /**
     * New tasks start in INACTIVITY.
     */
    private TaskState taskState = TaskState.INACTIVITY;
    /**
     * May be null; TaskActuatorFactory and logTask both check for that.
     */
    private TaskContentBean taskContent;
    private TaskTacticsBean taskTactics;
    /**
     * Null until set. Callers must handle a missing list before indexing it with currentBranch.
     */
    private ArrayList<TaskBranchBean> taskBranches;
    /** Which of its steps the task is on. */
    private int currentBranch;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMarketingTime() {
        return marketingTime;
    }

    public void setMarketingTime(String marketingTime) {
        this.marketingTime = marketingTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getEnterType() {
        return enterType;
    }

    public void setEnterType(String enterType) {
        this.enterType = enterType;
    }

    public String getShowLocationType() {
        return showLocationType;
    }

    public void setShowLocationType(String showLocationType) {
        this.showLocationType = showLocationType;
    }

    public String getInterstitialPage() {
        return interstitialPage;
    }

    public void setInterstitialPage(String interstitialPage) {
        this.interstitialPage = interstitialPage;
    }

    public String getOpenBrowserPkg() {
        return openBrowserPkg;
    }

    public void setOpenBrowserPkg(String openBrowserPkg) {
        this.openBrowserPkg = openBrowserPkg;
    }

    public String getAdPubId() {
        return adPubId;
    }

    public void setAdPubId(String adPubId) {
        this.adPubId = adPubId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getReliveTimes() {
        return reliveTimes;
    }

    public void setReliveTimes(int reliveTimes) {
        this.reliveTimes = reliveTimes;
    }

    public int getReliveInterval() {
        return reliveInterval;
    }

    public void setReliveInterval(int reliveInterval) {
        this.reliveInterval = reliveInterval;
    }

    public int getShow_frequency() {
        return show_frequency;
    }

    public void setShow_frequency(int show_frequency) {
        // Any int is accepted, including -1 back to the unset value.
        this.show_frequency = show_frequency;
    }

    public long getTaskSaveTime() {
        return taskSaveTime;
    }

    public void setTaskSaveTime(long taskSaveTime) {
        this.taskSaveTime = taskSaveTime;
    }

    public long getStartTaskTime() {
        return startTaskTime;
    }

    public void setStartTaskTime(long startTaskTime) {
        this.startTaskTime = startTaskTime;
    }

    public long getCloseTaskTime() {
        return closeTaskTime;
    }

    public void setCloseTaskTime(long closeTaskTime) {
        this.closeTaskTime = closeTaskTime;
    }

    public boolean isTopTask() {
        return topTask;
    }

    public void setTopTask(boolean topTask) {
        this.topTask = topTask;
    }

    public boolean isPerfectTask() {
        return perfectTask;
    }

    public void setPerfectTask(boolean perfectTask) {
        this.perfectTask = perfectTask;
    }

    public boolean isHolidaySale() {
        return holidaySale;
    }

    public void setHolidaySale(boolean holidaySale) {
        this.holidaySale = holidaySale;
    }

    public boolean isButtonStart() {
        return buttonStart;
    }

    public void setButtonStart(boolean buttonStart) {
        this.buttonStart = buttonStart;
    }

    public boolean isSetReferrer() {
        return setReferrer;
    }

    public void setSetReferrer(boolean setReferrer) {
        this.setReferrer = setReferrer;
    }

    public boolean isBannerPopWindow() {
        return bannerPopWindow;
    }

    public void setBannerPopWindow(boolean bannerPopWindow) {
        this.bannerPopWindow = bannerPopWindow;
    }

    public boolean isStatisticRunning() {
        return statisticRunning;
    }

    public void setStatisticRunning(boolean statisticRunning) {
        this.statisticRunning = statisticRunning;
    }

    public ArrayList<String> getLocationTypeList() {
        return locationTypeList;
    }

    public void setLocationTypeList(ArrayList<String> locationTypeList) {
        // Keeps the caller's list itself, not a copy.
        this.locationTypeList = locationTypeList;
    }

    public TaskState getTaskState() {
        return taskState;
    }

    public void setTaskState(TaskState taskState) {
        // Accepts null, which would replace the INACTIVITY default.
        this.taskState = taskState;
    }

    public TaskContentBean getTaskContent() {
        return taskContent;
    }

    public void setTaskContent(TaskContentBean taskContent) {
        this.taskContent = taskContent;
    }

    public TaskTacticsBean getTaskTactics() {
        return taskTactics;
    }

    public void setTaskTactics(TaskTacticsBean taskTactics) {
        this.taskTactics = taskTactics;
    }

    public ArrayList<TaskBranchBean> getTaskBranches() {
        return taskBranches;
    }

    public void setTaskBranches(ArrayList<TaskBranchBean> taskBranches) {
        // Keeps the caller's list itself, not a copy.
        this.taskBranches = taskBranches;
    }

    public int getCurrentBranch() {
        return currentBranch;
    }

    public void setCurrentBranch(int currentBranch) {
        // Accepts any value, including negative ones or one past the end of taskBranches.
        this.currentBranch = currentBranch;
    }

    /** The task in one line, for the log. */
    public String logTask() {
        // Null fields print as "null". A task with no content prints type:null instead of
        // throwing, for example "... weight:3 locations:null type:null".
        return "task id:" + id + " state:" + taskState + " weight:" + weight + " locations:" + locationTypeList
                + " type:" + (taskContent == null ? null : taskContent.getTaskType());
    }
}
