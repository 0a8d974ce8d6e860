/*
 * Decides when task offers may first be shown and prepares their poster images before display.
 * outDelayTime stores the time of its first call in startAppTime. Later calls compare the seconds
 * elapsed with the control record's task delay, then compare app-use time with the offer-show
 * delay, and set outDelay once both have passed. interPhotoExist and nativePhotoExist switch a
 * photo style to "default" when no image URL exists, and otherwise start a download if the image
 * is not cached. matchLocationType filters an offer by its location-type list, and initTaskPersona
 * starts persona setup.
 */
package com.ew.sdk.task.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ew.sdk.data.DataAgent;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskContentBean;
import com.ew.sdk.task.bean.TaskControlBean;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskDownloadImpl;
import com.ew.sdk.task.presenter.TaskPresenterImpl;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.DLog;

import java.util.ArrayList;

public class TaskHasManager {
    /**
     * Milliseconds of the first outDelayTime call; zero or less means timing has not started yet.
     */
    public long startAppTime = 0;
    /**
     * Once true, outDelayTime returns true at once and skips every other check.
     */
    public boolean outDelay = false;

    public static final TaskHasManager instance = new TaskHasManager();

    private boolean isOutDelay() {
        return outDelay;
    }

    /**
     * True when the app-use time has reached the offer-show delay. For example, delay 300 with use
     * time 299 gives false, and 300 gives true.
     */
    private boolean isOfferShowDelayPassed(TaskControlBean controlMsg) {
        long offerShowDelayTime = controlMsg.getTaskOfferShowDelay();
        long appTime = DataAgent.getAppUseTime();
        if (DLog.isDebug()){
            DLog.d("task offerShowDelayTime:" + offerShowDelayTime + " appTime:" + appTime);
        }
        return appTime - offerShowDelayTime >=0;
    }

    public static TaskHasManager getInstance(){
        return instance;
    }

    public long getStartAppTime() {
        return startAppTime;
    }

    /**
     * 提前对偏望画像信息初始化
     */
    public void initTaskPersona() {
        // On the main thread the setup is handed to TaskPresenterImpl.submitTask; on any other
        // thread it runs inline on the caller.
        if (TaskTools.isMainThread()) {
            TaskPresenterImpl.submitTask(new Runnable() {
                @Override
                public void run() {
                    TaskPersonaManager.getInstance().initPersonaBean();
                }
            });
        }else{
            TaskPersonaManager.getInstance().initPersonaBean();
        }
    }

    /**
     * 检查缓存的海报信息
     */
    public void interPhotoExist(Context context, TaskBean taskBean){
        if (taskBean == null) {
            return;
        }
        TaskContentBean taskContentBean = taskBean.getTaskContent();
        if(taskContentBean == null){
            return;
        }
        // Only the photo style needs a poster, so other styles return with the content untouched.
        if(!"photo".equals(taskContentBean.getSdkInterStyle())){
            return;
        }
        String imgUrl;
        // The device's current orientation picks which of the two poster URLs is checked.
        if(TaskTools.isPortrait(context)){
            imgUrl = taskContentBean.getSdkIntersPortraitImg();
        }else{
            imgUrl =  taskContentBean.getSdkIntersLandscapeImg();
        }
        if(TextUtils.isEmpty(imgUrl)){
            // Changes the style on the content bean itself, so later readers of this task see
            // "default" instead of a photo with no image.
            taskContentBean.setSdkInterStyle("default");
            return;
        }
        if(!TaskDownloadImpl.getInstance().getImgLoader().exists(imgUrl)) {
            //下载图片
            TaskDownloadImpl.getInstance().downloadImg(imgUrl);
        }
    }


    /**
     * 判断当前offer下级位置是否都合适
     *
     * @param taskBean 当前要下发的offer
     * @param showLocationType 当前offer播放的二级位置位置
     * @return true下级位置都匹配，false不匹配
     */
    public boolean matchLocationType(TaskBean taskBean,String showLocationType, boolean isDialog){
        ArrayList<String> locationList = taskBean.getLocationTypeList();
        // A null or empty list matches every position.
        if(locationList != null && locationList.size()>0){
            // "none" anywhere in the list rejects the offer, even for a dialog.
            if(locationList.contains("none")){
                return false;
            }
            // A list holding only "list" never matches a non-dialog position; one holding only
            // "all" matches every position, as when the tasks are picked.
            if(!isDialog && locationList.size() == 1 && locationList.contains("list")){
                return false;
            }
            if(locationList.size() == 1 && locationList.contains("all")){
                return true;
            }
            // Dialogs accept any remaining list; otherwise the list must name the position, so
            // ["sdk_inter","sdk_native"] matches "sdk_inter" but not "sdk_banner".
            if(isDialog){
                return true;
            }else{
               return locationList.contains(showLocationType);
            }
        }
        return true;
    }

    /**
     * 检查缓存的海报信息
     */
    public void nativePhotoExist(TaskBean taskBean){
        if (taskBean == null) {
            return;
        }
        TaskContentBean taskContentBean = taskBean.getTaskContent();
        // Same rules as the interstitial check, but there is a single promote image whatever the
        // orientation.
        if(taskContentBean == null || !"photo".equals(taskContentBean.getSdkNativeStyle())){
            return;
        }
        String imgUrl = taskContentBean.getSdkNativePromoteImg();
        if(TextUtils.isEmpty(imgUrl)){
            taskContentBean.setSdkNativeStyle("default");
            return;
        }

        if(!TaskDownloadImpl.getInstance().getImgLoader().exists(imgUrl)) {
            //下载图片
            TaskDownloadImpl.getInstance().downloadImg(imgUrl);
        }
    }

    /**
     * 延迟时间是否已过
     * @return true已延迟完成，否则为未延迟
     */
    public boolean outDelayTime(){
        if(isOutDelay()){
            return true;
        }
        long accTime = System.currentTimeMillis();
        // The first call only starts the clock and reports that the delay has not passed.
        if(getStartAppTime()<=0){
            setStartAppTime(accTime);
            return false;
        }
        TaskControlBean controlBean = TaskDataImpl.getInstance().queryTaskControlMsg();
        // With no control record there is no delay to wait for, so this returns true without
        // latching outDelay.
        if(controlBean == null){
            return true;
        }
        long delayTime = controlBean.getTaskDelayTime();
        // Whole seconds since start: start 10000 ms and now 25500 ms give 15, which is under a
        // delay of 20, so false.
        long currentInterval = (accTime - getStartAppTime())/1000L;
        if (DLog.isDebug()) {
            DLog.d("delayTime:"+ delayTime + " intervalTime:" + currentInterval);
        }
        // A clock that moved backwards restarts timing from now.
        if(currentInterval < 0){
            setStartAppTime(accTime);
            return false;
        }
        if(currentInterval < delayTime){
            return false;
        }
        // Both delays must pass; outDelay is set only when the second one does, so earlier calls
        // keep rechecking.
        boolean isTime = isOfferShowDelayPassed(controlBean);
        if(isTime){
            setOutDelay(true);
        }
        return isTime;
    }

    public void setStartAppTime(long startAppTime) {
        this.startAppTime = startAppTime;
    }

    public void setOutDelay(boolean outDelay) {
        this.outDelay = outDelay;
    }
}
