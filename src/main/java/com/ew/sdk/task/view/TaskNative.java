/*
 * Shows a task page in a WebView as an inline native view, sized 640x500 dp on a pad or 320x250 dp
 * elsewhere. The constructor registers the actuator under "sdk_native", builds the view and picks
 * a template from the task's native style and current branch. When the window becomes visible, a
 * task that is complete or closed is replaced by a newly loaded one, and the view is rebuilt in
 * place. Otherwise a single show is recorded. The countShow and countClose flags pair each
 * recorded show with at most one close report on detach. ITaskManger's native-showing flag is set
 * on attach and on becoming visible, and cleared on detach.
 */
package com.ew.sdk.task.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.task.TaskViewListener;
import com.ew.sdk.task.actuator.TaskActuator;
import com.ew.sdk.task.actuator.TaskActuatorFactory;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.manager.ITaskManger;
import com.ew.sdk.task.manager.TaskActuatorManager;
import com.ew.sdk.task.manager.TaskManager;
import com.ew.sdk.task.manager.TaskStatisticsManager;
import com.ew.sdk.task.model.TaskStatistics;
import com.ew.sdk.task.presenter.TaskActuatorImpl;
import com.ew.sdk.task.presenter.TaskCheck;
import com.ew.sdk.task.presenter.TaskPresenterImpl;
import com.ew.sdk.task.presenter.TaskWebActivityImpl;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.DeviceUtil;

public class TaskNative extends RelativeLayout implements TaskView {

    /**
     * Replaced by reloadNative and released by recycle.
     */
    public WebView webView;
    public TaskViewListener mListener;
    public TaskActuator taskActuator;
    public String templateName;

    /**
     * Set once a show is recorded, and cleared when the task is finished so that the replacement
     * task gets its own show.
     */
    public boolean countShow = false;
    /**
     * Set once a close has been reported for the current show, so repeated detaches do not report
     * again; recording a new show resets it.
     */
    public boolean countClose = false;

    public TaskNative(Activity activity, TaskBean taskBean, TaskActuator taskActuator,
                      TaskViewListener listener) {
        super(activity);
        this.taskActuator = taskActuator;
        this.mListener = listener;
        // save actuator
        saveActuator(this.taskActuator);
        calculateViewSize(activity);
        matchNativeTemplateName(taskBean);
    }

    /**
     * Leaves every field at its default: no WebView, template, listener or actuator is set.
     */
    public TaskNative(Context context) {
        super(context);
    }

    /**
     * Calculate the size of the views required by the template
     */
    private void calculateViewSize(Activity activity) {
        int width;
        int height;
        // Example: on a phone, 320x250 dp is converted to pixels by dip2px, and initView then
        // builds the layout at that size.
        if (DeviceUtil.isPad(getContext())) {
            width = 640;
            height = 500;
        } else {
            width = 320;
            height = 250;
        }
        width = DeviceUtil.dip2px(activity, width);
        height = DeviceUtil.dip2px(activity, height);
        initView(activity, width, height);
    }

