/*
 * Runs each ad network's formats through the same mediation path the game uses, and records every
 * callback the game's listener receives as a string such as "show interstitial facebook". Each
 * test writes a configuration naming one network and applies it. Helpers then show an interstitial
 * or video, open the ad page that was started, click it or play it to REWARD_SECONDS, and close
 * it, or they place a banner or native ad in the game's views. The assertions check the recorded
 * strings, and count them where a reward or close must happen exactly once or twice. launch clears
 * the shared AdManager and AdConfigService state and installs this instance's listener before each
 * test.
 */
package com.ew.sdk.nads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ew.sdk.AdListener;
import com.ew.sdk.SDKAgent;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.manager.BannerManager;
import com.ew.sdk.nads.manager.NativeManager;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.nads.view.AdView;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.nads.ad.fbidding.FbiddingInterstitial;
import com.ixtafen.tj.brain.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.AdPage;

/** Each network's formats as the mediation reaches them, through the networks' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NetworksTest {

    /** The game's listener: what reached it, "event type network". */
    static final class Recorder extends AdListener {
        /**
         * Events are kept in arrival order. Some tests compare whole lists or count repeats, so
         * both order and duplicates matter.
         */
        final List<String> events = new ArrayList<>();

        private void add(String event, AdBase ad) {
            // Each event is recorded as its kind, the ad's type and the ad's name, e.g. "reward
            // video chartboost".
            events.add(event + " " + ad.type + " " + ad.name);
        }

        @Override
        public void onAdShow(AdBase ad) {
            add("show", ad);
        }

        @Override
        public void onAdClicked(AdBase ad) {
            add("click", ad);
        }

        @Override
        public void onAdClosed(AdBase ad) {
            add("close", ad);
        }

        @Override
        public void onRewarded(AdBase ad) {
            add("reward", ad);
        }

        @Override
        public void onAdError(AdBase ad, String message, Exception e) {
            // The message and exception are dropped; only the kind, type and name are kept.
            add("error", ad);
        }

        @Override
        public void onAdNoFound(AdBase ad) {
            add("nofill", ad);
        }
    }

    private ActivityController<MainActivity> gameController;
    private MainActivity game;
    /**
     * JUnit makes a new test instance for each test, so each test gets its own Recorder and events
     * never carry over.
     */
    private final Recorder game_listener = new Recorder();

    @Before
    public void launch() {
        AdManager.getInstance().allAdApters.clear();
        AdManager.getInstance().onShowMap.clear();
        // Fail counters are reset for every format these tests use.
        for (String type : new String[]{"banner", "interstitial", "native", "video"}) {
            AdManager.getInstance().resetFail(type);
        }
        AdConfigService.getInstance().adLastShowTimeMap.clear();
        // The controller is kept so that a test can pause and destroy the game activity later.
        gameController = Robolectric.buildActivity(MainActivity.class).setup();
        game = gameController.get();
        SDKAgent.setAdListener(game_listener);
    }

    /**
     * Unlike the entries in MediationTest, these carry no max_impressions.
     */
    private static String ad(String name, String type, String adId, double score) {
        return "{\"type\":\"" + type + "\",\"name\":\"" + name + "\",\"adid\":\"" + adId + "\",\"score\":" + score + "}";
    }

    /**
     * typeAndId must hold pairs of type then id. For example, configure("admob", "banner", X,
     * "native", Y) gives two admob entries, each with score 1.
     */
    private static void configure(String name, String... typeAndId) {
        StringBuilder ads = new StringBuilder();
        for (int i = 0; i < typeAndId.length; i += 2) {
            // A comma goes before every entry except the first.
            ads.append(i == 0 ? "" : ",").append(ad(name, typeAndId[i], typeAndId[i + 1], 1));
        }
        configureAds(ads.toString());
    }

    private static void configureAds(String ads) {
        configureAds(ads, "");
    }

    /** The ads, with these extra "ad_cfg" rules. */
    private static void configureAds(String ads, String rules) {
        // There is no app section and no max_fill here, only the default weight. rules is appended
        // inside ad_cfg, so a non-empty value must begin with a comma.
        AppStart.cache.putString("last_app_cfg", "{\"adtype_ctrl\":{\"ad_weight\":[{\"adtype\":\"default\",\"weight\":\"0:1\"}]},"
                + "\"ad_cfg\":{\"ads\":[" + ads + "]" + rules + "}}");
        AppStart.getInstance().applyConfig();
        // Idling lets the loads started by applyConfig answer before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A page may be started from the application or from the current activity. The application's
     * queue is checked first, then that of BaseAgent.currentActivity when one is set.
     */
    private static Intent nextPage() {
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (page == null && com.ew.sdk.plugin.BaseAgent.currentActivity != null) {
            page = shadowOf(com.ew.sdk.plugin.BaseAgent.currentActivity).getNextStartedActivity();
        }
        return page;
    }

    /** Shows the interstitial, clicks it and closes it. */
    private void interstitial() {
        assertTrue(SDKAgent.hasInterstitial("home"));
        SDKAgent.showInterstitial("home");
        ActivityController<? extends Activity> page = open(nextPage());
        // The content view is clicked both through the decor and through its first child, and then
        // the close button. Each page gets a click and a close this way, whatever view it listens
        // on.
        page.get().getWindow().getDecorView().findViewById(android.R.id.content).performClick();
        ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        page.get().findViewById(android.R.id.closeButton).performClick();
        page.pause().stop().destroy();
        // Idling after destroy lets the close callbacks reach the listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> open(Intent page) {
        assertNotNull(page);
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(page.getComponent().getClassName()), page).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Plays the video to its end and closes it. */
    private void video() {
        assertTrue(SDKAgent.hasVideo("home"));
        SDKAgent.showVideo("home");
        ActivityController<? extends Activity> page = open(nextPage());
        // Advancing the clock by REWARD_SECONDS plays the page to its reward. No close button is
        // clicked; the destroy ends the page.
        ShadowLooper.idleMainLooper(AdPage.REWARD_SECONDS, TimeUnit.SECONDS);
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the banner at the bottom of the game, and hides it again. */
    private void banner() {
        BannerManager.getInstance().showBanner(game);
        // Six seconds of clock time let the banner load and fill its view before the child count
        // is checked.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        ViewGroup bannerView = BannerManager.getInstance().getBannerView(game);
        assertTrue(bannerView.getChildCount() > 0);
        // After hideBanner, the banner view is detached from its parent.
        SDKAgent.hideBanner(game);
        assertNull(bannerView.getParent());
    }

    /** Shows a native ad in a box of the game. */
    private View nativeAd() {
        // A 600 by 500 box is added to the content view and laid out before showNative is called.
        // The looper is then idled again so the ad can fill the box.
        FrameLayout box = new FrameLayout(game);
        ((ViewGroup) game.findViewById(android.R.id.content)).addView(box, new FrameLayout.LayoutParams(600, 500));
        ShadowLooper.idleMainLooper();
        NativeManager.getInstance().showNative(box, 1, "home");
        ShadowLooper.idleMainLooper();
        assertTrue(box.getChildCount() > 0);
        return box;
    }

    @Test
    public void admobBannerAndNative() {
        // One admob banner and one admob native ad.
        configure("admob", "banner", "ca-app-pub-0000000000000000/2000000001", "native", "ca-app-pub-0000000000000000/2000000002");
        banner();
        nativeAd();
        assertTrue(game_listener.events.contains("show banner admob"));
        assertTrue(game_listener.events.contains("show native admob"));
    }

    @Test
    public void facebookInterstitialVideoBannerAndNative() {
        // One facebook entry per format.
        configure("facebook", "interstitial", "1234_1001", "video", "1234_1002", "banner", "1234_1003", "native", "1234_1004");
        interstitial();
        video();
        banner();
        nativeAd();
        assertTrue(game_listener.events.containsAll(List.of("show interstitial facebook", "click interstitial facebook",
                "close interstitial facebook", "reward video facebook", "close video facebook", "show banner facebook",
                "show native facebook")));
    }

    @Test
    public void applovinInterstitialAndVideo() {
        configure("applovin", "interstitial", "0123456789abcdef", "video", "fedcba9876543210");
        interstitial();
        video();
        assertTrue(game_listener.events.containsAll(List.of("show interstitial applovin", "click interstitial applovin",
                "close interstitial applovin", "reward video applovin", "close video applovin")));
    }

    @Test
    public void adcolonyInterstitialVideoBannerAndNative() {
        // One adcolony zone per format.
        configure("adcolony", "interstitial", "app1_vz01", "video", "app1_vz02", "banner", "app1_vz03", "native", "app1_vz04");
        interstitial();
        video();
        banner();
        nativeAd();
        // Only the zone set up as rewarded (the video's) rewards: an interstitial played to its end does not.
        AdManager.getInstance().cache("interstitial", "test");
        // After the earlier plays, another interstitial is loaded and played to REWARD_SECONDS.
        // The count of video rewards must stay at 1.
        ShadowLooper.idleMainLooper();
        SDKAgent.showInterstitial("home");
        ActivityController<? extends Activity> page = open(nextPage());
        ShadowLooper.idleMainLooper(AdPage.REWARD_SECONDS, TimeUnit.SECONDS);
        page.pause().stop().destroy();
        assertEquals(1, count("reward video adcolony"));
        assertTrue(game_listener.events.containsAll(List.of("show interstitial adcolony", "click interstitial adcolony",
                "close interstitial adcolony", "reward video adcolony", "close video adcolony", "show banner adcolony",
                "show native adcolony")));
    }

    @Test
    public void appnextInterstitialVideoNativeAndItsNativeBannerAndInterstitial() {
        // One appnext entry each for interstitial, video and native.
        configure("appnext", "interstitial", "00000000-0000-0000-0000-000000000001", "video", "00000000-0000-0000-0000-000000000002",
                "native", "00000000-0000-0000-0000-000000000003");
        interstitial();
        video();
        nativeAd();
        // The native ad is removed before the second configure, which replaces the ad list with
        // only the annative banner.
        NativeManager.getInstance().removeNative();
        configure("annative", "banner", "00000000-0000-0000-0000-000000000004");
        banner();
        assertTrue(game_listener.events.containsAll(List.of("show interstitial appnext", "click interstitial appnext",
                "close interstitial appnext", "reward video appnext", "show native appnext", "show banner annative")));
    }

    @Test
    public void chartboostInterstitialAndVideo() {
        configure("chartboost", "interstitial", "cb_home_screen", "video", "cb_reward_screen");
        // An extra idle before the first show gives this network's start time to finish.
        ShadowLooper.idleMainLooper();
        interstitial();
        video();
        assertTrue(game_listener.events.containsAll(List.of("show interstitial chartboost", "click interstitial chartboost",
                "close interstitial chartboost", "reward video chartboost", "close video chartboost")));
    }

    @Test
    public void tapjoyInterstitialVideoAndOfferWallWithItsBalance() {
        // The configuration is written directly instead of through configure, because it needs
        // tapjoy_key in ad_cfg and ids in the app||placement form.
        AppStart.cache.putString("last_app_cfg", "{\"adtype_ctrl\":{\"ad_weight\":[{\"adtype\":\"default\",\"weight\":\"0:1\"}]},"
                + "\"ad_cfg\":{\"tapjoy_key\":\"tj-key\",\"ads\":[" + ad("tapjoy", "interstitial", "app||inter_place", 1) + ","
                + ad("tapjoy", "video", "app||video_place", 1) + "," + ad("tapjoy", "offerwall", "app||wall_place", 1) + "]}}");
        AppStart.getInstance().applyConfig();
        ShadowLooper.idleMainLooper();
        // Each format, offerwall included, is loaded explicitly.
        for (String type : new String[]{"interstitial", "video", "offerwall"}) {
            AdManager.getInstance().cache(type, "test");
        }
        ShadowLooper.idleMainLooper();
        com.ew.sdk.nads.manager.OfferWallManager walls = com.ew.sdk.nads.manager.OfferWallManager.getInstance();
        // The balance is fetched once before any play, so later readings start from a known point.
        walls.getCurrencyBalance();
        ShadowLooper.idleMainLooper();
        // The interstitial placement, played to its end, pays no coins.
        SDKAgent.showInterstitial("home");
        // This interstitial is played to REWARD_SECONDS without a click or close; the balance read
        // after it is 0.
        ActivityController<? extends Activity> inter = open(nextPage());
        ShadowLooper.idleMainLooper(AdPage.REWARD_SECONDS, TimeUnit.SECONDS);
        inter.pause().stop().destroy();
        walls.getCurrencyBalance();
        ShadowLooper.idleMainLooper();
        assertEquals(0, walls.currencyBalance);
        // The interstitial is loaded again before the helper shows it with a click and a close.
        AdManager.getInstance().cache("interstitial", "test");
        ShadowLooper.idleMainLooper();
        interstitial();
        video();
        walls.getCurrencyBalance();
        ShadowLooper.idleMainLooper();
        int before = walls.currencyBalance;
        assertTrue(SDKAgent.hasVideo("home") || AdManager.getInstance().hasOfferVideo("home"));
        // After the offer content plays to REWARD_SECONDS, a fetch returns COINS_PER_CONTENT, and
        // the fetch after that returns 0. Each fetch therefore reports only what was earned since
        // the previous fetch.
        AdManager.getInstance().showOfferVideo("home");
        ActivityController<? extends Activity> wall = open(nextPage());
        ShadowLooper.idleMainLooper(AdPage.REWARD_SECONDS, TimeUnit.SECONDS);
        wall.pause().stop().destroy();
        walls.getCurrencyBalance();
        ShadowLooper.idleMainLooper();
        assertEquals(com.tapjoy.Tapjoy.COINS_PER_CONTENT, walls.currencyBalance);
        walls.getCurrencyBalance();
        ShadowLooper.idleMainLooper();
        assertEquals(0, walls.currencyBalance);
        assertTrue(before >= 0);
        assertTrue(game_listener.events.containsAll(List.of("show interstitial tapjoy", "close interstitial tapjoy",
                "reward video tapjoy", "show offerwall tapjoy", "close offerwall tapjoy")));
        // Each placement had content: none was reported unfilled.
        assertTrue(game_listener.events.stream().noneMatch(event -> event.startsWith("nofill")));
    }

    @Test
    public void mintegralInterstitialAndVideo() {
        // This network is configured, and appears in events, under the name mobvista.
        configure("mobvista", "interstitial", "app_key_123", "video", "app_key_456");
        interstitial();
        video();
        assertTrue(game_listener.events.containsAll(List.of("show interstitial mobvista", "click interstitial mobvista",
                "close interstitial mobvista", "reward video mobvista", "close video mobvista")));

        // A video closed before its end rewards nothing.
        AdManager.getInstance().cache("video", "test");
        // The second video is closed by its button without advancing the clock. That gives a
        // second close event but no second reward, so the counts are 2 and 1.
        ShadowLooper.idleMainLooper();
        SDKAgent.showVideo("home");
        ActivityController<? extends Activity> early = open(nextPage());
        early.get().findViewById(android.R.id.closeButton).performClick();
        early.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(2, count("close video mobvista"));
        assertEquals(1, count("reward video mobvista"));
    }

    @Test
    public void senVideoAndPlayIcon() {
        // SEN answers its start later, so it is started (as by an earlier config) before its ads load,
        // on this test's app.
        com.ew.sdk.nads.ad.sen.SenSDK.isInitAd = false;
        com.ew.sdk.nads.ad.sen.SenSDK.initAd();
        ShadowLooper.idleMainLooper();
        // The network is configured only after initAd has been started and idled.
        configure("sen", "video", "s_video_place", "playicon", "s_icon_place");
        video();
        com.ew.sdk.nads.manager.PlayIconManager icons = com.ew.sdk.nads.manager.PlayIconManager.getInstance();
        // The icon is shown on the game, and the call returns true. It adds one child to
        // mFrameLayout, which is clicked; hidePlayIcon then removes it.
        assertTrue(icons.showPlayIcon(game, android.view.Gravity.END, 0xFF3949AB, 0xFFFFFFFF, 120, 120, 8, 4, "home"));
        assertEquals(1, icons.mFrameLayout.getChildCount());
        icons.mFrameLayout.getChildAt(0).performClick();
        icons.hidePlayIcon(game);
        assertEquals(0, icons.mFrameLayout.getChildCount());
        assertTrue(game_listener.events.containsAll(List.of("reward video sen", "close video sen", "show playicon sen",
                "click playicon sen")));
    }

    @Test
    public void vungleNative() {
        // init is called before configure, as the existing comment notes.
        com.vungle.warren.Vungle.init(null, game); // not started yet
        configure("vungle", "native", "NATIVE_PLACEMENT");
        ShadowLooper.idleMainLooper();
        // The view that is clicked is the first child, three levels inside the box's first child.
        View box = nativeAd();
        ((ViewGroup) ((ViewGroup) ((ViewGroup) box).getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        assertTrue(game_listener.events.containsAll(List.of("show native vungle", "click native vungle")));
    }

    @Test
    public void aBidAboveTheLoadedAdsWinsAndShows() {
        // Two bidders: each bid response settles the auction of both.
        configure("fbidding", "interstitial", "1234_5699", "interstitial", "1234_5678");
        // The two bidder adapters are kept so that their readiness can be checked after the show.
        android.util.SparseArray<com.ew.sdk.nads.ad.AdAdapter> bidders = AdManager.getInstance().allAdApters.get("interstitial".hashCode());
        ShadowLooper.idleMainLooper();

        interstitial();

        assertTrue(game_listener.events.contains("close interstitial fbidding"));
        // Each won bid loaded once: the one shown is no longer ready, the other still is.
        int ready = 0;
        for (int i = 0; i < bidders.size(); i++) {
            ready += bidders.valueAt(i).isReady() ? 1 : 0;
        }
        assertEquals(1, ready);
    }

    @Test
    public void aBidBelowALoadedAdLoses() {
        // The admob ad has score 5 and the fbidding entry score 0, and the test asserts that this
        // bid loses to the loaded ad.
        configureAds(ad("admob", "interstitial", "ca-app-pub-0000000000000000/1000000001", 5) + ","
                + ad("fbidding", "interstitial", "1234_5678", 0));
        FbiddingInterstitial bidder = null;
        // Scans the interstitial adapters for the FbiddingInterstitial. If none is found, bidder
        // stays null and the next line throws.
        for (int i = 0; i < AdManager.getInstance().allAdApters.get("interstitial".hashCode()).size(); i++) {
            if (AdManager.getInstance().allAdApters.get("interstitial".hashCode()).valueAt(i) instanceof FbiddingInterstitial) {
                bidder = (FbiddingInterstitial) AdManager.getInstance().allAdApters.get("interstitial".hashCode()).valueAt(i);
            }
        }
        // The first bid response records won as Boolean.FALSE.
        assertEquals(Boolean.FALSE, bidder.bidResponseList.get(0).bidResponse.won);

        // The player leaves the game; the lost bid's next auction still answers.
        gameController.pause().stop().destroy();
        // With the game activity destroyed, advancing the clock by 31 s still adds a second bid
        // response.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(2, bidder.bidResponseList.size());
    }

    @Test
    public void aCachedConfigurationAppliedBeforeAnyActivityStartsItsNetworksWithTheFirstOne() throws Exception {
        // Reflection clears the private static chartboostStarted flag, and SenSDK.isInitAd and
        // currentActivity are reset too, so each network starts again as if at a fresh launch.
        java.lang.reflect.Field chartboostStarted = AdPlatform.class.getDeclaredField("chartboostStarted");
        chartboostStarted.setAccessible(true);
        chartboostStarted.setBoolean(null, false);
        com.ew.sdk.nads.ad.sen.SenSDK.isInitAd = false;
        com.ew.sdk.plugin.BaseAgent.currentActivity = null;
        // As at a start: the cached configuration is applied in Application.onCreate.
        configureAds(ad("fbidding", "interstitial", "1234_5678", 1) + "," + ad("chartboost", "video", "cb_reward_screen", 1)
                + "," + ad("sen", "playicon", "s_icon_place", 1));
        // With no activity started yet, applying the configuration creates no adapters.
        assertEquals(0, AdManager.getInstance().allAdApters.size());

        // Starting the first activity is what creates the adapters and starts the networks.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // SEN answers its start later: its first load failed, and is tried again a minute (by the wall clock) later.
        AdConfigService.getInstance().allAdDatas.get("playicon".hashCode()).get(0).lastLoadFailedTime -= 61000;
        // With the failure time already past the one-minute hold, advancing by RETRY_MS runs the
        // retry.
        ShadowLooper.idleMainLooper(AdManager.RETRY_MS, TimeUnit.MILLISECONDS);

        interstitial();
        video();
        com.ew.sdk.nads.manager.PlayIconManager icons = com.ew.sdk.nads.manager.PlayIconManager.getInstance();
        // After the retry, the play icon can be shown, and the events include one from each
        // network.
        assertTrue(icons.showPlayIcon(game, android.view.Gravity.END, 0xFF3949AB, 0xFFFFFFFF, 120, 120, 8, 4, "home"));
        assertTrue(game_listener.events.containsAll(List.of("close interstitial fbidding", "reward video chartboost",
                "show playicon sen")));
    }

    @Test
    public void facebookNativeInterstitialAndBanner() {
        configure("fbnative", "interstitial", "1234_2001", "banner", "1234_2002");
        assertTrue(SDKAgent.hasInterstitial("home"));
        SDKAgent.showInterstitial("home");
        // This format shows as a dialog rather than a started activity, so the latest dialog is
        // clicked and closed through its own view ids.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(com.ew.sdk.R.id.ew_adLayout).performClick();
        dialog.findViewById(com.ew.sdk.R.id.ew_closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        banner();
        assertTrue(game_listener.events.containsAll(List.of("show interstitial fbnative", "click interstitial fbnative",
                "close interstitial fbnative", "show banner fbnative")));
    }

    @Test
    public void admobRequestsCarryTheChildAndConsentSettings() {
        // childDirected true with agreePolicy false yields a request marked child-directed, with
        // npa "1" in the AdMobAdapter extras. Only childDirected is put back in the finally block.
        com.ew.sdk.ads.common.Constant.childDirected = true;
        com.ew.sdk.plugin.Constant.agreePolicy = false;
        try {
            com.google.android.gms.ads.AdRequest request = com.ew.sdk.nads.ad.admob.AdRequestHelper.createAdRequest();
            assertTrue(request.childDirected);
            assertEquals("1", request.networkExtras.get(com.google.ads.mediation.admob.AdMobAdapter.class).getString("npa"));
        } finally {
            com.ew.sdk.ads.common.Constant.childDirected = false;
        }
    }

    @Test
    public void aLoadErrorReachesTheGameAndIsRetried() {
        configure("facebook", "interstitial", "not-a-placement");
        // The failed load reports exactly one error event and nothing else.
        assertEquals(List.of("error interstitial facebook"), game_listener.events);
        // A failed ad is kept out for a minute (by the wall clock), then its type loads again.
        AdConfigService.getInstance().allAdDatas.get("interstitial".hashCode()).get(0).lastLoadFailedTime -= 61000;
        // Once the failure time is past the one-minute hold, advancing by RETRY_MS loads the type
        // again.
        ShadowLooper.idleMainLooper(AdManager.RETRY_MS, TimeUnit.MILLISECONDS);

        // The retry fails the same way, so a second identical error is recorded.
        assertEquals(List.of("error interstitial facebook", "error interstitial facebook"), game_listener.events);
    }

    /**
     * Counts exact matches, so repeated shows or closes can be told apart.
     */
    private long count(String event) {
        return game_listener.events.stream().filter(event::equals).count();
    }

    @Test
    public void theBannerWaitsForAnAdThenRefreshesAfterItsGapUntilHidden() {
        // With no ads configured, showBanner still attaches an empty banner view to the content
        // view, where it waits for an ad.
        configureAds("");
        BannerManager.getInstance().showBanner(game);
        ShadowLooper.idleMainLooper();
        AdView bannerView = BannerManager.getInstance().getBannerView(game);
        assertEquals(game.findViewById(android.R.id.content), bannerView.getParent());
        assertEquals(0, bannerView.getChildCount());

        // Once a banner ad is configured, the waiting view fills within 5 s, giving one show.
        configure("admob", "banner", "ca-app-pub-0000000000000000/2000000001");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, bannerView.getChildCount());
        assertEquals(1, count("show banner admob"));

        // Thirty seconds later the banner refreshes, giving a second show.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(2, count("show banner admob"));

        // Gone, it refreshes no more; shown again, at once.
        bannerView.setVisibility(View.GONE);
        // While the view is GONE, 60 s pass with no refresh. Making it VISIBLE again shows a new
        // ad at once, the third.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(2, count("show banner admob"));
        bannerView.setVisibility(View.VISIBLE);
        ShadowLooper.idleMainLooper();
        assertEquals(3, count("show banner admob"));

        // After hideBanner the view is detached, and a further 60 s bring no new show.
        SDKAgent.hideBanner(game);
        assertNull(bannerView.getParent());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(3, count("show banner admob"));
    }

    @Test
    public void aNativeAdFillsTheGivenRectangleAndHides() {
        configure("admob", "native", "ca-app-pub-0000000000000000/2000000002");
        // The rectangle runs from left 40, top 100 to right 200, bottom 225, which makes it 160 by
        // 125.
        NativeManager.getInstance().showNative(game, 40, 100, 200, 225, "home");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View ad = NativeManager.getInstance().currentAd.getNativeView();
        int designWidth = com.ew.sdk.nads.ad.NativeAdAdapter.designWidth;
        int designHeight = com.ew.sdk.nads.ad.NativeAdAdapter.designHeight;
        // The ad fills (40, 100) - (200, 225) of the activity.
        assertEquals(160f, designWidth * ad.getScaleX(), 0.5f);
        assertEquals(40f, ad.getLeft() + ad.getTranslationX() - designWidth * (ad.getScaleX() - 1) / 2, 0.5f);
        assertEquals(100f, ad.getTop() + ad.getTranslationY() - designHeight * (ad.getScaleY() - 1) / 2, 0.5f);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(game_listener.events.contains("show native admob"));

        // Turned either way, a centred ad sits at the same place.
        float[][] placed = new float[2][];
        // Screen directions 3 and 5 are each tried, and the finally block puts the direction back
        // to 0.
        int[] turns = {3, 5};
        try {
            for (int i = 0; i < 2; i++) {
                com.ew.sdk.ads.common.Constant.screenDirection = turns[i];
                // show is called with the same 160 by 125 and -1 arguments each time. The two
                // resulting translations must match to within half a pixel.
                NativeManager.getInstance().currentAd.show(160, 125, -1, -1, "home");
                placed[i] = new float[]{ad.getTranslationX(), ad.getTranslationY()};
            }
        } finally {
            com.ew.sdk.ads.common.Constant.screenDirection = 0;
        }
        org.junit.Assert.assertArrayEquals(placed[0], placed[1], 0.5f);

        // hideNative leaves the ad view in place but sets it to GONE.
        NativeManager.getInstance().hideNative();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void aGiftIsTheWeightedTypeAndItsVideoDoesNotReward() {
        String ads = ad("admob", "interstitial", "ca-app-pub-0000000000000000/1000000001", 1) + ","
                + ad("admob", "video", "ca-app-pub-0000000000000000/1000000002", 1);
        // The gift weights interstitial:0,video:5 make the gift a video. Played to its end, it
        // yields a close but no reward, so the only event other than show is the video close.
        configureAds(ads, ",\"gift\":[{\"condition\":\"\",\"value\":\"interstitial:0,video:5\"}]");
        com.ew.sdk.nads.manager.GiftManager gifts = com.ew.sdk.nads.manager.GiftManager.getInstance();
        assertTrue(gifts.hasInterstitialGift("gift"));
        gifts.showInterstitialGift("gift");
        ActivityController<? extends Activity> page = open(nextPage());
        ShadowLooper.idleMainLooper(AdPage.REWARD_SECONDS, TimeUnit.SECONDS);
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("close video admob"), game_listener.events.stream().filter(e -> !e.startsWith("show")).toList());

        // With the weights swapped, the gift is the interstitial, and it is closed by its button.
        configureAds(ads, ",\"gift\":[{\"condition\":\"\",\"value\":\"interstitial:5,video:0\"}]");
        gifts.showInterstitialGift("gift");
        page = open(nextPage());
        page.get().findViewById(android.R.id.closeButton).performClick();
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game_listener.events.contains("close interstitial admob"));
    }
}
