/*
 * Thin shared front over TaskWebActivityManager's web-view set-up and over the JS bridge
 * registration that lets the task pages call OfferModule.
 */
package com.ew.sdk.task.presenter;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.ew.sdk.task.manager.TaskWebActivityManager;
import com.ew.sdk.utils.jsbridge.JSBridge;

/** Prepares the task pages' web views: TaskWebActivityManager's set-up and the pages' module. */
public class TaskWebActivityImpl {

    private static final TaskWebActivityImpl instance = new TaskWebActivityImpl();

    public static TaskWebActivityImpl getInstance() {
        return instance;
    }

    public void initWebView(Activity activity, WebView webView, boolean fromLocal, TextView title) {
        TaskWebActivityManager.getInstance().initWebView(activity, webView, fromLocal, title);
    }

    /** The pages call OfferModule as OfferBridge.offer. */
    public void registerJsModule() {
        // The protocol is set on the bridge configuration before the module is registered, so the
        // module is exposed under that protocol.
        JSBridge.getConfig().setProtocol("OfferBridge").registerModule(OfferModule.class);
    }
}
