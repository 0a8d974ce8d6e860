/*
 * Wraps Firebase Remote Config behind one shared instance: init registers in-app defaults and
 * remembers each default's runtime type, and the getConfig overloads fetch, activate and then read
 * values into a map handed to FetchConfigBack. The first overload reads the keys whose types init
 * recorded, plus the boolean key "is_spend_user_", which init defaults to false unless the caller
 * supplied a value; the second reads only the keys and types the caller passes. The first overload
 * depends on init having run with a map, since otherwise keyTypes stays null and only the
 * spend-user flag is returned. Types are matched by class simple name, and keys of other types are
 * logged and left out.
 */
package com.ew.sdk.data.firebase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ew.sdk.utils.DLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>RemoteConfigs，默认获取 “is_spend_user_” 判定消耗用户（策略配置）。
 * <p>如果需要额外获得更多参数，设置参数名即可。
 * <p>在Firebase后台中，需要创建名称与key相同，类型与val类型一致的变量
 */
public class RemoteConfigs {
    private RemoteConfigs() {
    }

    /**
     * Returns the single instance, created when the holder class SingleInstance is first loaded.
     */
    public static RemoteConfigs getInstance() {
        return SingleInstance.getInstance();
    }

    public static class SingleInstance {
        public static final RemoteConfigs INSTANCE = new RemoteConfigs();

        public static RemoteConfigs getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Key-to-class map built from the default values in init; null until init receives a non-null
     * map, and it holds the spend-user key only if the caller's map did.
     */
    public HashMap<String, Class<?>> keyTypes;
    public final String spendUserKeyPrefix = "is_spend_user_";
    /**
     * Cache expiration in seconds passed to fetch by the one-argument getConfig; as a static long
     * it is 0 until something assigns it.
     */
    public static long cacheExpiration;

    public boolean init(@Nullable Map<String, Object> keyDefaultValues) {
        try {
            // With no map, a fresh one is made so the spend-user default can still be set, and
            // keyTypes is left as it was.
            if (keyDefaultValues == null) {
                keyDefaultValues = new HashMap<>();
            } else {
                keyTypes = new HashMap<>();
                for (Map.Entry<String, Object> entry : keyDefaultValues.entrySet()) {
                    // getClass is called on each value, so a null default throws; the catch below
                    // then makes init return false before any defaults are set.
                    keyTypes.put(entry.getKey(), entry.getValue().getClass());
                }
            }
            // The spend-user default is added after keyTypes was filled, so a caller who omitted
            // it has it in the defaults but not in keyTypes; getConfig covers that case
            // separately.
            if (!keyDefaultValues.containsKey(spendUserKeyPrefix)) {
                keyDefaultValues.put(spendUserKeyPrefix, false);
            }
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // Developer mode follows the debug log switch, and the two-argument getConfig reads
            // this same flag back to choose its cache time.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(DLog.isDebug())
                    .build();
            remoteConfig.setConfigSettings(configSettings);
            // These defaults are what the getters return for keys the server has no value for.
            remoteConfig.setDefaults(keyDefaultValues);
            return true;
        } catch (Exception e) {
            DLog.e(e);
            return false;
        }
    }

