/*
 * Starts the fetching of what the task pages need, through one shared instance. A task's image
 * name is turned into its fetch address by TaskTools.imageUrl and handed to the ImgLoader cache,
 * while the template download is left entirely to TaskTemplateImpl.
 */
package com.ew.sdk.task.model;

import android.text.TextUtils;

import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.utils.ImgLoader;

/** Fetches what the task pages show: the tasks' images and the pages' template. */
public class TaskDownloadImpl {

    private static final TaskDownloadImpl instance = new TaskDownloadImpl();

    public static TaskDownloadImpl getInstance() {
        return instance;
    }

    public void downloadImg(String image) {
        // Null or empty names are skipped, which also keeps TaskTools.imageUrl from ever being
        // called on null.
        if (!TextUtils.isEmpty(image)) {
            getImgLoader().cacheImg(TaskTools.imageUrl(image));
        }
    }

    public ImgLoader getImgLoader() {
        return ImgLoader.getInstance();
    }

    public void downloadTemplate() {
        TaskTemplateImpl.getInstance().startDownTemplate();
    }
}
