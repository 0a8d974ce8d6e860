/*
 * Reads and writes single values in the private preferences file app_config, opening it through
 * the framework's application context on every access. IntConfig binds one int key and its default
 * to a value property. So LEVEL_LAST.value reads 0 until a value is stored, and a write goes out
 * through apply.
 */
package com.ixtafen.tj.brain.utils

import android.content.Context
import com.tjbaobao.framework.base.BaseApplication

/**
 * The app's stored settings, kept in its shared preferences.
 */
object AppConfigUtil {

    private const val PREFS = "app_config"

    private fun prefs() = BaseApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Whether the player bought the VIP pack; nothing in the app sells it, so it stays false. */
    @JvmStatic
    fun isVip(): Boolean = prefs().getBoolean("is_vip", false)

    /** Whether the player bought the removal of ads; nothing in the app sells it either. */
    @JvmStatic
    fun isRemoveAd(): Boolean = prefs().getBoolean("is_remove_ad", false)

    /** The last level the player chose in the level list. */
    @JvmField
    val LEVEL_LAST = IntConfig("level_last", 0)

    class IntConfig(private val key: String, private val defaultValue: Int) {
        var value: Int
            get() = prefs().getInt(key, defaultValue)
            set(value) = prefs().edit().putInt(key, value).apply()
    }
}
