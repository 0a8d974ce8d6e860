/*
 * Shows a task page in a WebView as a banner view, either a smart banner whose width matches the
 * parent or a fixed 320x50 dp banner. The constructor registers the actuator under "sdk_banner",
 * then sizes the view and builds its children. showTask later asks the presenter to load the
 * chosen template into the WebView. Attach and detach report show and close statistics through the
 * show-banner id kept in TaskActuatorManager. The isVisibility flag links attach, visibility
 * changes and detach, so a close is reported only for a banner that was counted as visible.
 */
package com.ew.sdk.task.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.ew.sdk.task.TaskViewListener;
import com.ew.sdk.task.actuator.TaskActuator;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.manager.TaskActuatorManager;
import com.ew.sdk.task.manager.TaskManager;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskStatistics;
import com.ew.sdk.task.presenter.TaskActuatorImpl;
import com.ew.sdk.task.presenter.TaskPresenterImpl;
import com.ew.sdk.task.presenter.TaskWebActivityImpl;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.DeviceUtil;

import java.util.ArrayList;

public class TaskBanner extends RelativeLayout implements TaskView {

    /**
     * Created once in initView and set to null by recycle when the view detaches with a listener
     * set.
     */
    public WebView webView;
    public TaskViewListener listener;
    public TaskActuator taskActuator;
    /**
     * Set by calculateViewSize to "smartBanner" or "banner"; it stays null for any bannerType
     * other than 0, 1 or 2, and in that case no child views are built either.
     */
    public String templateName;
    /**
     * True while this banner counts as shown outside single-task mode; onDetachedFromWindow checks
     * it before it preloads and reports a close.
     */
    public boolean isVisibility = false;

    /**
     * The actuator is saved before sizing, so it is registered even when bannerType produces no
     * layout.
     */
    public TaskBanner(Activity activity, TaskActuator taskActuator, int bannerType, TaskViewListener listener) {
        super(activity);
        this.listener = listener;
        this.taskActuator = taskActuator;
        // save actuator
        saveActuator(this.taskActuator);
        calculateViewSize(activity, bannerType);
    }

    /**
     * Leaves every field at its default: no WebView, template, listener or actuator is set.
     */
    public TaskBanner(Context context) {
        super(context);
    }

    private void calculateViewSize(Activity activity, int bannerType) {
        int width;
        int height;
        // 0 falls back to the normal banner (2); 1 is the smart banner
        if (bannerType == 0) bannerType = 2;

        // Example: bannerType 0 becomes 2, giving 320x50 dp converted to pixels by dip2px; type 1
        // takes its height from TaskTools and matches the parent width.
        if (1 == bannerType) {
            height = TaskTools.calculateSmartBannerHeight(activity);
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            templateName = "smartBanner";
            initView(activity, width, height);
        } else if (2 == bannerType) {
            width = DeviceUtil.dip2px(activity, 320);
            height = DeviceUtil.dip2px(activity, 50);
            templateName = "banner";
            initView(activity, width, height);
        }
    }

