/*
 * Wraps AppStart.cache in a singleton so that the task code reads and writes one store.
 * TaskDataImpl routes all of its object reads and writes through here.
 */
package com.ew.sdk.task.model;

import com.ew.sdk.plugin.AppStart;

import java.io.Serializable;

/** The task system's values in the SDK's disk cache. */
public class TaskBaseDataImpl {

    private static final TaskBaseDataImpl instance = new TaskBaseDataImpl();

    public static TaskBaseDataImpl getInstance() {
        return instance;
    }

    public Object queryObject(String key) {
        return AppStart.cache.getSerializable(key);
    }

    /** Stores a Serializable value; null removes the key. */
    public void saveObject(String key, Object value) {
        if (value == null) {
            AppStart.cache.remove(key);
        } else {
            // A value that is not Serializable fails this cast with a ClassCastException.
            AppStart.cache.putSerializable(key, (Serializable) value);
        }
    }

    public String queryData(String key) {
        return AppStart.cache.getString(key);
    }

    public void saveData(String key, String value) {
        // Goes through saveObject, so a null string also removes the key.
        saveObject(key, value);
    }

    public void saveLongData(String key, long value) {
        AppStart.cache.putLong(key, value);
    }
}
