/*
 * Declared in life order; every task read from the list starts at INACTIVITY.
 */
package com.ew.sdk.task.util;

/** Where a task is in its life: not yet active, offered, started, done, or closed (rewarded). */
public enum TaskState {
    INACTIVITY, ACTIVITY, RUNNING, COMPLETED, CLOSE
}
