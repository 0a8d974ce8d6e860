/*
 * Launches a task's target and holds shared UI-state flags in one eagerly created singleton. The
 * target can be an installed app (through its launcher component or its package plus a URI), the
 * first installed browser, the in-app TaskBrowser, or a rule popup or detail page. After a browser
 * or web launch, the task records the opening package and is saved through TaskDataImpl and
 * TaskActuatorImpl. markTaskListExecute and showTaskDetailPage set the public flags, which other
 * code can read directly or through the accessors. The flags are plain fields with no
 * synchronization.
 */
package com.ew.sdk.task.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.bean.TaskContentBean;
import com.ew.sdk.task.model.TaskBaseDataImpl;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskStatistics;
import com.ew.sdk.task.presenter.TaskActuatorImpl;
import com.ew.sdk.task.util.TaskState;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.task.view.TaskBrowser;
import com.ew.sdk.task.view.WebActivity;
import com.ew.sdk.utils.DLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务执行操作类
 */
public class TaskActuatorManager {

    /**
     * Eagerly built singleton; getInstance returns this same object, and the public fields can
     * also be read straight from it.
     */
    public static final TaskActuatorManager instance = new TaskActuatorManager();

    public static TaskActuatorManager getInstance() {
        return instance;
    }

    /**
     * Set to true only by showTaskDetailPage, when a banner task shows its rule popup; it is not
     * reset in this class.
     */
    public boolean showBannerRule = false;

    public boolean isShowDetailIng() {
        return showDetailIng;
    }

    public void setShowDetailIng(boolean showDetailIng) {
        this.showDetailIng = showDetailIng;
    }

    /**
     * Set to true by showDetail before the detail view opens; it is never cleared here.
     */
    public boolean showDetailIng = false; // 展示详情页面中

    public boolean isShowBannerRule() {
        return showBannerRule;
    }

    public void setShowBannerRule(boolean showBannerRule) {
        this.showBannerRule = showBannerRule;
    }

    public String getShowBannerId() {
        return showBannerId;
    }

    public void setShowBannerId(String showBannerId) {
        this.showBannerId = showBannerId;
    }

    /**
     * Starts as an empty string, but markTaskListExecute sets it to null for banner tasks, so
     * readers must handle both values.
     */
    public String showBannerId = ""; // 当前bannerId

    public boolean isExecuteSingleTask() {
        return executeSingleTask;
    }

    public void setExecuteSingleTask(boolean executeSingleTask) {
        this.executeSingleTask = executeSingleTask;
    }

    public boolean isExecuteTaskList() {
        return executeTaskList;
    }

    public void setExecuteTaskList(boolean executeTaskList) {
        this.executeTaskList = executeTaskList;
    }

    public boolean isExecuteNativeSingleTask() {
        return executeNativeSingleTask;
    }

    public void setExecuteNativeSingleTask(boolean executeNativeSingleTask) {
        this.executeNativeSingleTask = executeNativeSingleTask;
    }

    /**
     * These three flags are only ever set to true here, by markTaskListExecute; nothing in this
     * class resets them.
     */
    public boolean executeSingleTask = false;
    public boolean executeTaskList = false;
    public boolean executeNativeSingleTask = false;
    /**
     * showDetail resets this to false just before it launches WebActivity for the detail page.
     */
    public boolean destroy = false;

    public boolean isDestroy() {
        return destroy;
    }

    public void setDestroy(boolean destroy) {
        this.destroy = destroy;
    }

    /**
     * Acts only when execute is false; with true, every flag stays as it was, and location types
     * not listed are ignored. For example, an "sdk_banner" task with execute false clears
     * showBannerId to null and sets executeSingleTask, while "sdk_inter" and "popwindow" set
     * executeSingleTask only.
     */
    public void markTaskListExecute(TaskBean taskBean, boolean execute) {
        if (taskBean != null) {
            switch (taskBean.getShowLocationType()) {
                case "list":
                    if (!execute) {
                        setExecuteTaskList(true);
                    }
                    break;
                case "sdk_inter":
                case "popwindow":
                    if (!execute) {
                        setExecuteSingleTask(true);
                    }
                    break;
                case "sdk_banner":
                    if (!execute) {
                        setShowBannerId(null);
                        setExecuteSingleTask(true);
                    }
                    break;
                case "sdk_native":
                    if (!execute) {
                        setExecuteNativeSingleTask(true);
                    }
                    break;
            }
        }
    }

