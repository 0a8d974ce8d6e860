/*
 * Holds a Handler on the main looper, built on first use, and a check that throws off the main
 * thread.
 */
package me.solvino.common.base

import android.os.Handler
import android.os.Looper

object AndroidScheduler {

    /**
     * Bound to the main looper whichever thread first reads it.
     */
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 校验当前代码是否 MainThread 之内
     * @throws IllegalStateException 非主线程时抛出
     */
    fun requireMainThread() = check(Looper.getMainLooper() == Looper.myLooper()) { "require to run on main thread." }
}
