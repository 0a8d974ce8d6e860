/*
 * Picks the runner for a task from its content's type.
 */
package com.ew.sdk.task.actuator;

import com.ew.sdk.task.bean.TaskBean;

/** The runner of a task by its type: app tasks launch apps, the others open their page. */
public final class TaskActuatorFactory {

    public static TaskActuator getTaskActuator(TaskBean task) {
        // A missing task or content yields no runner, so callers must handle null.
        if (task == null || task.getTaskContent() == null) {
            return null;
        }
        // Exact, case-sensitive match on "app"; any other type, null included, gets the web
        // runner.
        return "app".equals(task.getTaskContent().getTaskType()) ? new TaskAppActuator() : new TaskWebActuator();
    }
}
