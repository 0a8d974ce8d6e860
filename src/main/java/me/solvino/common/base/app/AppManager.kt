/*
 * Tracks open activities on a stack guarded by a write lock, so adding, removing and finishing all
 * activities never overlap. Activities are pushed with addActivity and dropped with
 * removeActivity. finishAll finishes every tracked activity, then empties the stack. exit must run
 * on the main thread: it calls finishAll and then ends the process unless restart is true.
 */
package me.solvino.common.base.app

import android.app.Activity

import androidx.annotation.MainThread

import java.util.concurrent.locks.ReentrantReadWriteLock

import me.solvino.common.base.AndroidScheduler
import me.solvino.common.function.algorithm.util.ArrayStack

class AppManager {

    private val activities = ArrayStack<Activity>()
    private val lock = ReentrantReadWriteLock()

    /**
     * 关闭所有页面
     */
    fun finishAll() {
        try {
            lock.writeLock().lock()
            for (activity in activities) {
                activity?.finish()
            }
            // Done inside the same write lock as the loop, so no activity can be added between
            // finishing and clearing.
            activities.clear()
        } finally {
            lock.writeLock().unlock()
        }
    }

    /**
     * add Activity
     * @param activity Activity
     */
    fun addActivity(activity: Activity) {
        try {
            lock.writeLock().lock()
            activities.push(activity)
        } finally {
            lock.writeLock().unlock()
        }
    }

    /**
     * Finishes all activities; the process is terminated unless [restart] is true.
     * @param restart keep the process alive
     */
    @MainThread
    fun exit(restart: Boolean) {
        AndroidScheduler.requireMainThread()
        try {
            finishAll()
        } catch (ignore: Exception) {
        } finally {
            // This sits in finally, so exit(false) still ends the process even when finishAll
            // throws.
            if (!restart) {
                System.exit(0)
            }
        }
    }

    fun removeActivity(activity: Activity): Boolean {
        lock.writeLock().lock()
        val result = activities.remove(activity)
        lock.writeLock().unlock()
        return result
    }

    companion object {
        /**
         * One shared instance, created on first access by Kotlin's default synchronized lazy.
         */
        val instance: AppManager by lazy { AppManager() }
    }
}