    /**
     * Returns false when ctx or the PackageManager is null, when the package is not installed (the
     * NameNotFoundException is logged and pi stays null), or when no launcher activity is found.
     */
    public boolean executeAppByComponentName(Activity ctx, TaskBean taskBean, Uri uri, String pkg, String taskType) {
        if (DLog.isDebug()) {
            DLog.d("TaskActuatorManager executeAppByComponentName taskId:" + taskBean.getId() + " pkg:" + pkg + " uri:" + uri + " taskType:" + taskType);
        }

        if (ctx == null) {
            return false;
        }
        PackageManager packageManager = ctx.getPackageManager();
        if (packageManager == null) {
            return false;
        }

        PackageInfo pi = null;
        try {
            pi = packageManager.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            DLog.e(e);
        }

        if (pi != null) {

            // Queries the launcher activities of the package so the VIEW intent can target an
            // explicit component instead of relying on intent resolution.
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);

            if (apps != null) {
                // The loop returns on its first non-null entry whether startActivity succeeds or
                // throws, so later launcher activities are never tried.
                for (ResolveInfo resolveInfo : apps) {
                    if (resolveInfo == null) {
                        continue;
                    }

                    ActivityInfo activityInfo = resolveInfo.activityInfo;

                    String packageName = activityInfo.packageName;
                    String className = activityInfo.name;

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The referrer decision uses the task content's own type, not the taskType
                    // parameter.
                    putReferrer(intent, taskBean, taskBean.getTaskContent().getTaskType());

                    ComponentName cName = new ComponentName(packageName, className);
                    intent.setComponent(cName);

                    try {
                        ctx.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        DLog.e(e);
                        return false;
                    }
                }
            }
        }

