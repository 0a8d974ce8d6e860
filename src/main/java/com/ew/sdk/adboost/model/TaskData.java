/*
 * Tracks one started task and decides when it is complete. done checks an install task against the
 * installed packages, and any other type against the seconds elapsed since taskStartTime. result
 * records that completion was already taken.
 */
package com.ew.sdk.adboost.model;

import android.text.TextUtils;

import com.ew.sdk.utils.SystemUtils;

import java.io.Serializable;

/**
 * A task the player started from an own ad: install an app, or follow a page for a while. It is
 * done once the app is installed, or once its duration (s) has passed since it started.
 */
public class TaskData implements Serializable {
    public String tasktype;
    public String pkgname;
    public String feature;
    public String socialid;
    public String pageid;
    public String page;
    public String res;
    public String ad_pubid;
    public String adtype;
    public int duration;
    public int coins;
    /** When the task started, in seconds. */
    public long taskStartTime;
    /** Whether the task's result was taken (done and rewarded). */
    public boolean result;

    private boolean done() {
        if ("install".equals(tasktype)) {
            return !TextUtils.isEmpty(pkgname) && SystemUtils.isInstallPackage(pkgname);
        }
        // Both sides are in seconds. For example, a task started at 1000 with duration 30 is done
        // from second 1030 on, and a duration of 0 is done at once.
        return System.currentTimeMillis() / 1000 - taskStartTime >= duration;
    }

    /** Marks a task done without a reward: one that no offer pays for. */
    public void checkEvent() {
        // Offer tasks are excluded here, so their result stays open for hasTaskResult to take.
        if (!"offer".equals(adtype) && done()) {
            result = true;
        }
    }

    /** True once, when the task is done: its result is then taken. */
    public boolean hasTaskResult() {
        // result prevents a second reward: after one true, every later call returns false.
        if (result || !done()) {
            return false;
        }
        result = true;
        return true;
    }
}
