/*
 * Holds the task system's control settings as plain fields, each read and written through a getter
 * and setter pair. Because it is Serializable, TaskDataImpl stores the whole object in the SDK's
 * disk cache under one key and keeps it in memory until the cache object changes.
 * TaskDataImpl.getShowTaskType picks one of the three slot types by slot name, and updateTodayTask
 * takes taskMaxDaily as today's cap when it is above zero.
 */
package com.ew.sdk.task.bean;

import java.io.Serializable;
import java.util.HashMap;

/** The task system's limits from the configuration: task types by slot, counts, delays, follow caps and offer rewards. */
public class TaskControlBean implements Serializable {

    private int bannerTaskType;
    private int nativeTaskType;
    private int interstitialTaskType;
    /**
     * Starts at 75 on a new object; an object read back from the cache carries whatever value was
     * stored with it.
     */
    private int taskMaxCount = 75;
    /**
     * Zero or below makes TaskDataImpl.updateTodayTask fall back to ITaskManger's maxTaskDaily
     * instead of capping today's tasks at this value.
     */
    private int taskMaxDaily;
    private int taskDelayTime;
    private long taskOfferShowDelay;
    private HashMap<String, String> offerRewardsMsgMap;
    /**
     * Read through TaskDataImpl.getFollowMaxMsg, which gives null both when no control message is
     * stored and when this map was never set.
     */
    private HashMap<String, Integer> taskFollowMaxMap;

    public int getBannerTaskType() {
        return bannerTaskType;
    }

    public void setBannerTaskType(int bannerTaskType) {
        this.bannerTaskType = bannerTaskType;
    }

    public int getNativeTaskType() {
        return nativeTaskType;
    }

    public void setNativeTaskType(int nativeTaskType) {
        this.nativeTaskType = nativeTaskType;
    }

    public int getInterstitialTaskType() {
        return interstitialTaskType;
    }

    public void setInterstitialTaskType(int interstitialTaskType) {
        this.interstitialTaskType = interstitialTaskType;
    }

    public int getTaskMaxCount() {
        return taskMaxCount;
    }

    public void setTaskMaxCount(int taskMaxCount) {
        this.taskMaxCount = taskMaxCount;
    }

    public int getTaskMaxDaily() {
        return taskMaxDaily;
    }

    public void setTaskMaxDaily(int taskMaxDaily) {
        this.taskMaxDaily = taskMaxDaily;
    }

    public int getTaskDelayTime() {
        return taskDelayTime;
    }

    public void setTaskDelayTime(int taskDelayTime) {
        this.taskDelayTime = taskDelayTime;
    }

    public long getTaskOfferShowDelay() {
        return taskOfferShowDelay;
    }

    public void setTaskOfferShowDelay(long taskOfferShowDelay) {
        this.taskOfferShowDelay = taskOfferShowDelay;
    }

    public HashMap<String, String> getOfferRewardsMsgMap() {
        return offerRewardsMsgMap;
    }

    public void setOfferRewardsMsgMap(HashMap<String, String> offerRewardsMsgMap) {
        this.offerRewardsMsgMap = offerRewardsMsgMap;
    }

    public HashMap<String, Integer> getTaskFollowMaxMap() {
        return taskFollowMaxMap;
    }

    public void setTaskFollowMaxMap(HashMap<String, Integer> taskFollowMaxMap) {
        this.taskFollowMaxMap = taskFollowMaxMap;
    }
}
