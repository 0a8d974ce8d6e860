/*
 * Drives the mediation layer end to end under Robolectric. A JSON app configuration is written to
 * AppStart.cache and applied, ads load through AdManager, and the game's calls (GameUtils and
 * SDKAgent) decide whether an ad shows. A shown ad opens an AdActivity, and its close or timed
 * playback reports back to the game through game.helper flags and UnityPlayer.messages. launch
 * clears every shared singleton map and static timestamp first, because AdManager, AdConfigService
 * and SdkManager keep state between tests. The tests then check each rule the configuration
 * carries: paid player, no fill, load timeout and retry, score order, daily cap, frequency, gap,
 * start delay and banner mutex.
 */
package com.ew.sdk.nads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import ads.SdkManager;

import com.adjust.sdk.Adjust;
import com.ew.sdk.SDKAgent;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.nads.service.AdCtrlManager;
import com.ew.sdk.nads.service.AdMutexHelper;
import com.ew.sdk.plugin.AppStart;
import com.ew.unity.android.GameUtils;
import com.google.android.gms.ads.AdActivity;
import com.ixtafen.tj.brain.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The game's interstitials and rewarded videos through the mediation, and the rules it keeps. */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    /**
     * These are the ad unit ids the configured ads load from. Tests that need a load to fail use
     * other ids instead, such as not-an-ad-unit or bad-unit.
     */
    static final String INTERSTITIAL = "ca-app-pub-0000000000000000/1000000001";
    static final String VIDEO = "ca-app-pub-0000000000000000/1000000002";

    private MainActivity game;

    @Before
    public void launch() {
        // Every map and fail counter is cleared before the activity is built, so state left by an
        // earlier test cannot decide whether this test's ads show.
        AdManager.getInstance().allAdApters.clear();
        AdManager.getInstance().onShowMap.clear();
        AdManager.getInstance().resetFail("interstitial");
        AdManager.getInstance().resetFail("video");
        AdConfigService.getInstance().showStartMap.clear();
        AdConfigService.getInstance().showFrequencyMap.clear();
        AdConfigService.getInstance().adLastShowTimeMap.clear();
        SdkManager.AdHelper.lastShowTime = 0;
        SDKAgent.setAdListener(null);
        // A new MainActivity is built for each test. Its helper field holds the
        // interstitialShowing and videoPlaying flags that the tests assert on.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing under the list's own lock means that messages.get(0) in the assertions is this
        // test's first message.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    /** The SDK's configuration with these ads and adtype_ctrl extras, applied as at a start. */
    static void configure(String ads, String adtypeCtrl, String adCfg) {
        // Idling the main looper lets the loads started by applyConfig finish before the test asks
        // for an ad.
        apply(ads, adtypeCtrl, adCfg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The same, with the loads it starts left unanswered. */
    static void apply(String ads, String adtypeCtrl, String adCfg) {
        // The JSON always carries the default ad weight and a max_fill of 2 interstitials and 1
        // video. adtypeCtrl is appended inside adtype_ctrl and adCfg inside ad_cfg, so a non-empty
        // value must begin with a comma, e.g. ",\"ad_gap\":\"interstitial:30\"".
        AppStart.cache.putString("last_app_cfg", "{\"app\":{\"interstitial_ad\":\"0\"},"
                + "\"adtype_ctrl\":{\"ad_weight\":[{\"adtype\":\"default\",\"weight\":\"0:1\",\"priority\":1}]" + adtypeCtrl + "},"
                + "\"ad_cfg\":{\"max_fill\":\"interstitial:2,video:1\",\"ads\":[" + ads + "]" + adCfg + "}}");
        AppStart.getInstance().applyConfig();
    }

    /**
     * Builds one admob entry. For example, ad("video", VIDEO, 20, 1) gives type video, the VIDEO
     * id, max_impressions 20 and score 1.0.
     */
    static String ad(String type, String adId, int maxImpressions, double score) {
        return "{\"type\":\"" + type + "\",\"name\":\"admob\",\"adid\":\"" + adId + "\",\"max_impressions\":"
                + maxImpressions + ",\"score\":" + score + "}";
    }

    /** The stand-in ad page the last show opened. */
    private ActivityController<AdActivity> adPage(Activity from) {
        // Interstitials are started from the application and videos from the game activity, so the
        // caller says which queue to read. Reading the next started intent also removes it from
        // the queue.
        Intent page = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, page).setup();
    }

    private static void close(ActivityController<AdActivity> page) {
        // The close button is clicked before the page is torn down, and the looper is then idled
        // so the close callbacks reach the game before the assertions.
        page.get().findViewById(android.R.id.closeButton).performClick();
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void returningHomeShowsAnInterstitialWhoseCloseReachesTheGame() {
        configure(ad("interstitial", INTERSTITIAL, 20, 1), "", "");

        // The test expects nAg(0, 0) to show the configured interstitial and set
        // interstitialShowing.
        GameUtils.nAg(0, 0);

        assertTrue(game.helper.interstitialShowing);
        ActivityController<AdActivity> page = adPage(null);
        // Showing the ad also records an Adjust event named for this network and format.
        assertTrue(Adjust.events.contains("INTERSTITIAL_ADMOB_TOKEN"));
        close(page);
        assertFalse(game.helper.interstitialShowing);
        // After the close, both the ad listener and the interstitial's onShowMap entry are
        // cleared.
        assertNull(SDKAgent.adListener);
        assertNull(AdManager.getInstance().onShowMap.get("interstitial".hashCode()));
    }

    @Test
    public void withNoAdReadyNothingShowsAndTheGameGoesOn() {
        configure(ad("interstitial", "not-an-ad-unit", 20, 1), "", "");

        GameUtils.nAg(0, 0);

        assertFalse(game.helper.interstitialShowing);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // lastShowTime stays at 0 because nothing was shown.
        assertEquals(0, SdkManager.AdHelper.lastShowTime);
    }

    @Test
    public void aPaidPlayerSeesNoAds() {
        // The is_vip flag is written before configure, so it is already in place when the
        // configuration is applied.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0).edit().putBoolean("is_vip", true).commit();
        configure(ad("interstitial", INTERSTITIAL, 20, 1), "", "");

        // showInterstitial refuses, and a reward request for id 7 answers -1, the same result as
        // having no video.
        assertFalse(SdkManager.AdHelper.showInterstitial(game.helper, false, false, null, 4));
        GameUtils.nAi(7, 0, "coins");
        assertEquals("message(7, -1, coins)", UnityPlayer.messages.get(0));
    }

    @Test
    public void aVideoPlayedToItsEndRewards() {
        configure(ad("video", VIDEO, 20, 1), "", "");
        // nAa reports that the configured video is ready.
        assertTrue(GameUtils.nAa());

        GameUtils.nAi(7, 0, "coins");
        ActivityController<AdActivity> page = adPage(game);
        // Advancing the clock by REWARD_SECONDS lets the page play to its reward point before it
        // is closed, so the game receives result 1.
        ShadowLooper.idleMainLooper(AdActivity.REWARD_SECONDS, TimeUnit.SECONDS);
        close(page);

        assertEquals("message(7, 1, coins)", UnityPlayer.messages.get(0));
        assertFalse(game.helper.videoPlaying);
    }

    @Test
    public void whileAdsAreOffNoVideoIsReady() {
        configure(ad("video", VIDEO, 20, 1), "", "");
        // With check_ctrl set to 1, both nAa and nAd answer false. The finally block removes it,
        // so the last assertion and later tests see ads on again.
        AdConfig.getInstance().appParams.put("check_ctrl", "1");
        try {
            assertFalse(GameUtils.nAa());
            assertFalse(GameUtils.nAd());
        } finally {
            AdConfig.getInstance().appParams.remove("check_ctrl");
        }
        assertTrue(GameUtils.nAa());
    }

    @Test
    public void aVideoClosedEarlyDoesNotReward() {
        configure(ad("video", VIDEO, 20, 1), "", "");

        GameUtils.nAi(7, 0, "coins");
        // The page is closed without advancing the clock, so the result is 0. Compare 1 for a full
        // play and -1 for no video.
        close(adPage(game));

        assertEquals("message(7, 0, coins)", UnityPlayer.messages.get(0));
    }

    @Test
    public void noVideoReportsFailure() {
        configure(ad("video", "bad-unit", 20, 1), "", "");
        // A video whose unit fails to load is never ready, so the reward request below answers -1.
        assertFalse(GameUtils.nAa());

        GameUtils.nAi(7, 0, "coins");

        assertEquals("message(7, -1, coins)", UnityPlayer.messages.get(0));
    }

    @Test
    public void aLoadThatTimesOutIsRetriedAfterAMinute() {
        // apply without idling leaves the load unanswered, so the adapter still reports loading.
        apply(ad("interstitial", INTERSTITIAL, 20, 1), "", "");
        AdAdapter adapter = AdManager.getInstance().allAdApters.get("interstitial".hashCode()).valueAt(0);
        AdsData ad = (AdsData) adapter.getAdData();
        assertTrue(adapter.loading);

        // Moving the load start 31 s into the past makes the next cache call treat the load as
        // timed out: the adapter stops loading and a failure time is recorded.
        ad.adStartLoadTime -= 31000;
        AdManager.getInstance().cache("interstitial", "test");
        assertFalse(adapter.loading);
        assertTrue(ad.lastLoadFailedTime > 0);

        // Moving the failure time 61 s into the past clears the one-minute hold, so cache starts a
        // new load.
        ad.lastLoadFailedTime -= 61000;
        AdManager.getInstance().cache("interstitial", "test");
        assertTrue(adapter.loading);
    }

    @Test
    public void theHigherScoreShowsAndTheDailyCapHoldsItBack() {
        // Two interstitials: the first has a cap of 1 show and score 1, the second a cap of 5
        // shows and score 9.
        configure(ad("interstitial", INTERSTITIAL, 1, 1) + "," + ad("interstitial", "ca-app-pub-0000000000000000/1000000009", 5, 9), "", "");

        assertTrue(SDKAgent.hasInterstitial("home"));
        SDKAgent.showInterstitial("home");
        ActivityController<AdActivity> page = adPage(null);
        // The ad with score 9 is the one that was shown.
        assertEquals("ca-app-pub-0000000000000000/1000000009", ((AdsData) AdManager.getInstance().onShowMap.get("interstitial".hashCode())).adId);
        close(page);

        // The high one has one show left of five; capping the low one at its one show.
        AdsData low = AdConfigService.getInstance().allAdDatas.get("interstitial".hashCode()).get(0);
        // Setting had_impressions to each cap (1 of 1 and 5 of 5) leaves neither ad eligible, so
        // no interstitial is ready.
        low.current_impressions.had_impressions = 1;
        AdsData high = AdConfigService.getInstance().allAdDatas.get("interstitial".hashCode()).get(1);
        high.current_impressions.had_impressions = 5;
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SDKAgent.hasInterstitial("home"));
        // The count of today's shows is kept across starts.
        high.current_impressions.had_impressions = 0;
        // setHadImpressions reads the stored count back: the one real show from above, not the 0
        // just assigned.
        com.ew.sdk.nads.util.AdImpressionsUtil.setHadImpressions(high);
        assertEquals(1, high.current_impressions.had_impressions);
    }

    @Test
    public void frequencyLetsTheNthChanceShowThenEveryLen() {
        // With start:2,len:2, the first chance is refused and the second passes. After a show, one
        // chance is refused again and the next is allowed.
        configure(ad("interstitial", INTERSTITIAL, 20, 1), "",
                ",\"frequency\":[{\"condition\":\"adtype==interstitial\",\"value\":\"start:2,len:2\"}]");

        assertFalse(SDKAgent.hasInterstitial("home"));
        assertTrue(SDKAgent.hasInterstitial("home"));
        SDKAgent.showInterstitial("home");
        close(adPage(null));
        assertFalse(SDKAgent.hasInterstitial("home"));
        assertTrue(SDKAgent.hasInterstitial("home"));
    }

    @Test
    public void aGapHoldsTheNextShowBack() {
        configure(ad("interstitial", INTERSTITIAL, 20, 1), ",\"ad_gap\":\"interstitial:30\"", "");

        // Within 30 s of the start.
        assertFalse(SDKAgent.hasInterstitial("home"));
        // Moving the last show time 31 s into the past clears the 30 s gap.
        AdConfigService.getInstance().adLastShowTimeMap.put("interstitial", System.currentTimeMillis() - 31000);
        assertTrue(SDKAgent.hasInterstitial("home"));
    }

    @Test
    public void aStartDelayHoldsAdsBack() {
        configure(ad("interstitial", INTERSTITIAL, 20, 1), ",\"start_delay\":60", "");

        // start_delay 60 holds ads back for 60 s. Advancing the clock by 61 s ends the delay.
        assertTrue(AppStart.getInstance().isDelay());
        assertFalse(SDKAgent.hasInterstitial("home"));
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(SDKAgent.hasInterstitial("home"));
    }

    @Test
    public void aBannerMayNotShowOverAnInterstitialUnlessAMutexRuleAllowsIt() {
        configure("", "", "");
        // A shown interstitial is placed straight into onShowMap, without loading any ad.
        AdManager.getInstance().onShowMap.put("interstitial".hashCode(), new AdsData("admob", "interstitial"));

        // checkAdMutex false and adsIsMutex true both mean the banner is blocked. With the mutex
        // rule interstitial:banner configured, both answers flip.
        assertFalse(AdMutexHelper.getInstance().checkAdMutex("banner", "home"));
        assertTrue(AdCtrlManager.getInstance().adsIsMutex("banner", "home", null));

        configure("", "", ",\"mutex\":[{\"condition\":\"\",\"value\":\"interstitial:banner\"}]");
        assertTrue(AdMutexHelper.getInstance().checkAdMutex("banner", "home"));
        assertFalse(AdCtrlManager.getInstance().adsIsMutex("banner", "home", null));
    }
}
