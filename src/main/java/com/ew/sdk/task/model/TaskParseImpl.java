/*
 * Turns the fetched task list into TaskBean objects and packs tasks into page JSON, leaving the
 * per-field parsing to the TaskParseManager singleton. parseTaskList first builds a map of the
 * texts for the current Constant.language. It then hands each task item, that map and the already
 * known tasks to the manager. It keeps only items that yield a task, a content and at least one
 * step. The class holds no state, so a new instance per call, as TaskPresenterImpl makes, behaves
 * the same.
 */
package com.ew.sdk.task.model;

import com.ew.sdk.plugin.Constant;
import com.ew.sdk.task.bean.TaskBean;
import com.ew.sdk.task.bean.TaskBranchBean;
import com.ew.sdk.task.bean.TaskContentBean;
import com.ew.sdk.task.bean.TaskControlBean;
import com.ew.sdk.task.manager.TaskParseManager;
import com.ew.sdk.task.util.TaskState;
import com.ew.sdk.task.util.TaskTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the task list and writes the pages' task JSON, through TaskParseManager. The list is
 * {"lang": {"&lt;language&gt;": {"&lt;text key&gt;": "words"}}, "tasks": [task...]}.
 */
public class TaskParseImpl {

    public JSONObject packageTaskJson(TaskBean task, TaskControlBean controlBean) {
        return TaskParseManager.getInstance().getTaskJson(task, controlBean);
    }

    public void parseDefaultTemplate(JSONObject config) {
        TaskParseManager.getInstance().parseDefaultTemplate(TaskBaseDataImpl.getInstance(), config);
    }

    /** The list's tasks that have a weight, content and steps, not yet active. */
    public ArrayList<TaskBean> parseTaskList(JSONObject list, ArrayList<TaskBean> knownTasks) {
        // When "lang" or the current language's entry is missing, the map stays empty and the
        // manager gets no texts. optString stores non-string values in their string form.
        HashMap<String, String> langMap = new HashMap<>();
        JSONObject lang = list.optJSONObject("lang");
        JSONObject words = lang == null ? null : lang.optJSONObject(Constant.language);
        if (words != null) {
            for (Iterator<String> keys = words.keys(); keys.hasNext(); ) {
                String key = keys.next();
                langMap.put(key, words.optString(key));
            }
        }
        // Keyed by task id, with a later task of the same id replacing an earlier one. This map is
        // passed to parseTaskBranch for every item.
        HashMap<String, TaskBean> known = TaskTools.getTaskIdMap(knownTasks);
        ArrayList<TaskBean> tasks = new ArrayList<>();
        JSONArray items = list.optJSONArray("tasks");
        // A missing "tasks" array gives an empty result rather than null. Entries that are not
        // objects, or that parseTaskBean turns into null, are skipped.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            TaskBean task = item == null ? null : TaskParseManager.getInstance().parseTaskBean(item);
            if (task == null) {
                continue;
            }
            TaskContentBean content = TaskParseManager.getInstance().parseTaskContent(item, langMap, Constant.language);
            ArrayList<TaskBranchBean> branches = TaskParseManager.getInstance()
                    .parseTaskBranch(known, item, langMap, Constant.language, task.getId());
            // A task without content or without any step is dropped whole, so every returned task
            // has at least one branch for TaskTools.getCurrentTaskBranch to return.
            if (content == null || branches == null || branches.isEmpty()) {
                continue;
            }
            task.setTaskContent(content);
            task.setTaskBranches(branches);
            task.setTaskTactics(TaskParseManager.getInstance().parseTaskTactics(item));
            // Every task from the list starts inactive, whatever state a known task of the same id
            // had.
            task.setTaskState(TaskState.INACTIVITY);
            tasks.add(task);
        }
        return tasks;
    }
}
