/*
 * Keeps one shared registry of page-callable modules, keyed by module name and then by method
 * name. script turns that registry into the injected page object, and callJsPrompt turns a page's
 * prompt message back into a method call, which runs outside the synchronized lookup. script reads
 * the registry as it is at that moment, so modules must be registered before injectJs; a method
 * added later has no function in a page that was already injected.
 */
package com.ew.sdk.utils.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import com.ew.sdk.utils.DLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lets a page call the registered modules' methods. {@link #injectJs} gives the page an object
 * named after the protocol, with one object a module and one function a method:
 * {@code OfferBridge.offer.getOfferDatas(params, callback)}. A call goes to the app through
 * prompt() as JSON {protocol, module, method, params, callbackId}, which the page's
 * WebChromeClient hands to {@link #callJsPrompt}; the method's result is the prompt's answer, and
 * a JSCallback answers later through the page's {@code <protocol>.callbacks[id]}.
 */
public final class JSBridge {

    /**
     * The one instance every static method reads; getConfig hands it out for setup calls such as
     * setProtocol and registerModule.
     */
    private static final JSBridge config = new JSBridge();

    /**
     * Names the page's global object and is the value a prompt message must carry as its protocol.
     * Changing it after injection leaves the page on the old name, so the page's calls stop
     * matching and get "".
     */
    private String protocol = "JSBridge";
    /**
     * Maps module name to that module's methods by name. A second module with the same name
     * replaces the first one whole.
     */
    private final Map<String, Map<String, JsMethod>> modules = new HashMap<>();

    public static JSBridge getConfig() {
        return config;
    }

    /**
     * Empties the registry. A page injected earlier keeps its functions, but their calls now find
     * no method and get "".
     */
    public synchronized JSBridge clear() {
        modules.clear();
        return this;
    }

    public synchronized JSBridge setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public synchronized String getProtocol() {
        return protocol;
    }

    public synchronized JSBridge registerModule(Class<? extends JsModule> moduleClass) {
        try {
            // A throwaway instance exists only to read the module's name, so a module class needs
            // an accessible no-argument constructor; without one, the registration is logged and
            // skipped.
            String name = moduleClass.getDeclaredConstructor().newInstance().getModuleName();
            modules.put(name, Utils.getAllMethod(name, moduleClass));
        } catch (ReflectiveOperationException e) {
            DLog.e("register js module failed: " + moduleClass, e);
        }
        return this;
    }

    /** The script that gives the page its bridge object. */
    public static synchronized String script() {
        // In the generated call function, a function given in place of params becomes the
        // callback, with params set to ''. A callback gets the next id from b.next, starting at 1,
        // and id 0 means no callback. For example, getOfferDatas({n:1}, f) stores f under
        // callbacks[1] and prompts params '{"n":1}' with callbackId 1.
        String p = config.protocol;
        // window.p||{...} keeps an object that is already present, so injecting again keeps
        // pending callbacks and the id counter while replacing the module objects.
        StringBuilder js = new StringBuilder("javascript:(function(){var b=window." + p + "=window." + p
                + "||{callbacks:{},next:1};function call(m,f,a,c){var id=0;if(typeof a==='function'){c=a;a='';}"
                + "if(typeof c==='function'){id=b.next++;b.callbacks[id]=c;}"
                + "return prompt(JSON.stringify({protocol:'" + p + "',module:m,method:f,params:"
                + "a===undefined||a===null?'':(typeof a==='string'?a:JSON.stringify(a)),callbackId:id}));}");
        for (Map.Entry<String, Map<String, JsMethod>> module : config.modules.entrySet()) {
            js.append("b['").append(module.getKey()).append("']={");
            for (String method : module.getValue().keySet()) {
                // Each function passes its own module and method names to call, so page code only
                // supplies params and a callback.
                js.append("'").append(method).append("':function(a,c){return call('").append(module.getKey())
                        .append("','").append(method).append("',a,c);},");
            }
            js.append("};");
        }
        // onBridgeReady, if the page defined it, runs last, once every module object exists.
        return js.append("if(window.onBridgeReady){window.onBridgeReady();}})();").toString();
    }

    public static void injectJs(WebView view) {
        view.loadUrl(script());
    }

    public static String callJsPrompt(Activity activity, WebView view, String message) {
        // The activity doubles as host, so a method whose first parameter accepts an Activity
        // receives it.
        return callJsPrompt(activity, view, activity, message);
    }

    /**
     * Runs the call a page made through prompt(); "" when the message is no call of this
     * bridge's protocol or names no registered method.
     */
    public static String callJsPrompt(Activity activity, WebView view, Object host, String message) {
        JsMethod method;
        JSONObject call;
        try {
            // Unparseable JSON, like any other exception during the lookup, yields "", so the
            // prompt still gets an answer.
            call = new JSONObject(message);
            synchronized (JSBridge.class) {
                Map<String, JsMethod> module = config.modules.get(call.optString("module"));
                // A message whose protocol differs from the current one is not this bridge's, so
                // its method stays null even when a module of that name exists.
                method = !config.protocol.equals(call.optString("protocol")) || module == null
                        ? null : module.get(call.optString("method"));
            }
        } catch (Exception e) {
            return "";
        }
        if (method == null) {
            return "";
        }
        try {
            // callbackId goes on as text: optString turns the page's number 3 into "3", and "0"
            // means the page passed no callback function.
            return method.invoke(activity, view, host, call.optString("params"), call.optString("callbackId"));
        } catch (Exception e) {
            DLog.e("js call failed: " + message, e);
            // A failing method, including one whose exception comes back wrapped by reflection, is
            // logged and answered like an unknown call.
            return "";
        }
    }
}
