package com.ew.sdk.task.model;

import android.text.TextUtils;

import com.ew.sdk.task.bean.TaskTemplateBean;
import com.ew.sdk.task.manager.ITaskManger;
import com.ew.sdk.task.manager.TaskTemplateManager;
import com.ew.sdk.task.util.TaskConstant;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.http.HttpClient;
import com.ew.sdk.utils.http.Request;
import com.ew.sdk.utils.http.Response;

import java.io.File;
import java.io.IOException;

public class TaskTemplateImpl {
    public static final TaskTemplateImpl instance = new TaskTemplateImpl();

    /**
     * Set to true just before the request is sent. Reset on failure, when the zip cannot be saved,
     * and after a successful install.
     */
    public boolean downingTemplate = false;

    private File saveZipTemplate2(Response response,String zipName){
        // The zip lands directly in the template root, so the path ends with a separator.
        String targetPath = TaskConstant.defaultTemplatePubPath + File.separator;
        return TaskTemplateManager.getInstance().saveZipTemplate(response,zipName,targetPath);
    }

    private void unzipFile(File src){
        // A null file means saving failed; unzip is skipped.
        if (src != null) {
            TaskTemplateManager.getInstance().unZipFile(src);
        }
    }

    private void deleteTemplate2(String templateName){
        TaskTemplateManager.getInstance().deleteTemplate(templateName);
    }

    private String buildTemplateUrl(String url){
        StringBuilder builder = new StringBuilder();
        builder.append(TaskConstant.current_domain);
        // The domain and the stored template path are joined with no separator added, so the path
        // must fit the domain's form.
        return builder.append(url).toString();
    }

    private String buildTemplatePath(String templateName){
        return TaskConstant.defaultTemplatePubPath + File.separator + templateName;
    }

    private void downloadTemplate(String downUrl,final String templateName,final TaskTemplateBean templateBean){
        // A call made while a download is pending is dropped, not queued.
        if (isDowningTemplate()) {
            if (DLog.isDebug()){
                DLog.d("task downloading template");
            }
            return;
        }

        if (DLog.isDebug()){
            DLog.d("task template url path:" + downUrl + " downloading:" + isDowningTemplate());
        }

        // Set before the asynchronous get so that any call arriving before the response is
        // refused.
        setDowningTemplate(true);
        TaskTemplateBaseImpl impl = new TaskTemplateBaseImpl(downUrl, templateName, templateBean, new TaskTemplateBase() {
            @Override
            public void onTemplateFailure(Request request, IOException e, String url, String templateName) {
                if (DLog.isDebug()){
                    DLog.d("TaskTemplateImpl down template fail:" + templateName);
                }

                setDowningTemplate(false);
            }

            @Override
            public void onTemplateSuccess(Response response, String url, String templateName,TaskTemplateBean templateBean) {
                if (DLog.isDebug()){
                    DLog.d("TaskTemplateImpl down template success:" + templateName);
                }
                File file = saveZipTemplate2(response,templateName);
                // If the zip cannot be saved, the bean keeps its update flag, so the next
                // startDownTemplate tries again.
                if (file == null) {
                    setDowningTemplate(false);
                    return;
                }

                unzipFile(file);

                // deleteTemplate is called by name only after unzip has run.
                deleteTemplate2(templateName);

                if (templateBean != null) {
                    // Clearing the flag and saving the bean stops repeated downloads while
                    // offerwall.html exists.
                    templateBean.setUpdateTemplate(false);
                    TaskBaseDataImpl.getInstance().saveObject("defaultTemplateKey",templateBean);
                }
                setDowningTemplate(false);
            }
        });
        HttpClient.get(new Request(downUrl),impl);
    }

    public boolean existTemplate(String templateName){
        boolean exist = false;
        // An empty name returns false and leaves the ITaskManger flag untouched. Otherwise
        // offerwall.html marks an installed template, and the result is published to ITaskManger.
        if (!TextUtils.isEmpty(templateName)){

            StringBuilder builder = new StringBuilder();
            builder.append(buildTemplatePath(templateName));
            builder.append("/offerwall.html");

            String path = builder.toString();
            if (DLog.isDebug()) {
                DLog.d(" task template path:" + path);
            }

            File file = new File(path);
            exist = file.exists();

            ITaskManger.getInstance().setExistTemplate(exist);
        }

        return exist;
    }

    public String getDefaultTemplateName(String path){
        return TaskTemplateManager.getInstance().getTemplateName(path);
    }

    public static TaskTemplateImpl getInstance() {
        return instance;
    }

    public String getTemplateLocalLoadPath(String page,boolean isDetail){
        TaskTemplateBean templateBean = (TaskTemplateBean) TaskBaseDataImpl.getInstance()
                .queryObject("defaultTemplateKey");

        // Returns null when no template bean has been saved yet.
        if (templateBean == null) return null;

        StringBuilder builder = new StringBuilder();

        String pubPath = TaskConstant.defaultTemplatePubPath;

        String templateName = getDefaultTemplateName(templateBean.getTemplatePath());

        builder.append("file://");
        builder.append(pubPath);

        builder.append(File.separator);
        builder.append(templateName);

        builder.append(File.separator);

        if (TextUtils.isEmpty(page)){
            if (isDetail){
                page = "taskdetail";
            }else {
                page = "offerwall";
            }
        }
        builder.append(page);

        builder.append(".html");
        return builder.toString();
    }

    public boolean isDowningTemplate() {
        return downingTemplate;
    }

    public void setDowningTemplate(boolean downingTemplate) {
        this.downingTemplate = downingTemplate;
    }

    public void startDownTemplate(){
        Object object = TaskBaseDataImpl.getInstance().queryObject("defaultTemplateKey");
        if (object == null) return;
        // Any stored object that is not a TaskTemplateBean is ignored.
        if (object instanceof TaskTemplateBean){
            TaskTemplateBean templateBean = (TaskTemplateBean)object;

            String templatePath = templateBean.getTemplatePath();
            String templateName = getDefaultTemplateName(templatePath);

            boolean isUpdateTemplate = templateBean.isUpdateTemplate();
            boolean hasTemplate = existTemplate(templateName);

            String url = buildTemplateUrl(templatePath);

            // Downloads when the page file is missing or an update is flagged; otherwise nothing
            // happens.
            if (!hasTemplate || isUpdateTemplate){
                downloadTemplate(url,templateName,templateBean);
            }
        }
    }
}
