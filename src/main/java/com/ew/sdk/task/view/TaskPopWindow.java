/*
 * Builds and shows a dialog that renders a task template inside a WebView, sized from the current
 * task branch. A rule view is landscape 452×254 dp or portrait 254×452 dp and uses the
 * "interstitial" template; a detail view is 320×250 dp and uses "interstitialDesc". The
 * constructor registers the actuator under the current pop-window location type, picks the
 * template and builds the view tree. showTask then loads that template into the web view and shows
 * the dialog. Dismissing resets the shared pop-window and banner-rule flags, stops preloading, may
 * report a close, and clears the manager's shown dialog; recycle drops the views and references.
 */
package com.ew.sdk.task.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ew.sdk.R;
import com.ew.sdk.task.actuator.TaskActuator;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.manager.ITaskManger;
import com.ew.sdk.task.manager.TaskActuatorManager;
import com.ew.sdk.task.manager.TaskManager;
import com.ew.sdk.task.model.TaskStatistics;
import com.ew.sdk.task.presenter.TaskActuatorImpl;
import com.ew.sdk.task.presenter.TaskPresenterImpl;
import com.ew.sdk.task.presenter.TaskWebActivityImpl;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.DeviceUtil;

/**
 * popWindow 类型插屏创建
 */

public class TaskPopWindow extends Dialog implements View.OnClickListener, TaskView {

    public static final String TAG = "TaskPopWindow";

    public RelativeLayout container;
    public WebView webView;
    public String templateName;
    public ImageView ivClose;

    /**
     * Actuator of the task on show, read by showTask for the show statistic; the dismiss listener
     * nulls it once used, so a second dismiss callback skips the statistics.
     */
    public TaskActuator taskActuator;

    public TaskPopWindow(Activity activity, int themeResId, TaskBean taskBean, final TaskActuator taskActuator) {
        super(activity, themeResId);
        this.taskActuator = taskActuator;
        // 保存执行器
        saveActuator(taskActuator);

        TaskBranchBean taskBranchBean;
        // With no current branch the dialog gets no content view, no template name and no dismiss
        // listener.
        if ((taskBranchBean = TaskTools.getCurrentTaskBranch(taskBean)) != null) {
            mathTemplateName(taskBranchBean);
            calculateViewSize(activity, taskBranchBean.isShowRule());

            setOnDismissListener(getOnDismissListener());
        }
    }

