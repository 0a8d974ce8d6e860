/*
 * Shows a task page in a WebView inside a Dialog as an interstitial, with a close button and an ad
 * label laid over it. The constructor registers the actuator under "sdk_inter", marks the
 * interstitial as shown, and picks a template and size from the task's content style and current
 * branch. It then builds the content view and installs the dismiss listener. If there is no
 * current branch, none of this layout or listener setup runs. showTask loads the template, shows
 * the dialog and records a show. On dismissal the pop flag is cleared, the next task is preloaded,
 * a close is conditionally reported and the manager's dialog is cleared.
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
import com.ew.sdk.task.TaskViewListener;
import com.ew.sdk.task.actuator.TaskActuator;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.bean.TaskContentBean;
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
 * 任务插屏
 */
public class TaskInterstitial extends Dialog implements View.OnClickListener, TaskView {

    /**
     * Part of the dialog's content view; recycle clears it and sets it to null.
     */
    public WebView webView;
    public String templateName;
    public ImageView ivClose;
    public TaskViewListener viewListener;
    /**
     * Set to null by the dismiss listener after reporting, so a later dismiss callback does not
     * report a close again.
     */
    public TaskActuator taskActuator;

    /**
     * taskBean must be non-null, since its content and branch are read directly.
     */
    public TaskInterstitial(final Activity context, int style, TaskBean taskBean,
                            TaskActuator taskActuator, TaskViewListener listener) {
        super(context, style);

        this.taskActuator = taskActuator;
        this.viewListener = listener;
        // save actuator
        saveActuator(this.taskActuator);
        // Set before the branch check, so it is set even when no view gets built.
        ITaskManger.getInstance().setShowInterstitial(true);

        TaskContentBean taskContentBean = taskBean.getTaskContent();
        TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(taskBean);
        if (taskBranchBean != null) {
            mathTemplateName(taskContentBean, taskBranchBean);
            //弹窗样式、window形状
            calculateViewSize(context, taskContentBean, taskBranchBean.isShowRule());
            // The dismiss listener is attached only when a current branch exists.
            setOnDismissListener(getOnDismissListener());
        }
    }

    /**
     * Sizes are chosen in dp and then converted, and -1, the value of MATCH_PARENT, is left
     * unconverted. Example: a rule template in portrait gives 254x452 dp and a description
     * template gives 320x250 dp. A "photo" or "photo_text" style overrides both: 480x854 dp in
     * portrait on a pad, or full screen on a phone.
     */
    private void calculateViewSize(Activity context, TaskContentBean taskContentBean, boolean ruleShow) {
        int width = -1;
        int height = -1;
        if (ruleShow) {
            if (TaskTools.isPortrait(context)) {
                // height > width
                width = 254;
                height = 452;
            } else {
                width = 452;
                height = 254;
            }
        } else {
            width = 320;
            height = 250;
        }
        String sdkInterStyle = taskContentBean.getSdkInterStyle();
        if ("photo".equals(sdkInterStyle) || "photo_text".equals(sdkInterStyle)) {
            if (DeviceUtil.isPad(context)) {
                if (TaskTools.isPortrait(context)) {
                    // height > width
                    width = 480;  // webView
                    height = 854;  // webView
                } else {
                    width = 854;
                    height = 480;
                }
            } else {
                // full screen on phones
                width = -1;
                height = -1;
            }
        }
        if (width != -1) {
            width = DeviceUtil.dip2px(context, width);
        }
        if (height != -1) {
            height = DeviceUtil.dip2px(context, height);
        }
        initView(context, width, height);
    }

