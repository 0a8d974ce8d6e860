/*
 * Drives MainActivity through its life cycle and checks how it hosts the Unity player: the game
 * fragment shows the player, the player pauses and resumes with what is on top, the start message
 * reaches Unity once, the splash waits for Unity's start call, back ends the process, and a launch
 * that is not the task root only finishes. UnityPlayer.messages records what was sent to Unity and
 * GameUtils.unityReady holds whether Unity started; both are static, so reset clears them before
 * every test.
 */
package com.ixtafen.tj.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import com.ew.unity.android.GameUtils;
import com.unity3d.player.UnityPlayer;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void reset() {
        GameUtils.unityReady = false;
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    private static MainActivity launch() {
        // setup runs create, start and resume, so the activity is fully on screen when returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launcherShowsThePlayerAndStartsTheGame() {
        MainActivity activity = launch();

        Fragment top = activity.fragmentHost.getTopFragment();
        assertTrue(top instanceof GameFragment);
        // The game fragment's view is the player object itself.
        assertSame(activity.getUnityPlayer(), top.getView());
        assertEquals("resumed", activity.getUnityPlayer().state);
        // The start message puts GAME_ID and AGENT_ID, joined by '#', inside StartGame(...).
        assertEquals("_EW_GE_.StartGame(" + MainActivity.GAME_ID + "#" + MainActivity.AGENT_ID + ")",
                UnityPlayer.messages.get(0));
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void splashStaysUntilUnityStarted() {
        MainActivity activity = launch();
        // Five seconds of main-looper time let the splash animation run to its end.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(activity.splash.animationEnded);
        assertTrue(activity.splash.isShowing());

        // nAb is Unity's report that it has started; only after it does the splash close.
        GameUtils.nAb();

        assertFalse(activity.splash.isShowing());
    }

    /** Turns System.exit into an exception that the test can see. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Null until an exit is attempted, then the status passed to System.exit.
         */
        Integer status;

        /**
         * Every other permission check passes, so installing this manager changes nothing but
         * exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing stops System.exit, so the JVM running the tests stays alive.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void backOnTheGameScreenExitsTheGame() {
        MainActivity activity = launch();
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            activity.onBackPressed();
        } catch (SecurityException expected) {
            // the process exit, trapped
        } finally {
            // Removed in finally so no later test runs under the trap, even if onBackPressed
            // throws something else.
            System.setSecurityManager(null);
        }

        // Back on the game screen asked for exit status 0, and the activity was already finishing.
        assertEquals(Integer.valueOf(0), trap.status);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerResumesOnlyUnderTheGameScreen() {
        MainActivity activity = launch();
        UnityPlayer player = activity.getUnityPlayer();

        // Any fragment pushed over the game pauses the player.
        activity.fragmentHost.push(new Fragment());
        assertEquals("paused", player.state);
        // resumePlayer is refused while the game fragment is not on top.
        activity.resumePlayer(false);
        assertEquals("paused", player.state);

        // close pops the top fragment and answers true; with the game on top again the player
        // resumes.
        assertTrue(activity.fragmentHost.close());
        assertTrue(activity.fragmentHost.getTopFragment() instanceof GameFragment);
        assertEquals("resumed", player.state);
        // The game was started once; coming back to it does not start it again.
        assertEquals(1, UnityPlayer.messages.size());
        activity.pausePlayer(false);
        assertEquals("paused", player.state);
        // With only the game fragment left, close has nothing to pop and answers false.
        assertFalse(activity.fragmentHost.close());
    }

    @Test
    public void launchOnTopOfATaskOnlyFinishes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Must be set before setup runs the life cycle, since the activity's choice is made during
        // launch.
        shadowOf(controller.get()).setIsTaskRoot(false);
        MainActivity activity = controller.setup().get();

        assertTrue(activity.isFinishing());
        // No player was created and no start message was sent.
        assertNull(activity.mUnityPlayer);
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
