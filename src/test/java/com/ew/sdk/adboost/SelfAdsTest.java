/*
 * Robolectric tests of the SDK's own promotions, from the configuration through the pages and
 * intents they produce. configure writes campaign and app configuration JSON into AppStart.cache
 * and calls applyConfig, the same path a fetched configuration takes. Each test then drives one
 * display path (exit dialog, web and market actions, banner, native, floating icon, offer wall,
 * pushes, store and follow links, mediation) and reads the started activities back from the
 * shadows, building pages by hand because Robolectric never launches them. Singletons and statics
 * such as Campaign.adCacheLoaded, SelfAgent.activeListener and Push.localTime are reset in @Before
 * or finally, since a test otherwise inherits them.
 */
package com.ew.sdk.adboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.ew.sdk.R;
import com.ew.sdk.adboost.listener.ExitListener;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.plugin.AppStart;
import com.ixtafen.tj.brain.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The SDK's own promotions: campaigns from the configuration, the pages they open and their clicks. */
@RunWith(RobolectricTestRunner.class)
public class SelfAdsTest {

    /**
     * Built fresh for every test; its shadow records the intents started from this activity.
     */
    private MainActivity game;

    /**
     * The name is reused as the title, as the suffix of the package "com.x." + name and in the
     * Play URL, so assertions can match a campaign by its name alone; weight, images and a
     * googleplay market are the same for every campaign.
     */
    private static String campaign(String name, String action, String condition) {
        return "{\"name\":\"" + name + "\",\"title\":\"" + name + "\",\"sdesc\":\"s\",\"ldesc\":\"l\",\"pkgname\":\"com.x." + name
                + "\",\"icon\":\"/res/i.png\",\"weight\":10,\"action\":\"" + action + "\",\"tasktype\":\"install\","
                + "\"condition\":\"" + condition + "\",\"market\":{\"main\":\"googleplay\",\"other\":[]},"
                + "\"weburl\":\"https://play.google.com/store/apps/details?id=com.x." + name + "\","
                + "\"img\":[{\"type\":\"l\",\"resolution\":\"1024x500\",\"imgurl\":\"/res/l.jpg\"},"
                + "{\"type\":\"p\",\"resolution\":\"480x854\",\"imgurl\":\"/res/p.jpg\"}]}";
    }

