/*
 * The two window events, shown and closed, used to tag statistics.
 */
package com.ew.sdk.task;

/** A task window's event, for TaskAgent.statisticalWindowEvent. */
public enum TaskEventType {
    SHOW, CLOSE
}
