/*
 * Wraps one reflected module method so that JSBridge can call it from a page message. invoke
 * builds the argument array from the parameter types and calls the method with no receiver.
 * getCallbackFunction gives the JSCallbacks that invoke creates the page-side table they answer
 * through. needCallback, moduleName and type are kept for other callers; invoke reads only method.
 */
package com.ew.sdk.utils.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import java.lang.reflect.Method;

/** A module's method as a page calls it: how its arguments are made and where its callbacks live. */
public class JsMethod {

    public final boolean needCallback;
    public final String moduleName;
    public final Method method;
    public final int type;

    private JsMethod(boolean needCallback, String moduleName, Method method, int type) {
        this.needCallback = needCallback;
        this.moduleName = moduleName;
        this.method = method;
        this.type = type;
    }

    public static JsMethod create(boolean needCallback, String moduleName, Method method, int type) {
        return new JsMethod(needCallback, moduleName, method, type);
    }

    /** The page's table of pending callbacks, indexed by callback id. */
    public String getCallbackFunction() {
        // Read at call time, so it follows the protocol JSBridge has now; with the default
        // protocol it is window.JSBridge.callbacks.
        return "window." + JSBridge.getConfig().getProtocol() + ".callbacks";
    }

    /** Calls the method with the page's parameters; its result as text, "" for none. */
    public String invoke(Activity activity, WebView view, Object host, String params, String callbackId) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        // The first parameter takes the host when its declared type accepts it, and the activity
        // otherwise.
        args[0] = types[0].isInstance(host) ? host : activity;
        for (int i = 1; i < types.length; i++) {
            if (types[i] == WebView.class) {
                args[i] = view;
            } else if (types[i] == String.class) {
                args[i] = params;
            } else {
                // Any parameter that is neither WebView nor String gets a new JSCallback bound to
                // this call's view and id.
                args[i] = new JSCallback(view, this, callbackId);
            }
        }
        // A null receiver fits the static methods that JsModule describes. A result such as the
        // Integer 5 returns to the page as "5".
        Object result = method.invoke(null, args);
        return result == null ? "" : String.valueOf(result);
    }
}
