/*
 * Tracks install age, foreground use time, active time and session state by storing values under
 * fixed keys through CacheManager. Values are read back at once and written through the
 * asynchronous saveAsync. Install, use and active times are kept in seconds, while the last pause
 * time is kept in milliseconds and compared against DataAgent.sessionLimit seconds. Most reads
 * catch failures, including unboxing a missing value, and fall back to 0.
 */
package com.ew.sdk.data.utils;

import com.ew.sdk.data.DataAgent;
import com.ew.sdk.utils.DLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppInstallHelper {

	private static final String INSTALL_TIME_SP = "YiFans_AppInstallTime";
	private static final String LAST_PAUSE_TIME_SP = "YiFans_AppPauseTime";
	private static final String USED_TIME_SP = "YiFans_AppUsedTime";
	private static final String APP_ACTIVE_DATE_SP = "YiFans_AppActiveDate";
	private static final String APP_ACTIVE_TIME_SP = "YiFans_AppActiveTime";

	/**
	 * 记录用户使用时长
	 */
	public static boolean saveAppUseTime() {
		long useTime = getAppUseTime();
		try {
			// Returns true once the write is queued; the write itself runs later on the EventTask
			// task, outside this try.
			CacheManager.saveAsync(USED_TIME_SP, useTime);
			return true;
		} catch (Exception ignored) {
			return false;
		}

	}

	public static long getCachedInstallTime() {
		long installTime = 0L;
		try {
			// A missing key yields null, whose unboxing throws and leaves installTime at 0.
			installTime = (long) CacheManager.getCache(INSTALL_TIME_SP);
		} catch (Exception ignored) {
		}
		return installTime;
	}

	/** 计算到当前时刻前台停留总时长 */
	public static long calcAppActiveTime() {
		try {
			// Seconds of the current foreground stretch plus the stored active seconds, e.g. 5000
			// ms in front plus 20 stored gives 25.
			return (System.currentTimeMillis() - ForeBackgroundManager.getInstance().foregroundStartTime) / 1000 + getAppActiveTime();
		} catch (Exception ignored) {
			return 0L;
		}
	}

	public static boolean checkSession() {

		try {
			// With no active date recorded yet, resets pause and active time and stamps the date
			// first.
			if (CacheManager.getCache(APP_ACTIVE_DATE_SP) == null) clearActiveTime();
			Object longPauseSession = CacheManager.getCache(LAST_PAUSE_TIME_SP);
			long sessionLimit = DataAgent.sessionLimit;
			// True only when a pause is stored and is older than sessionLimit seconds; e.g. limit
			// 30 and a pause 40000 ms ago gives 40000 > 30000, so true. A stored pause of 0 counts
			// as a very old pause.
			return longPauseSession != null && System.currentTimeMillis() - (long) longPauseSession > sessionLimit * 1000;
		} catch (Exception e) {
			return false;
		}
	}

	public static void clearActiveTime() {
		try {
			CacheManager.saveAsync(LAST_PAUSE_TIME_SP, 0L);
			CacheManager.saveAsync(APP_ACTIVE_TIME_SP, 0L);
			CacheManager.saveAsync(
					APP_ACTIVE_DATE_SP,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date())
					);
		} catch (Exception ignored) {
		}
	}

	/** App激活统计日期 */
	public static String getAppActiveDate() {
		String activeDate = "";

		try {
			// Unlike the long getters, a missing key leaves null here rather than the empty
			// string, since casting null to String does not throw.
			activeDate = (String) CacheManager.getCache(APP_ACTIVE_DATE_SP);
		} catch (Exception ignored) {
		}

		return activeDate;
	}

	/** App激活耗时 */
	public static long getAppActiveTime() {
		long activeTime = 0L;
		try {
			activeTime = (long) CacheManager.getCache(APP_ACTIVE_TIME_SP);
		} catch (Exception ignored) {
		}

		return activeTime;
	}

	/**
	 * 获取应用到现在的时长
	 */
	public static long getAppInstallTime() {
		long cachedInstallTime = getCachedInstallTime();
		// Zero means no install time was stored; otherwise this is the number of seconds since the
		// stored install time.
		return cachedInstallTime == 0L
				? 0L
				: System.currentTimeMillis() / 1000 - cachedInstallTime;
	}

	/**
	 * 获取最后一次暂停时间
	 */
	public static long getAppPauseTime() {

		long lastPauseTime = 0L;
		try {
			lastPauseTime = (long) CacheManager.getCache(LAST_PAUSE_TIME_SP);
		} catch (Exception ignored) {
		}

		return lastPauseTime;
	}

	/**
	 * 统计使用时长
	 */
	public static long getAppUseTime() {
		long useTime;
		try {
			// Adding 300 ms before integer division rounds up from 0.7 s, e.g. 1700 ms becomes 2 s
			// while 1699 ms becomes 1 s.
			useTime = (System.currentTimeMillis() - ForeBackgroundManager.getInstance().foregroundStartTime + 300) / 1000;

			Object cache = CacheManager.getCache(USED_TIME_SP);
			// Adds the total last saved by saveAppUseTime, so each save stores the running sum.
			if (cache != null) useTime += (long) cache;
		} catch (Exception ignored) {
			useTime = 0L;
		}
		return useTime;
	}

	/**
	 * 更新App激活统计耗时
	 */
	public static void setActiveTime() {
		long calcActiveTime = calcAppActiveTime();
		try {
			CacheManager.saveAsync(APP_ACTIVE_TIME_SP, calcActiveTime);

			if (DLog.isDebug()) DLog.d("Statistics setActiveTime => active_time: " + calcActiveTime);
		} catch (Exception ignored) {
		}
	}

	/**
	 * 记录安装时间
	 */
	public static boolean setAppInstallTimeAt() {
		// Writes only when no install time exists yet, so the first recorded value is kept.
		if (getAppInstallTime() == 0L) {
			try {

				CacheManager.saveAsync(INSTALL_TIME_SP, System.currentTimeMillis() / 1000);
				return true;
			} catch (Exception ignored) {
			}
		}
		return false;
	}

	/**
	 * 记录最后暂停时间
	 */
	public static void setAppPauseTime() {

		try {
			// Stored in milliseconds, matching the comparison in checkSession.
			CacheManager.saveAsync(LAST_PAUSE_TIME_SP, System.currentTimeMillis());
		} catch (Exception ignored) {
		}

	}
}
