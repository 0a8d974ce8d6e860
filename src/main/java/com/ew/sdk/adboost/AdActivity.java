/*
 * Hosts a full-screen ad page and hands its content to a BaseModelView chosen by the VIEW_TYPE
 * intent extra. In onCreate the activity locks itself to the orientation it started in and builds
 * the matching model view. It then forwards back presses, resume, state saving and destroy to that
 * view. The model view decides whether a back press may close the page.
 */
package com.ew.sdk.adboost;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ew.sdk.adboost.modelview.BaseModelView;
import com.ew.sdk.adboost.modelview.DetailModelView;
import com.ew.sdk.adboost.modelview.InterstitialModelView;
import com.ew.sdk.adboost.modelview.MoreModelView;
import com.ew.sdk.adboost.modelview.OfferModelView;
import com.ew.sdk.adboost.modelview.WebviewModelView;

public class AdActivity extends Activity {

    /**
     * View-type codes read from the VIEW_TYPE extra; INTERSTITAL is used when the intent carries
     * no such extra.
     */
    public static final int INTERSTITAL = 1;
    public static final int OFFER = 2;
    public static final int OFFER_DETAIL = 3;
    public static final int MORE = 4;
    public static final int BROWSER = 5;

    /**
     * Intent extra keys; of these, only VIEW_TYPE is read in this class.
     */
    public static final String PAGE = "page";
    public static final String AD_TASK_TYPE = "ad_task_type";
    public static final String URL = "url";
    public static final String VIEW_TYPE = "view_type";
    public static final String ICON_SHOW = "icon_show";
    public static final String UNIQUE_ID = "unique_id";

    public int viewType;

    public BaseModelView modelView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The model view returns true when the activity may finish; returning false keeps the page
        // open and consumes the press.
        if (modelView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests the current orientation as a fixed one, so the ad page stays in the orientation
        // it opened in while shown.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (getIntent() != null) {
            viewType = getIntent().getIntExtra(VIEW_TYPE, INTERSTITAL);
        }
        // Maps the code to a model view; for example, VIEW_TYPE 4 builds a MoreModelView and 5
        // builds a WebviewModelView.
        switch (viewType) {
            case INTERSTITAL:
                modelView = new InterstitialModelView();
                break;
            case OFFER:
                modelView = new OfferModelView();
                break;
            case OFFER_DETAIL:
                modelView = new DetailModelView();
                break;
            case MORE:
                modelView = new MoreModelView();
                break;
            case BROWSER:
                modelView = new WebviewModelView();
                break;
        }
        // modelView must be assigned here, before any later callback, because onResume,
        // onBackPressed, onSaveInstanceState and onDestroy all call it.
        modelView.onCreate(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The model view is torn down before the framework's own destroy work runs.
        modelView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        modelView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        modelView.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
