/*
 * Adapts the HTTP Callback to TaskTemplateBase. The address, template name and description are
 * captured at construction, because the HTTP answer carries only the request or the response. Each
 * answer is then passed on together with them, so all answers of one instance always name the same
 * template.
 */
package com.ew.sdk.task.model;

import com.ew.sdk.task.bean.TaskTemplateBean;
import com.ew.sdk.utils.http.Callback;
import com.ew.sdk.utils.http.Request;
import com.ew.sdk.utils.http.Response;

import java.io.IOException;

/** Hands a template download's answer to its TaskTemplateBase, with the template it was for. */
public class TaskTemplateBaseImpl implements Callback {

    private final String url;
    private final String templateName;
    private final TaskTemplateBean templateBean;
    private final TaskTemplateBase templateBase;

    public TaskTemplateBaseImpl(String url, String templateName, TaskTemplateBean templateBean, TaskTemplateBase templateBase) {
        this.url = url;
        this.templateName = templateName;
        this.templateBean = templateBean;
        this.templateBase = templateBase;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // The description is not passed on failure; only the address and the name identify the
        // template.
        templateBase.onTemplateFailure(request, e, url, templateName);
    }

    @Override
    public void onResponse(Response response) {
        templateBase.onTemplateSuccess(response, url, templateName, templateBean);
    }
}
