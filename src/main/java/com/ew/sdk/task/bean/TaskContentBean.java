/*
 * Mutable, serializable description of what a task shows and opens. It has image and text fields,
 * a type string, a target package, id and links, store details, and a flag for opening inside the
 * SDK's own page. TaskActuatorFactory reads taskType to choose a runner. TaskWebActuator reads the
 * type, target package and uri to open the target. Accessors only, with no checks.
 */
package com.ew.sdk.task.bean;

import java.io.Serializable;

/** What a task shows and where it leads: texts, images, its type and its target. */
public class TaskContentBean implements Serializable {

    /**
     * Image fields hold strings as given; resolving them to full URLs happens elsewhere, for
     * example through Constant.getImageUrl.
     */
    private String icon;
    private String iconTips;
    private String promoteImg;
    private String targetIcon;
    private String sdkIntersPortraitImg;
    private String sdkIntersLandscapeImg;
    private String sdkIntersPhotosTextImg;
    private String sdkNativePromoteImg;
    private String title;
    private String promote;
    private String promoteVideo;
    /**
     * Reached through getsDesc and setsDesc.
     */
    private String sDesc;
    /**
     * TaskActuatorFactory compares it only with "app", case-sensitively; any other value, null
     * included, selects the page runner.
     */
    private String taskType;
    private String targetFeature;
    /**
     * TaskWebActuator checks whether this package is installed before the uri is used to open the
     * app.
     */
    private String targetPkgName;
    private String targetId;
    /**
     * Launching the target app needs this to be non-empty and the package installed; otherwise the
     * browser paths are used.
     */
    private String uri;
    private String webUrl;
    private String browser;
    private String appStore;
    private String appStoreUri;
    private String appStoreName;
    private String sdkInterStyle;
    private String sdkNativeStyle;
    /**
     * False unless set.
     */
    private boolean runByWebView;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconTips() {
        return iconTips;
    }

    public void setIconTips(String iconTips) {
        this.iconTips = iconTips;
    }

    public String getPromoteImg() {
        return promoteImg;
    }

    public void setPromoteImg(String promoteImg) {
        this.promoteImg = promoteImg;
    }

    public String getTargetIcon() {
        return targetIcon;
    }

    public void setTargetIcon(String targetIcon) {
        this.targetIcon = targetIcon;
    }

    public String getSdkIntersPortraitImg() {
        return sdkIntersPortraitImg;
    }

    public void setSdkIntersPortraitImg(String sdkIntersPortraitImg) {
        this.sdkIntersPortraitImg = sdkIntersPortraitImg;
    }

    public String getSdkIntersLandscapeImg() {
        return sdkIntersLandscapeImg;
    }

    public void setSdkIntersLandscapeImg(String sdkIntersLandscapeImg) {
        this.sdkIntersLandscapeImg = sdkIntersLandscapeImg;
    }

    public String getSdkIntersPhotosTextImg() {
        return sdkIntersPhotosTextImg;
    }

    public void setSdkIntersPhotosTextImg(String sdkIntersPhotosTextImg) {
        this.sdkIntersPhotosTextImg = sdkIntersPhotosTextImg;
    }

    public String getSdkNativePromoteImg() {
        return sdkNativePromoteImg;
    }

    public void setSdkNativePromoteImg(String sdkNativePromoteImg) {
        this.sdkNativePromoteImg = sdkNativePromoteImg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPromote() {
        return promote;
    }

    public void setPromote(String promote) {
        this.promote = promote;
    }

    public String getPromoteVideo() {
        return promoteVideo;
    }

    public void setPromoteVideo(String promoteVideo) {
        this.promoteVideo = promoteVideo;
    }

    public String getsDesc() {
        return sDesc;
    }

    public void setsDesc(String sDesc) {
        this.sDesc = sDesc;
    }

    public String getTaskType() {
        return taskType;
    }

    /**
     * Changing it after a runner was chosen doesn't change that runner; the factory reads it only
     * when called.
     */
    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTargetFeature() {
        return targetFeature;
    }

    public void setTargetFeature(String targetFeature) {
        this.targetFeature = targetFeature;
    }

    public String getTargetPkgName() {
        return targetPkgName;
    }

    /**
     * No check that the package name is well formed.
     */
    public void setTargetPkgName(String targetPkgName) {
        this.targetPkgName = targetPkgName;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Stored raw. Empty and null both make TaskWebActuator skip the app launch, and any other
     * value goes through TaskTools.linkAppUri before parsing.
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getAppStore() {
        return appStore;
    }

    public void setAppStore(String appStore) {
        this.appStore = appStore;
    }

    public String getAppStoreUri() {
        return appStoreUri;
    }

    public void setAppStoreUri(String appStoreUri) {
        this.appStoreUri = appStoreUri;
    }

    public String getAppStoreName() {
        return appStoreName;
    }

    public void setAppStoreName(String appStoreName) {
        this.appStoreName = appStoreName;
    }

    public String getSdkInterStyle() {
        return sdkInterStyle;
    }

    public void setSdkInterStyle(String sdkInterStyle) {
        this.sdkInterStyle = sdkInterStyle;
    }

    public String getSdkNativeStyle() {
        return sdkNativeStyle;
    }

    public void setSdkNativeStyle(String sdkNativeStyle) {
        this.sdkNativeStyle = sdkNativeStyle;
    }

    public boolean isRunByWebView() {
        return runByWebView;
    }

    /**
     * Overwrites the false default.
     */
    public void setRunByWebView(boolean runByWebView) {
        this.runByWebView = runByWebView;
    }
}
