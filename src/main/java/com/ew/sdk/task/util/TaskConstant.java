/*
 * Holds two values copied from Constant by init, which initTask calls first. They are null until
 * then and do not follow later changes to Constant.
 */
package com.ew.sdk.task.util;

import com.ew.sdk.plugin.Constant;

/** Where the task system keeps its template and which server it fetches from. */
public final class TaskConstant {

    /** The folder the task pages' template is unpacked into. */
    public static String defaultTemplatePubPath;
    /** The SDK's server as "scheme://host[:port]" (Constant.currentDomain). */
    public static String current_domain;

    /** Takes both from the SDK's settings; done when the task system starts. */
    public static void init() {
        // publicResourceDir is joined without a separator, so the folder lies inside it only when
        // that value ends with one.
        defaultTemplatePubPath = Constant.publicResourceDir + "task_template";
        current_domain = Constant.currentDomain;
    }

    /** How TaskTools.getNowTime writes the time: yyyyMMdd or yyyyMMddHHmm. */
    public enum DateFormat {
        DATE, MINUTES
    }
}
