/*
 * Exercises the SDK's data helpers under Robolectric: remote config defaults merged with fetched
 * values, realtime database writes read back by path, SIM and network info limited by the
 * phone-state permission, foreground use time and session checks, and the GDPR consent answer.
 * Results that arrive asynchronously are gathered into local maps or arrays and polled with await,
 * which also drains the main looper so that posted callbacks can run. Several tests assign static
 * fields on Constant, GDPR and ForeBackgroundManager directly, so the order of those assignments
 * within a test matters, and some are put back at the end.
 */
package com.ew.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ew.sdk.data.firebase.RealtimeDB;
import com.ew.sdk.data.firebase.RealtimeDBQueryListener;
import com.ew.sdk.data.firebase.RealtimeDBSaveListener;
import com.ew.sdk.data.firebase.RemoteConfigs;
import com.ew.sdk.data.modle.SIMNetInfo;
import com.ew.sdk.data.statistics.EventTask;
import com.ew.sdk.data.utils.AppInstallHelper;
import com.ew.sdk.data.utils.ForeBackgroundManager;
import com.ew.sdk.data.utils.GDPR;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.Constant;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/** The SDK's data helpers, through their public calls. */
@RunWith(RobolectricTestRunner.class)
public class DataHelpersTest {

    /**
     * Polls at most 400 times with 5 ms sleeps, about two seconds in all, and idles the main
     * looper after each sleep because the callbacks under test are delivered on it. The final
     * assertTrue makes a timeout fail the test instead of falling through.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aRemoteValueOverridesItsDefault() throws Exception {
        // The default SdkServer is started before init and stopped in the finally block, so a
        // failed assertion still shuts it down before the next test runs.
        SdkServer.startDefault();
        try {
            Map<String, Object> defaults = new HashMap<>();
            defaults.put("coins_per_level", 1L);
            defaults.put("greeting", "hello");
            // init must succeed before getConfig is called. The defaults are 1 for coins_per_level
            // and hello for greeting.
            assertTrue(RemoteConfigs.getInstance().init(defaults));
            Map<String, Object> got = new HashMap<>();
            RemoteConfigs.getInstance().getConfig(new RemoteConfigs.FetchConfigBack() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    got.putAll(result);
                }

                @Override
                public void onFail(String msg) {
                    got.put("failed", msg);
                }
            });
            // Either callback fills got, so a failed fetch also ends the wait and then shows up as
            // a mismatched value below.
            await(() -> !got.isEmpty());

            // Expected values: 5 fetched in place of the default 1, hello kept from the defaults,
            // and is_spend_user_ true even though it was never given as a default.
            assertEquals(5L, got.get("coins_per_level"));
            assertEquals("hello", got.get("greeting"));
            assertEquals(true, got.get("is_spend_user_"));
        } finally {
            SdkServer.stopDefault();
        }
    }

    @Test
    public void aValueWrittenAtAPathReadsBackAndTheUsersUnderItsId() throws Exception {
        Map<String, Object> level = new HashMap<>();
        level.put("stars", 3.0);
        // Slot 0 receives the read by path and slot 1 the per-user read. onFailed writes a message
        // into slot 0, so a failed write also ends the wait, with a value that the equality check
        // rejects.
        Object[] read = new Object[2];
        RealtimeDBSaveListener saved = new RealtimeDBSaveListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFailed() {
                read[0] = "write failed";
            }
        };
        assertTrue(RealtimeDB.writeConfigs("levels", "7", level, saved));
        // writeCurrentUserConfigs takes no path. The read under users/<uid> below shows where it
        // stores the map.
        assertTrue(RealtimeDB.writeCurrentUserConfigs(level, saved));
        RealtimeDB.getConfigs("levels", "7", query(read, 0));
        // The test calls getUid directly on getCurrentUser, so a user must already be signed in at
        // this point.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        RealtimeDB.getConfigs("users", uid, query(read, 1));
        await(() -> read[0] != null && read[1] != null);

        assertEquals(level, read[0]);
        assertEquals(level, read[1]);
        // The uid is read a second time to check that the writes and reads did not change the
        // signed-in user.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /**
     * Returns a listener that stores either the queried value or a "failed <code>" string in
     * into[index]. Each read gets its own slot, so await can wait for both.
     */
    private static RealtimeDBQueryListener query(Object[] into, int index) {
        return new RealtimeDBQueryListener() {
            @Override
            public void queryComplete(Object value) {
                into[index] = value;
            }

            @Override
            public void queryFailed(int code, String message) {
                into[index] = "failed " + code;
            }
        };
    }

