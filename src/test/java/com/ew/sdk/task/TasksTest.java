/*
 * Drives the task system through its TaskAgent entry points against the local SdkServer. Before
 * each test, start() caches the last_app_cfg from a config file, runs initData again and waits
 * until today's list exists and the offerwall template is unpacked. Tests then create the banner,
 * native, interstitial, list and dialog views, and talk to their WebViews through pageCall, which
 * hands a bridge message to the page's WebChromeClient prompt handler as the page script would.
 * Task starts are checked through started intents, rewards through a listener and the debug log.
 * The main looper is idled so posted work runs.
 */
package com.ew.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.task.model.TaskDataImpl;
import com.ew.sdk.task.util.TaskConstant;
import com.ixtafen.tj.brain.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sdkserver.SdkServer;

/** The task system: its start from the SDK's server, the task views, the list, running and rewarding tasks. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /**
     * Rebuilt for each test; tests pause and resume it to simulate the player leaving and
     * returning.
     */
    private ActivityController<MainActivity> game;

    /**
     * Polls up to 600 times with 5 ms sleeps (about 3 s), idling the main looper each round so
     * posted work can make the condition true. The final assert turns a timeout into a test
     * failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The game with the SDK's configuration of the server stand-in, and the task system started again. */
    @Before
    public void start() throws Exception {
        SdkServer.startDefault();
        game = Robolectric.buildActivity(MainActivity.class).setup();
        // The path is relative to the working directory. Only the file's last_app_cfg object
        // reaches the cache.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/www/cfg/com.ixtafen.tj.brain.json")),
                StandardCharsets.UTF_8));
        AppStart.cache.putString("last_app_cfg", config.getJSONObject("last_app_cfg").toString());
        TaskAgent.isInit = false;
        TaskAgent.initData(RuntimeEnvironment.getApplication());
        await(() -> TaskDataImpl.getInstance().queryTodayTask() != null && !TaskDataImpl.getInstance().queryTodayTask().isEmpty()
                && new File(TaskConstant.defaultTemplatePubPath, "tpl1/offerwall.html").isFile());
        TaskAgent.hasBannerTaskData();
    }

    @After
    public void stopServer() {
        // Paired with startDefault in start(), so every test ends with the server stopped.
        SdkServer.stopDefault();
    }

    /** A call of the page's script, as its bridge sends it; the answer. */
    private static String pageCall(WebView page, String method, String params) {
        // The confirm callback does nothing; the answer is read back from the result.
        JsPromptResult result = new JsPromptResult(done -> { });
        // params is quoted as a JSON string, so an object such as {"enterType":...} travels as
        // text inside the message.
        String call = "{\"protocol\":\"OfferBridge\",\"module\":\"offer\",\"method\":\"" + method + "\",\"params\":"
                + JSONObject.quote(params) + ",\"callbackId\":0}";
        shadowOf(page).getWebChromeClient().onJsPrompt(page, shadowOf(page).getLastLoadedUrl(), call, "", result);
        return result.getStringResult();
    }

    private Intent nextStarted() {
        Intent next = shadowOf(game.get()).getNextStartedActivity();
        // A start may be recorded on the activity or on the application, so the activity is
        // checked first.
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Bridge answers for a single task are that task's JSON, whose title the tests compare.
     */
    private static String title(String taskJson) throws Exception {
        return new JSONObject(taskJson).getString("title");
    }

    @Test
    public void theBannerShowsTodaysTaskAndItsPageStartsItInTheTaskBrowser() throws Exception {
        List<String> said = new ArrayList<>();
        assertTrue(TaskAgent.hasBannerTaskData());
        com.ew.sdk.task.view.TaskBanner banner = (com.ew.sdk.task.view.TaskBanner) TaskAgent.getTaskBannerView(2, new TaskViewListener() {
            public void onShow() { said.add("show"); }
            public void onClose() { said.add("close"); }
        });
        ((ViewGroup) game.get().findViewById(android.R.id.content)).addView(banner);
        WebView page = banner.webView;
        // The banner page comes from the unpacked template directory tpl1.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("tpl1/banner.html"));
        assertEquals("Visit our page", title(pageCall(page, "getShowBannerTaskData", "")));

        pageCall(page, "startExcuteTask", "{\"enterType\":\"sdk_banner\"}");
        Intent browser = nextStarted();
        assertEquals(com.ew.sdk.task.view.TaskBrowser.class.getName(), browser.getComponent().getClassName());
        // webUrlKey carries the task's page URL as served by the local server.
        assertEquals("http://127.0.0.1:47613/t/visit.html", browser.getStringExtra("webUrlKey"));
        // Only "show" so far: the banner is still attached, so no close has been reported.
        assertEquals(List.of("show"), said);

        // Shown while a single task runs: no show is counted, so its removal counts no close.
        com.ew.sdk.task.manager.TaskActuatorManager.getInstance().setExecuteSingleTask(true);
        try {
            com.ew.sdk.task.view.TaskBanner another = (com.ew.sdk.task.view.TaskBanner) TaskAgent.getTaskBannerView(2, null);
            ((ViewGroup) game.get().findViewById(android.R.id.content)).addView(another);
            // While a single task runs, the new banner stays marked invisible.
            assertFalse(another.isVisibility);
        } finally {
            // Reset in finally because the flag lives on a singleton shared with other tests.
            com.ew.sdk.task.manager.TaskActuatorManager.getInstance().setExecuteSingleTask(false);
        }
    }

    @Test
    public void theNativeAndTheInterstitialShowTodaysTask() throws Exception {
        assertTrue(TaskAgent.hasNativeTaskData());
        com.ew.sdk.task.view.TaskNative nativeView = (com.ew.sdk.task.view.TaskNative) TaskAgent.getTaskNativeView(null);
        assertTrue(shadowOf(nativeView.webView).getLastLoadedUrl().endsWith("tpl1/nativeDesc.html"));
        assertEquals("Visit our page", title(pageCall(nativeView.webView, "getShowNativeTaskData", "")));
        // Seen again once its task was closed: today's task replaces it in one frame.
        com.ew.sdk.task.bean.TaskBean closed = new com.ew.sdk.task.bean.TaskBean();
        closed.setTaskState(com.ew.sdk.task.util.TaskState.CLOSE);
        // Giving the view's actuator a task in state CLOSE sets up the case the comment above
        // describes.
        nativeView.taskActuator.setTask(closed);
        nativeView.onWindowVisibilityChanged(android.view.View.VISIBLE);
        // The view keeps one child after the refresh.
        assertEquals(1, nativeView.getChildCount());
        assertEquals("Visit our page", title(pageCall(nativeView.webView, "getShowNativeTaskData", "")));

        assertTrue(TaskAgent.hasInterstitialTaskData());
        List<String> said = new ArrayList<>();
        TaskAgent.showTaskInterstitialView("pause", new TaskViewListener() {
            public void onShow() { said.add("show"); }
            public void onClose() { said.add("close"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial is shown as a dialog, found as the latest one after idling.
        com.ew.sdk.task.view.TaskInterstitial dialog = (com.ew.sdk.task.view.TaskInterstitial) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog.webView).getLastLoadedUrl().endsWith("tpl1/interstitialDesc.html"));
        assertEquals("Visit our page", title(pageCall(dialog.webView, "getShowIntersTaskData", "")));
        dialog.ivClose.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Closing reports exactly one show followed by one close.
        assertEquals(List.of("show", "close"), said);
    }

    @Test
    public void theTaskListOpensAndAPageCallRunsItsTaskInTheTaskBrowser() throws Exception {
        TaskAgent.setTaskListHead("Quests", "Do them", "");
        TaskAgent.showTaskList(game.get(), 0, "offer");
        Intent list = nextStarted();
        // The list opens as a WebActivity, built here from the intent showTaskList started.
        ActivityController<com.ew.sdk.task.view.WebActivity> wall = Robolectric.buildActivity(com.ew.sdk.task.view.WebActivity.class, list).setup();
        WebView page = wall.get().webView;
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("tpl1/offerwall.html"));
        // Only the head title set above is checked through the page.
        assertEquals("Quests", new JSONObject(pageCall(page, "getHeadAttribute", "")).getString("headTitle"));
        JSONObject tasks = new JSONObject(pageCall(page, "getOfferDatas", ""));
        assertEquals("Visit our page", tasks.getJSONArray("list").getJSONObject(0).getString("title"));

        List<String> paid = new ArrayList<>();
        TaskAgent.setRewardsListener((activity, name, count) -> paid.add(count + " " + name));
        // Gives task visit its own reward, 8 tickets, which the payment below must use. The
        // finally block removes the entry from the shared specifyRewards map.
        TaskAgent.setRewards("visit", "tickets", "ticket", 8, 1f);
        pageCall(page, "gotoTaskDetial", "visit");
        Intent run = shadowOf(wall.get()).getNextStartedActivity();
        // The list is stopped as it would be when the task browser covers it.
        wall.pause().stop();
        ActivityController<com.ew.sdk.task.view.TaskBrowser> browser = Robolectric.buildActivity(com.ew.sdk.task.view.TaskBrowser.class, run).setup();
        assertEquals("http://127.0.0.1:47613/t/visit.html", shadowOf(browser.get().getWebView()).getLastLoadedUrl());
        assertNotNull(browser.get().getActionBar().getCustomView().findViewById(com.ew.sdk.R.id.ew_task_actionbar_title));

        // Left after its time (its own page's opening checks nothing): the return to the list pays
        // once, and the list's dialog tells what was paid.
        Thread.sleep(2100);
        browser.pause().stop().destroy();
        // Returning to the list triggers the payment check and the rewards dialog.
        wall.restart().resume();
        try {
            assertEquals(List.of("8 tickets"), paid);
            android.app.Dialog told = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("You earned 8 tickets", ((android.widget.TextView) told.findViewById(com.ew.sdk.R.id.ew_tv_rewards_msg)).getText().toString());
        } finally {
            com.ew.sdk.task.manager.ITaskManger.getInstance().specifyRewards.remove("visit");
        }
    }

    @Test
    public void aTaskPaysItsRewardOnceWhenThePlayerReturnsAfterItsTimeAndNotBefore() throws Exception {
        List<String> paid = new ArrayList<>();
        TaskAgent.setRewardsListener((activity, name, count) -> paid.add(count + " " + name));
        // Cleared so that only this test's task events are collected below.
        org.robolectric.shadows.ShadowLog.clear();
        TaskAgent.hasBannerTaskData();
        WebView page = ((com.ew.sdk.task.view.TaskBanner) TaskAgent.getTaskBannerView(2, null)).webView;

        // The first start is followed by an immediate return, which is too soon, so nothing is
        // paid.
        pageCall(page, "startExcuteTask", "{\"enterType\":\"sdk_banner\"}");
        game.pause().resume();
        assertEquals(List.of(), paid);

        // A second start, a stay of 2.1 s, then two returns. Exactly one payment proves the second
        // return pays nothing again.
        pageCall(page, "startExcuteTask", "{\"enterType\":\"sdk_banner\"}");
        Thread.sleep(2100);
        game.pause().resume();
        game.pause().resume();
        assertEquals(List.of("20 coins"), paid);

        List<String> events = new ArrayList<>();
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag(com.ew.sdk.utils.DLog.TAG)) {
            // Keeps the third space-separated token of each "task_event 103" message.
            if (item.msg.startsWith("task_event 103 ")) {
                events.add(item.msg.split(" ")[2]);
            }
        }
        // start, opened in the web view (twice), complete, rewards
        assertEquals(List.of("3", "7", "3", "7", "9", "10"), events);
    }

    @Test
    public void aTaskDialogShowsTodaysTaskUntilClosed() throws Exception {
        TaskAgent.showTaskByDialog(game.get(), 0, "gameover");
        com.ew.sdk.task.view.TaskPopWindow dialog = (com.ew.sdk.task.view.TaskPopWindow) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog.webView).getLastLoadedUrl().endsWith("tpl1/interstitialDesc.html"));
        assertEquals("Visit our page", title(pageCall(dialog.webView, "getShowIntersTaskData", "")));
        // Closing dismisses the dialog at once, with no looper idle needed.
        dialog.ivClose.performClick();
        assertFalse(dialog.isShowing());
    }
}
