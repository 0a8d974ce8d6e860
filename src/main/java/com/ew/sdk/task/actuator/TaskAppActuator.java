/*
 * Actuator for app tasks. After the base bookkeeping returns false, it tries launch routes in a
 * fixed order and stops at the first success. It first tries the installed target by id. Failing
 * that, it saves the task as an install task and tries the target package through its deep link,
 * then the app store, then the configured browser, and finally the system browser. checkTask
 * completes the task below API 24 when the target app is in the foreground.
 */
package com.ew.sdk.task.actuator;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.bean.TaskContentBean;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskStatistics;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.task.view.WebActivity;
import com.ew.sdk.utils.DLog;

import java.io.Serializable;

public class TaskAppActuator extends TaskActuator implements Serializable {

    /**
     * 检查任务是否完成
     */
    @Override
    public void checkTask(Context activity) {
        // The base checkTask is empty, so this call has no effect.
        super.checkTask(activity);
        if (getTask() == null) {
            return;
        }
        // On API 24 and above no completion check is done here.
        if (checkHeightVersion()) {
            return;
        }

        checkTargetApp(activity);
    }

    /**
     * 执行任务
     */
    @Override
    public boolean executeTask(Activity activity, boolean showDetail) {
        // true from the base means the detail page was shown or the task was already complete, so
        // no launch follows.
        if (super.executeTask(activity, showDetail)) {
            return true;
        }

        TaskBean task = getTask();
        if (task == null) {
            return false;
        }

        TaskContentBean taskContent = task.getTaskContent();
        if (taskContent == null || activity == null) {
            return false;
        }

        if (DLog.isDebug()) {
            DLog.d("TaskActuator app executeTask, taskId:" + task.getId() + " taskType:" + taskContent.getTaskType());
        }

        openTaskTarget(activity, task, taskContent, "app");

        // The result is false even after a successful launch, matching the base contract where
        // true means handled without launching.
        return false;
    }

    private void openTaskTarget(Activity activity, TaskBean task, TaskContentBean taskContent, String taskType) {
        if (openInstalledTarget(activity, taskContent, taskType)) {
            TaskStatistics.getInstance().running(task);//统计任务运行
            return;
        }

       // The task is saved as an install task only after launching the installed target has
       // failed.
       TaskDataImpl.getInstance().saveInstallTask(task);

        if(tryOpenByTargetPkg(activity, task, taskContent, taskType)){
            TaskStatistics.getInstance().openTarget(task);//统计打开目标
            return;
        }

        if(tryOpenByAppStore(activity, task, taskContent, taskType)){
            TaskStatistics.getInstance().openTarget(task);//统计打开目标
            return;
        }

        // executeByBrowser records its own statistic on success. Only if it fails is the system
        // browser tried.
        if (executeByBrowser(activity, taskContent, taskType)) {
            return;
        }
        executeBySystemBrowser(activity, taskContent, taskType);
    }

    private boolean tryOpenByAppStore(Activity activity, TaskBean task, TaskContentBean taskContent, String taskType) {
        String appStore = taskContent.getAppStore();//应用商店包名
        // The app store route is used only when the store package is installed. Its URI is built
        // with the linkAppUri flag true.
        if (TaskTools.isInstall(appStore)) {
            //通过应用商店打开
            String linkedUri = TaskTools.linkAppUri(activity, taskContent, taskContent.getAppStoreUri(), true);
            Uri uri = null;
            try {
                uri = Uri.parse(linkedUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A parse failure leaves uri null, and this route then reports false.
            if (uri != null) {
                return launchTargetApp(activity, task, uri, appStore, taskType);
            }
        }

        return false;
    }

    private boolean finishIfInsideTargetApp(Activity activity) {
        TaskBean task = getTask();
        // This returns true only when the target package is this app, the branch is verified by
        // the app and shows a detail page, and the location is "sdk_native". In that case the
        // WebActivity is finished, and true is returned even when the current activity is not a
        // WebActivity.
        if (task == null || AppStart.mApp == null) {
            return false;
        }

        TaskBranchBean branch = TaskTools.getCurrentTaskBranch(task);
        if (branch == null) {
            return false;
        }
        if (!branch.isVerificationByApp()) {
            return false;
        }

        String myPkg = AppStart.mApp.getPackageName();
        String targetPkg = TaskTools.getTaskPkg(getTask());
        if (TextUtils.isEmpty(myPkg) || !myPkg.equals(targetPkg)) {
            return false;
        }

        if (!"sdk_native".equals(task.getShowLocationType())) {
            return false;
        }
        if (!branch.isShowDetail()) {
            return false;
        }
        //任务目标为本应用，原生广告且展示详情页时，关闭WebActivity
        try {
            if (activity != null && activity instanceof WebActivity) {
                activity.finish();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean openInstalledTarget(Activity activity, TaskContentBean taskContent, String taskType) {
        String targetId = taskContent.getTargetId();
        // The install check runs first. In the self-target case the launch is skipped and the
        // task counts as opened.
        if (TaskTools.isInstall(targetId)) {//应用安装，启动应用
            return finishIfInsideTargetApp(activity) || executeAppByPkg(activity, targetId, taskType);
        }
        return false;
    }

    private boolean tryOpenByTargetPkg(Activity activity, TaskBean task, TaskContentBean taskContent, String enterType) {
        Uri uri = null;
        String targetPkgName = taskContent.getTargetPkgName();//目标app包名
        // An uninstalled target package skips this route before any URI work is done.
        if (!TaskTools.isInstall(targetPkgName)) {
            return false;
        }

        //通过目标包名打开应用
        String linkedUri = TaskTools.linkAppUri(activity, taskContent, taskContent.getUri(), false);
        try {
            uri = Uri.parse(linkedUri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uri != null) {
            return launchTargetApp(activity, task, uri, targetPkgName, enterType);
        }
        return false;
    }

    private boolean launchTargetApp(Activity activity, TaskBean task, Uri uri, String targetPkgName, String enterType) {
        boolean open = false;
        //googleplay_search 时直接按包名打开
        if ("googleplay_search".equals(task.getTaskContent().getTargetFeature())) {
            open = executeAppByPkg(activity, targetPkgName, enterType);
        } else {
            open = executeAppByPkgUri(activity, uri, targetPkgName, enterType);
        }
        return open;
    }
}