    /**
     * Sets this layout's own size, then nests a FrameLayout of the same size holding the WebView,
     * which fills it, with the ad label on top. reloadNative calls this again after removing all
     * views and setting webView to null, so a new WebView is created each time.
     */
    private void initView(Activity activity, int width, int height) {
        LayoutParams layoutParams = new LayoutParams(width, height);
        setLayoutParams(layoutParams);
        if (webView == null) {
            webView = new WebView(getContext());
        }
        TaskWebActivityImpl.getInstance().initWebView(activity, webView, false, null);
        TaskWebActivityImpl.getInstance().registerJsModule();
        ViewGroup.LayoutParams webViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewLayoutParams);
        webView.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        frameLayout.addView(webView);
        frameLayout.addView(TaskManager.getInstance().getAdLabel(getContext(), 0));
        if (DLog.isDebug()) {
            DLog.d(" native add webView");
        }
        addView(frameLayout);
    }

    /**
     * Only VISIBLE is handled, and only while an actuator is held; a null task ends the handling
     * early.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (DLog.isDebug()) {
            DLog.d("task onWindowVisibilityChanged");
        }
        switch (visibility) {
            case View.VISIBLE:
                if (taskActuator != null) {
                    TaskBean task = taskActuator.getTask();
                    if (task == null) return;
                    TaskCheck.getInstance().checkTaskExperienceTime(false);
                    if (TaskTools.isCompleteOrCloseTask(task)) {
                        if (DLog.isDebug()) {
                            DLog.d("task reload native task");
                        }
                        // Cleared before reloading so that reloadNative records a show for the new
                        // task.
                        countShow = false;
                        // renewal native
                        reloadNative();
                    } else {
                        // Keeps repeated visibility changes from recording extra shows for the
                        // same task.
                        if (!countShow) {
                            countShow = true;
                            countClose = false;
                            TaskStatistics.getInstance().singleTaskShow(task, "native");
                        }
                    }
                }
                break;
        }
    }

    // 加载任务
    @Override
    public void showTask() {
        TaskPresenterImpl.getInstance().showTask(webView, templateName, false);
    }

    // 原生样式
    private void matchNativeTemplateName(TaskBean taskBean) {
        // An empty style is treated as "default". "photo" always uses the same template, and
        // "default" picks rule or description from the branch's showRule flag. With no current
        // branch, or any other style, templateName is left unchanged.
        String style = taskBean.getTaskContent().getSdkNativeStyle();
        if (TextUtils.isEmpty(style)) {
            style = "default";
        }
        if ("photo".equals(style)) {
            // photo
            templateName = "nativeHasResource";
        } else if ("default".equals(style)) {
            TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(taskBean);
            if (taskBranchBean == null) {
                return;
            }
            if (taskBranchBean.isShowRule()) {
                // rule
                templateName = "nativeRule";
            } else {
                // description
                templateName = "nativeDesc";
            }
        }
    }

    /**
     * onShow fires on every attach, after the native-showing flag is set.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ITaskManger.getInstance().setShowNativeIng(true);
        if (mListener != null) {
            mListener.onShow();
        }
    }

    // 可见时调用
    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            ITaskManger.getInstance().setShowNativeIng(true);
        }
    }

    /**
     * Always clears the native flag and preloads. A close is reported only for a recorded show not
     * yet closed; in native single-task mode the report is skipped and that mode is turned off
     * instead. Recycling follows onClose and happens only when a listener is set.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 关闭原生标志位
        ITaskManger.getInstance().setShowNativeIng(false);
        TaskPresenterImpl.getInstance().preloadTask(true);

        if (!countClose && countShow) {
            countClose = true;
            if (!TaskActuatorManager.getInstance().isExecuteNativeSingleTask()) {
                // 上报原生关闭数
                TaskStatisticsManager.getInstance().countViewClose();
            } else {
                TaskActuatorManager.getInstance().setExecuteNativeSingleTask(false);
            }
        }
        if (mListener != null) {
            mListener.onClose();

            recycle();
        }
    }

    /**
     * Clears the WebView through TaskTools and drops the template, listener and actuator
     * references.
     */
    private void recycle() {
        if (DLog.isDebug()) {
            DLog.d("task recycle native resource");
        }
        if (webView != null) {
            TaskTools.clearWebView(webView);
            webView = null;
        }
        if (!TextUtils.isEmpty(templateName)) {
            templateName = null;
        }
        if (mListener != null) {
            mListener = null;
        }
        if (taskActuator != null) {
            taskActuator = null;
        }
    }

    /**
     * Reload原生广告
     */
    private void reloadNative() {
        // Without a current activity nothing happens. A replacement task is loaded for the shown
        // native type; if none comes back, the current view is kept. Otherwise the old children
        // and WebView are discarded before the factory is asked for an actuator, so a null
        // actuator leaves the view with no children.
        if (BaseAgent.currentActivity == null) return;
        // 每次预展示前检测一次
        TaskPresenterImpl.getInstance().preloadTask(true);
        TaskBean tmpTask = (TaskBean) TaskPresenterImpl.getInstance().loadTask(false,
                ITaskManger.getInstance().getShownNativeType(),
                "sdk_native");
        if (tmpTask == null) {
            if (DLog.isDebug()) {
                DLog.d("task == null");
            }
            return;
        }
        removeAllViews();
        // The old WebView is cleared before the field is set to null, so calculateViewSize and
        // initView create a new one.
        TaskTools.clearWebView(webView);
        webView = null;
        if (DLog.isDebug()) {
            DLog.d("task new native,taskId:" + tmpTask.getId() + " state:" + tmpTask.getTaskState());
        }
        TaskActuator taskActuator = TaskActuatorFactory.getTaskActuator(tmpTask);
        if (taskActuator == null) return;
        // 原生插屏标示
        tmpTask.setEnterType("sdk_native");
        taskActuator.setTask(tmpTask);
        tmpTask.setShowLocationType("sdk_native");
        this.taskActuator = null;
        this.taskActuator = taskActuator;
        saveActuator(taskActuator);
        calculateViewSize(BaseAgent.currentActivity);
        matchNativeTemplateName(tmpTask);
        showTask();

        // Records the show for the new task, leaves native single-task mode, and resets countClose
        // so that the next detach can report a close.
        if (!countShow) {
            countShow = true;
            countClose = false;
            // 退出单任务展示模式
            TaskActuatorManager.getInstance().setExecuteNativeSingleTask(false);
            TaskStatistics.getInstance().singleTaskShow(tmpTask, "native");
        }
    }

    /**
     * Registers the actuator with TaskActuatorImpl under the "sdk_native" key; reloadNative calls
     * it again for each replacement actuator.
     */
    private void saveActuator(TaskActuator taskActuator) {
        TaskActuatorImpl.getInstance().saveTaskActuator("sdk_native",
                taskActuator);
    }
}
