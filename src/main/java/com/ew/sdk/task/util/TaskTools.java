/*
 * Stateless static helpers shared by the task system. They read task fields (type, package, state,
 * current step), pick and sort tasks by weight, and turn the current time into comparable numbers.
 * They also split the comma and colon strings of the configuration, build image and app links, and
 * ask the platform about installed apps, browsers and screen metrics. The type and state checks
 * treat a null task or null content as not matching. Several other methods turn null or empty
 * input into null, empty or zero rather than throwing.
 */
package com.ew.sdk.task.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ew.sdk.R;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.bean.TaskContentBean;
import com.ew.sdk.task.bean.TaskControlBean;
import com.ew.sdk.task.manager.ITaskManger;
import com.ew.sdk.task.manager.TaskLanguageManager;
import com.ew.sdk.task.manager.TaskManager;
import com.ew.sdk.task.view.TaskPopWindow;
import com.ew.sdk.utils.DeviceUtil;
import com.ew.sdk.utils.SystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/** The task system's helpers: task states and types, times, lists, links and device facts. */
public final class TaskTools {

    /** The task system runs once the SDK has started. */
    public static boolean isOpenTaskSystem() {
        // Both the application and the cache must be set; exchangeDate, among others, reads
        // AppStart.cache.
        return AppStart.mApp != null && AppStart.cache != null;
    }

    public static boolean isMainThread() {
        // Compares loopers, so a background thread without a looper also answers false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static String taskType(TaskBean task) {
        // A null task or null content gives null, so every type check below answers false for
        // them.
        return task == null || task.getTaskContent() == null ? null : task.getTaskContent().getTaskType();
    }

    public static boolean isAppTask(TaskBean task) {
        return "app".equals(taskType(task));
    }

    public static boolean isFollowTask(TaskBean task) {
        return "follow".equals(taskType(task));
    }

    public static boolean isShareTask(TaskBean task) {
        return "share".equals(taskType(task));
    }

    /** The task's package: its target package, else its target id. */
    public static String getTaskPkg(TaskBean task) {
        if (task == null || task.getTaskContent() == null) {
            return null;
        }
        TaskContentBean content = task.getTaskContent();
        // An empty package name falls back to the target id, which is returned as it is, even when
        // empty.
        return TextUtils.isEmpty(content.getTargetPkgName()) ? content.getTargetId() : content.getTargetPkgName();
    }

    public static boolean isInstall(TaskBean task) {
        return isInstall(getTaskPkg(task));
    }

    public static boolean isInstall(String packageName) {
        // Empty names answer false without asking SystemUtils.
        return !TextUtils.isEmpty(packageName) && SystemUtils.isInstallPackage(packageName);
    }

    /** Done: completed, or closed after its reward. */
    public static boolean isCompleteTask(TaskBean task) {
        return task != null && (TaskState.COMPLETED.equals(task.getTaskState()) || TaskState.CLOSE.equals(task.getTaskState()));
    }

    public static boolean isCompleteOrCloseTask(TaskBean task) {
        // Gives the same answer as isCompleteTask, which already counts CLOSE.
        return isCompleteTask(task);
    }

    /** Done today (by its close time). */
    public static boolean isCompleteToday(TaskBean task) {
        // The close time must be set, that is, above 0. Both days are written in the device's time
        // zone, so a task closed before local midnight no longer counts as done today after it.
        return isCompleteTask(task) && task.getCloseTaskTime() > 0
                && format(new Date(task.getCloseTaskTime()), "yyyyMMdd").equals(format(new Date(), "yyyyMMdd"));
    }

    /** Shown nowhere: its locations hold "none". */
    public static boolean isFilterNoneTask(TaskBean task) {
        // A null location list counts as shown somewhere.
        return task != null && task.getLocationTypeList() != null && task.getLocationTypeList().contains("none");
    }

    public static boolean isVerificationByApp(TaskBean task) {
        TaskBranchBean branch = getCurrentTaskBranch(task);
        // Only the current step is looked at, not the others.
        return branch != null && branch.isVerificationByApp();
    }