    @Test
    public void simAndNetworkInfoAsPermissionsAllow() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperatorName("Carrier");
        shadowOf(telephony).setSimCountryIso("fr");
        shadowOf(telephony).setSimOperator("20801");

        // Without READ_PHONE_STATE only the operator name is filled in. Country code and network
        // type stay as empty strings.
        SIMNetInfo denied = new SIMNetInfo(app);
        assertEquals("Carrier", denied.operator);
        assertEquals("", denied.pcode);
        assertEquals("", denied.net_type);

        // After the grant, the same constructor also fills in the country ISO, the operator code,
        // the network type and dev_ip. dev_ip is copied from the static Constant.ip, which is set
        // to null at the end so later tests do not see it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Constant.ip = "203.0.113.9";
        SIMNetInfo granted = new SIMNetInfo(app);
        assertEquals("fr", granted.pcode);
        assertEquals("20801", granted.mcode);
        assertFalse(granted.net_type.isEmpty());
        assertEquals("203.0.113.9", granted.dev_ip);
        Constant.ip = null;
    }

    /**
     * Submits a latch countdown to EventTask and waits up to 5 s for it. It is called after steps
     * whose work is queued on EventTask, and relies on the latch task running after that earlier
     * work, so the assertions read what was saved.
     */
    private static void flushEvents() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        EventTask.submitTask(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void useTimeAccumulatesAcrossSessionsInFrontOnly() throws Exception {
        flushEvents();
        assertTrue(AppInstallHelper.getCachedInstallTime() > 0);

        // 10 s in front, then 5 s more: each stretch is saved when the app goes to the background.
        org.robolectric.android.controller.ActivityController<android.app.Activity> app =
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup();
        // Moving foregroundStartTime 10 000 ms into the past makes the pause and stop record 10 s
        // in front. The later 5 000 ms adds 5 s, so the use time should total 15.
        ForeBackgroundManager.getInstance().foregroundStartTime = System.currentTimeMillis() - 10_000;
        app.pause().stop();
        flushEvents();
        app.start().resume();
        ForeBackgroundManager.getInstance().foregroundStartTime = System.currentTimeMillis() - 5_000;
        app.pause().stop();
        flushEvents();

        // Read in the background: the time in front, once.
        assertEquals(15, AppInstallHelper.getAppUseTime());
        // A new session clears the active time; a pause long ago ends the session.
        AppInstallHelper.clearActiveTime();
        // Each step here is flushed before it is checked. With the pause time cleared to 0,
        // checkSession answers true; once setAppPauseTime records a pause, it answers false.
        flushEvents();
        assertEquals(0L, AppInstallHelper.getAppPauseTime());
        assertTrue(AppInstallHelper.checkSession());
        AppInstallHelper.setAppPauseTime();
        flushEvents();
        assertFalse(AppInstallHelper.checkSession());
    }

    @Test
    public void gdprAnswersFromTheConsentFlags() {
        // The test sets GDPR.isEu back to -1 every time it changes the cached is_eu. With is_eu at
        // 0, disagreePolicy answers false.
        AppStart.cache.putInt("is_eu", 0);
        GDPR.isEu = -1;
        assertFalse(GDPR.disagreePolicy());

        // In the EU case (cached is_eu 1 and Constant.iseu 1), the answer follows agreePolicy:
        // true while it is false, and false once it is true.
        AppStart.cache.putInt("is_eu", 1);
        GDPR.isEu = -1;
        Constant.iseu = 1;
        Constant.agreePolicy = false;
        assertTrue(GDPR.disagreePolicy());
        Constant.agreePolicy = true;
        assertFalse(GDPR.disagreePolicy());

        // Setting isEu to 2 directly makes the answer true, even though agreePolicy is still true.
        GDPR.isEu = 2;
        assertTrue(GDPR.disagreePolicy());
        // The statics are put back to isEu -1, iseu 0 and agreePolicy false, so later tests start
        // from these values.
        GDPR.isEu = -1;
        Constant.iseu = 0;
        Constant.agreePolicy = false;
        assertNotNull(AppStart.cache);
    }
}
