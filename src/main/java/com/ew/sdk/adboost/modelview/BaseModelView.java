/*
 * Lets AdActivity forward its create, resume, save-state and destroy callbacks and its back press
 * to whichever page it shows. It can also ask that page for its ad type.
 */
package com.ew.sdk.adboost.modelview;

import android.app.Activity;
import android.os.Bundle;

/** The page an AdActivity shows, which gets the activity's lifecycle. */
public interface BaseModelView {

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    /** True lets the activity's own back handling run (it closes); false takes the press. */
    boolean onBackPressed();

    String getPlacementId();
}