    /**
     * One "default" group with a 30 s default gap and weight 1:1 under an empty condition, so
     * every campaign's own condition decides alone; idling runs what applyConfig posts to the main
     * thread.
     */
    private static void configure(String... campaigns) {
        AppStart.cache.putString("last_app_campaign", "[{\"adtype\":\"default\",\"contents\":[" + String.join(",", campaigns) + "]}]");
        AppStart.cache.putString("last_app_cfg", "{\"adtype_ctrl\":{\"ad_gap\":\"default:30\","
                + "\"ad_weight\":[{\"adtype\":\"default\",\"weight\":\"1:1\",\"condition\":\"\",\"priority\":1}]}}");
        AppStart.getInstance().applyConfig();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void launch() {
        // Own ads are picked ahead once a process; each test is a new process.
        com.ew.sdk.adboost.model.Campaign.adCacheLoaded = false;
        // A device's package manager answers the manifest's app icon; Robolectric's only the one it is given.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(app.getApplicationInfo().icon));
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Some starts go through the game activity and others through the application context, so both
     * recorders are checked, the game's first.
     */
    private ActivityController<AdActivity> nextAdPage() {
        Intent page = shadowOf(game).getNextStartedActivity();
        if (page == null) {
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Fails early with a clear message if the next started page is not AdActivity.
        assertEquals(AdActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, page).setup();
    }

    @Test
    public void aStyleWithoutTemplateWeightsOffersNoTemplate() {
        // A style with no templates gives an empty list rather than null.
        assertTrue(new com.ew.sdk.adboost.model.ConditionStyle().getTemplateList().isEmpty());
    }

    @Test
    public void theExitDialogsButtonsReachTheExitListener() {
        configure(campaign("game", "market", ""));
        List<String> said = new ArrayList<>();
        ExitAd.getInstance().setAdListener(new ExitListener() {
            public void onAdLoaded() {}
            public void onAdClicked() {}
            public void onAdError(String error) {}
            public void onExit() { said.add("exit"); }
            public void onNo() { said.add("no"); }
        });

        ExitAd.getInstance().show();
        // Yes must reach onExit and No must reach onNo, on the same listener and in that order.
        nextAdPage().get().findViewById(R.id.ew_yesBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExitAd.getInstance().show();
        nextAdPage().get().findViewById(R.id.ew_noBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("exit", "no"), said);
    }

    @Test
    public void aWebviewCampaignOpensItsPageInTheSdkBrowser() {
        configure(campaign("web", "webview", ""));
        // The empty condition lets the web campaign into the banner slot.
        SelfAdData web = DataAdapter.getSelfAdData("banner").get(0);
        ActionUtils.gotoAction(game, web, "banner");
        WebView page = nextAdPage().get().findViewById(R.id.ew_webView);
        // Only the prefix is checked, so anything appended to the campaign's weburl is allowed.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://play.google.com/store/apps/details?id=com.x.web"));
    }

    @Test
    public void aMarketCampaignWithoutAStoreAppOpensItsPlayPageWithTheReferrer() {
        configure(campaign("game", "market", ""));
        // No store app is installed, so a market action falls back to an ACTION_VIEW of the https
        // Play page.
        ActionUtils.gotoAction(game, DataAdapter.getSelfAdData("banner").get(0), "banner");
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The referrer is URL-encoded: %3D is "=" and %26 is "&", carrying utm_source as the
        // game's package followed by utm_content.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.x.game&referrer=utm_source%3D"
                + game.getPackageName() + "%26utm_content%3D"));
    }

    @Test
    public void campaignsOfInstalledAppsOrUnmetConditionsAreDropped() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.x.installed";
        // The package is installed before the start and the configuration, so the filtering sees
        // it.
        shadowOf(game.getPackageManager()).installPackage(installed);
        AppStart.start(game.getApplication());
        configure(campaign("game", "market", ""), campaign("installed", "market", ""),
                campaign("later", "market", "sdk>1000"), campaign("notnative", "more", "adtype!=native"));

        List<String> banner = new ArrayList<>();
        for (SelfAdData ad : DataAdapter.getSelfAdData("banner")) {
            banner.add(ad.name);
        }
        // Traced: game stays; installed is dropped because com.x.installed is on the device; later
        // is dropped because sdk>1000 fails; notnative stays because a banner is not native.
        assertEquals(List.of("game", "notnative"), banner);
        // For native, notnative's condition fails, leaving only game.
        assertEquals(1, DataAdapter.getSelfAdData("native").size());
        // No campaign whose action is "more" is offered in the more slot.
        assertFalse(DataAdapter.getSelfAdData("more").stream().anyMatch(ad -> "more".equals(ad.action)));
        assertTrue(DataAdapter.hasSelfAd("banner", "home"));
    }

    /** Records a self ad's events. */
    static final class Events extends com.ew.sdk.adboost.listener.AdListener {
        final List<String> said = new ArrayList<>();

        @Override
        public void onAdLoaded() {
            said.add("loaded");
        }

        @Override
        public void onAdClicked() {
            said.add("clicked");
        }

        @Override
        public void onAdError(String error) {
            said.add("error");
        }
    }

    @Test
    public void theSelfBannerAndNativeShowACampaignAndOpenItsPlayPageOnClick() {
        configure(campaign("game", "browse", ""));
        Events bannerEvents = new Events();
        BannerAdView banner = new BannerAdView(game);
        banner.setAdListener(bannerEvents);
        banner.loadAd();
        Events nativeEvents = new Events();
        NativeAdView nativeAd = new NativeAdView(game);
        nativeAd.setAdListener(nativeEvents);
        nativeAd.loadAd();
        // The loads finish through the main looper, so idling comes before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("game", ((android.widget.TextView) banner.findViewById(R.id.ew_adTitle)).getText().toString());
        assertTrue(nativeAd.findViewById(R.id.ew_adMedia) != null);
        // A browse campaign opens its Play page through the application context, not the game's.
        banner.findViewById(R.id.ew_adAction).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.x.game"));
        assertEquals(List.of("loaded", "clicked"), bannerEvents.said);
        // The native view was never clicked, so it reports only its load.
        assertEquals(List.of("loaded"), nativeEvents.said);

        // The new condition excludes banners, so a reload finds no campaign and reports an error
        // last.
        configure(campaign("game", "browse", "adtype!=banner"));
        banner.loadAd();
        assertEquals("error", bannerEvents.said.get(bannerEvents.said.size() - 1));
    }

    @Test
    public void theFloatingIconShowsOverTheGameAndHides() {
        configure(campaign("game", "browse", ""));
        List<String> clicks = new ArrayList<>();
        IconManager.getInstance().showIcon(game, 120, 120, 10, 10, () -> clicks.add("icon"));
        shadowOf(Looper.getMainLooper()).idle();
        IconAdView icon = IconManager.getInstance().adIcon;
        // The icon sits inside a container added to the game window's decor view, which is why the
        // check goes through two parents.
        assertEquals(game.getWindow().getDecorView(), ((android.view.View) icon.getParent()).getParent());
        assertEquals(1, icon.getChildCount());
        // A tap on the icon's single child reaches the click callback passed to showIcon.
        icon.getChildAt(0).performClick();
        assertEquals(List.of("icon"), clicks);

        // Shown and then focused: one reload 5 s on, then one each gap.
        com.ew.sdk.adboost.model.AdConfig.getInstance().adGapMap.put("icon", "30");
        Events events = new Events();
        icon.setAdListener(events);
        icon.onWindowFocusChanged(true);
        // Five seconds reach the first reload but not the 30 s gap, so exactly one load is
        // reported.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(List.of("loaded"), events.said);

        IconManager.getInstance().hideIcon();
        // hideIcon detaches the icon from the window.
        assertTrue(icon.getParent() == null);
    }

    /** A call of the page's script, as its bridge sends it through prompt(); the prompt's answer. */
    private static String pageCall(WebView page, String protocol, String module, String method, String params) {
        // A result with a receiver that does nothing; getStringResult then returns what the bridge
        // confirmed.
        android.webkit.JsPromptResult result = new android.webkit.JsPromptResult(done -> { });
        // The envelope the bridge reads: protocol, module, method, params and callbackId.
        String call = "{\"protocol\":\"" + protocol + "\",\"module\":\"" + module + "\",\"method\":\"" + method
                + "\",\"params\":\"" + params + "\",\"callbackId\":0}";
        // The chrome client set on the page is called directly, with the page's last URL as the
        // origin.
        shadowOf(page).getWebChromeClient().onJsPrompt(page, shadowOf(page).getLastLoadedUrl(), call, "", result);
        return result.getStringResult();
    }

    @Test
    public void theTemplateComesFromTheServerAndTheOfferWallsPageCallsAreAnswered() throws Exception {
        sdkserver.SdkServer.startDefault();
        try {
            configure(campaign("game", "browse", ""));
            // Waits up to 400 rounds of 5 ms for offerwall.htm to appear in the unpacked template
            // folder; the server stays up until then.
            for (int i = 0; i < 400 && !new java.io.File(SelfConstant.upZipTemplatePath, "offerwall.htm").isFile(); i++) {
                Thread.sleep(5);
            }
        } finally {
            sdkserver.SdkServer.stopDefault();
        }
        // Offers are available once the template has been fetched.
        assertTrue(SelfAgent.hasOffer());

        SelfAgent.showOffer(0, null);
        WebView page = nextAdPage().get().findViewById(R.id.ew_webView);
        // The wall loads the URL getTemplateUrl builds for offerwall.htm.
        assertEquals(com.ew.sdk.adboost.modelview.OfferModelView.getTemplateUrl("offerwall.htm"), shadowOf(page).getLastLoadedUrl());
        // The offer's icon, downloaded: the page gets the file it was kept in.
        java.io.File iconFile = com.ew.sdk.utils.ImgLoader.cacheFile(DataAdapter.getOffer(0).get(0).iconurl);
        iconFile.getParentFile().mkdirs();
        java.nio.file.Files.write(iconFile.toPath(), new byte[]{1});
        org.json.JSONObject offers = new org.json.JSONObject(pageCall(page, "OfferBridge", "offer", "getOfferDatas", ""));
        assertEquals("game", offers.getJSONArray("list").getJSONObject(0).getString("title"));
        String icon = offers.getJSONArray("list").getJSONObject(0).getString("icon");
        assertTrue(icon.startsWith("file://") && new java.io.File(icon.substring("file://".length())).isFile());

        pageCall(page, "OfferBridge", "offer", "gotoTaskDetial", "0");
        // gotoTaskDetial switches the same WebView to taskdetail.htm, whose data call then returns
        // the game offer.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("taskdetail.htm"));
        assertEquals("game", new org.json.JSONObject(pageCall(page, "OfferBridge", "offer", "getTaskDetailData", "")).getString("title"));
        pageCall(page, "OfferBridge", "offer", "gotoFollow", "");
        // gotoFollow opens the offer's Play page through the application context.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.x.game"));
        // A call on an unknown protocol is answered with an empty string.
        assertEquals("", pageCall(page, "OtherBridge", "offer", "getOfferDatas", ""));

        // More games, on the template's other page.
        MoreAd.getInstance().show();
        WebView more = nextAdPage().get().findViewById(R.id.ew_webView);
        assertTrue(shadowOf(more).getLastLoadedUrl().endsWith("more.htm"));
        assertEquals("game", new org.json.JSONArray(pageCall(more, "MoreBridge", "more", "getMoreDatas", "")).getJSONObject(0).getString("title"));
    }

    @Test
    public void anOfferTaskPaysItsCoinsOnceWhenItsAppIsInstalled() {
        List<Integer> paid = new ArrayList<>();
        // A static listener; the finally block clears it so later tests never receive payments.
        SelfAgent.activeListener = (context, coins) -> paid.add(coins);
        try {
            configure(campaign("reward", "browse", ""));
            SelfAdData offer = DataAdapter.getOffer(0).get(0);
            // The coins are set on the offer object itself, and the payment must carry this 30.
            offer.coins = 30;
            ActionUtils.gotoAction(game, offer, "offer");
            // A second game activity stands for returning to the game; its pause and resume make
            // the SDK check the offer.
            ActivityController<MainActivity> back = Robolectric.buildActivity(MainActivity.class).setup();
            // Before the install nothing is paid.
            assertEquals(List.of(), paid);

            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.x.reward";
            shadowOf(game.getPackageManager()).installPackage(installed);
            // Two resume cycles after the install pay exactly once, and the offer then leaves the
            // offer list.
            back.pause().resume();
            back.pause().resume();
            assertEquals(List.of(30), paid);
            assertTrue(DataAdapter.getOffer(0).isEmpty());
        } finally {
            SelfAgent.activeListener = null;
        }
    }

    @Test
    public void aDueOptPushPostsItsNotificationAndATapOpensTheCampaign() throws Exception {
        AppStart.cache.putString("last_app_campaign", "[{\"adtype\":\"default\",\"contents\":[" + campaign("news", "browse", "") + "]}]");
        AppStart.cache.putString("last_app_cfg", "{\"adtype_ctrl\":{\"ad_weight\":[{\"adtype\":\"default\",\"weight\":\"1:1\"}],"
                + "\"optpush_cfg\":{\"rule\":2,\"localtime\":\"0-24\",\"pushtime\":\"0,3,6\"}},"
                // A push without its silence times, never due, leaves the opt push its turn.
                + "\"push\":{\"id\":7,\"rule\":2,\"localtime\":\"0-24\",\"silencetime\":\"\"}}");
        AppStart.getInstance().applyConfig();
        android.app.NotificationManager notifications = game.getSystemService(android.app.NotificationManager.class);
        // Advancing the main looper by PUSH_CHECK_MS runs one push check, which must post the opt
        // push.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(AppStart.PUSH_CHECK_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, shadowOf(notifications).size());
        android.app.Notification news = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("news", news.extras.getString(android.app.Notification.EXTRA_TITLE));

        // Sending the content intent and idling must open the campaign's Play page.
        news.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.x.news"));

        // The slot is used: the next check posts nothing.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(AppStart.PUSH_CHECK_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, shadowOf(notifications).size());
        // Reset so the push schedule does not reach other tests.
        com.ew.sdk.adboost.model.Push.getInstance().localTime = null;
    }

    @Test
    public void aDuePushPostsItsNotificationAndATapOpensTheApp() throws Exception {
        android.app.NotificationManager notifications = game.getSystemService(android.app.NotificationManager.class);
        // The app's icon as a drawing, not a bitmap: the push draws it.
        android.graphics.drawable.GradientDrawable drawn = new android.graphics.drawable.GradientDrawable();
        // A GradientDrawable has no intrinsic size of its own, so it is given 48 x 48 for the push
        // to draw it at.
        drawn.setSize(48, 48);
        shadowOf(game.getPackageManager()).setApplicationIcon(game.getPackageName(), drawn);

        AppStart.cache.putString("last_app_cfg", "{\"adtype_ctrl\":{},\"push\":{\"id\":7,\"rule\":2,\"localtime\":\"0-24\",\"silencetime\":\"0,3,6\","
                + "\"info\":[{\"title\":\"New puzzles\",\"desc\":\"Come back\"}]}}");
        AppStart.getInstance().applyConfig();
        // One check interval plus 20 s; the push must be posted within that time.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(AppStart.PUSH_CHECK_MS + 20000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, shadowOf(notifications).size());
        android.app.Notification push = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New puzzles", push.extras.getString(android.app.Notification.EXTRA_TITLE));

        push.contentIntent.send();
        // Tapping the push opens the game's MainActivity with push_intent_click set.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("push_intent_click", false));
        // The push schedule is kept once a process; each test is a new process.
        com.ew.sdk.adboost.model.Push.getInstance().localTime = null;
    }

    @Test
    public void storeAndFollowLinksOpenTheAppsOfTheConfiguredMarkets() {
        AppStart.cache.putString("last_app_campaign", "[{\"adtype\":\"default\",\"contents\":["
                + campaign("store", "market", "").replaceAll(",\"weburl\":\"[^\"]*\"", "") + "," + follow("page", "4242") + "]}]");
        AppStart.cache.putString("last_app_cfg", "{\"adtype_ctrl\":{\"ad_weight\":[{\"adtype\":\"default\",\"weight\":\"1:1\"}]},"
                + "\"markets\":{\"googleplay\":{\"pkgname\":\"com.android.vending\",\"uri\":\"market://details?id=$PKGNAME\"},"
                + "\"facebook\":{\"pkgname\":\"com.facebook.katana\",\"uri\":\"fb://profile/$ACCOUNT\"}}}");
        AppStart.getInstance().applyConfig();
        // Installing both market apps lets the links target them instead of a web fallback.
        for (String app : new String[]{"com.android.vending", "com.facebook.katana"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = app;
            shadowOf(game.getPackageManager()).installPackage(installed);
        }

        ActionUtils.gotoAction(game, DataAdapter.getSelfAdData("banner").get(0), "banner");
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=com.x.store", store.getDataString());
        // The store intent is addressed to the market app's package, not left to the system.
        assertEquals("com.android.vending", store.getPackage());

        SelfAdData follow = DataAdapter.getSelfAdData("offer").stream().filter(ad -> "follow".equals(ad.tasktype)).findFirst().get();
        ActionUtils.gotoAction(game, follow, "offer");
        // The facebook uri's $ACCOUNT is replaced by the follow task's socialid.
        assertEquals("fb://profile/4242", shadowOf(game).getNextStartedActivity().getDataString());
    }

    /**
     * Turns a campaign into a facebook follow task with the given social id.
     */
    private static String follow(String name, String socialId) {
        return campaign(name, "browse", "").replace("\"tasktype\":\"install\"",
                "\"tasktype\":\"follow\",\"feature\":\"facebook\",\"socialid\":\"" + socialId + "\"");
    }

    @Test
    public void followTasksAreOffersOnlyOnceEachAndCappedByFeature() {
        // Traced: first is kept; again repeats socialid a and is dropped; second is kept; third is
        // dropped by the facebook:2 cap; unweighted has weight 0 and is dropped.
        AppStart.cache.putString("last_app_campaign", "[{\"adtype\":\"default\",\"contents\":[" + String.join(",",
                follow("first", "a"), follow("again", "a"), follow("second", "b"), follow("third", "c"),
                campaign("unweighted", "browse", "").replace("\"weight\":10", "\"weight\":0")) + "]}]");
        AppStart.cache.putString("last_app_cfg", "{\"adtype_ctrl\":{\"ad_weight\":[{\"adtype\":\"default\",\"weight\":\"1:1\"}],"
                + "\"followtask\":{\"followtask_count\":\"facebook:2\"}}}");
        AppStart.getInstance().applyConfig();

        List<String> offers = new ArrayList<>();
        for (SelfAdData ad : DataAdapter.getSelfAdData("offer")) {
            offers.add(ad.name);
        }
        assertEquals(List.of("first", "second"), offers);
        // Neither the follow tasks nor the weight-0 campaign reach the banner slot.
        assertTrue(DataAdapter.getSelfAdData("banner").isEmpty());
    }

    @Test
    public void ownAdsShowThroughTheMediationAndTheHomeInterstitialClosesItself() {
        AppStart.cache.putString("last_app_campaign", "[{\"adtype\":\"default\",\"contents\":[" + campaign("game", "browse", "") + "]}]");
        // fineadboost is configured as the only network for interstitial, banner and native, so
        // the mediation serves the own campaign in all three.
        AppStart.cache.putString("last_app_cfg", "{\"adtype_ctrl\":{\"ad_weight\":[{\"adtype\":\"default\",\"weight\":\"1:1\"}]},"
                + "\"ad_cfg\":{\"ads\":[{\"type\":\"interstitial\",\"name\":\"fineadboost\",\"adid\":\"fineadboost\",\"score\":1},"
                + "{\"type\":\"banner\",\"name\":\"fineadboost\",\"adid\":\"fineadboost\",\"score\":1},"
                + "{\"type\":\"native\",\"name\":\"fineadboost\",\"adid\":\"fineadboost\",\"score\":1}]}}");
        AppStart.getInstance().applyConfig();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> said = new ArrayList<>();
        // Records every show and close with its ad type, in order.
        com.ew.sdk.SDKAgent.setAdListener(new com.ew.sdk.AdListener() {
            @Override
            public void onAdShow(com.ew.sdk.ads.model.AdBase ad) {
                said.add("show " + ad.type);
            }

            @Override
            public void onAdClosed(com.ew.sdk.ads.model.AdBase ad) {
                said.add("close " + ad.type);
            }
        });

        com.ew.sdk.nads.manager.BannerManager.getInstance().showBanner(game);
        // Six seconds of main looper time let the banner load before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        android.view.View banner = com.ew.sdk.nads.manager.BannerManager.getInstance().getBannerView(game);
        assertEquals("game", ((android.widget.TextView) banner.findViewById(R.id.ew_adTitle)).getText().toString());
        com.ew.sdk.SDKAgent.hideBanner(game);
        android.widget.FrameLayout box = new android.widget.FrameLayout(game);
        ((android.view.ViewGroup) game.findViewById(android.R.id.content)).addView(box, new android.widget.FrameLayout.LayoutParams(600, 500));
        shadowOf(Looper.getMainLooper()).idle();
        com.ew.sdk.nads.manager.NativeManager.getInstance().showNative(box, 1, "home");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(box.findViewById(R.id.ew_adMedia) != null);
        // Removing the native ad reports its close.
        com.ew.sdk.nads.manager.NativeManager.getInstance().removeNative();

        assertTrue(com.ew.sdk.SDKAgent.hasInterstitial("home"));
        com.ew.sdk.SDKAgent.showInterstitial("home");
        ActivityController<AdActivity> page = nextAdPage();
        assertEquals("game", ((android.widget.TextView) page.get().findViewById(R.id.ew_adTitleTextView)).getText().toString());
        // After eight seconds the home interstitial page finishes itself.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(8, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(page.get().isFinishing());
        // Driving the finishing page through pause, stop and destroy reports the interstitial's
        // close.
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Each ad shows before it closes, banner first, and the hidden banner reports no close.
        assertEquals(List.of("show banner", "show native", "close native", "show interstitial", "close interstitial"), said);
    }
}
