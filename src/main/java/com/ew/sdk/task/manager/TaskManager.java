/*
 * Shows task offers as a banner, interstitial, native view, pop-up window or task-list activity,
 * marks finished tasks complete and pays out their rewards. Each show path loads a cached task
 * from TaskPresenterImpl for a page type and location. It gets an actuator from
 * TaskActuatorFactory, stamps the enter and location types onto the task, registers it with
 * setTask, then builds and shows the view. Interstitials and pop-ups share the showDialog field
 * and the ITaskManger show-inters-pop flag; while that flag is set, a newly built dialog is stored
 * but not shown. completeTask records a completion, and rewardsUser later pays the stored rewards
 * and removes the completed tasks.
 */
package com.ew.sdk.task.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.plugin.TaskActiveListener;
import com.ew.sdk.task.TaskViewListener;
import com.ew.sdk.task.actuator.TaskActuator;
import com.ew.sdk.task.actuator.TaskActuatorFactory;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskStatistics;
import com.ew.sdk.task.presenter.TaskActuatorImpl;
import com.ew.sdk.task.presenter.TaskPresenterImpl;
import com.ew.sdk.task.presenter.TaskShow;
import com.ew.sdk.task.util.TaskState;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.task.view.TaskBanner;
import com.ew.sdk.task.view.TaskInterstitial;
import com.ew.sdk.task.view.TaskNative;
import com.ew.sdk.task.view.TaskPopWindow;
import com.ew.sdk.task.view.TaskShowMsg;
import com.ew.sdk.task.view.WebActivity;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskManager implements TaskShow {
    public static final TaskManager instance = new TaskManager();
    /**
     * The last interstitial or pop-up built, whether or not it was shown; clearShowDialog
     * dismisses, recycles and resets it.
     */
    public Dialog showDialog;

    /**
     * Each completed task is set to CLOSE, written back to today's tasks and reported as rewarded,
     * before rewardsUser deletes the completed records.
     */
    private void clearCompleteTasks(){
        ArrayList<TaskBean> tasks = TaskDataImpl.getInstance().queryCompleteTask();
        if(tasks != null && tasks.size()>0){
            for(TaskBean taskBean:tasks){
                taskBean.setTaskState(TaskState.CLOSE);
                TaskDataImpl.getInstance().updateTodayTask(taskBean);
                TaskStatistics.getInstance().rewards(taskBean);
            }
        }
    }


    public static TaskManager getInstance(){
        return instance;
    }

    /**
     * Each entry with a positive count goes to the rewards listener with its key; zero or negative
     * counts are skipped.
     */
    private void grantRewards(final Activity activity, HashMap<String,Integer> rewardsList){
        for(HashMap.Entry<String,Integer>entry:rewardsList.entrySet()){
            int rewardCount = entry.getValue();
            if(rewardCount<=0){
                continue;
            }
            if(DLog.isDebug()){
                DLog.d("Task_PeiQiPig rewards user:"+rewardCount+" "+entry.getKey());
            }
            if(ITaskManger.getInstance().getRewardsListener()!= null){
                ITaskManger.getInstance().getRewardsListener().onReward(activity,entry.getKey(),rewardCount);
            }
        }
    }

    /**
     * Runs only when no rewards listener took the rewards. It passes the count without the key, so
     * {"coin":5,"gem":0} gives a single call with 5.
     */
    private void grantActiveRewards(final Activity activity, HashMap<String,Integer> rewardsList, boolean isGranted){
        TaskActiveListener rewardListener = ITaskManger.getInstance().getTaskActiveListener();
        if(rewardListener == null || isGranted){
            return;
        }
        for(HashMap.Entry<String,Integer>entry:rewardsList.entrySet()){
            int rewardCount = entry.getValue();
            if(rewardCount<=0){
                continue;
            }
            if(DLog.isDebug()){
                DLog.d("Task_PeiQiPig rewards user:"+rewardCount+" "+entry.getKey());
            }
            rewardListener.onReward(activity,rewardCount);
        }
    }


    @Override
    public void rewardsUser(Activity activity) {
        // The lock covers reading, paying and deleting the rewards, so two concurrent calls cannot
        // both pay the same stored rewards.
        synchronized (TaskManager.this) {
            HashMap<String,Integer> rewardsList = TaskDataImpl.getInstance().queryCompleteTaskRewardsMsg();
            if(rewardsList != null && rewardsList.size()>0) {
                boolean granted = false;
                // The rewards listener takes priority, and the active listener is used only when
                // none is set.
                if(ITaskManger.getInstance().getRewardsListener()!=null) {
                    granted = true;
                    grantRewards(activity, rewardsList);
                }
                grantActiveRewards(activity, rewardsList,granted);
            }
            // Closing and deleting run even when the rewards list is null or empty.
            clearCompleteTasks();
            TaskDataImpl.getInstance().deleteCompleteTask();
            TaskDataImpl.getInstance().deleteCompleteTaskRewardsMsg();

        }

    }

    /**
     * 上报广告统计数据
     *
     * @param taskBean 广告拉取者数据
     */
    private void reportTaskStatistics(TaskBean taskBean) {
        //Android 6.0以上，对于已安装的激活广告，需要上报running数据
        if (TaskTools.isAppTask(taskBean) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)) {
            // The running statistic is sent only for an installed app task that has not yet
            // reported it; completeTask sets the flag after this call, so later completions skip
            // it.
            if (taskBean.isStatisticRunning() || !TaskTools.isInstall(taskBean)) {
                //对于第一次完成激活广告后，再次完成的激活广告不再统计running数据
            } else {
                if(DLog.isDebug()){
                    DLog.d("statistics running");
                }
                TaskStatistics.getInstance().running(taskBean);
            }
        }
        // Every completed task reports the complete statistic.
        TaskStatistics.getInstance().complete(taskBean);
    }

    /**
     * 首页插屏延迟8秒关闭
     * @param taskBean 激活cpi
     * @return true when the interstitial page is home
     */
    private boolean scheduleHomeDialogClear(TaskBean taskBean){
        // Without a handler this reports false, so closeShowDialog goes on to its other checks.
        if(BaseAgent.HANDLER == null){
            return false;
        }
        if("home".equals(taskBean.getInterstitialPage())) {
            // The runnable reads showDialog when it fires eight seconds later and clears whichever
            // dialog is stored at that time.
            BaseAgent.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(showDialog != null) {
                        clearShowDialog();
                    }
                }
            }, 8000);
            return true;
        }
        return false;
    }
    /**
     * 完成任务
     * @param task 需要完成的任务
     */
    @Override
    public void completeTask(TaskBean task) {
        if(task == null){
            return;
        }
        // Order matters here: the executing task is cleared, and statistics are reported before
        // setStatisticRunning(true), so the first completion can still send running.
        TaskShowMsg.getInstance().setShowRewardTask(task);
        task.setTaskState(TaskState.COMPLETED);
        TaskDataImpl.getInstance().saveExecuteTask(null);
        reportTaskStatistics(task);
        task.setStatisticRunning(true);
        task.setCloseTaskTime(System.currentTimeMillis());
        // The completed task is saved so that rewardsUser can later close it and pay its rewards.
        TaskDataImpl.getInstance().saveCompleteTask(task);
        TaskDataImpl.getInstance().updateTodayTask(task);
        //预加载task至缓存
        TaskPresenterImpl.getInstance().preloadTask(true);
        String showLocationType = task.getShowLocationType();

        if (DLog.isDebug()) {
            DLog.d(" complete task, taskId:" + task.getId() + " locationType:" + showLocationType);
        }
        // The actuator for the task's stored location type is updated with the completed task.
        TaskActuatorImpl.getInstance().updateTaskActuator(task, showLocationType);
    }

    /**
     * 创建广告标签
     *
     * @param context 当前环境上下文
     * @param bgState 背景风格，1：海报，其他：默认，当前仅支持两个背景
     * @return TextView 可以直接添加到顶级布局上
     */
    public TextView getAdLabel(Context context, int bgState) {
        if (context == null) {
            return null;
        }
        int adlabelState = R.drawable.ew_task_adlabel_bg;
        // 1 selects the poster background; any other value keeps the default one.
        if (bgState == 1) {
            adlabelState = R.drawable.ew_task_two_adlabel_bg;
        }
        TextView imageView = new TextView(context);
        imageView.setGravity(Gravity.CENTER);
        imageView.setText(R.string.ew_task_adLabel);
        // An 18 dp square placed at the bottom of a FrameLayout parent.
        int size = DeviceUtil.dip2px(context, 18);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.BOTTOM;//设置标签相对于父控件的位置
        imageView.setLayoutParams(lp);//控件宽高
        imageView.setTextSize(10);
        imageView.setTextColor(context.getResources().getColor(R.color.ew_task_adlabel));
        imageView.setBackgroundResource(adlabelState);
        return imageView;
    }

    /**
     * 获取Banner并显示
     *
     * @param activity      当前环境Activity
     * @param length        获得banner层级
     * @param taskListener 任务监听接口
     * @return null为没有可拉取的任务, 有效值可以被直接添加到view层级中
     */
    @Override
    public View showBanner(Activity activity, int length, TaskViewListener taskListener) {
        if (activity == null) {
            return null;
        }
        // A missing task or a missing actuator both give null, so callers add nothing to their
        // layout.
        TaskBean taskBean = (TaskBean) TaskPresenterImpl.getInstance().loadTask(false, ITaskManger.getInstance().getShowBannerType(), "sdk_banner");
        TaskBanner bannerTask = null;
        if (taskBean == null) {
            return bannerTask;
        }
        TaskActuator taskActuator = TaskActuatorFactory.getTaskActuator(taskBean);
        if (taskActuator == null) {
            return bannerTask;
        }
        taskBean.setEnterType("sdk_banner");
        taskBean.setShowLocationType("sdk_banner");
        //注册当前的广告拉取者位置
        taskActuator.setTask(taskBean);
        bannerTask = new TaskBanner(activity, taskActuator, length, taskListener);
        bannerTask.showTask();
        return bannerTask;
    }

    private void loadInterstitial(Activity activity, String pageType, TaskViewListener taskListener){
        //从缓存中获取可以拉取的广告数据
        TaskBean taskBean = (TaskBean) TaskPresenterImpl.getInstance().loadTask(false, ITaskManger.getInstance().getShowInterstitialType(), "sdk_inter");
        // The poster check runs before the view is built, so a missing image has already switched
        // the style to "default".
        TaskHasManager.getInstance().interPhotoExist(activity, taskBean);
        TaskActuator taskActuator = TaskActuatorFactory.getTaskActuator(taskBean);
        if (taskActuator == null) {
            return;
        }
        // The page type stored here is what scheduleHomeDialogClear later compares with "home".
        taskBean.setInterstitialPage(pageType);
        taskBean.setShowLocationType("sdk_inter");
        taskBean.setEnterType("sdk_interstitial");
        //注册当前的广告拉取者位置
        taskActuator.setTask(taskBean);
        TaskInterstitial interstitial = new TaskInterstitial(activity, TaskTools.matchIntersDialogThem(taskBean), taskBean, taskActuator, taskListener);
        // The dialog is stored even when the flag stops it from showing.
        showDialog = interstitial;
        if (!ITaskManger.getInstance().isShowIntersPop()) {
            ITaskManger.getInstance().setShowIntersPop(true);
            interstitial.showTask();
        }
    }

    /**
     * 获取插屏并显示
     *
     * @param activity      当前环境Activity
     * @param pageType      当前offer所属场景 1：激活首页面， 2：主页面，用于过滤带有前置offer的数据,
     * @param taskListener 任务监听
     */
    @Override
    public void showInterstitial(final Activity activity,final String pageType, final TaskViewListener taskListener) {
        // Without a handler nothing is shown, even when called on the main thread.
        if(BaseAgent.HANDLER == null){
            return;
        }
        if (TaskTools.isMainThread()) {
            loadInterstitial(activity, pageType, taskListener);
        }else {
            // Calls from other threads are posted to the handler, so the dialog is built in the
            // posted runnable.
            BaseAgent.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    loadInterstitial(activity, pageType, taskListener);
                }
            });
        }
    }

    /**
     * @param activity     当前环境Activity
     * @param taskListener 任务监听
     */
    @Override
    public View showNative(Activity activity, TaskViewListener taskListener) {
        if (activity == null) {
            return null;
        }
        TaskBean taskBean = (TaskBean) TaskPresenterImpl.getInstance().loadTask(false, ITaskManger.getInstance().getShownNativeType(), "sdk_native");
        if (taskBean == null) {
            return null;
        }
        //检查推广位图片
        TaskHasManager.getInstance().nativePhotoExist(taskBean);
        TaskActuator taskActuator = TaskActuatorFactory.getTaskActuator(taskBean);
        if (taskActuator == null) {
            return null;
        }
        taskBean.setEnterType("sdk_native");
        taskBean.setShowLocationType("sdk_native");
        //注册当前的广告拉取者位置
        taskActuator.setTask(taskBean);
        TaskNative taskNative = new TaskNative(activity, taskBean,taskActuator,taskListener);
        taskNative.showTask();
        return taskNative;
    }

    /**
     * 展示弹窗形式的任务布局
     *  @param activity          当前环境 Activity
     * @param pageType          当前offer所属场景 1：激活首页面， 2：主页面，用于过滤带有前置offer的数据
     * @param bannerPopLocation 当前offer播放位置条件
     */
    @Override
    public void showPopWindow(Activity activity, String pageType, String enterType, String bannerPopLocation, TaskBean taskBean) {
        // The pop-up location stored here is what closeShowDialog later compares with a task's
        // location type.
        ITaskManger.getInstance().setShowPopWindowType(pageType);
        ITaskManger.getInstance().setShowPopWindowLocationType(bannerPopLocation);
        if (taskBean == null) {
            taskBean = (TaskBean) TaskPresenterImpl.getInstance().loadTask(false, pageType, bannerPopLocation);
        } else {
            // A task passed in by the caller is marked as a banner pop-up and loses its page, so
            // the home-page delayed close never applies to it.
            taskBean.setBannerPopWindow(true);
            taskBean.setInterstitialPage(null);
        }

        TaskActuator taskActuator = TaskActuatorFactory.getTaskActuator(taskBean);
        if (taskActuator == null) {
            return;
        }
        taskBean.setEnterType(enterType);
        taskBean.setShowLocationType(bannerPopLocation);
        //注册当前的广告拉取者位置
        taskActuator.setTask(taskBean);
        // Built with the full-screen dialog style, and kept in showDialog like an interstitial.
        TaskPopWindow popWindow = new TaskPopWindow(activity, R.style.ew_task_full_dialog, taskBean, taskActuator);
        showDialog = popWindow;
        if (!ITaskManger.getInstance().isShowIntersPop()) {
            ITaskManger.getInstance().setShowIntersPop(true);
            popWindow.showTask();
        }
    }

    public void clearShowDialog(){
        if(showDialog == null){
            return;
        }
        // A dialog is dismissed only if it is showing, but both known kinds are recycled in every
        // case before the field is reset.
        if(showDialog.isShowing()){
            showDialog.dismiss();
        }
        if(showDialog instanceof TaskPopWindow){
            ((TaskPopWindow)showDialog).recycle();
        }
        if(showDialog instanceof TaskInterstitial){
            ((TaskInterstitial)showDialog).recycle();
        }
        showDialog = null;
    }

    /**
     * dialog界面关闭时将其他形式的offer执行者关闭
     */
    public void closeShowDialog(TaskBean taskBean, boolean isReal){
        if(taskBean!= null && showDialog!= null) {
            // A home-page interstitial is always left for the delayed close, whatever isReal is.
            if(scheduleHomeDialogClear(taskBean)){
                return;
            }
            // A real close leaves the stored dialog in place.
            if(isReal){
                return;
            }
            String locationType = taskBean.getShowLocationType();
            // Only a task placed at the stored pop-up location or at "sdk_inter" clears the
            // dialog; "sdk_banner" against a stored "sdk_native" keeps it.
            if(!TextUtils.isEmpty(locationType) && (locationType.equals(ITaskManger.getInstance().getShowPopWindowLocationType())
                    || "sdk_inter".equals(locationType)))
            {
                clearShowDialog();
            }
        }
    }

    /**
     * 显示任务列表页面
     */
    @Override
    public void showTaskList(Activity activity,String pageType, String enterType) {
        if(DLog.isDebug()){
            DLog.d("TaskManager reset markTaskListExecute");
        }
        // Flags and list types are set before the activity starts, and they stay set if
        // startActivity throws, since the exception is only printed.
        TaskActuatorManager.getInstance().setExecuteTaskList(false);
        ITaskManger.getInstance().setShowTaskListIng(true);
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig showTaskList:"+ pageType + " taskEnterType:" + enterType);
        }
        ITaskManger.getInstance().setShowTaskListType(pageType);
        ITaskManger.getInstance().setShowTaskListEnterType(enterType);
        // Tasks are preloaded into the cache before the list page opens.
        TaskPresenterImpl.getInstance().preloadTask(true);
        Intent intent = new Intent(activity, WebActivity.class);
        TaskActuatorManager.getInstance().setDestroy(false);
        intent.putExtra("taskListKey",true);
        try {
            activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void stableScreen(Activity activity) {
        try{
            // Locks the activity to its current orientation; any value other than landscape or
            // portrait leaves the requested orientation unchanged.
            int orientationNow = activity.getResources().getConfiguration().orientation;
            if (orientationNow == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (DLog.isDebug()) {
                    DLog.d("TaskManager set is-----SCREEN_ORIENTATION_PORTRAIT");
                }
            } else if (orientationNow == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (DLog.isDebug()) {
                    DLog.d("TaskManager set is SCREEN_ORIENTATION_PORTRAIT");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
