/*
 * Base view that renders its content in a WebView. onCreate keeps the activity, inflates ew_web,
 * enables JavaScript and DOM storage, and sends every JS prompt to JSBridge.callJsPrompt with this
 * view as the target. It re-injects the bridge script after each page load, then loads the "url"
 * extra if one is given. The other lifecycle methods do nothing and return defaults, so subclasses
 * override what they need.
 */
package com.ew.sdk.adboost.modelview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ew.sdk.R;
import com.ew.sdk.utils.jsbridge.JSBridge;

/**
 * 类描述：显示的WebView基类
 */
public class WebviewModelView implements BaseModelView {

    public Activity activity;

    public String url;
    public WebView webView;

    @Override
    @SuppressWarnings("SetJavaScriptEnabled")
    public void onCreate(final Activity activity, Bundle savedInstanceState) {
        // Stored before the clients are attached, since the prompt handler reads it through
        // getActivity when a prompt fires.
        this.activity = activity;
        if (activity.getIntent() != null)
            url = activity.getIntent().getStringExtra("url");

        activity.setContentView(R.layout.ew_web);
        webView = (WebView) activity.findViewById(R.id.ew_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // The bridge's return value becomes the prompt's answer. Returning true tells the
                // WebView that the prompt was handled, so no dialog appears.
                result.confirm(JSBridge.callJsPrompt(getActivity(), view, WebviewModelView.this, message));
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished load, so each loadUrl or reload gets the bridge again.
                JSBridge.injectJs(view);
            }
        });

        // A missing or empty url leaves the view blank, so subclasses load their own page.
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    private Activity getActivity() {
        return activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public String getPlacementId() {
        return null;
    }
}
