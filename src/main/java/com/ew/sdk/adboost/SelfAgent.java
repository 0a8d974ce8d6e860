/*
 * Opens the SDK's own pages. showMore delegates to the MoreAd singleton, and hasOffer checks that
 * the unpacked template folder exists and that an offer ad is configured. showOffer starts
 * AdActivity with the offer view type, the task type and the unique id as extras.
 */
package com.ew.sdk.adboost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.plugin.BaseAgent;
import com.ew.sdk.plugin.TaskActiveListener;

import java.io.File;

/** The own-ads entry points that other parts open: more games and the offer wall. */
public class SelfAgent {

    /** Told of the coins that finished offer tasks earn. */
    public static TaskActiveListener activeListener;

    public static void showMore() {
        MoreAd.getInstance().show();
    }

    /** Whether the offer wall has something to show: its template and an offer. */
    public static boolean hasOffer() {
        // A null upZipTemplatePath returns false before any file check, so the wall stays empty
        // until the template path is set and the folder exists.
        return SelfConstant.upZipTemplatePath != null && new File(SelfConstant.upZipTemplatePath).exists()
                && DataAdapter.hasSelfAd("offer", null);
    }

    /**
     * Opens the offer wall (AdActivity type 2) with the given task type.
     *
     * @param taskType the wall's ad_task_type extra
     * @param uniqueId the id its broadcasts carry, or null
     */
    public static void showOffer(int taskType, String uniqueId) {
        // Falls back to the application when no activity is current. For example, with
        // currentActivity null the launch comes from AppStart.mApp and needs the flag below.
        Context context = BaseAgent.currentActivity != null ? BaseAgent.currentActivity : AppStart.mApp;
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra(AdActivity.VIEW_TYPE, AdActivity.OFFER);
        intent.putExtra(AdActivity.AD_TASK_TYPE, taskType);
        intent.putExtra(AdActivity.UNIQUE_ID, uniqueId);
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity
            // context; without it startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
