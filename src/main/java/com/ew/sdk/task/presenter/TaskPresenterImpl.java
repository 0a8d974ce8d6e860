/*
 * Drives the task system from outside. initTask reads the control message and fetches the task
 * list over HTTP. In the answer it merges the list into the cached tasks, rebuilds today's list,
 * picks again what each place shows and starts the template download, in that order. Picking,
 * showing and running tasks are then asked for by place through loadTask, showTask and
 * executeTask. Background work goes to one shared daemon thread, so submitted pieces run one at a
 * time in submission order.
 */
package com.ew.sdk.task.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.task.actuator.TaskActuator;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.manager.TaskDataManager;
import com.ew.sdk.task.manager.TaskParseManager;
import com.ew.sdk.task.manager.TaskPresenterManager;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskDownloadImpl;
import com.ew.sdk.task.model.TaskParseImpl;
import com.ew.sdk.task.model.TaskTemplateImpl;
import com.ew.sdk.task.util.TaskConstant;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.http.Callback;
import com.ew.sdk.utils.http.HttpClient;
import com.ew.sdk.utils.http.Request;
import com.ew.sdk.utils.http.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/** The task system's work: its start (the task list from the SDK's server), picking, running and showing tasks. */
public class TaskPresenterImpl {

    private static final TaskPresenterImpl instance = new TaskPresenterImpl();
    /**
     * The application object the install receiver was registered on, compared by identity so that
     * repeated starts with the same object register only once.
     */
    private Object watchedApp;
    /**
     * A single thread keeps background pieces from overlapping. As a daemon thread it does not
     * hold up the exit of the VM.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ew-sdk-task");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskPresenterImpl getInstance() {
        return instance;
    }

    /** Runs the work off the main thread, one piece after another. */
    public static void submitTask(Runnable task) {
        worker.execute(task);
    }

    /**
     * Starts the task system: watches app installs, reads the control message of the
     * configuration again, then fetches the task list (GET /task/&lt;package&gt;.json on the SDK's
     * server), keeps it with the tasks known before, makes today's tasks and fetches the pages'
     * template.
     */
    public void initTask() {
        // Refreshes the template folder and the domain in TaskConstant from the SDK's settings
        // before anything below reads them.
        TaskConstant.init();
        watchInstalls();
        // The flag is reset right before the parse, so every start goes through the control
        // message again.
        TaskParseManager.getInstance().controlMsgParsed = false;
        TaskParseManager.getInstance().parseTaskControlMsg();
        // Without a domain there is nothing to fetch. Install watching and the control message are
        // still set up above.
        if (TextUtils.isEmpty(Constant.currentDomain)) {
            return;
        }
        String url = Constant.getUrlResource(Constant.currentDomain, "/task/" + AppStart.mApp.getPackageName() + ".json");
        HttpClient.get(new Request(url), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failed fetch only logs; the cached tasks and today's tasks stay as they were.
                DLog.e("task list fetch failed: " + request.url, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read as UTF-8 JSON. A body that is not valid JSON ends in the
                    // catch below, and none of the following steps run.
                    JSONObject list = new JSONObject(new String(response.responseContent, StandardCharsets.UTF_8));
                    // Today's tasks are passed as the known tasks, so parseTaskBranch sees them by
                    // id while the new list is read.
                    ArrayList<TaskBean> tasks = new TaskParseImpl().parseTaskList(list, TaskDataImpl.getInstance().queryTodayTask());
                    TaskDataImpl.getInstance().updateTotalCacheTask(tasks, true);
                    TaskDataImpl.getInstance().updateTodayTask();
                    // With false, places are picked again at once on the thread that delivered the
                    // answer, not on the worker.
                    preloadTask(false);
                    TaskDownloadImpl.getInstance().downloadTemplate();
                } catch (JSONException e) {
                    DLog.e("task list parse error", e);
                }
            }
        });
    }

    /** An app installed while its task waits for it goes to TaskCheckInstall (once for each app start). */
    private synchronized void watchInstalls() {
        // Registering again for the same application object would deliver each install twice. A
        // new object, from a new app start, registers anew.
        if (watchedApp == AppStart.mApp) {
            return;
        }
        watchedApp = AppStart.mApp;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED carries the package as a package: URI, so without this data scheme
        // the filter would match nothing.
        filter.addDataScheme("package");
        BroadcastReceiver installs = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the one task currently waiting for an install is checked. Installs of other
                // packages, or installs while no task waits, are ignored.
                TaskBean task = TaskDataImpl.getInstance().getInstallTask();
                String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
                if (task != null && pkg != null && pkg.equals(TaskTools.getTaskPkg(task))) {
                    TaskCheckInstall.getInstance().checkAppInstall(task, pkg);
                }
            }
        };
        // The three-argument registerReceiver with RECEIVER_NOT_EXPORTED exists from API 33 on;
        // older versions take the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppStart.mApp.registerReceiver(installs, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppStart.mApp.registerReceiver(installs, filter);
        }
    }

    /** Today's tasks of the type for the list, or one for the place (which then shows it). */
    public Object loadTask(boolean isList, String taskType, String place) {
        // Only a single TaskBean is recorded as shown at the place; any other result, such as the
        // one for the list, is returned untouched.
        Object task = TaskPresenterManager.getInstance().loadTask(TaskDataImpl.getInstance().queryTodayTask(), isList, taskType, place);
        if (task instanceof TaskBean) {
            TaskDataImpl.getInstance().putShowTask(place, (TaskBean) task);
        }
        return task;
    }

    /** Picks again what each place shows: off the main thread, or now. */
    public void preloadTask(boolean inBackground) {
        if (inBackground) {
            // Goes through the shared worker, so it runs after any piece submitted earlier.
            submitTask(() -> TaskPresenterManager.getInstance().preloadTask());
        } else {
            TaskPresenterManager.getInstance().preloadTask();
        }
    }

    public void executeTask(Activity activity, TaskActuator actuator, boolean showDetail) {
        if (actuator != null) {
            actuator.executeTask(activity, showDetail);
        }
    }

    public String packageTask(boolean isList, Object task) {
        // A new TaskParseImpl per call is enough, since that class keeps no state.
        return TaskDataManager.getInstance().packageTask(new TaskParseImpl(), isList, task);
    }

    /** Loads a page of the template (the list or the detail page without a name) into the web view. */
    public void showTask(WebView webView, String template, boolean isDetail) {
        String page = TaskTemplateImpl.getInstance().getTemplateLocalLoadPath(template, isDetail);
        // With no web view or no local page for the template, nothing loads and the view stays as
        // it was.
        if (webView != null && page != null) {
            webView.loadUrl(page);
        }
    }
}
