/*
 * Keeps the list of ad tasks the user has started, and saves the whole list to AppStart.cache
 * under taskAdDatas after changes. initTaskData restores it, and addTaskData appends on each click
 * unless the task is a duplicate. checkEvent lets each unfinished TaskData check itself, and
 * checkTask adds up rewards for offer tasks. filterTaskData reports whether an ad matches a task
 * already marked with a result.
 */
package com.ew.sdk.adboost.utils;

import android.text.TextUtils;

import com.ew.sdk.adboost.SelfAgent;
import com.ew.sdk.adboost.SelfConstant;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.model.TaskData;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.TaskActiveListener;
import com.ew.sdk.utils.DLog;

import java.util.ArrayList;

public final class TaskUtils {

    /**
     * Shared by every method here; initTaskData replaces its contents from the cache.
     */
    public static final ArrayList<TaskData> taskDatas = new ArrayList<>();

    /**
     * A follow task duplicates an existing follow task when socialid and feature both match, or
     * when pageid and feature both match. An install task duplicates one with the same pkgname.
     * Empty ids never match, so two follow events with no ids are both stored. A duplicate is
     * dropped and the first start time is kept.
     */
    public static void addTaskData(SelfAdData event, String adtype) {
        boolean isDuplicate = false;
        for (TaskData data : taskDatas) {
            if ("follow".equals(data.tasktype) && "follow".equals(event.tasktype)) {
                if (!TextUtils.isEmpty(event.socialid) && !TextUtils.isEmpty(event.feature) && event.socialid.equals(data.socialid) && event.feature.equals(data.feature)) {
                    isDuplicate = true;
                    break;
                }
                if (!TextUtils.isEmpty(event.pageid) && !TextUtils.isEmpty(event.feature) && event.pageid.equals(data.pageid) && event.feature.equals(data.feature)) {
                    isDuplicate = true;
                    break;
                }
            } else if ("install".equals(data.tasktype) && "install".equals(event.tasktype)) {
                if (!TextUtils.isEmpty(event.pkgname) && event.pkgname.equals(data.pkgname)) {
                    isDuplicate = true;
                    break;
                }
            }
        }
        if (!isDuplicate) {
            TaskData data = new TaskData();
            if (event != null) {
                data.tasktype = event.tasktype;
                data.pkgname = event.pkgname;
                data.feature = event.feature;
                data.socialid = event.socialid;
                data.pageid = event.pageid;
                data.page = event.page;
                data.duration = event.duration;
                data.coins = event.coins;
                data.res = event.res;
                data.ad_pubid = event.ad_pubid;
            }
            data.adtype = adtype;
            // The start time is in seconds, the same unit ActionUtils uses for click times.
            data.taskStartTime = System.currentTimeMillis() / 1000;
            taskDatas.add(data);
            AppStart.cache.putSerializable("taskAdDatas", taskDatas);
        }
    }

    /**
     * Only entries whose result is still false are asked to check. The whole list is saved
     * afterwards, so whatever TaskData.checkEvent changed is persisted.
     */
    public static void checkEvent() {
        for (TaskData data : taskDatas) {
            if (data != null && !data.result) {
                data.checkEvent();
            }
        }
        try {
            AppStart.cache.putSerializable("taskAdDatas", taskDatas);
        } catch (Exception e) {
            DLog.e("checkEvent error", e);
        }
    }

    /**
     * Counts unfinished entries that report a task result and were started from an offer ad. Each
     * adds coins times SelfConstant.exchange, so 5 coins at an exchange of 10 adds 50. A positive
     * total goes to the given listener, or to SelfAgent.activeListener when none is passed.
     */
    public static void checkTask(TaskActiveListener activeListener) {
        try {
            int totalCoins = 0, n = 0;
            for (TaskData data : taskDatas) {
                if (data.result)
                    continue;
                if (data.hasTaskResult() && "offer".equals(data.adtype)) {
                    n++;
                    DLog.d("taskAdDatas of " + n + " coins = " + (data.coins * SelfConstant.exchange));
                    totalCoins += (data.coins * SelfConstant.exchange);
                }
            }
            DLog.d("taskAdDatas Constant.exchange=" + SelfConstant.exchange);
            DLog.d("taskAdDatas totalCoins=" + totalCoins);
            if (totalCoins > 0) {
                if (activeListener != null) {
                    activeListener.onReward(AppStart.mApp, totalCoins);
                } else if (SelfAgent.activeListener != null)
                    SelfAgent.activeListener.onReward(AppStart.mApp, totalCoins);
            }
            AppStart.cache.putSerializable("taskAdDatas", taskDatas);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Returns true when the event matches an entry whose result is set, using the same matching as
     * addTaskData. A null event, no match or an exception gives false.
     */
    public static boolean filterTaskData(SelfAdData event) {
        try {
            if (event == null) return false;
            for (TaskData data : taskDatas) {
                if (data == null) continue;
                if (data.result) {
                    if ("follow".equals(data.tasktype) && "follow".equals(event.tasktype)) {
                        if (!TextUtils.isEmpty(event.socialid) && !TextUtils.isEmpty(event.feature) && event.socialid.equals(data.socialid) && event.feature.equals(data.feature)) {
                            return true;
                        }
                        if (!TextUtils.isEmpty(event.pageid) && !TextUtils.isEmpty(event.feature) && event.pageid.equals(data.pageid) && event.feature.equals(data.feature)) {
                            return true;
                        }
                    } else if ("install".equals(data.tasktype) && "install".equals(event.tasktype)) {
                        if (!TextUtils.isEmpty(event.pkgname) && event.pkgname.equals(data.pkgname)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DLog.e(e);
        }
        return false;
    }

    /**
     * The list is cleared before restoring, so repeated calls do not double it. If there is no
     * cache entry, or the read or cast fails, the list stays empty and a failure is logged.
     */
    public static void initTaskData() {
        try {
            taskDatas.clear();
            ArrayList<TaskData> tDatas = (ArrayList<TaskData>) AppStart.cache.getSerializable("taskAdDatas");
            if (tDatas != null)
                taskDatas.addAll(tDatas);
        } catch (Exception e) {
            DLog.e("init task data error",e);
        }
    }
}
