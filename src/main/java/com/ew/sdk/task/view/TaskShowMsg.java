/*
 * Shows short user messages: a toast for copied text, and a rewards dialog for a task that was
 * marked beforehand with setShowRewardTask. The marked task is held in the shared singleton until
 * the next showRewardsMsg call consumes it.
 */
package com.ew.sdk.task.view;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ew.sdk.R;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.model.TaskDataImpl;

/** Tells the player: a copied text, and the reward of the task just completed (once). */
public class TaskShowMsg {

    private static final TaskShowMsg instance = new TaskShowMsg();
    private TaskBean rewardTask;

    public static TaskShowMsg getInstance() {
        return instance;
    }

    /** The completed task whose reward is told next; null for none. */
    public void setShowRewardTask(TaskBean task) {
        rewardTask = task;
    }

    public void showCopySuccessMsg(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows the rewards dialog of the completed task, if it has a reward: what it paid. */
    public void showRewardsMsg(Activity activity) {
        TaskBean task = rewardTask;
        // Cleared before the checks, so the reward is shown at most once, even when the activity
        // is null and nothing is shown.
        rewardTask = null;
        if (activity == null || task == null) {
            return;
        }
        Object[] reward = TaskDataImpl.getInstance().rewardOf(task);
        // Only a positive amount opens the dialog; its text is reward[1], a space and reward[0],
        // so {x, 50} gives "50 x".
        if ((Integer) reward[1] > 0) {
            new TaskRewardsMsgDialog(activity, R.style.ew_task_full_dialog, reward[1] + " " + reward[0]).show();
        }
    }
}
