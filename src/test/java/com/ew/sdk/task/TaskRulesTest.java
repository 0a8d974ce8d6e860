/*
 * Exercises how tasks are chosen, in Robolectric. JSON entries built by task() are parsed by
 * TaskParseImpl and stored in TaskDataImpl. They are cut down to today's list and then picked by
 * TaskPresenterImpl per type and show location. Other tests cover the follow-type cap filter,
 * template storage from the config, the game's reward settings in a task page, app tasks that open
 * a store page and pay after install, an app task for the game itself, and loading with no task
 * settings. TaskAgent and TaskDataImpl are shared singletons, so each test sets the state it
 * reads, and waits by polling where initData's results arrive later.
 */
package com.ew.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.model.TaskParseImpl;
import com.ew.sdk.task.presenter.TaskPresenterImpl;
import com.ixtafen.tj.brain.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which tasks make today's list, and which one a place picks. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    private static String task(String id, int weight, String type, String extra) {
        return "{\"id\":\"" + id + "\",\"version\":1,\"weight\":" + weight + extra + ",\"task_content\":{\"tasktype\":\"" + type
                + "\",\"target_id\":\"com.x." + id + "\",\"target_pkgname\":\"com.x." + id + "\",\"title\":\"" + id
                + "\",\"todo\":{\"0\":{\"rule\":\"r\",\"exprienceTime\":0,\"rewards_count\":1}}}}";
    }

    @Test
    public void todaysTasksDropExpiredInstalledAndUnweightedOnesAndKeepTheHeaviestUpToTheDailyMax() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.x.installed";
        // Installing com.x.installed makes the "installed" app task, whose target package matches,
        // leave today's list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // max_task_daily 3 is the cap the list assertion depends on: four tasks survive the other
        // rules (a 50, listonly 45, b 40, c 30), and the heaviest three are kept, so c is cut.
        AppStart.cache.putString("last_app_cfg", "{\"adtype_ctrl\":{\"max_task_daily\":3}}");
        // Clearing isInit lets initData run again even though an earlier test already started
        // TaskAgent.
        TaskAgent.isInit = false;
        TaskAgent.initData(RuntimeEnvironment.getApplication());
        // Waits at most 400 × 5 ms (about 2 s) for the control message built from the cached
        // config, which carries the daily max.
        for (int i = 0; i < 400 && TaskDataImpl.getInstance().queryTaskControlMsg() == null; i++) {
            Thread.sleep(5);
        }

        // One entry for each rule: an expireTime already passed, an app already installed, and
        // weight 0. These are all dropped before the weight ordering.
        String tasks = String.join(",", task("expired", 100, "web", ",\"expireTime\":\"202001010000\""),
                task("installed", 100, "app", ""),
                task("unweighted", 0, "web", ""), task("a", 50, "web", ""), task("listonly", 45, "web", ",\"show_location\":\"list\""),
                task("b", 40, "web", ""), task("c", 30, "web", ""));
        ArrayList<TaskBean> parsed = new TaskParseImpl().parseTaskList(new JSONObject("{\"tasks\":[" + tasks + "]}"), null);
        TaskDataImpl.getInstance().updateTotalCacheTask(parsed, true);
        // Derives today's list from the total cache just stored, applying expiry, install, weight
        // and the daily max.
        TaskDataImpl.getInstance().updateTodayTask();

        List<String> today = new ArrayList<>();
        for (TaskBean task : TaskDataImpl.getInstance().queryTodayTask()) {
            today.add(task.getId());
        }
        // Order follows weight, heaviest first.
        assertEquals(List.of("a", "listonly", "b"), today);

        Set<String> picked = new HashSet<>();
        // The banner pick is repeated 30 times to collect what it can return. listonly, limited by
        // show_location to "list", never appears, though it outweighs b.
        for (int i = 0; i < 30; i++) {
            picked.add(((TaskBean) TaskPresenterImpl.getInstance().loadTask(false, "allTask", "sdk_banner")).getId());
        }
        assertEquals(Set.of("a", "b"), picked);
        // With true and location "list" the whole list of three comes back, listonly included.
        assertEquals(3, ((ArrayList<?>) TaskPresenterImpl.getInstance().loadTask(true, "allTask", "list")).size());
        // No app task is left in today's list, so asking for type "app" yields null.
        assertTrue(TaskPresenterImpl.getInstance().loadTask(false, "app", "sdk_banner") == null);
        // Runs work still posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFollowTypeAtItsCapLeavesThePoolSoAnotherTypeReplacesTheOpenFollowTask() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        com.ew.sdk.task.bean.TaskControlBean control = new com.ew.sdk.task.bean.TaskControlBean();
        // Caps facebook follow tasks at 1.
        control.setTaskFollowMaxMap(new java.util.HashMap<>(java.util.Map.of("facebook", 1)));
        TaskDataImpl.getInstance().saveTaskControlMsg(control);
        String follow = "\"tasktype\":\"follow\",\"target_feature\":\"";
        // Today's list holds a top facebook follow task and an open youtube one. The pool offers
        // fb (weight 1000) and yt (weight 1).
        ArrayList<TaskBean> today = new TaskParseImpl().parseTaskList(new JSONObject("{\"tasks\":["
                + task("top", 50, "follow", ",\"isTopTask\":1").replace("\"tasktype\":\"follow\",", follow + "facebook\",") + ","
                + task("open", 50, "follow", "").replace("\"tasktype\":\"follow\",", follow + "youtube\",") + "]}"), null);
        ArrayList<TaskBean> pool = new TaskParseImpl().parseTaskList(new JSONObject("{\"tasks\":["
                + task("fb", 1000, "follow", "").replace("\"tasktype\":\"follow\",", follow + "facebook\",") + ","
                + task("yt", 1, "follow", "").replace("\"tasktype\":\"follow\",", follow + "youtube\",") + "]}"), null);
        List<String> shown = new ArrayList<>();
        // facebook already has one task today (top), so it is at its cap and fb leaves the pool
        // despite weight 1000. yt is then the only choice to replace the open task, giving top,
        // yt.
        for (TaskBean task : com.ew.sdk.task.manager.TaskFilterManager.getInstance().filterFollowMax(pool, today)) {
            shown.add(task.getId());
        }
        assertEquals(List.of("top", "yt"), shown);
    }

    @Test
    public void aTemplateTheServerNamesLaterIsStoredAndANativeTaskWithoutContentIsPassedOver() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        com.ew.sdk.task.model.TaskBaseDataImpl data = com.ew.sdk.task.model.TaskBaseDataImpl.getInstance();
        // The first config names no template. The second names path and version, and the stored
        // template must carry that later path.
        com.ew.sdk.task.manager.TaskParseManager.getInstance().parseDefaultTemplate(data, new JSONObject("{\"adtype_ctrl\":{}}"));
        com.ew.sdk.task.manager.TaskParseManager.getInstance().parseDefaultTemplate(data,
                new JSONObject("{\"adtype_ctrl\":{\"task_page_template_url\":\"/res/p/t2.zip\",\"task_page_template_version\":\"2\"}}"));
        assertEquals("/res/p/t2.zip", ((com.ew.sdk.task.bean.TaskTemplateBean) data.queryObject("defaultTemplateKey")).getTemplatePath());

        // A bare TaskBean with no content; the test only requires that this returns without
        // throwing.
        com.ew.sdk.task.manager.TaskHasManager.getInstance().nativePhotoExist(new TaskBean());
    }

    @Test
    public void theGamesRewardSettingsFillTasksThatComeWithoutTheirOwn() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Game-wide coin unit and reward count. The finally block resets them to null and 0 so
        // later tests see no game defaults.
        TaskAgent.setCoinUnit("gems");
        TaskAgent.setRewardsCount(5);
        try {
            TaskBean task = new TaskParseImpl().parseTaskList(new JSONObject("{\"tasks\":[" + task("a", 50, "web", "") + "]}"), null).get(0);
            // packageTask's JSON is what a task page receives; rewards_count 5 and rewards_name
            // gems come from the TaskAgent settings.
            JSONObject page = new JSONObject(TaskPresenterImpl.getInstance().packageTask(false, task));
            assertEquals(5, page.getInt("rewards_count"));
            assertEquals("gems", page.getString("rewards_name"));
        } finally {
            TaskAgent.setCoinUnit(null);
            TaskAgent.setRewardsCount(0);
        }
    }

    @Test
    public void anAppTaskOpensItsStorePageAndIsDoneWhenItsAppIsInstalled() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // The store app is installed so that the task's appstore package can be opened.
        shadowOf(game.getPackageManager()).installPackage(store);
        String appTask = task("app", 50, "app", "").replace("\"title\"", "\"appstore\":\"com.android.vending\","
                + "\"appstore_uri\":\"market://details?id=$PKGNAME\",\"title\"");
        TaskDataImpl.getInstance().updateTotalCacheTask(new TaskParseImpl().parseTaskList(new JSONObject("{\"tasks\":[" + appTask + "]}"), null), true);
        TaskDataImpl.getInstance().updateTodayTask();

        android.content.Intent installed = new android.content.Intent(android.content.Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.x.app"));
        TaskAgent.isInit = false;
        TaskAgent.initData(game);
        // Waits up to about 2 s for initData to register a receiver for ACTION_PACKAGE_ADDED,
        // without which the later broadcast would go nowhere.
        for (int i = 0; i < 400 && shadowOf(game.getApplication()).getReceiversForIntent(installed).isEmpty(); i++) {
            Thread.sleep(5);
        }
        List<String> paid = new ArrayList<>();
        TaskAgent.setRewardsListener((activity, name, count) -> paid.add(name + count));
        TaskAgent.executeTask(game, "sdk_banner", "app");
        android.content.Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=com.x.app", opened.getDataString());
        assertEquals("com.android.vending", opened.getPackage());

        // Installed from the store: the task is done, and pays when the player comes back.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.x.app";
        shadowOf(game.getPackageManager()).installPackage(app);
        // The broadcast is delivered on the main looper, hence the idle before the player returns.
        game.sendBroadcast(installed);
        shadowOf(Looper.getMainLooper()).idle();
        TaskAgent.selfOnResume(game);
        assertEquals(List.of("1"), paid);
    }

    @Test
    public void anAppTaskForThisAppItselfInTheNativeSlotWithADetailPageCountsAsOpenedAndLaunchesNothing() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        String self = task("self", 50, "app", "").replace("com.x.self", game.getPackageName())
                .replace("\"rewards_count\":1", "\"rewards_count\":1,\"isVerificationByApp\":1,\"isShowDetail\":1");
        TaskBean task = new TaskParseImpl().parseTaskList(new JSONObject("{\"tasks\":[" + self + "]}"), null).get(0);
        task.setShowLocationType("sdk_native");
        com.ew.sdk.task.actuator.TaskActuator actuator = com.ew.sdk.task.actuator.TaskActuatorFactory.getTaskActuator(task);
        actuator.setTask(task);
        actuator.executeTask(game, false);
        // No activity is started for this task.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
        TaskBean install = TaskDataImpl.getInstance().getInstallTask();
        // The task is not recorded as the pending install task.
        assertTrue(install == null || !"self".equals(install.getId()));
    }

    @Test
    public void aConfigurationWithoutTaskSettingsStillLoadsTheTaskList() throws Exception {
        // Paired with stopDefault in finally, so a failed assertion still stops the server.
        sdkserver.SdkServer.startDefault();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // The config carries no adtype_ctrl at all, yet today's list must still be loaded from
            // the server.
            AppStart.cache.putString("last_app_cfg", "{\"app\":{\"bannerTaskType\":0}}");
            TaskAgent.isInit = false;
            TaskAgent.initData(RuntimeEnvironment.getApplication());
            // Polls up to 600 × 5 ms (about 3 s) for today's list.
            for (int i = 0; i < 600 && TaskDataImpl.getInstance().queryTodayTask() == null; i++) {
                Thread.sleep(5);
            }
            assertEquals("visit", TaskDataImpl.getInstance().queryTodayTask().get(0).getId());
        } finally {
            sdkserver.SdkServer.stopDefault();
        }
    }
}
