/*
 * Holds one process-wide disk cache, which init creates from the application context, and routes
 * reads, removals and background writes to it.
 */
package com.ew.sdk.data.utils;

import android.content.Context;

import com.ew.sdk.data.statistics.EventTask;
import com.ew.sdk.utils.SDiskCache;

import java.io.Serializable;

public class CacheManager {

	public static SDiskCache diskCache;

	public static SDiskCache getDiskCache() {
		return diskCache;
	}

	/**
	 * 删除缓存
	 */
	public static void clearCache(String key) {
		// Before init, removals do nothing and reads return null.
		if (diskCache == null) return;
		diskCache.remove(key);
	}

	/**
	 * 获取缓存值
	 */
	public static Object getCache(String key) {
		if (diskCache == null) return null;
		return diskCache.getAsObject(key);
	}

	/**
	 * 初始化
	 */
	public static void init(final Context context) {
		// The class lock keeps concurrent init calls from creating two caches.
		synchronized (CacheManager.class) {
			if (diskCache == null) {
				diskCache = SDiskCache.get(context.getApplicationContext());
			}
		}

	}

	/**
	 * 异步保存缓存
	 */
	public static void saveAsync(final String key, final Serializable value) {
		EventTask.submitTask(new Runnable() {
			@Override
			public void run() {
				// The cache is looked up when the task runs, so init must have completed by then.
				getDiskCache().put(key, value);
			}
		});
	}

}
