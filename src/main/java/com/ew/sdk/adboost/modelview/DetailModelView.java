/*
 * Reuses the offer wall's setup, then loads the offers of its task type and jumps straight to one
 * offer's detail.
 */
package com.ew.sdk.adboost.modelview;

import android.app.Activity;
import android.os.Bundle;

import com.ew.sdk.adboost.model.DataAdapter;

/**
 * One offer's task detail page (AdActivity type 3): the offer wall's detail of the offer at the
 * intent's "position", on its own; back closes it.
 */
public class DetailModelView extends OfferModelView {

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        offers = DataAdapter.getOffer(offerTaskType);
        // A missing intent or position extra opens the first offer, at index 0.
        gotoTaskDetial(activity.getIntent() == null ? 0 : activity.getIntent().getIntExtra("position", 0));
    }

    @Override
    public boolean onBackPressed() {
        // Returning true leaves back to the activity's default handling, so the activity closes
        // instead of showing a wall it never opened.
        return true;
    }
}
