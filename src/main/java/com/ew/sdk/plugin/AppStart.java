/*
 * Brings the SDK up for an application and keeps it running. start writes the app, its cache and
 * device facts into Constant, registers lifecycle tracking once per app, and schedules a
 * notification check that repeats on the main-thread handler. The cached configuration is applied
 * at once. A fresh one is then fetched asynchronously, written to the cache and applied again on
 * the main thread. The task system starts once per Application instance: on the cached
 * configuration when one exists, else after the first successful fetch. Ads load only once an
 * activity exists, either from applyConfig or from the first onActivityCreated.
 */
package com.ew.sdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ew.sdk.adboost.IconManager;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.adboost.model.OptionPush;
import com.ew.sdk.adboost.model.Push;
import com.ew.sdk.adboost.utils.TaskUtils;
import com.ew.sdk.data.utils.CacheManager;
import com.ew.sdk.data.utils.ForeBackgroundManager;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.manager.NativeManager;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.task.TaskAgent;
import com.ew.sdk.task.view.TaskBrowser;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.SDiskCache;
import com.ew.sdk.utils.SystemUtils;
import com.ew.sdk.utils.http.Callback;
import com.ew.sdk.utils.http.HttpClient;
import com.ew.sdk.utils.http.Request;
import com.ew.sdk.utils.http.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's start: its settings, its cache, the current activity, its configuration, and the
 * loading of its ads (the mediation's). The
 * configuration of the last start is applied at once; a fresh one is fetched from the SDK's
 * server ({@link Constant#currentDomain}, path /cfg/&lt;package&gt;.json), stored in the cache
 * under its own keys (last_app_cfg, last_app_campaign, update_data_time, is_eu) and applied.
 */
public final class AppStart {

    /**
     * Set on every start. PUSH_CHECK and the fetch callback read it, and both are scheduled only
     * by start.
     */
    public static Application mApp;
    /**
     * Null until start assigns it, so applyConfig before start fails on cache.getInt.
     */
    public static SDiskCache cache;

    /**
     * The single instance; its non-static fields hold the state of the current start.
     */
    private static final AppStart instance = new AppStart();

    /** When this start began (SystemClock.elapsedRealtime) and how long ads wait after it. */
    private long startedAt;
    /**
     * Zero until a configuration with adtype_ctrl.start_delay is applied, so isDelay is false
     * until then.
     */
    private long startDelayMs;
    /** The app whose task system was started. */
    private Application tasksStartedFor;

    /** How often the SDK looks whether a notification of its own ads is due, in ms. */
    public static final long PUSH_CHECK_MS = 60000;

    /** Posts the own-ad notifications that are due: a push, and an opt push unless they exclude each other. */
    private static final Runnable PUSH_CHECK = new Runnable() {
        @Override
        public void run() {
            try {
                boolean pushed = Push.getInstance().hasPush();
                if (pushed) {
                    Push.showPush(mApp);
                }
                // The opt push shows when there was no push, or when there was one and they don't
                // exclude each other. For example, pushed true and hasMutex true skip it.
                if ((!pushed || !OptionPush.getInstance().hasMutex()) && OptionPush.getInstance().hasOptPush()) {
                    OptionPush.getInstance().show(mApp);
                }
            } catch (RuntimeException e) {
                DLog.e("push check failed", e);
            }
            BaseAgent.HANDLER.postDelayed(this, PUSH_CHECK_MS);
        }
    };

    public static AppStart getInstance() {
        return instance;
    }

    public static void start(Application app) {
        // This app's SDK started again (the start command's, once its server is up): what is
        // registered or started once a process is not again.
        boolean again = app == mApp;
        mApp = app;
        cache = SDiskCache.get(app);
        // Elapsed realtime is the base for isDelay, so wall-clock changes don't shift the delay
        // window.
        instance.startedAt = SystemClock.elapsedRealtime();
        Constant.appStartTime = System.currentTimeMillis();
        Constant.currentDomain = SystemUtils.getMetaDataInApp("ew_sdk_domain");
        Constant.language = Locale.getDefault().getLanguage();
        Constant.publicResourceDir = new File(app.getFilesDir(), "ew_sdk_res").getPath() + File.separator;
        Constant.pubid = app.getPackageName();
        for (PackageInfo installed : app.getPackageManager().getInstalledPackages(0)) {
            Constant.INSTALL_PACKAGE_NAMES.add(installed.packageName);
        }
        CacheManager.init(app);
        // Registering again for the same app would deliver each lifecycle event twice.
        if (!again) {
            app.registerActivityLifecycleCallbacks(new CurrentActivityTracker());
            ForeBackgroundManager.getInstance().register(app);
        }
        TaskUtils.initTaskData();
        cache.putLong("last_app_start_time", System.currentTimeMillis());
        // Removing first keeps one pending check when start runs again; otherwise each start would
        // add another one-minute loop.
        BaseAgent.HANDLER.removeCallbacks(PUSH_CHECK);
        BaseAgent.HANDLER.postDelayed(PUSH_CHECK, PUSH_CHECK_MS);
        // Applies the last start's configuration before the network answers, so settings are
        // usable at once. On a first start it only sets iseu and returns.
        instance.applyConfig();
        // The task system starts on a configuration: the cached one, else (a first start) the fetched one.
        if (!TextUtils.isEmpty(cache.getString("last_app_cfg"))) {
            instance.startTasks();
        }
        // Asynchronous: the result is stored and applied later, on the main thread.
        instance.fetchConfig();
    }

    /** Starts the task system, once for the app. */
    private void startTasks() {
        // Compared by identity. A restart with the same Application skips initData; a different
        // Application runs it again.
        if (tasksStartedFor != mApp) {
            tasksStartedFor = mApp;
            TaskAgent.initData(mApp);
        }
    }

    /** True while ads are held back: within the configuration's start_delay (s) of the start. */
    public boolean isDelay() {
        // For example, start_delay 5 gives startDelayMs 5000. At 3000 ms after start the
        // difference is below 5000, so ads are held.
        return SystemClock.elapsedRealtime() - startedAt < startDelayMs;
    }

    /** Applies the configuration in the cache: the SDK's settings, own ads and mediation. */
    public void applyConfig() {
        // Read before the emptiness check, so iseu is set even when no configuration is cached.
        Constant.iseu = cache.getInt("is_eu");
        String appCfg = cache.getString("last_app_cfg");
        // Empty on a first start, before any fetch has stored a configuration.
        if (TextUtils.isEmpty(appCfg)) {
            return;
        }
        try {
            JSONObject config = new JSONObject(appCfg);
            JSONObject adtypeCtrl = config.optJSONObject("adtype_ctrl");
            // Converts seconds to ms. A missing object or key gives 0, which turns the delay off.
            startDelayMs = adtypeCtrl == null ? 0 : adtypeCtrl.optLong("start_delay") * 1000;
            // The store and social apps that own ads open: {"name": {"pkgname", "uri", "weburl"}}.
            JSONObject markets = config.optJSONObject("markets");
            if (markets != null) {
                // putAll merges: entries from earlier configurations stay unless the same name is
                // overwritten.
                Constant.marketInfos.putAll(new Gson().<Map<String, MarketInfo>>fromJson(markets.toString(),
                        new TypeToken<Map<String, MarketInfo>>() { }.getType()));
            }
        } catch (JSONException e) {
            // A malformed configuration is only logged; the own-ad and mediation settings below
            // are still initialised.
            DLog.e("config parse error", e);
        }
        AdConfig.initFromJson();
        AdConfigService.getInstance().initFromJson();
        // The networks start on the activity in front: before the first one, its creation loads the ads.
        if (BaseAgent.currentActivity != null) {
            AdManager.getInstance().cacheAll();
        }
    }

    private void fetchConfig() {
        // Without the meta-data no request is made. The cached configuration stays in force, and
        // tasks start only if one was cached.
        if (TextUtils.isEmpty(Constant.currentDomain)) {
            DLog.e("no SDK server set (meta-data ew_sdk_domain)");
            return;
        }
        String url = Constant.getUrlResource(Constant.currentDomain, "/cfg/" + mApp.getPackageName() + ".json");
        HttpClient.get(new Request(url), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failed fetch leaves the cache and the applied configuration unchanged.
                DLog.e("config fetch failed: " + request.url, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Keys missing from the body are stored as an empty string or 0, through
                    // optString, optLong and optInt.
                    JSONObject config = new JSONObject(new String(response.responseContent, StandardCharsets.UTF_8));
                    cache.putString("last_app_cfg", config.optString("last_app_cfg"));
                    cache.putString("last_app_campaign", config.optString("last_app_campaign"));
                    cache.putLong("update_data_time", config.optLong("update_data_time"));
                    cache.putInt("is_eu", config.optInt("is_eu"));
                } catch (JSONException e) {
                    DLog.e("config parse error", e);
                    // A body that isn't JSON fails before any put, so nothing is stored or
                    // applied.
                    return;
                }
                // Posted to the main-thread handler, so applying runs on the same thread as the
                // lifecycle callbacks and PUSH_CHECK. startTasks here covers a first start, where
                // nothing was cached.
                BaseAgent.HANDLER.post(() -> {
                    instance.applyConfig();
                    instance.startTasks();
                });
            }
        });
    }

    /**
     * Keeps BaseAgent.currentActivity on the activity in front (the last one while none is, for the
     * networks' callbacks), and gives the SDK's parts the activities' lifecycle.
     */
    private static final class CurrentActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Only the first creation loads ads; later activities only become current.
            boolean first = BaseAgent.currentActivity == null;
            BaseAgent.currentActivity = activity;
            if (first) {
                AdManager.getInstance().cacheAll();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            NativeManager.getInstance().onCreate(activity);
            IconManager.getInstance().onCreate(activity);
            TaskAgent.onRestart();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Also set on resume, because returning to an existing activity doesn't pass through
            // onActivityCreated.
            BaseAgent.currentActivity = activity;
            // Own-ad tasks started before are checked on return, and finished offers pay; a task's
            // time is checked when the player comes back from it, not when its page (TaskBrowser) opens.
            TaskUtils.checkEvent();
            TaskUtils.checkTask(null);
            if (!(activity instanceof TaskBrowser)) {
                // TaskBrowser is excluded here, so its own resumes don't trigger selfOnResume.
                TaskAgent.selfOnResume(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            NativeManager.getInstance().onDestroy(activity);
            IconManager.getInstance().onDestroy(activity);
            // Only when the task's root activity is finishing, not for a rotation's recreation or
            // for inner activities.
            if (activity.isTaskRoot() && activity.isFinishing()) {
                TaskAgent.onDestroy(activity);
            }
        }
    }
}
