/*
 * Wraps a success flag and a data string as the JSON text handed back to JavaScript, with the flag
 * expressed as the key name, onSuccess or onFailure, set to 1.
 */
package com.ew.sdk.utils.jsbridge;

import com.ew.sdk.utils.DLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsReturn {

    public boolean success;
    public String data;

    public JsReturn (boolean success, String data) {
        this.success = success;
        this.data = data;
    }

    public static String appleSuccess(String data) {
        return new JsReturn(true, data).toString();
    }

    public static String appleFailure(String data) {
        return new JsReturn(false, data).toString();
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(success? "onSuccess" : "onFailure", 1);
            // A null data leaves the data key out, since JSONObject.put removes the key for a null
            // value.
            jsonObject.put("data", data);
        } catch (JSONException e) {
            DLog.e(e);
        }
        return jsonObject.toString();
    }
}
