/*
 * Carries the task template's server path, its version and an update flag as plain Serializable
 * fields; nothing in this class works out the flag from the path or the version.
 */
package com.ew.sdk.task.bean;

import java.io.Serializable;

/** The task pages' template: its path on the server, its version and whether it needs fetching. */
public class TaskTemplateBean implements Serializable {

    private String templatePath;
    private String templateVersion;
    private boolean updateTemplate;

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    public String getTemplateVersion() {
        return templateVersion;
    }

    public void setTemplateVersion(String templateVersion) {
        this.templateVersion = templateVersion;
    }

    public boolean isUpdateTemplate() {
        return updateTemplate;
    }

    public void setUpdateTemplate(boolean updateTemplate) {
        this.updateTemplate = updateTemplate;
    }
}