    public void getConfig(final FetchConfigBack back) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // activateFetched makes the values just fetched visible to the getters below;
                    // without it they would return the earlier active values or the defaults.
                    remoteConfig.activateFetched();
                    HashMap<String, Object> keyValueMap = new HashMap<>();
                    if (keyTypes != null) {
                        for (Map.Entry<String, Class<?>> entry : keyTypes.entrySet()) {
                            String key = entry.getKey();
                            Class<?> clazz = entry.getValue();
                            // Types match by simple name; e.g. a default of 5 autoboxes to
                            // Integer, so the key is read with getLong and comes back as a Long,
                            // and a Float default comes back as a Double.
                            if (String.class.getSimpleName().equals(clazz.getSimpleName())) {
                                keyValueMap.put(key, remoteConfig.getString(key));
                            } else if (Boolean.class.getSimpleName().equals(clazz.getSimpleName())) {
                                keyValueMap.put(key, remoteConfig.getBoolean(key));
                            } else if (Long.class.getSimpleName().equals(clazz.getSimpleName())) {
                                keyValueMap.put(key, remoteConfig.getLong(key));
                            } else if (Integer.class.getSimpleName().equals(clazz.getSimpleName())) {
                                keyValueMap.put(key, remoteConfig.getLong(key));
                            } else if (Double.class.getSimpleName().equals(clazz.getSimpleName())) {
                                keyValueMap.put(key, remoteConfig.getDouble(key));
                            } else if (Float.class.getSimpleName().equals(clazz.getSimpleName())) {
                                keyValueMap.put(key, remoteConfig.getDouble(key));
                            } else {
                                DLog.e("Get Firebase RemoteCofigs Fail, " + key + "'s Class type is not 'String、Boolean、Long or Double'");
                            }
                        }
                    }
                    // The spend-user flag is in every successful result: it is read here as a
                    // boolean whenever keyTypes did not already cover it.
                    if (keyTypes == null || !keyTypes.containsKey(spendUserKeyPrefix)) {
                        keyValueMap.put(spendUserKeyPrefix, remoteConfig.getBoolean((spendUserKeyPrefix)));
                    }
                    if (back != null) {
                        back.onSuccess(keyValueMap);
                    }
                } else {
                    if (back != null) {
                        // On an unsuccessful fetch no values are read or activated; only the
                        // exception's localized message is reported.
                        back.onFail("Get Firebase RemoteCofigs Fail, " + task.getException().getLocalizedMessage());
                    }
                }
            }
        });
    }

    public void getConfig(@NonNull Map<String, Class<?>> keyValueTypeMap, final FetchConfigBack back) {
        // A null or empty map fails at once, synchronously, without fetching.
        if (keyValueTypeMap == null || keyValueTypeMap.isEmpty()) {
            if (back != null) {
                back.onFail("Get Firebase RemoteCofigs Fail, this keyValueTypeMap is null");
            }
            return;
        }
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // This local value shadows the static cacheExpiration: 0 seconds in developer mode, so
        // fetch does not reuse cached values, otherwise 3600, so values fetched within the last
        // hour come from the cache.
        final long cacheExpiration = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 3600; // 1 hour in seconds.
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                    HashMap<String, Object> keyValueMap = new HashMap<>();
                    for (Map.Entry<String, Class<?>> entry : keyValueTypeMap.entrySet()) {
                        String key = entry.getKey();
                        Class<?> clazz = entry.getValue();
                        // Only String, Boolean, Long and Double are read here; unlike the
                        // one-argument overload, Integer and Float entries fall to the log branch
                        // and are left out, and the spend-user flag is not added.
                        if (String.class.getSimpleName().equals(clazz.getSimpleName())) {
                            keyValueMap.put(key, remoteConfig.getString(key));
                        } else if (Boolean.class.getSimpleName().equals(clazz.getSimpleName())) {
                            keyValueMap.put(key, remoteConfig.getBoolean(key));
                        } else if (Long.class.getSimpleName().equals(clazz.getSimpleName())) {
                            keyValueMap.put(key, remoteConfig.getLong(key));
                        } else if (Double.class.getSimpleName().equals(clazz.getSimpleName())) {
                            keyValueMap.put(key, remoteConfig.getDouble(key));
                        } else {
                            DLog.e("Get Firebase RemoteCofigs Fail, " + key + "'s Class type is not 'String、Boolean、Long or Double'");
                        }
                    }
                    if (back != null) {
                        back.onSuccess(keyValueMap);
                    }
                } else {
                    if (back != null) {
                        back.onFail("Get Firebase RemoteCofigs Fail, " + task.getException().getLocalizedMessage() + "\n" + task.getException().getMessage());
                    }
                }
            }
        });
    }

    /**
     * Each getConfig call reports through one of these two methods, from the fetch task's
     * completion listener except for the early empty-map failure.
     */
    public interface FetchConfigBack {
        /**
         * <p>getConfig成功回调
         */
        void onSuccess(@NonNull Map<String, Object> result);

        /**
         * <p>getConfig失败回调
         */
        void onFail(@NonNull String msg);
    }
}
