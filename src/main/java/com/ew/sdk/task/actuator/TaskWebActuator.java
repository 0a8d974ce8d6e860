/*
 * Runs page-type tasks by trying successive ways of opening them, after giving the base runner the
 * first attempt. Its boolean result reports only whether the base runner handled the run.
 */
package com.ew.sdk.task.actuator;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskContentBean;
import com.ew.sdk.task.manager.ITaskManger;
import com.ew.sdk.task.model.TaskStatistics;
import com.ew.sdk.task.util.TaskTools;

/**
 * Runner of the page tasks (web, read, shop, share, follow). It tries, in order: the SDK's own
 * browser when the task asks for it, the target app with the task's link, a chosen browser, and
 * finally the system browser. A share task is done when the player comes back from sharing.
 */
public class TaskWebActuator extends TaskActuator {

    @Override
    public void checkTask(Context context) {
        // Nothing to check until a task is assigned.
        if (getTask() != null) {
            commonCheck(context);
        }
    }

    @Override
    public boolean executeTask(Activity activity, boolean showDetail) {
        // When the base runner handles the task, none of the opening paths below run.
        if (super.executeTask(activity, showDetail)) {
            return true;
        }
        TaskBean task = getTask();
        TaskContentBean content = task == null ? null : task.getTaskContent();
        if (content == null || activity == null) {
            return false;
        }
        String type = content.getTaskType();
        if (TaskTools.isShareTask(task)) {
            // Set before any opening path, so it holds whichever path ends up being used.
            ITaskManger.getInstance().setExecuteShareTask(true);
        }
        if (executeByWebView(activity, content, type)) {
            // Every path after the base returns false, so a true result only ever means the base
            // runner handled it.
            return false;
        }
        String pkg = content.getTargetPkgName();
        // The target app is tried only when a link is present and its package is installed.
        // openTarget is recorded only if that launch reports success.
        if (!TextUtils.isEmpty(content.getUri()) && TaskTools.isInstall(pkg)
                && executeAppByPkgUri(activity, Uri.parse(TaskTools.linkAppUri(activity, content, content.getUri(), false)), pkg, type)) {
            TaskStatistics.getInstance().openTarget(task);
            return false;
        }
        // The system browser is the last resort, used only when the chosen-browser path reports
        // failure.
        if (!executeByBrowser(activity, content, type)) {
            executeBySystemBrowser(activity, content, type);
        }
        return false;
    }
}
