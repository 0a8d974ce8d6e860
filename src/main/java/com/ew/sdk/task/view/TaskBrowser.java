/*
 * Hosts a web task page in its own activity and hands all building to the shared TaskBrowserImpl
 * singleton. onCreate builds the layout, then the action bar on that layout, then the WebView, and
 * finally shows the page named by the webUrlKey extra; getWebView exposes the view afterwards.
 */
package com.ew.sdk.task.view;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ew.sdk.task.presenter.TaskBrowserImpl;

/**
 * The SDK's browser for web tasks (extras webUrlKey, locationTypeKey): an action bar with back,
 * title and a menu (refresh, copy link, open in browser) over the page; TaskBrowserImpl builds it.
 */
public class TaskBrowser extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskBrowserImpl browser = TaskBrowserImpl.getInstance();
        RelativeLayout layout = browser.initContentView(this, null);
        ActionBar actionBar = browser.showActionBar(this, layout, null);
        // The action bar must exist before this call because initWebView takes it; until onCreate
        // gets here, getWebView returns null.
        webView = browser.initWebView(this, null, actionBar);
        browser.showContentView(this, layout, webView, getIntent().getStringExtra("webUrlKey"));
    }

    public WebView getWebView() {
        return webView;
    }
}
