/*
 * Runs the more-games web page. onCreate reads the opener's unique_id, loads the "more" ads,
 * registers the bridge module and loads the page. The page then calls the static Module methods,
 * which pass the host view on to getMoreDatas, gotoMore and finish. Each step is announced by a
 * broadcast whose action ends in the unique id, so only the opener that holds that id hears it.
 */
package com.ew.sdk.adboost.modelview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.utils.ActionUtils;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.JsonUtils;
import com.ew.sdk.utils.jsbridge.JSBridge;
import com.ew.sdk.utils.jsbridge.JsModule;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The more-games page (AdActivity type 4): the template's more.htm, which lists the "more" ads
 * through the bridge (protocol "MoreBridge", module "more"). It tells its opener through the
 * broadcasts "&lt;package&gt;.more.{displayed,clicked,dismissed}:&lt;unique_id&gt;".
 */
public class MoreModelView extends WebviewModelView {

    public List<SelfAdData> games;
    public String uniqueId;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // Read before any broadcast, since every action string ends with this id. With no intent
        // it stays null, and the actions end in "null".
        uniqueId = activity.getIntent() == null ? null : activity.getIntent().getStringExtra("unique_id");
        games = DataAdapter.getSelfAdData("more");
        JSBridge.getConfig().setProtocol("MoreBridge").registerModule(Module.class);
        webView.loadUrl(OfferModelView.getTemplateUrl("more.htm"));
        broadcast("displayed");
    }

    private void broadcast(String event) {
        // For example, package "pkg" with id "abc" and event clicked gives the action
        // "pkg.more.clicked:abc".
        AppStart.mApp.sendBroadcast(new Intent(AppStart.mApp.getPackageName() + ".more." + event + ":" + uniqueId));
    }

    public String getMoreDatas() throws JSONException {
        JSONArray list = new JSONArray();
        for (SelfAdData game : games) {
            // Each ad goes through JsonUtils into a JSONObject, so the page gets SelfAdData's
            // field names as keys.
            list.put(new org.json.JSONObject(JsonUtils.toJSON(game)));
        }
        return list.toString();
    }

    public void gotoMore(int position) {
        // Out-of-range positions from the page are ignored, with no action and no clicked
        // broadcast.
        if (position >= 0 && position < games.size()) {
            ActionUtils.gotoAction(activity, games.get(position), "more");
            broadcast("clicked");
        }
    }

    @Override
    public void onDestroy() {
        // dismissed goes out on destroy however the page closed, including through the bridge's
        // finish.
        broadcast("dismissed");
    }

    @Override
    public String getPlacementId() {
        return "more";
    }

    /** The page's calls, handed to the page's model view. */
    public static class Module implements JsModule {

        @Override
        public String getModuleName() {
            return "more";
        }

        public static String getMoreDatas(MoreModelView host, String params) throws JSONException {
            return host.getMoreDatas();
        }

        public static void gotoMore(MoreModelView host, String position) {
            // The page passes the position as text, and a non-numeric value throws
            // NumberFormatException here.
            host.gotoMore(Integer.parseInt(position.trim()));
        }

        public static void finish(MoreModelView host, String params) {
            host.activity.finish();
        }
    }
}
