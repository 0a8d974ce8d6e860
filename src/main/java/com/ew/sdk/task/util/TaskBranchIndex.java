/*
 * Names the three step positions a task's branches can take, in order.
 */
package com.ew.sdk.task.util;

/** Which step ("todo" key "0", "1" or "2") of a task a branch is. */
public enum TaskBranchIndex {
    INDEX_ONE, INDEX_TWO, INDEX_THREE
}
