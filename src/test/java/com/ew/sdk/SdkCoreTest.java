/*
 * Robolectric tests of the SDK's start, online parameters, task templates, disk cache, HTTP
 * downloads with zip unpacking, and condition expressions. Tests that need the local SdkServer
 * start it and stop it in a finally block, so a failed assertion never leaves it running for the
 * next test. Background results are awaited by polling with short sleeps while draining the main
 * looper, because work posted there runs only when the test idles it. The SDK keeps its state in
 * statics such as AppStart.cache, AdConfig and TaskAgent, and tests reset the parts they check
 * before acting.
 */
package com.ew.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ads.SdkManager;

import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.utils.ConditionUtils;
import com.ew.sdk.utils.FileUtils;
import com.ew.sdk.utils.SDiskCache;
import com.ew.sdk.utils.http.Callback;
import com.ew.sdk.utils.http.HttpClient;
import com.ew.sdk.utils.http.Request;
import com.ew.sdk.utils.http.Response;
import com.ixtafen.tj.brain.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/** The SDK's start, configuration, cache, downloads and conditions. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    /**
     * A fresh directory for each test, deleted afterwards; the download test serves its zip from
     * it and unpacks into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Needs the default server for the whole fetch; the assertions run inside the try so the
     * server is still up while the values arrive.
     */
    @Test
    public void startFetchesTheConfigurationAndOnlineParamsAnswerFromIt() throws Exception {
        SdkServer.startDefault();
        try {
            fetchAndAnswer();
        } finally {
            SdkServer.stopDefault();
        }
    }

    /**
     * Clearing appParams empties the online parameters, so the poll below can only end on values
     * from this fetch, not on values already loaded.
     */
    private static void fetchAndAnswer() throws Exception {
        // The app under test started the SDK before the server ran: start it again, as a new start does.
        com.ew.sdk.adboost.model.AdConfig.getInstance().appParams.clear();
        AppStart.start(RuntimeEnvironment.getApplication());
        // Up to 400 rounds of 5 ms plus looper work; the loop stops as soon as the parameter is
        // non-empty, so a failed fetch shows up as the assertion below rather than a hang.
        for (int i = 0; i < 400 && SDKAgent.getOnlineParam("interstitial_ad").isEmpty(); i++) {
            Thread.sleep(5);
            // Idling runs whatever the fetch posted to the main thread, which is where the
            // parameters get applied.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("60", SDKAgent.getOnlineParam("interstitial_ad"));
        // The int accessor parses the same fetched "60", so its default of 5 is not used.
        assertEquals(60, SdkManager.OnlineParams.instance.getIntParam("interstitial_ad", 5));
        // The test expects the start to record update_data_time as 1 in the disk cache.
        assertEquals(1L, AppStart.cache.getLong("update_data_time"));
        // A key the configuration lacks: the game's default applies.
        assertEquals("", SDKAgent.getOnlineParam("no_such_param"));
        // For a missing key the int and string accessors return the caller's default, while
        // getOnlineParam returns an empty string.
        assertEquals(7, SdkManager.OnlineParams.instance.getIntParam("no_such_param", 7));
        assertEquals("x", SdkManager.OnlineParams.instance.getStringParam("no_such_param", "x"));
        assertFalse(AppStart.getInstance().isDelay());
    }

    @Test
    public void theStartCommandsSecondStartStartsTheTasksOnceOnTheFetchedConfiguration() throws Exception {
        // The app started while its server was down, with a fresh cache: the start command starts it again.
        SdkServer.startDefault();
        try {
            // With isInit false the start must initialise the tasks again, so the check after the
            // second start shows that it did.
            com.ew.sdk.task.TaskAgent.isInit = false;
            AppStart.start(RuntimeEnvironment.getApplication());
            File template = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ew_sdk_res/task_template/tpl1/offerwall.html");
            // Waits up to 600 rounds of 5 ms for both the unpacked template and today's task list,
            // since the two can arrive in either order.
            for (int i = 0; i < 600 && !(template.isFile() && com.ew.sdk.task.model.TaskDataImpl.getInstance().queryTodayTask() != null); i++) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The template came with the fetched configuration, before any slot asked for it.
            assertTrue(template.isFile());
            // A second start on the now-fetched configuration; isInit must be true after it.
            AppStart.start(RuntimeEnvironment.getApplication());
            assertTrue(com.ew.sdk.task.TaskAgent.isInit);
        } finally {
            SdkServer.stopDefault();
        }
        // The server is already stopped, so the task page below has to load from the template on
        // disk.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.ew.sdk.task.TaskAgent.showTaskList(game, 0, "offer");
        android.content.Intent list = shadowOf(game).getNextStartedActivity();
        // Robolectric does not launch started activities, so the captured intent is replayed to
        // build WebActivity by hand.
        android.webkit.WebView page = Robolectric.buildActivity(com.ew.sdk.task.view.WebActivity.class, list).setup().get().webView;
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("tpl1/offerwall.html"));
        assertEquals("visit", com.ew.sdk.task.model.TaskDataImpl.getInstance().queryTodayTask().get(0).getId());
    }

    @Test
    public void theSdkFollowsTheActivityInFront() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, BaseAgent.currentActivity);
        assertSame(Looper.getMainLooper(), BaseAgent.HANDLER.getLooper());
    }

    @Test
    public void cacheSurvivesARestart() throws Exception {
        // One value of each kind, string, long and int, so each storage path is read back.
        AppStart.cache.putString("last_app_cfg", "{}");
        AppStart.cache.putLong("last_push_time", 42L);
        AppStart.cache.putInt("is_eu", 1);
        // A new process: no cache object in memory.
        java.lang.reflect.Field instance = SDiskCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        SDiskCache restarted = SDiskCache.get(RuntimeEnvironment.getApplication());

        assertEquals("{}", restarted.getString("last_app_cfg"));
        assertEquals(42L, restarted.getLong("last_push_time"));
        assertEquals(1, restarted.getInt("is_eu"));
        // Keys never written give -1 from getLong and the given default from getInt.
        assertEquals(-1L, restarted.getLong("never_written"));
        assertEquals(5, restarted.getInt("never_written", 5));
    }

    @Test
    public void httpClientDownloadsAndFileUtilsUnpacks() throws Exception {
        File www = folder.newFolder("www");
        File zip = new File(www, "t.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("pages/offerwall.htm"));
            out.write("<html>wall</html>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // Port 0 lets the server pick a free port, read back through port().
        SdkServer server = SdkServer.start(0, www);
        try {
            // The futures carry the asynchronous callbacks to the test thread; get with a 10 s
            // limit throws TimeoutException instead of hanging.
            CompletableFuture<byte[]> body = new CompletableFuture<>();
            CompletableFuture<IOException> missing = new CompletableFuture<>();
            HttpClient.get(new Request("http://127.0.0.1:" + server.port() + "/t.zip"), callback(body, null));
            // A path the server lacks must reach onFailure; onResponse is wired to nothing for
            // this request.
            HttpClient.get(new Request("http://127.0.0.1:" + server.port() + "/none.zip"), callback(null, missing));

            File downloaded = folder.newFile("download.zip");
            Files.write(downloaded.toPath(), body.get(10, TimeUnit.SECONDS));
            assertNotNull(missing.get(10, TimeUnit.SECONDS));
            File unpacked = new File(folder.getRoot(), "template");
            // The entry keeps its pages/ subfolder when unpacked.
            FileUtils.unzipFiles(downloaded, unpacked.getPath());
            assertEquals("<html>wall</html>",
                    new String(Files.readAllBytes(new File(unpacked, "pages/offerwall.htm").toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop();
        }
    }

    /**
     * A null future marks an outcome the request should not have; its callback then does nothing,
     * and the other future times out if the wrong branch fires.
     */
    private static Callback callback(CompletableFuture<byte[]> body, CompletableFuture<IOException> failure) {
        return new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (failure != null) {
                    failure.complete(e);
                }
            }

            @Override
            public void onResponse(Response response) {
                if (body != null) {
                    body.complete(response.responseContent);
                }
            }
        };
    }

    @Test
    public void conditionsHoldOrFail() {
        // An empty condition always holds.
        assertTrue(ConditionUtils.app("", "banner", null, null));
        // "|" gives alternatives for one value and "&&" joins terms: native matches banner|native,
        // and sdk>=21 holds on the test's SDK level.
        assertTrue(ConditionUtils.app("adtype==banner|native && sdk>=21", "native", null, null));
        assertFalse(ConditionUtils.app("adtype==banner|native && sdk>=21", "video", null, null));
        // With "||" one true term suffices: country==ZZ fails, but page main is not home.
        assertTrue(ConditionUtils.app("country==ZZ || page!=home", "banner", "main", null));
        assertFalse(ConditionUtils.app("country==ZZ || page!=home", "banner", "home", null));
        assertFalse(ConditionUtils.app("sdk<10", "banner", null, null));
        // A key the evaluator does not know makes the condition fail instead of being skipped.
        assertFalse(ConditionUtils.app("unknown==1", "banner", null, null));
    }
}
