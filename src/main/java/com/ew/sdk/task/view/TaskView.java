/*
 * One-method contract: an implementer renders its task when showTask is called.
 */
package com.ew.sdk.task.view;

/** A view or dialog that shows one task. */
public interface TaskView {

    void showTask();
}
