package com.google.firebase.remoteconfig;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for Firebase Remote Config (a Firebase service that can't run here): defaults set by
 * the app, values fetched as a JSON object from the URL of the manifest meta-data
 * "firebase_remote_config_url" (the SDK's server stand-in serves one), which count once
 * activated.
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private final Map<String, Object> defaults = new HashMap<>();
    private Map<String, Object> fetched = new HashMap<>();
    private final Map<String, Object> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public synchronized void setDefaults(Map<String, Object> values) {
        defaults.putAll(values);
    }

    /** Fetches the values on a worker thread; the task completes on the main thread. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        // The expiration is ignored and every call downloads, unlike Remote Config, which keeps a
        // fetch that is still fresh.
        Task<Void> task = new Task<>();
        new Thread(() -> {
            try {
                Map<String, Object> values = download();
                synchronized (this) {
                    fetched = values;
                }
                task.complete(null, null);
            } catch (Exception e) {
                task.complete(null, e);
            }
        }, "remote-config-fetch").start();
        return task;
    }

    private static Map<String, Object> download() throws Exception {
        ApplicationInfo info = StandIn.app().getPackageManager()
                .getApplicationInfo(StandIn.app().getPackageName(), PackageManager.GET_META_DATA);
        String url = info.metaData == null ? null : info.metaData.getString("firebase_remote_config_url");
        if (url == null) {
            throw new IllegalStateException("no firebase_remote_config_url meta-data");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            Map<String, Object> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.get(key));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Merges over the active values and returns true for any non-empty fetch, even one already
     * activated; Remote Config replaces them and returns false then.
     */
    public synchronized boolean activateFetched() {
        active.putAll(fetched);
        return !fetched.isEmpty();
    }

    private synchronized Object value(String key) {
        return active.containsKey(key) ? active.get(key) : defaults.get(key);
    }

    public String getString(String key) {
        Object value = value(key);
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        Object value = value(key);
        // Only "true", in any case, counts as true here; Remote Config also takes "1", "yes" or
        // "on".
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public long getLong(String key) {
        Object value = value(key);
        // A string such as "5" gives 0 here; Remote Config parses it to 5.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public double getDouble(String key) {
        Object value = value(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0d;
    }
}
