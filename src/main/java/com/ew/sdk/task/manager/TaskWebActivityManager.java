/*
 * Configures a WebView that hosts task pages for an Activity and wires it to JSBridge. initWebView
 * hides scroll bars, applies settings that depend on whether the content is local, then installs a
 * WebViewClient and a WebChromeClient. The view client injects the bridge script after every page
 * load and keeps all navigation inside the same WebView. The chrome client answers JavaScript
 * prompt() calls through JSBridge, using the captured Activity, and mirrors the page title into an
 * optional TextView.
 */
package com.ew.sdk.task.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.DeviceUtil;
import com.ew.sdk.utils.jsbridge.JSBridge;

/**
 * @description Activity 与 WebView 交互管理
 */

public class TaskWebActivityManager {

    /**
     * Eagerly created shared instance; it keeps no per-WebView state, since each call captures its
     * arguments in new client objects.
     */
    public static final TaskWebActivityManager INSTANCE = new TaskWebActivityManager();

    public static TaskWebActivityManager getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化 WebView
     *
     * @param fromLocal      是否是本地 URL
     * @param tvTitleWebView WebView title 的接受者
     */
    public void initWebView(Activity activity, WebView webView, boolean fromLocal, TextView tvTitleWebView) {
        // A null WebView is ignored, so callers need not check it before initializing.
        if (webView == null) {
            return;
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);

        // 设置 settings
        configureSettings(activity, webView, fromLocal);
        // 设置 webViewClient
        setViewClient(webView);
        // 设置 webChromeClient
        setChromeClient(activity, webView, tvTitleWebView);
    }

    /**
     * 重新设置 WebViewSettings
     */
    private void configureSettings(Activity activity, WebView webView, boolean fromLocal) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // App cache and DOM storage are both off, so pages keep no state in those stores between
        // loads.
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(false);
        // Local content uses the default cache policy, while remote content is restricted to
        // LOAD_CACHE_ONLY.
        webSettings.setCacheMode(fromLocal ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ONLY);
        if (!fromLocal) {
            // Replaces the whole user agent instead of appending to it: the result is
            // "uadevice_pad" on tablets and "uadevice_phone" otherwise.
            webSettings.setUserAgentString("ua" + (DeviceUtil.isPad(activity) ? "device_pad" : "device_phone"));
        }
    }

    /**
     * 重新设置 WebViewClient
     */
    private void setViewClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (DLog.isDebug()) {
                    DLog.d("TaskWebActivityManager onPageStarted:" + url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injection runs on every finished page, so the bridge script is present again
                // after each navigation.
                JSBridge.injectJs(view);
                if (DLog.isDebug()) {
                    DLog.d("task web onPageFinished:" + url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (view != null) {
                    if (DLog.isDebug()) {
                        DLog.d("task web shouldOverrideUrlLoading:" + url);
                    }
                    // Loads the URL in this same view and returns true, so links never open in an
                    // external browser.
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * 重新设置 webChromeClient
     *
     * @param tvTitleWebView 显示 title 的 TextView
     */
    private void setChromeClient(final Activity activity, WebView webView, final TextView tvTitleWebView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                try {
                    if (DLog.isDebug()) {
                        DLog.d("task web onJsPrompt:" + url);
                    }
                    // The prompt message carries the bridge call, and its reply is handed back to
                    // the page as the prompt's return value through confirm.
                    String resp = JSBridge.callJsPrompt(activity, view, message);
                    result.confirm(resp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true tells WebView the prompt was handled, so no native dialog is
                // shown.
                return true;
            }

            /**
             * 获取 webview 网页的 title
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (DLog.isDebug()) {
                    DLog.d("task web onReceivedTitle");
                }
                if (tvTitleWebView != null) {
                    // Titles longer than 13 characters are cut to their first 13 plus "..."; a
                    // 20-character title is shown as 16 characters.
                    if (!TextUtils.isEmpty(title) && title.length() > 13) {
                        title = title.substring(0, 13) + "...";
                    }
                    tvTitleWebView.setText(title);
                }
                // The superclass receives the possibly shortened title.
                super.onReceivedTitle(view, title);
            }

            /**
             * 获取加载网页进度
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (DLog.isDebug()) {
                    DLog.d("task web onProgressChanged: progress:" + newProgress + " url:" + view.getUrl());
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
