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

    private MainActivity game;

    private static String campaign(String name, String action, String condition) {
        return "{\"name\":\"" + name + "\",\"title\":\"" + name + "\",\"sdesc\":\"s\",\"ldesc\":\"l\",\"pkgname\":\"com.x." + name
                + "\",\"icon\":\"/res/i.png\",\"weight\":10,\"action\":\"" + action + "\",\"tasktype\":\"install\","
                + "\"condition\":\"" + condition + "\",\"market\":{\"main\":\"googleplay\",\"other\":[]},"
                + "\"weburl\":\"https://play.google.com/store/apps/details?id=com.x." + name + "\","
                + "\"img\":[{\"type\":\"l\",\"resolution\":\"1024x500\",\"imgurl\":\"/res/l.jpg\"},"
                + "{\"type\":\"p\",\"resolution\":\"480x854\",\"imgurl\":\"/res/p.jpg\"}]}";
    }

    private static void configure(String... campaigns) {
        AppStart.cache.putString("last_app_campaign", "[{\"adtype\":\"default\",\"contents\":[" + String.join(",", campaigns) + "]}]");
        AppStart.cache.putString("last_app_cfg", "{\"adtype_ctrl\":{\"ad_gap\":\"default:30\","
                + "\"ad_weight\":[{\"adtype\":\"default\",\"weight\":\"1:1\",\"condition\":\"\",\"priority\":1}]}}");
        AppStart.getInstance().applyConfig();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void launch() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ActivityController<AdActivity> nextAdPage() {
        Intent page = shadowOf(game).getNextStartedActivity();
        if (page == null) {
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(AdActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, page).setup();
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
        SelfAdData web = DataAdapter.getSelfAdData("banner").get(0);
        ActionUtils.gotoAction(game, web, "banner");
        WebView page = nextAdPage().get().findViewById(R.id.ew_webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://play.google.com/store/apps/details?id=com.x.web"));
    }

    @Test
    public void aMarketCampaignWithoutAStoreAppOpensItsPlayPageWithTheReferrer() {
        configure(campaign("game", "market", ""));
        ActionUtils.gotoAction(game, DataAdapter.getSelfAdData("banner").get(0), "banner");
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.x.game&referrer=utm_source%3D"
                + game.getPackageName() + "%26utm_content%3D"));
    }

    @Test
    public void campaignsOfInstalledAppsOrUnmetConditionsAreDropped() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.x.installed";
        shadowOf(game.getPackageManager()).installPackage(installed);
        AppStart.start(game.getApplication());
        configure(campaign("game", "market", ""), campaign("installed", "market", ""),
                campaign("later", "market", "sdk>1000"), campaign("notnative", "more", "adtype!=native"));

        List<String> banner = new ArrayList<>();
        for (SelfAdData ad : DataAdapter.getSelfAdData("banner")) {
            banner.add(ad.name);
        }
        assertEquals(List.of("game", "notnative"), banner);
        assertEquals(1, DataAdapter.getSelfAdData("native").size());
        assertFalse(DataAdapter.getSelfAdData("more").stream().anyMatch(ad -> "more".equals(ad.action)));
        assertTrue(DataAdapter.hasSelfAd("banner", "home"));
    }
}