    private OnDismissListener getOnDismissListener() {
        return new OnDismissListener() {
            // Runs for every dismissal, whether it comes from the close button or elsewhere.
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (DLog.isDebug()) {
                    DLog.d("Task_PeiQiPig pop window dismiss,execute:" + TaskActuatorManager.getInstance().isExecuteSingleTask());
                }
                ITaskManger.getInstance().setShowIntersPop(false);
                // reload plaque
                TaskPresenterImpl.getInstance().preloadTask(false);

                if (taskActuator != null) {
                    TaskBean taskBean = taskActuator.getTask();
                    // The close report is skipped in single-task mode and while the detail view is
                    // showing.
                    if (!TaskActuatorManager.getInstance().isExecuteSingleTask() &&
                            !TaskActuatorManager.getInstance().isShowDetailIng()) {
                        // 非单任务展示进入插屏详情
                        TaskStatistics.getInstance().close(taskBean, "sdk_inter");
                    }
                    // With the actuator cleared, any later dismiss callback skips the close
                    // report.
                    taskActuator = null;
                }
                TaskManager.getInstance().clearShowDialog();
            }
        };
    }

    /**
     * Returning true for ACTION_MOVE consumes drag events before the WebView gets them, so touch
     * drags do not scroll the page. Down and up events return false and still reach the page as
     * taps.
     */
    private View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        return true;
                }
                return false;
            }
        };
    }

    /**
     * A full-size RelativeLayout centres a FrameLayout of the given size. The FrameLayout stacks
     * the transparent WebView, the close button at the top end with 8 dp margins, and the ad
     * label, in that order, so later children draw on top.
     */
    private void initView(Activity activity, final int width, final int height) {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(layoutParams);

        FrameLayout frameLayout = new FrameLayout(getContext());
        if (DLog.isDebug()) {
            DLog.d("interstitial width:" + width + " height:" + height);
        }
        RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(width, height);
        frameLayout.setLayoutParams(frameLayoutParams);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);

        frameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        if (webView == null) {
            webView = new WebView(getContext());
        }
        TaskWebActivityImpl.getInstance().initWebView(activity, webView, false, null);
        TaskWebActivityImpl.getInstance().registerJsModule();
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewLayoutParams);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOnTouchListener(getOnTouchListener());
        frameLayout.addView(webView);

        // create close button
        if (ivClose == null) {
            ivClose = new ImageView(getContext());
        }
        FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ivClose.setOnClickListener(this);
        ivParams.gravity = Gravity.END;
        int margin = DeviceUtil.dip2px(getContext(), 8);
        ivParams.setMargins(0, margin, margin, 0);
        ivClose.setLayoutParams(ivParams);
        ivClose.setImageResource(R.mipmap.ew_task_close);
        // add view
        frameLayout.addView(ivClose);

        // The label type is 1 only when both sides are fixed pixel sizes; a full-screen layout
        // using -1 keeps type 0.
        int adType = 0;
        if (width != -1 && height != -1) {
            adType = 1;
        }
        frameLayout.addView(TaskManager.getInstance().getAdLabel(getContext(), adType));

        relativeLayout.addView(frameLayout);
        setContentView(relativeLayout);
    }

    /**
     * 确定模版
     */
    private void mathTemplateName(TaskContentBean taskContentBean, TaskBranchBean taskBranchBean) {
        // Each photo style has its own template. Any other style, including null, falls back to
        // the rule or description template according to the branch's showRule flag.
        String style = taskContentBean.getSdkInterStyle();
        if ("photo".equals(style)) {
            templateName = "interstitialHasResource";
        } else if ("photo_text".equals(style)) {
            templateName = "squareAds";
        } else {
            if (taskBranchBean == null || !taskBranchBean.isShowRule()) {
                // 描述
                templateName = "interstitialDesc";
            } else {
                // 规则
                templateName = "interstitial";
            }
        }
    }

    private void saveActuator(TaskActuator taskActuator) {
        TaskActuatorImpl.getInstance().saveTaskActuator("sdk_inter",
                taskActuator);
    }

    /**
     * Clears the WebView through TaskTools and drops the references to the template, listener,
     * close button and actuator.
     */
    public void recycle() {
        if (DLog.isDebug()) {
            DLog.d("task recycle interstitial resource");
        }
        if (webView != null) {
            TaskTools.clearWebView(webView);
            webView = null;
        }
        if (!TextUtils.isEmpty(templateName)) {
            templateName = null;
        }
        if (viewListener != null) {
            viewListener = null;
        }
        if (ivClose != null) {
            ivClose = null;
        }
        if (taskActuator != null) {
            taskActuator = null;
        }
    }

    /**
     * Loads the template first and then shows the dialog. A show statistic is recorded only while
     * an actuator is still held.
     */
    @Override
    public void showTask() {
        TaskPresenterImpl.getInstance().showTask(webView, templateName, false);
        show();
        if (taskActuator != null) {
            TaskBean taskBean = taskActuator.getTask();
            TaskStatistics.getInstance().singleTaskShow(taskBean, "interstitial");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewListener != null) {
            viewListener.onShow();
        }
    }

    /**
     * Only the close button dismisses the dialog, and dismissing triggers the dismiss listener and
     * its close reporting.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;
        if (view == ivClose) {
            dismiss();
        }
    }

    /**
     * onClose fires on every detach. Unlike the banner and native views, this view does not
     * recycle here.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (viewListener != null) {
            viewListener.onClose();
        }
    }

}
