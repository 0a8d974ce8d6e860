/*
 * Callback contract for one template download. Failure gets the HTTP request and its IOException,
 * success gets the response plus the template description it was fetched for, and both also get
 * the address and the template name.
 */
package com.ew.sdk.task.model;

import com.ew.sdk.task.bean.TaskTemplateBean;
import com.ew.sdk.utils.http.Request;
import com.ew.sdk.utils.http.Response;

import java.io.IOException;

/** Told how the download of the task pages' template ended. */
public interface TaskTemplateBase {

    void onTemplateFailure(Request request, IOException e, String url, String templateName);

    void onTemplateSuccess(Response response, String url, String templateName, TaskTemplateBean templateBean);
}
