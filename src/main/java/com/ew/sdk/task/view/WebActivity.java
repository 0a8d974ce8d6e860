/*
 * Hosts a full-screen WebView showing the task list, a rule, or a task detail page, chosen from
 * the intent extras taskListKey, taskDetailKey and locationTypeKey. onResume redraws the list when
 * taskListKey is set and then tries the detail page. showRule and showDetail record which page is
 * up, so onBackPressed can step back to the list instead of finishing. isBack starts false in
 * onCreate and turns true once a detail page is shown, so a later resume with taskDetailKey
 * returns to the list or finishes instead of reloading the detail. onDestroy stops preloading,
 * reports an early list close and frees the web view.
 */
package com.ew.sdk.task.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ew.sdk.task.actuator.TaskActuator;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.manager.ITaskManger;
import com.ew.sdk.task.manager.TaskActuatorManager;
import com.ew.sdk.task.manager.TaskManager;
import com.ew.sdk.task.model.TaskStatistics;
import com.ew.sdk.task.presenter.TaskActuatorImpl;
import com.ew.sdk.task.presenter.TaskCheck;
import com.ew.sdk.task.presenter.TaskPresenterImpl;
import com.ew.sdk.task.presenter.TaskWebActivityImpl;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.DLog;

public class WebActivity extends Activity implements IWebActivity {

    public WebView webView;

    /**
     * The initial true is overwritten to false in onCreate; see detailPageComeBack for how it is
     * read.
     */
    public boolean isBack = true;
    /**
     * Public back-navigation flags; showTaskList clears both, and showDetailPage sets showDetail.
     */
    public boolean showRule = false;
    public boolean showDetail = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBack = false;
        // 检查当前方向
        TaskManager.getInstance().stableScreen(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initContentView();
    }

    @Override
    public void initContentView() {
        FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        if (webView == null) {
            if (DLog.isDebug()) {
                DLog.d("task web new web");
            }
            webView = new WebView(this);
        }
        webView.setLayoutParams(rlLayoutParams);
        TaskWebActivityImpl.getInstance().registerJsModule();

        TaskWebActivityImpl.getInstance().initWebView(this, webView, true, null);

        relativeLayout.addView(webView);
        frameLayout.addView(relativeLayout, rlLayoutParams);
        // Ad label type 0, the variant TaskPopWindow picks when a size is MATCH_PARENT.
        frameLayout.addView(TaskManager.getInstance().getAdLabel(this, 0));
        addContentView(frameLayout, layoutParams);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (DLog.isDebug()) {
            DLog.d("web onDestroy");
        }

        if (DLog.isDebug()) {
            DLog.d("Task_WebActivity onDestroy，markTaskListExecute:" + TaskActuatorManager.getInstance().isExecuteTaskList());
        }
        // 关闭预加载
        TaskPresenterImpl.getInstance().preloadTask(false);

        String locationType = getIntent().getStringExtra("locationTypeKey");
        boolean showTaskList = getIntent().getBooleanExtra("taskListKey", false);

        // 提前结束后，结束统计
        if (!TaskActuatorManager.getInstance().isExecuteTaskList() && showTaskList) {
            TaskStatistics.getInstance().taskListClose();
        }

        // For "list" launches the intent is rewritten to list only, with the detail flag off.
        if ("list".equals(locationType)) {
            // 弹出列表页时关闭
            getIntent().putExtra("taskDetailKey", false);
            getIntent().putExtra("taskListKey", true);
        }

        // 清除资源
        TaskTools.clearWebView(webView);
        webView = null;
        // Shared destroy flag; showTaskList runs the experience-time check only while it is unset.
        TaskActuatorManager.getInstance().setDestroy(true);
    }

    @Override
    public void onBackPressed() {
        if (DLog.isDebug()) {
            DLog.d("onBackPressed: showRule:" + showRule + " showDetail:" + showDetail);
        }
        if (webView != null) {
            // From a rule the page's closeModule script is run, preloading stops and the list is
            // shown; the activity stays open.
            if (showRule) {
                // 关闭模块
                TaskPresenterImpl.getInstance().preloadTask(false);
                webView.loadUrl("javascript:closeModule()");
                // 不退出。展示任务列表
                showRule = false;
                showTaskList();
                return;
            }

            // From a detail page the list is shown only when taskListKey was set; otherwise this
            // falls through to the close report and finish.
            if (showDetail) {
                showDetail = false;
                boolean showTaskList = getIntent().getBooleanExtra("taskListKey", false);
                if (showTaskList) {
                    showTaskList();
                    return;
                }
            }
        }

        // Reached with no web view, from the list page, or from a detail page opened without
        // taskListKey.
        String locationType = getIntent().getStringExtra("locationTypeKey");
        ITaskManger.getInstance().statisticsIntersPopClose(locationType);
        finish();
    }

