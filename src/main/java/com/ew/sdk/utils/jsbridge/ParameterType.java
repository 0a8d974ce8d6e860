/*
 * Classifies a method's parameter types into one of the codes that the class comment lists. A
 * method with no parameters, or one starting with String, JSCallback or WebView, gets 0. The
 * remaining types each become one letter, W, S or C, and the resulting string must match one
 * allowed order exactly. For example, (Activity, WebView, String) gives "WS" and 33, while
 * (Activity, String, WebView) gives "SW" and 0.
 */
package com.ew.sdk.utils.jsbridge;

import android.webkit.WebView;

/**
 * The parameter lists a bridge method may have, by code: the first parameter is always the host
 * (the page's activity or its model view), then in this order an optional WebView, an optional
 * String (the page's parameters) and an optional JSCallback. 0 is a list the bridge can't call.
 * <pre>
 * 11 (host)                      21 (host, JSCallback)
 * 22 (host, String)              23 (host, WebView)
 * 31 (host, String, JSCallback)  32 (host, WebView, JSCallback)
 * 33 (host, WebView, String)     41 (host, WebView, String, JSCallback)
 * </pre>
 */
public final class ParameterType {

    public static int getParameterType(Class<?>[] types) {
        if (types.length == 0 || types[0] == String.class || types[0] == JSCallback.class || types[0] == WebView.class) {
            return 0;
        }
        StringBuilder rest = new StringBuilder();
        for (int i = 1; i < types.length; i++) {
            // '?' stands for any other type; it matches no case, so the result is 0.
            rest.append(types[i] == WebView.class ? 'W' : types[i] == String.class ? 'S' : types[i] == JSCallback.class ? 'C' : '?');
        }
        switch (rest.toString()) {
            case "":
                return 11;
            case "C":
                return 21;
            case "S":
                return 22;
            case "W":
                return 23;
            case "SC":
                return 31;
            case "WC":
                return 32;
            case "WS":
                return 33;
            case "WSC":
                return 41;
            default:
                return 0;
        }
    }
}