        return false;
    }

    /*
     * 直接通过包名和uri执行
     */
    public Boolean executeAppByPkgUri(Activity ctx, TaskBean taskBean, Uri uri, String pkg, String taskType) {
        if (DLog.isDebug()) {
            DLog.d("TaskActuatorManager executeAppByPkgUri taskId:" + taskBean.getId() + " pkg:" + pkg + " uri:" + uri + " taskType:" + taskType);
        }
        // If startActivity throws, the exception is swallowed without logging and result stays
        // false.
        boolean result = false;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(pkg);
        putReferrer(intent, taskBean, taskType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
            result = true;
        } catch (Exception e) {
        }

        return result;
    }

    //将referrer写入参数中
    private void putReferrer(Intent intent, TaskBean taskBean, String taskType) {
        // A referrer is added only for "follow" tasks whose bean has a referrer set; any other
        // type leaves the intent unchanged.
        if ("follow".equals(taskType)) {
            if (taskBean.isSetReferrer()) {
                String referrer = taskBean.getReferrer();
                // From API 22 the referrer goes into EXTRA_REFERRER_NAME; older releases use
                // EXTRA_REFERRER.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    intent.putExtra(Intent.EXTRA_REFERRER_NAME, referrer);
                } else {
                    intent.putExtra(Intent.EXTRA_REFERRER, referrer);
                }
            }
        }
    }


    public boolean executeByBrowser(Activity ctx, TaskBean taskBean, Uri uri, String pkg, String taskType) {
        // Browser packages are tried in list order, and only the first one that is installed is
        // used; if none is installed, nothing is recorded and false is returned.
        ArrayList<String> browserList = TaskTools.getBrowserPkg(pkg);
        if (browserList != null && browserList.size() > 0) {
            for (String browserPkg : browserList) {
                if (TaskTools.isInstall(browserPkg)) {
                    if (DLog.isDebug()) {
                        DLog.d("open browser,browserName:" + browserPkg);
                    }
                    boolean opened = executeAppByPkgUri(ctx, taskBean, uri, browserPkg, taskType);
                    // The browser package is recorded and the task is saved and updated whether or
                    // not the launch succeeded; only the returned value reflects the launch
                    // result.
                    taskBean.setOpenBrowserPkg(browserPkg);
                    TaskDataImpl.getInstance().saveExecuteTask(taskBean);
                    TaskActuatorImpl.getInstance().updateTaskActuator(taskBean, taskBean.getShowLocationType());
                    return opened;
                }
            }
        }

        return false;
    }

    /*
     *  直接通过webview打开任务
     */
    public boolean executeByWebView(final Activity ctx, final TaskBean taskBean, TaskContentBean taskContentBean, String taskType) {

        // All four references are required, including the application in AppStart, because its
        // package name is recorded after a successful launch.
        if (ctx == null || taskBean == null || taskContentBean == null || AppStart.mApp == null) {
            return false;
        }

        // Tasks not flagged to run in a web view are refused here, so callers can fall back to
        // another launch path.
        if (!taskContentBean.isRunByWebView()) {
            return false;
        }

        String openUri = taskContentBean.getWebUrl();
        // The raw web URL is passed through TaskTools.linkAppUri before it is handed to the in-app
        // browser.
        openUri = TaskTools.linkAppUri(ctx, taskContentBean, openUri, false);

        if (DLog.isDebug()) {
            DLog.d("TaskActuatorManager executeByWebView：taskId:" + taskBean.getId() + " taskType:" + taskType + " link:" + openUri);
        }

        boolean executeRs = true;

        // TaskBrowser receives the URL and the location type as extras under "webUrlKey" and
        // "locationTypeKey".
        Intent intent = new Intent(ctx, TaskBrowser.class);
        intent.putExtra("webUrlKey", openUri);
        intent.putExtra("locationTypeKey", taskBean.getShowLocationType());
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            executeRs = false;
        }

        // Bookkeeping runs only after a successful start; the host app's own package is stored as
        // the opening package, and a web-open statistic is sent.
        if (executeRs) {
            taskBean.setOpenBrowserPkg(AppStart.mApp.getPackageName());
            TaskStatistics.getInstance().openWeb(taskBean);
            TaskDataImpl.getInstance().saveExecuteTask(taskBean);
            TaskActuatorImpl.getInstance().updateTaskActuator(taskBean, taskBean.getShowLocationType());
        }

        return executeRs;
    }

    /**
     * Rule display takes precedence over detail display. For "list", the result comes from
     * handleVerificationByApp. For "sdk_banner", a pending bannerPopWindow flag is used up: it is
     * cleared and false is returned. Otherwise the rule popup is shown and true is returned. Any
     * other location type returns false. The detail path returns true even if showDetail returns
     * early.
     */
    public boolean showTaskDetailPage(Activity ctx, TaskBean taskBean, TaskBranchBean taskBranchBean, TaskDataImpl taskData) {

        if (ctx == null) {
            return false;
        }

        if (taskBranchBean.isShowRule()) {

            String locationType = taskBean.getShowLocationType();

            if ("list".equals(locationType)) {
                return handleVerificationByApp(ctx, taskBean, taskBranchBean, taskData);
            } else if ("sdk_banner".equals(locationType)) {
                // Clearing the flag means the next call for the same banner task does show the
                // rule popup.
                if (taskBean.isBannerPopWindow()) {
                    taskBean.setBannerPopWindow(false);
                    return false;
                }
                setShowBannerRule(true);
                TaskContentBean taskContentBean = taskBean.getTaskContent();
                TaskManager.getInstance().showPopWindow(ctx, taskContentBean.getTaskType(), taskBean.getEnterType(), locationType, taskBean);
            } else {
                return false;
            }

            return true;
        } else if (taskBranchBean.isShowDetail()) {
            // Today's task record is updated only when there is detail copy to show.
            if (!TextUtils.isEmpty(taskBranchBean.getDetailCopy())) {
                TaskDataImpl.getInstance().updateTodayTask(taskBean);
            }
            showDetail(ctx, taskBean, taskBranchBean);
        } else {
            return false;
        }

        return true;
    }

    // 目标为本应用时，直接回到任务列表并标记为运行中
    private boolean handleVerificationByApp(Activity ctx, TaskBean taskBean, TaskBranchBean taskBranchBean, TaskDataImpl taskData) {
        // Returns true only when verification by app is on and the task's target id equals the
        // host app's package name.
        if (taskBranchBean.isVerificationByApp()) {
            String targetId = taskBean.getTaskContent().getTargetId();
            String packageName = AppStart.mApp.getPackageName();

            if (!TextUtils.isEmpty(targetId) && targetId.equals(packageName)) {
                // Only a WebActivity is switched back to its task list; for other activities, only
                // the task state is changed.
                if (ctx != null && ctx instanceof WebActivity) {
                    WebActivity webActivity = (WebActivity) ctx;
                    webActivity.showTaskList();
                }

                // The task is marked RUNNING and saved through the taskData passed in, not the
                // TaskDataImpl singleton.
                taskBean.setTaskState(TaskState.RUNNING);
                taskData.updateTodayTask(taskBean);

                return true;
            }
        }

        return false;
    }

    //detail pop or page
    private void showDetail(Activity ctx, TaskBean taskBean, TaskBranchBean taskBranchBean) {
        if (ctx == null || taskBean == null || taskBranchBean == null) {
            return;
        }

        // The flag is set before any navigation, so it is already true even if the launch below
        // fails.
        setShowDetailIng(true);

        String showLocationType = taskBean.getShowLocationType();

        // The location type is persisted under "detailLocationTypeKey" and is also passed as an
        // extra below.
        TaskBaseDataImpl.getInstance().saveData("detailLocationTypeKey", showLocationType);

        //已在wall页面,无需再跳转
        if (ctx instanceof WebActivity) {
            WebActivity webActivity = (WebActivity) ctx;
            webActivity.showDetailPage(taskBean, taskBranchBean);
            return;
        }

        Intent intent = new Intent(ctx, WebActivity.class);
        // The "taskDetailKey" extra set to true tells WebActivity to open on the detail page.
        intent.putExtra("taskDetailKey", true); //标志显示详细页面
        setDestroy(false);
        intent.putExtra("locationTypeKey", showLocationType);

        // A failed launch is only printed; the caller gets no result from this method.
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
