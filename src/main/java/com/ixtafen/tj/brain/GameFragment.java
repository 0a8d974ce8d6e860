/*
 * Hosts the game through UnityFragment: any ad action event makes the whole app exit through
 * AppManager, and tearing down the view empties the cached view map.
 */
package com.ixtafen.tj.brain;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.listener.AdActionListener;
import com.cyroren.unity.UnityFragment;

import java.util.HashMap;

import me.solvino.common.base.app.AppManager;

/**
 * Unity
 *
 */
public final class GameFragment extends UnityFragment {

    @Override
    public void onAction(@Nullable AdActionListener.ActionEvent param) {
        // The event is never read, so a null or any other event has the same effect.
        AppManager.Companion.getInstance().exit(false);
    }

    public HashMap cachedViews;

    public void clearViews() {
        HashMap views = cachedViews;
        // The map stays null until something assigns it, and clearing is then skipped.
        if (null != views)
            views.clear();
    }

    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