    public static boolean isAppOnForeground(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A match needs both a process name equal to the package and foreground
                // importance; a process that is merely visible does not count.
                if (packageName.equals(process.processName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPortrait(Context context) {
        // A null context and any orientation other than landscape, including undefined, count as
        // portrait.
        return context == null || context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The task's current step (see TaskBean.getCurrentBranch); null without steps. */
    public static TaskBranchBean getCurrentTaskBranch(TaskBean task) {
        if (task == null || task.getTaskBranches() == null || task.getTaskBranches().isEmpty()) {
            return null;
        }
        // The stored index is clamped into range: with three steps, 5 gives the last step (2) and
        // -1 gives the first (0).
        int index = Math.min(Math.max(task.getCurrentBranch(), 0), task.getTaskBranches().size() - 1);
        return task.getTaskBranches().get(index);
    }

    /** The task's target feature when it is one of the given ones, else "". */
    public static String getTargetFeature(TaskBean task, String[] features) {
        String feature = task == null || task.getTaskContent() == null ? null : task.getTaskContent().getTargetFeature();
        if (feature != null) {
            // Compared exactly and case-sensitively. A feature not in the array gives "", as does
            // a null task or a null feature.
            for (String one : features) {
                if (one.equals(feature)) {
                    return feature;
                }
            }
        }
        return "";
    }

    /** The day's cap of follow tasks of a feature; no cap when none is configured. */
    public static int getFollowMaxCount(HashMap<String, Integer> followMaxMap, String feature) {
        Integer max = followMaxMap == null ? null : followMaxMap.get(feature);
        // A feature without an entry, or a null map, gets Integer.MAX_VALUE, so the cap never
        // binds.
        return max == null ? Integer.MAX_VALUE : max;
    }

    public static HashMap<String, TaskBean> getTaskIdMap(ArrayList<TaskBean> tasks) {
        HashMap<String, TaskBean> map = new HashMap<>();
        if (tasks != null) {
            for (TaskBean task : tasks) {
                if (task != null) {
                    // A later task with the same id replaces an earlier one; null tasks are
                    // skipped.
                    map.put(task.getId(), task);
                }
            }
        }
        return map;
    }

    public static boolean containTask(ArrayList<TaskBean> tasks, TaskBean task) {
        // Matches by id, not by identity, and builds the whole map on each call.
        return task != null && getTaskIdMap(tasks).containsKey(task.getId());
    }

    /** A copy, heaviest first; null for null. */
    public static ArrayList<TaskBean> sortMaxToMin(ArrayList<TaskBean> tasks) {
        if (tasks == null) {
            return null;
        }
        ArrayList<TaskBean> sorted = new ArrayList<>(tasks);
        // Null entries are removed from the copy only; the list passed in keeps them.
        sorted.removeAll(Collections.singleton(null));
        // Collections.sort is stable, so tasks of equal weight keep their input order.
        // Integer.compare avoids the overflow that subtracting weights could cause.
        Collections.sort(sorted, (a, b) -> Integer.compare(b.getWeight(), a.getWeight()));
        return sorted;
    }

    /** Whether the task takes part in weighted picks: it has a weight. */
    public static boolean calculateTaskNumerator(TaskBean task) {
        // Zero and negative weights are left out.
        return task != null && task.getWeight() > 0;
    }

    /** A task picked at random by weight; null when none has a weight. */
    public static TaskBean calculateTaskNumerator(ArrayList<TaskBean> tasks) {
        // Weighted pick: a random number in [0, total) is walked down the weights. With weights 3,
        // 0 and 5 the total is 8, so picks 0 to 2 fall on the first task and 3 to 7 on the third.
        // For example, a pick of 4 becomes 4 - 3 = 1, then 1 - 5 = -4, which selects the third
        // task. The zero-weight task is skipped and can never be drawn.
        int total = 0;
        if (tasks != null) {
            for (TaskBean task : tasks) {
                total += calculateTaskNumerator(task) ? task.getWeight() : 0;
            }
        }
        // Covers a null or empty list and lists with no positive weight, where Random.nextInt
        // would throw on 0.
        if (total <= 0) {
            return null;
        }
        int pick = new Random().nextInt(total);
        for (TaskBean task : tasks) {
            if (calculateTaskNumerator(task)) {
                pick -= task.getWeight();
                if (pick < 0) {
                    return task;
                }
            }
        }
        // Reached only when the list changes between the two loops, because with a positive total
        // the walk drops below zero by the last weighted task.
        return null;
    }

    /** The weight a task ranks by: the configured one. */
    public static int calculateTaskWeight(TaskBean task, int weight) {
        // Returns the weight passed in unchanged; the task does not alter it.
        return weight;
    }

    /** The reward of a step: its count times its rate, rounded. */
    public static int calculateRewardsCount(TaskBean task, TaskBranchBean branch, TaskControlBean controlBean) {
        // The product is rounded half up, so a count of 5 at a rate of 0.5 gives 2.5 and then 3. A
        // null step gives 0.
        return branch == null ? 0 : (int) Math.round(branch.getRewardsCount() * branch.getRewardsRate());
    }

    /** A smart banner's height: 32, 50 or 90 dp by the screen's height. */
    public static int calculateSmartBannerHeight(Activity activity) {
        // Screen height in dp is pixels over density: 1920 px at density 3 is 640 dp. That is
        // above 400 and not above 720, so it gives 50 dp, converted back to px.
        float heightDp = DeviceUtil.getHeightPixels(activity) / DeviceUtil.getDensity(activity);
        return DeviceUtil.dip2px(activity, heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90);
    }

    private static String format(Date date, String pattern) {
        // A fresh formatter per call, because SimpleDateFormat keeps state while formatting.
        // Locale.US keeps the digits ASCII, so getNowTime can parse them.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Whether the day changed since the today list was last made for a day ("markNowDateKey"). */
    public static boolean exchangeDate() {
        // Compares today's yyyyMMdd number with the one stored under "markNowDateKey"; any
        // difference, earlier or later, counts as a change.
        return getNowTime(TaskConstant.DateFormat.DATE) != AppStart.cache.getLong("markNowDateKey");
    }

    /** Now as a number: yyyyMMdd or yyyyMMddHHmm. */
    public static long getNowTime(TaskConstant.DateFormat dateFormat) {
        // The minute form has four more digits (HHmm), so dividing it by 10000 gives the DATE form
        // of the same moment.
        return Long.parseLong(format(new Date(), dateFormat == TaskConstant.DateFormat.DATE ? "yyyyMMdd" : "yyyyMMddHHmm"));
    }

    public static long parseLong(String value) {
        try {
            // Surrounding spaces are trimmed. Null, empty or non-numeric text gives 0, so a stored
            // 0 cannot be told apart from a failed parse.
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The non-empty parts of "a,b,c"; null when there are none. */
    public static ArrayList<String> splitComma(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        ArrayList<String> parts = new ArrayList<>();
        // For example " a, ,b " gives [a, b], while "," or " , " gives null, as do null and "".
        for (String part : value.split(",")) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts.isEmpty() ? null : parts;
    }

    /** Adds "key:number" to the map. */
    public static HashMap<String, Integer> splitColon(HashMap<String, Integer> map, String item) {
        // The item must split into exactly two parts with a numeric value: "coin:5" adds coin=5,
        // while "coin:", "coin:x" and "a:b:c" add nothing. A repeated key keeps its last value.
        String[] pair = item == null ? new String[0] : item.split(":");
        if (pair.length == 2) {
            try {
                map.put(pair[0].trim(), Integer.parseInt(pair[1].trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return map;
    }

    /** "a:b,c:d" as a map. */
    public static HashMap<String, String> splitData(String value) {
        HashMap<String, String> map = new HashMap<>();
        ArrayList<String> items = splitComma(value);
        if (items != null) {
            for (String item : items) {
                // The limit of 2 keeps later colons in the value, so "a:b:c,d:e" gives a=b:c and
                // d=e. Items without a colon are dropped, and a repeated key keeps its last value.
                String[] pair = item.split(":", 2);
                if (pair.length == 2) {
                    map.put(pair[0].trim(), pair[1].trim());
                }
            }
        }
        return map;
    }

    /** The object's keys in order; null for null. */
    public static ArrayList<String> getJsonKeyList(JSONObject json) {
        if (json == null) {
            return null;
        }
        ArrayList<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        // Sorted in natural String order, not in the object's own order, so "10" comes before "2".
        Collections.sort(keys);
        return keys;
    }

    public static String checkNull(String value) {
        return value == null ? "" : value;
    }

    /** Where an image is fetched from: a local file as it is, else its URL (on the SDK's server). */
    public static String imageUrl(String image) {
        // The image must not be null. Values starting with file: are used as given; anything else
        // goes through Constant.getImageUrl.
        return image.startsWith("file:") ? image : Constant.getImageUrl(image);
    }

    /** An image's address for a page: a downloaded copy, else where it is fetched from. */
    public static String linkImgUrl(String image) {
        if (TextUtils.isEmpty(image)) {
            return "";
        }
        String url = imageUrl(image);
        // The local copy is looked up by the same address that TaskDownloadImpl.downloadImg passes
        // to cacheImg. When that copy exists, the page gets a file URI; otherwise it gets the
        // remote address.
        File copy = com.ew.sdk.utils.ImgLoader.cacheFile(url);
        return copy.exists() ? Uri.fromFile(copy).toString() : url;
    }

    public static String linkMultiImgUrl(String images) {
        // Each non-empty part is linked on its own, and the results are joined with commas in
        // input order; empty input gives "".
        ArrayList<String> parts = splitComma(images);
        if (parts == null) {
            return "";
        }
        ArrayList<String> links = new ArrayList<>();
        for (String part : parts) {
            links.add(linkImgUrl(part));
        }
        return TextUtils.join(",", links);
    }

    /** The link with the task's package ($PKGNAME) and this app's ($HostPKGNAME) filled in. */
    public static String linkAppUri(Context context, TaskContentBean content, String uri, boolean toStore) {
        // A null link or null content returns the link unchanged.
        if (uri == null || content == null) {
            return uri;
        }
        String target = TextUtils.isEmpty(content.getTargetPkgName()) ? content.getTargetId() : content.getTargetPkgName();
        // Every occurrence is replaced. The target is the package name or, when that is empty, the
        // id; a null target or a null context puts "" in its place.
        return uri.replace("$PKGNAME", checkNull(target)).replace("$HostPKGNAME", context == null ? "" : context.getPackageName());
    }

    /** The browsers a task asks for, in order ("pkg,pkg"). */
    public static ArrayList<String> getBrowserPkg(String browsers) {
        // Empty input gives null rather than an empty list.
        return splitComma(browsers);
    }

    /** The package of the browser that opens web links by default; null without one. */
    public static String getSystemBrowPkg(Context context) {
        ResolveInfo browser = context.getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0);
        return browser == null || browser.activityInfo == null ? null : browser.activityInfo.packageName;
    }

    /** How often each word appears in the names of the installed apps' packages. */
    public static HashMap<String, Integer> getKeywords(Application application) {
        HashMap<String, Integer> words = new HashMap<>();
        for (ApplicationInfo app : application.getPackageManager().getInstalledApplications(0)) {
            // Each dot-separated part counts once per package, so "a.b.c" and "a.d" give a=2, b=1,
            // c=1 and d=1.
            for (String word : app.packageName.split("\\.")) {
                Integer count = words.get(word);
                words.put(word, count == null ? 1 : count + 1);
            }
        }
        return words;
    }

    /** The task type ("app", "web"... or "allTask") shown at a slot. */
    public static void markShowTaskType(String slot, String taskType) {
        // A later call for the same slot replaces its type.
        ITaskManger.getInstance().showTaskTypes.put(slot, taskType);
    }

    /** Whether the task is of the type; "allTask" or no type takes any. */
    public static boolean matchTaskType(TaskContentBean content, String taskType) {
        // Null, empty or "allTask" accepts every task, even one without content; for any other
        // type, a null content never matches.
        if (TextUtils.isEmpty(taskType) || "allTask".equals(taskType)) {
            return true;
        }
        return content != null && taskType.equals(content.getTaskType());
    }

    /** Adds the task's state and the words for it to the page's JSON. */
    public static void matchTaskStateLangMsg(TaskBean task, JSONObject json) {
        try {
            // A task without a state is reported as INACTIVITY. Done tasks, completed or closed,
            // get the congratulation text and all others the start text. A JSONException leaves
            // whatever fields were already written.
            TaskState state = task.getTaskState() == null ? TaskState.INACTIVITY : task.getTaskState();
            json.put("taskState", state.name());
            json.put("taskStateMsg", isCompleteTask(task) ? TaskLanguageManager.getInstance().matchCongratulationLang()
                    : TaskLanguageManager.getInstance().matchStartNowLang());
        } catch (JSONException ignored) {
        }
    }

    /** The theme of a task interstitial. */
    public static int matchIntersDialogThem(TaskBean task) {
        // Every task gets the same theme.
        return R.style.ew_task_full_dialog;
    }

    /** The location of the task dialog on screen: a pop window's, else the interstitial's. */
    public static String getIntersCurrentLocationType() {
        // Decided by the dialog TaskManager holds now: a TaskPopWindow reports its own location,
        // while any other dialog, or none, gives "sdk_inter".
        if (TaskManager.getInstance().showDialog instanceof TaskPopWindow) {
            return ITaskManger.getInstance().getShowPopWindowLocationType();
        }
        return "sdk_inter";
    }

    public static void setCopyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null clipboard service or null text leaves the clipboard as it is.
        if (clipboard != null && text != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("task", text));
        }
    }

    /** Stops the web view and frees it. */
    public static void clearWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // The view is taken out of its parent first, because a web view should be out of the view
        // tree before destroy. After this call the view must not be used again.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    public static void deleteZipFile(String path) {
        // The result of delete is not checked, so a missing file causes no error here.
        new File(path).delete();
    }

    public static String getExtensionName(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // Returns the text after the last dot: "a.b.zip" gives "zip", while a name without a dot,
        // or null, gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static String getFileNameNoEx(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // Returns the text before the last dot: "a.b.zip" gives "a.b". Without a dot the name
        // comes back whole, and null stays null.
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /** The status bar's height, in px. */
    public static int getStateHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimension by name and returns 0 when the
        // resource is not found.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The menu's margin, 8 dp in px. */
    public static int dpToPx(Context context) {
        // Always 8 dp, whatever the caller; the context only supplies the density.
        return DeviceUtil.dip2px(context, 8);
    }
}