    private OnDismissListener getOnDismissListener() {
        return new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (DLog.isDebug()) {
                    DLog.d(TAG + " pop window dismiss");
                }
                ITaskManger.getInstance().setShowIntersPop(false);
                TaskActuatorManager.getInstance().setShowBannerRule(false);

                TaskPresenterImpl.getInstance().preloadTask(false);

                if (taskActuator != null) {
                    TaskBean taskBean = taskActuator.getTask();
                    // Close statistics are skipped entirely while a single task is being executed.
                    if (!TaskActuatorManager.getInstance().isExecuteSingleTask()) {
                        String locationType;
                        // 如果是以banner样式展示的Rule，关闭更新任务的bannerPopWindow属性为false
                        if ("sdk_banner".equals(ITaskManger.getInstance().getShowPopWindowLocationType())) {
                            taskBean.setBannerPopWindow(false);
                            TaskActuatorImpl.getInstance().updateTaskActuator(taskBean, "sdk_banner");
                            locationType = "popwindow";
                        } else {
                            locationType = ITaskManger.getInstance().getShowPopWindowLocationType();
                        }
                        // 上报统计  popWindow关闭时
                        if (!TaskActuatorManager.getInstance().isShowDetailIng()) {
                            TaskStatistics.getInstance().close(taskBean, locationType);
                        }
                    }

                    taskActuator = null;
                }

                // 清除显示的dialog
                TaskManager.getInstance().clearShowDialog();
            }
        };
    }

    private View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Returning true consumes ACTION_MOVE so the page cannot be scrolled or dragged;
                // down and up events return false and still reach the web view as taps.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Example: a rule branch on a portrait activity gives 254 dp wide by 452 dp tall, and a detail
     * branch gives 320 by 250 whatever the orientation; both are converted to pixels before
     * initView.
     */
    private void calculateViewSize(Activity activity, boolean isShowRule) {
        // PopWindow View的默认宽高，Rule
        int width = 452;
        int height = 254;

        if (isShowRule) {
            if (TaskTools.isPortrait(activity)) {
                // 竖屏
                width = 254;
                height = 452;
            } else {
                // 横屏
                width = 452;
                height = 254;
            }
        } else {
            // Detail
            width = 320;
            height = 250;
        }
        initView(activity, DeviceUtil.dip2px(activity, width), DeviceUtil.dip2px(activity, height), isShowRule);
    }

    private void initView(Activity activity, int width, int height, boolean isShowRule) {

        // Container, web view and close icon are created only when their fields are null; recycle
        // nulls them all.
        if (container == null) {
            container = new RelativeLayout(getContext());
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(params);

        FrameLayout frameLayout = new FrameLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        // The rule is added after setLayoutParams but still takes effect, because the frame holds
        // this same params object.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        if (webView == null) {
            webView = new WebView(getContext());
        }
        TaskWebActivityImpl.getInstance().initWebView(activity, webView, false, null);
        TaskWebActivityImpl.getInstance().registerJsModule();
        RelativeLayout.LayoutParams wlViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(wlViewParams);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOnTouchListener(getOnTouchListener());
        frameLayout.addView(webView);

        if (ivClose == null) {
            ivClose = new ImageView(getContext());
        }

        FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ivClose.setOnClickListener(this);
        closeLayoutParams.gravity = Gravity.END;
        int dp = DeviceUtil.dip2px(getContext(), 8);
        closeLayoutParams.setMargins(0, dp, dp, 0);
        ivClose.setLayoutParams(closeLayoutParams);
        // The white close icon is used only for a portrait rule; the landscape rule and the detail
        // view get the black one.
        if (isShowRule && TaskTools.isPortrait(getContext())) {
            ivClose.setImageResource(R.mipmap.ew_task_white_close);
        } else {
            ivClose.setImageResource(R.mipmap.ew_task_blackclose);
        }
        frameLayout.addView(ivClose);

        // Ad label variant is 0 when either size equals -1 (the value of MATCH_PARENT), otherwise
        // 1.
        int type = 1;
        if (width == -1 || height == -1) {
            type = 0;
        }
        frameLayout.addView(TaskManager.getInstance().getAdLabel(getContext(), type));

        container.addView(frameLayout);

        setContentView(container);
    }

    /**
     * 匹配展示的任务模板
     * <p>
     * PopWindow的模板：interstitial、interstitialDesc
     */
    private void mathTemplateName(TaskBranchBean taskBranchBean) {
        // Rule branches get "interstitial"; detail branches and a null branch get
        // "interstitialDesc".
        templateName = taskBranchBean != null && taskBranchBean.isShowRule() ? "interstitial" : "interstitialDesc";
    }

    /**
     * 保存actuator引用
     */
    private void saveActuator(TaskActuator actuator) {
        // Keyed by the current location type so the actuator can be found later, for example by
        // WebActivity.showDetailPage through queryTaskActuator.
        TaskActuatorImpl.getInstance().saveTaskActuator(ITaskManger.getInstance().getShowPopWindowLocationType(), actuator);
    }


    @Override
    public void onClick(View v) {
        // Only the close icon dismisses; other clicks are ignored.
        if (v != null && v == ivClose) {
            dismiss();
        }
    }

    /**
     * Releases the content views and clears the web view through TaskTools, then drops every
     * reference held by this dialog.
     */
    public void recycle() {
        if (DLog.isDebug()) {
            DLog.d("task recycle popWidow resource");
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (webView != null) {
            TaskTools.clearWebView(webView);
            webView = null;
        }
        if (!TextUtils.isEmpty(templateName)) {
            templateName = null;
        }
        if (ivClose != null) {
            ivClose = null;
        }
        if (taskActuator != null) {
            taskActuator = null;
        }
    }

    @Override
    public void showTask() {
        // task 模板展示
        TaskPresenterImpl.getInstance().showTask(webView, templateName, false);
        // 显示popWindow
        show();

        if (taskActuator != null) {
            TaskBean taskBean = taskActuator.getTask();
            TaskStatistics.getInstance().singleTaskShow(taskBean, "PopWindow");
        }
    }
}
