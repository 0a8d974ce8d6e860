/*
 * Keeps one shared map from a place name to the TaskActuator registered there, so a runner can be
 * found again by its place and given newer task state. Every access is synchronized on the single
 * instance, so registration and updates from different threads work on one consistent map.
 */
package com.ew.sdk.task.presenter;

import com.ew.sdk.task.actuator.TaskActuator;
import com.ew.sdk.task.bean.TaskBean;

import java.util.HashMap;

/** The task runner registered at each place (a view's slot, "list", a pop window's place). */
public class TaskActuatorImpl {

    private static final TaskActuatorImpl instance = new TaskActuatorImpl();
    private final HashMap<String, TaskActuator> actuators = new HashMap<>();

    public static TaskActuatorImpl getInstance() {
        return instance;
    }

    public synchronized void saveTaskActuator(String place, TaskActuator actuator) {
        // A second registration for the same place replaces the first.
        actuators.put(place, actuator);
    }

    public synchronized TaskActuator queryTaskActuator(String place) {
        return actuators.get(place);
    }

    /** Gives the runner at the place the task's new state. */
    public synchronized void updateTaskActuator(TaskBean task, String place) {
        TaskActuator actuator = actuators.get(place);
        // Nothing happens when no runner is registered at the place or the task is null.
        if (actuator != null && task != null) {
            actuator.setTask(task);
        }
    }
}
