/*
 * Callback receiving the activity, reward name and count when a task's rewards are granted.
 */
package com.ew.sdk.task;

import android.app.Activity;

/** Told of the rewards of completed tasks: the reward's name and how many. */
public interface TaskRewardsListener {

    void onReward(Activity activity, String rewardsName, int count);
}
