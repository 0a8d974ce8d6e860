/*
 * Mutable, serializable model of one step of a task, held in TaskBean's step list. It carries
 * display texts and images, verification settings, an experience time, a start time and a branch
 * index. Its reward is a name, icon, count and rate. Only plain accessors, with no checks and no
 * derived values.
 */
package com.ew.sdk.task.bean;

import com.ew.sdk.task.util.TaskBranchIndex;
import java.io.Serializable;

/** One step of a task ("todo" entry): its rule, detail texts, experience time and reward. */
public class TaskBranchBean implements Serializable {

    /**
     * Texts and image references are stored exactly as given; empty and null stay distinct.
     */
    private String rule;
    private String actionName;
    private String detailDescribe;
    private String detailDescribeTitle;
    private String detailDescribeImg;
    private String detailCopy;
    private String rewardsName;
    private String rewardsIcon;
    private String detailTemplet;
    /**
     * Reached through getDetail_Guide_img and setDetail_Guide_img, which keep the field's name.
     */
    private String detail_Guide_img;
    private String verification;
    private String appStoreWebUrl;
    /**
     * Stored as a plain long; this class applies no unit and no range check.
     */
    private long experienceTime;
    /**
     * Zero unless set.
     */
    private int rewardsCount;
    /**
     * The one numeric field with a non-zero default, 1.0; the setter takes any double, 0 or
     * negative included.
     */
    private double rewardsRate = 1.0D;
    /**
     * Both display flags default to false.
     */
    private boolean showDetail;
    private boolean showRule;
    /**
     * Independent flags: both may be true or both false, since nothing here makes them exclusive.
     */
    private boolean verificationByApp;
    private boolean verificationByWeb;
    /**
     * Zero until set.
     */
    private long startTime;
    /**
     * Null until set.
     */
    private TaskBranchIndex branchIndex;

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getDetailDescribe() {
        return detailDescribe;
    }

    public void setDetailDescribe(String detailDescribe) {
        this.detailDescribe = detailDescribe;
    }

    public String getDetailDescribeTitle() {
        return detailDescribeTitle;
    }

    public void setDetailDescribeTitle(String detailDescribeTitle) {
        this.detailDescribeTitle = detailDescribeTitle;
    }

    public String getDetailDescribeImg() {
        return detailDescribeImg;
    }

    public void setDetailDescribeImg(String detailDescribeImg) {
        this.detailDescribeImg = detailDescribeImg;
    }

    public String getDetailCopy() {
        return detailCopy;
    }

    public void setDetailCopy(String detailCopy) {
        this.detailCopy = detailCopy;
    }

    public String getRewardsName() {
        return rewardsName;
    }

    public void setRewardsName(String rewardsName) {
        this.rewardsName = rewardsName;
    }

    public String getRewardsIcon() {
        return rewardsIcon;
    }

    public void setRewardsIcon(String rewardsIcon) {
        this.rewardsIcon = rewardsIcon;
    }

    public String getDetailTemplet() {
        return detailTemplet;
    }

    public void setDetailTemplet(String detailTemplet) {
        this.detailTemplet = detailTemplet;
    }

    public String getDetail_Guide_img() {
        return detail_Guide_img;
    }

    public void setDetail_Guide_img(String detail_Guide_img) {
        this.detail_Guide_img = detail_Guide_img;
    }

    public String getVerification() {
        return verification;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

    public String getAppStoreWebUrl() {
        return appStoreWebUrl;
    }

    public void setAppStoreWebUrl(String appStoreWebUrl) {
        this.appStoreWebUrl = appStoreWebUrl;
    }

    public long getExperienceTime() {
        return experienceTime;
    }

    public void setExperienceTime(long experienceTime) {
        // No check; a zero or negative time is stored as given.
        this.experienceTime = experienceTime;
    }

    public int getRewardsCount() {
        return rewardsCount;
    }

    public void setRewardsCount(int rewardsCount) {
        // No range check; a negative count is stored as given.
        this.rewardsCount = rewardsCount;
    }

    public double getRewardsRate() {
        return rewardsRate;
    }

    public void setRewardsRate(double rewardsRate) {
        // Replaces the 1.0 default without validation.
        this.rewardsRate = rewardsRate;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public boolean isShowRule() {
        return showRule;
    }

    public void setShowRule(boolean showRule) {
        this.showRule = showRule;
    }

    public boolean isVerificationByApp() {
        return verificationByApp;
    }

    public void setVerificationByApp(boolean verificationByApp) {
        this.verificationByApp = verificationByApp;
    }

    public boolean isVerificationByWeb() {
        return verificationByWeb;
    }

    public void setVerificationByWeb(boolean verificationByWeb) {
        this.verificationByWeb = verificationByWeb;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        // Overwrites any earlier start time without comparison.
        this.startTime = startTime;
    }

    public TaskBranchIndex getBranchIndex() {
        return branchIndex;
    }

    public void setBranchIndex(TaskBranchIndex branchIndex) {
        this.branchIndex = branchIndex;
    }
}
