/*
 * Checks what reaches the analytics libraries. A rewarded video requested through GameUtils yields
 * exactly one Adjust token and one AppEventsLogger impression. An analytics event reaches
 * MobclickAgent with its parameters, and GameMsgInfo finds promotion packages by name. Each test
 * first clears the static event lists it asserts on, because those lists outlive a single test.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.plugin.AppStart;
import com.ew.unity.android.GameUtils;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdActivity;
import com.ixtafen.tj.brain.MainActivity;
import com.ixtafen.tj.brain.info.GameMsgInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** What the app reports to its analytics services, and the game's promotion config. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void aVideoShownThroughTheGameIsReportedOnce() {
        // With the adapters cleared, the only video source is the one the config below declares.
        AdManager.getInstance().allAdApters.clear();
        Adjust.events.clear();
        AppEventsLogger.events.clear();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cached config holds a default ad-type weight and a single admob video entry;
        // applyConfig reads it back from the cache.
        AppStart.cache.putString("last_app_cfg", "{\"adtype_ctrl\":{\"ad_weight\":[{\"adtype\":\"default\",\"weight\":\"0:1\"}]},"
                + "\"ad_cfg\":{\"ads\":[{\"type\":\"video\",\"name\":\"admob\",\"adid\":\"ca-app-pub-0000000000000000/1000000002\"}]}}");
        AppStart.getInstance().applyConfig();
        // Runs the main-thread work that applyConfig queued before the video request below is
        // made.
        shadowOf(Looper.getMainLooper()).idle();

        // Sends what Unity would send, a rewarded-video request with type 1, subType 0 and an
        // empty code, which MainActivity's Bridge hands to showVideo.
        GameUtils.nAi(1, 0, "");
        Intent page = shadowOf(game).getNextStartedActivity();
        // The ad opens as its own activity; building it from the started intent lets its full
        // lifecycle run under the test.
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, page).setup();
        // Advancing the clock by the reward time lets the ad grant its reward before it is closed.
        ShadowLooper.idleMainLooper(AdActivity.REWARD_SECONDS, TimeUnit.SECONDS);
        ad.pause().stop().destroy();

        // A one-entry list proves a single report each, even though the request passes through the
        // bridge, the ad helper and the ad activity.
        assertEquals(Collections.singletonList("VIDEO_ADMOB_TOKEN"), Adjust.events);
        assertEquals(Collections.singletonList("AdImpression ad_type=RewardVideo"), AppEventsLogger.events);
    }

    @Test
    public void anAnalyticsEventReachesUmengWithItsParameters() {
        MobclickAgent.events.clear();
        // The map's toString shapes the recorded text, as in level_done {level=3}.
        AnalyticsHelper.tracker.logEvent(RuntimeEnvironment.getApplication(), "level_done", Collections.singletonMap("level", "3"));
        assertEquals(Collections.singletonList("level_done {level=3}"), MobclickAgent.events);
    }

    @Test
    public void theGamesPromotionConfigFindsAPackage() {
        // The promotion JSON goes straight into the ad config's app parameters, where
        // GameMsgInfo.getInfo reads it.
        AdConfig.getInstance().appParams.put("game_level_config_android",
                "{\"isOpen\":true,\"data\":[{\"name\":\"Cubes\",\"package\":\"com.example.cubes\",\"level\":4}]}");

        GameMsgInfo info = GameMsgInfo.getInfo();

        assertTrue(info.isOpen);
        assertEquals("com.example.cubes", info.findPackage("Cubes"));
        // A name that is not listed finds no package and gives null.
        assertNull(info.findPackage("Other"));
        assertEquals(4, info.dataList.get(0).level);
    }
}
