/*
 * Prints each stage of start-up instead of asserting it. SdkServer must run before AppStart.start
 * so the restarted SDK loads its configuration from it, and the activity is launched only after
 * that. The test then calls GameUtils as Unity would, first nAb and then nAj with a level-list
 * payload, and after each step prints the view tree or what is showing, one online SDK parameter,
 * and every message in UnityPlayer.messages.
 */
package com.ixtafen.tj.brain;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ew.sdk.SDKAgent;
import com.ew.sdk.plugin.AppStart;
import com.ew.unity.android.GameUtils;
import com.ew.unity.android.NativeDataWriter;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: launches the app under Robolectric, as a user does from the
 * launcher, plays Unity's side (started, then a level-list request with the states of the system
 * property "levels"), picks the first level, and prints what the app shows and what reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started first because the SDK restart below reads its configuration from this server.
        SdkServer.startDefault();
        // The app was created before the server ran: its SDK starts again, as at a new start.
        AppStart.start(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five seconds of looper time let the splash finish its animation before the screen is
        // printed.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        System.out.println("== screen ==");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("splash showing: " + activity.splash.isShowing());
        System.out.println("== Unity reports that it started (nAb) ==");
        GameUtils.nAb();
        System.out.println("splash showing: " + activity.splash.isShowing());

        // Level states come from -Dlevels when given, else 0,1,3.
        String states = System.getProperty("levels", "0,1,3");
        System.out.println("== Unity asks for the level list (call 1, LevelStatus [" + states + "]) ==");
        NativeDataWriter writer = new NativeDataWriter();
        writer.writeBytes(("{\"LevelStatus\":[" + states + "]}").getBytes());
        // Detached before release so nAj receives the written buffer.
        long ptr = writer.detachPointer();
        writer.release();
        GameUtils.nAj(MainActivity.LEVEL_LIST, ptr);
        Dialog list = ShadowDialog.getLatestDialog();
        // Polls up to 200 times, 10 ms of looper time and a 5 ms sleep each, until the list has
        // bound rows; it then prints whatever is there, even if none arrived.
        for (int i = 0; i < 200 && ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount() == 0; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the run quietly, before anything more is printed.
                return;
            }
        }
        print(list.getWindow().getDecorView(), "");
        System.out.println("== the player picks the first level ==");
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Idling runs the tap's posted work before the results are printed.
        ShadowLooper.idleMainLooper();
        System.out.println("level list showing: " + list.isShowing());
        System.out.println("== SDK configuration from the server: interstitial_ad = "
                + SDKAgent.getOnlineParam("interstitial_ad") + " ==");
        System.out.println("== reached Unity ==");
        for (String message : UnityPlayer.messages) {
            System.out.println(message);
        }
    }

    private static void print(View view, String indent) {
        // Views without an id print none; others print their resource entry name after '#'.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Each line holds the class, the id, quoted text for a TextView, and "(hidden)" when the
        // view or one of its ancestors is not shown.
        System.out.println(indent + view.getClass().getName() + id + text + (view.isShown() ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are printed two spaces deeper than their parent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