    @Override
    public void onPause() {
        if (DLog.isDebug()) {
            DLog.d("task web onPause");
        }
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // 分享奖励
        if (ITaskManger.getInstance().isExecuteShareTask()) {
            ITaskManger.getInstance().setExecuteShareTask(false);
            ITaskManger.getInstance().setExecuteShareRestart(true);
        }
        if (DLog.isDebug()) {
            DLog.d("task web onRestart");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (DLog.isDebug()) {
            DLog.d("task web onResume");
        }

        // Cleared on every resume; on return onRestart runs first and has already moved it into
        // the restart flag.
        ITaskManger.getInstance().setExecuteShareTask(false);
        // 判断 taskList 是否展示
        showTaskList();
        // 判断是否需要加载复制路径的detail页
        showDetailPage(null, null);
        // 检查是否有已安装的应用
        TaskCheck.getInstance().checkHasInstallTask();
    }

    /**
     * show task list
     */
    @Override
    public void showTaskList() {
        showRule = false;
        showDetail = false;
        boolean showTaskList = getIntent().getBooleanExtra("taskListKey", false);
        if (showTaskList) {
            if (!TaskActuatorManager.getInstance().isDestroy()) {
                TaskActuatorManager.getInstance().setDestroy(false);
                TaskCheck.getInstance().checkTaskExperienceTime(true);
            }

            // 处理奖励部分数据
            TaskShowMsg.getInstance().showRewardsMsg(this);
            // 显示 task list
            TaskPresenterImpl.getInstance().showTask(webView, null, false);
        }
    }

    /**
     * show detail page
     */
    @Override
    public void showDetailPage(TaskBean taskBean, TaskBranchBean taskBranchBean) {


        // Nothing is shown once onDestroy has released the web view.
        if (webView == null) {
            return;
        }

        // Any pending copy location and enter type are cleared on each call.
        if (!TextUtils.isEmpty(ITaskManger.getInstance().getCopyLocationType())) {
            ITaskManger.getInstance().setCopyEnterType(null);
            ITaskManger.getInstance().setCopyLocationType(null);
        }

        if (taskBean == null) {
            boolean showDetailPage = getIntent().getBooleanExtra("taskDetailKey", false);
            if (showDetailPage) {
                String locationType = getIntent().getStringExtra("locationTypeKey");
                // Once a detail page has been shown, a later resume returns to the list or closes
                // instead of loading it again.
                if (detailPageComeBack(locationType)) return;

                // Actuator stored by location type, as TaskPopWindow.saveActuator does; a null
                // actuator or a null branch leaves the page as it is.
                TaskActuator actuator = TaskActuatorImpl.getInstance().queryTaskActuator(locationType);
                if (actuator != null) {
                    taskBean = actuator.getTask();
                    taskBranchBean = TaskTools.getCurrentTaskBranch(taskBean);
                }
            }
        }
        // A taskBean passed in with a null branch shows nothing.
        if (taskBranchBean != null) {
            isBack = true;
            // 复制成功统计
            TaskStatistics.getInstance().detailCopyPage(taskBean);
            String templateName = taskBranchBean.getDetailTemplet();

            showDetail = true;
            // Shared flag that TaskPopWindow's dismiss listener checks to skip its close
            // statistic.
            TaskActuatorManager.getInstance().setShowDetailIng(true);

            // 执行detailPage
            TaskPresenterImpl.getInstance().showTask(webView, templateName, true);
        }

    }

    /**
     * taskDetail页面在回退时，回到页面
     */
    private boolean detailPageComeBack(String locationType) {
        // Example: location "list" shows the list; any other value, null included, reports a close
        // and finishes; both return true so the caller stops.
        if (isBack) {
            // 回到 taskList 页面
            if ("list".equals(locationType)) {
                showTaskList();
            } else {
                ITaskManger.getInstance().statisticsIntersPopClose(locationType);
                finish();

            }
            return true;
        }
        return false;
    }

}
