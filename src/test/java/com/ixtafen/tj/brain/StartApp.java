package com.ixtafen.tj.brain;

import android.view.View;
import android.view.ViewGroup;

import com.ew.unity.android.GameUtils;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: launches the app under Robolectric, as a user does from the
 * launcher, and prints what it shows and what reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        System.out.println("== screen ==");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("splash showing: " + activity.splash.isShowing());
        System.out.println("== Unity reports that it started (nAb) ==");
        GameUtils.nAb();
        System.out.println("splash showing: " + activity.splash.isShowing());
        System.out.println("== reached Unity ==");
        for (String message : UnityPlayer.messages) {
            System.out.println(message);
        }
    }

    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getName() + id + (view.isShown() ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
