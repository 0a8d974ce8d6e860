/*
 * Turns a bridge result back into JavaScript: it builds a javascript: URL that calls the entry of
 * the method's callback function table at index callbackId, and loads it into a weakly held
 * WebView by posting to BaseAgent.HANDLER.
 */
package com.ew.sdk.utils.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.ew.sdk.plugin.BaseAgent;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class JSCallback {

    public WeakReference<WebView> webViewRef;
    public String callbackId;
    public JsMethod jsMethod;
    public String script;

    public JSCallback(WebView view, JsMethod method, String callbackId) {
        this.callbackId = callbackId;
        this.webViewRef = new WeakReference<>(view);
        this.jsMethod = method;
        // Default script with no argument; for example, callback function cb and id 3 give
        // javascript:cb[3]();.
        this.script = String.format("javascript:%s[%s]();", method.getCallbackFunction(), callbackId);
    }

    public void apply() {
        apply(null);
    }

    public void apply(String data) {
        if (!TextUtils.isEmpty(data)) {
            // Non-empty data replaces the stored script and is quoted as a JSON string literal, so
            // a later apply() with no data resends this last argument.
            this.script = String.format("javascript:%s[%s](%s);", jsMethod.getCallbackFunction(), callbackId, JSONObject.quote(data));
        }
        if (webViewRef != null && webViewRef.get() != null) {
            BaseAgent.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // The WebView is read again inside the Runnable because it may be collected
                    // between posting and running.
                    WebView view = webViewRef.get();
                    if (view != null) {
                        view.loadUrl(script);
                    }
                }
            });
        }
    }
}
