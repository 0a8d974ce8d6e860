/*
 * Contract for showing tasks in each form and finishing them. The banner and native forms return
 * their View for the caller to place, while the interstitial, pop window and list forms return
 * nothing.
 */
package com.ew.sdk.task.presenter;

import android.app.Activity;
import android.view.View;

import com.ew.sdk.task.TaskViewListener;
import com.ew.sdk.task.bean.TaskBean;

/** How tasks are shown and finished: views, dialogs, the list, completion and rewards. */
public interface TaskShow {

    void rewardsUser(Activity activity);

    void completeTask(TaskBean task);

    View showBanner(Activity activity, int length, TaskViewListener taskListener);

    void showInterstitial(Activity activity, String pageType, TaskViewListener taskListener);

    View showNative(Activity activity, TaskViewListener taskListener);

    void showPopWindow(Activity activity, String pageType, String enterType, String bannerPopLocation, TaskBean taskBean);

    void showTaskList(Activity activity, String pageType, String enterType);
}