    /**
     * Nests a FrameLayout of the computed size that holds the WebView, which fills it, and an ad
     * label. An existing WebView is reused, and the JS module is registered after the WebView is
     * initialised.
     */
    private void initView(final Activity activity, int width, int height) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        if (DLog.isDebug()) {
            DLog.d("banner size,width:" + width + " height:" + height);
        }
        setLayoutParams(layoutParams);
        if (webView == null) {
            webView = new WebView(getContext());
        }
        FrameLayout frameLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(width, height);
        frameLayout.setLayoutParams(frameLayoutParams);
        TaskWebActivityImpl.getInstance().initWebView(activity, webView, false, null);
        TaskWebActivityImpl.getInstance().registerJsModule();
        LayoutParams webViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewLayoutParams);
        frameLayout.addView(webView);
        // Added after the WebView, so the label is drawn over the page.
        frameLayout.addView(TaskManager.getInstance().getAdLabel(getContext(), 0));
        addView(frameLayout);
    }

    // 加载任务
    @Override
    public void showTask() {
        TaskPresenterImpl.getInstance().showTask(webView, templateName, false);
    }


    /**
     * onShow fires in every mode. Outside single-task mode, a task that is neither complete nor
     * closed becomes the showing banner: any banner id already recorded is reported closed first,
     * then this task's id replaces it and a show is recorded.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (DLog.isDebug()) {
            DLog.d("banner onAttachedToWindow,executeSingleTask:" + TaskActuatorManager.getInstance().isExecuteSingleTask());
        }
        if (listener != null) {
            listener.onShow();
        }
        if (taskActuator != null && !TaskActuatorManager.getInstance().isExecuteSingleTask()) {
            isVisibility = true;
            TaskBean task = taskActuator.getTask();
            if (!TaskTools.isCompleteOrCloseTask(task)) {
                // 有任务在show
                if (!TextUtils.isEmpty(TaskActuatorManager.getInstance().getShowBannerId())) {
                    if (DLog.isDebug()) {
                        DLog.d("onAttachedToWindow close banner");
                    }
                    // banner位置计数
                    statisticBannerClose(TaskActuatorManager.getInstance().getShowBannerId());
                }
                // statisticBannerClose reads this id again when the banner detaches.
                TaskActuatorManager.getInstance().setShowBannerId(task.getId());
                TaskStatistics.getInstance().singleTaskShow(task, "banner");
            }
        }
    }

    /**
     * Recycling happens only when a listener is set, and only after onClose. A close is reported
     * only if isVisibility is still true, which means attach saw an actuator outside single-task
     * mode and no INVISIBLE change came after it.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.onClose();
            recycle();
        }
        if (isVisibility) {
            isVisibility = false;
            TaskPresenterImpl.getInstance().preloadTask(true);
            // 单任务展示样式关闭
            String taskId = TaskActuatorManager.getInstance().getShowBannerId();
            if (DLog.isDebug()) {
                DLog.d("onDetachedFromWindow close banner");
            }
            statisticBannerClose(taskId);
        }
    }

    /**
     * Clears the WebView through TaskTools and drops the template, listener and actuator
     * references.
     */
    private void recycle() {
        if (DLog.isDebug()) {
            DLog.d("task recycle banner resource");
        }
        if (webView != null) {
            TaskTools.clearWebView(webView);
            webView = null;
        }
        if (!TextUtils.isEmpty(templateName)) {
            templateName = null;
        }
        if (listener != null) {
            listener = null;
        }
        if (taskActuator != null) {
            taskActuator = null;
        }
    }

    /**
     * VISIBLE sets the close flag again, but only outside single-task mode, and INVISIBLE clears
     * it. GONE matches no case and leaves the flag as it was.
     */
    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        switch (visibility) {
            case View.VISIBLE:
                isVisibility = !TaskActuatorManager.getInstance().isExecuteSingleTask();
                break;
            case View.INVISIBLE:
                isVisibility = false;
                break;
        }
    }

    private void saveActuator(TaskActuator taskActuator) {
        TaskActuatorImpl.getInstance().saveTaskActuator("sdk_banner",
                taskActuator);
    }

    /**
     * Null or empty ids are ignored. The id is looked up among today's tasks, and only an
     * incomplete task is reported closed. The shared show-banner id is cleared only in that case,
     * so the id of a completed or unknown task stays set.
     */
    private void statisticBannerClose(String taskId) {
        if (!TextUtils.isEmpty(taskId)) {
            ArrayList<TaskBean> tasks = TaskDataImpl.getInstance().queryTodayTask();
            TaskBean taskBean = TaskDataImpl.getInstance().queryTask(tasks, taskId);
            if (taskBean != null && !TaskTools.isCompleteTask(taskBean)) {
                TaskActuatorManager.getInstance().setShowBannerId(null);
                taskBean.setEnterType("sdk_banner");
                TaskStatistics.getInstance().close(taskBean, "banner");
            }
        }
    }
}
