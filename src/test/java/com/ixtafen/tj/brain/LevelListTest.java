/*
 * Exercises the level list that Unity asks for in two ways: nAj with the LEVEL_LIST code and a
 * pointer to JSON level states opens a LevelSelectDialog, while msgCallback with a buffer of state
 * bytes pushes a ListFragment on the activity. Both lists load off the main thread, so await pumps
 * the main looper until rows are bound, and click taps a row as a user would. A chosen level is
 * answered to Unity and kept in AppConfigUtil.LEVEL_LAST. Ad rows come from AdConfig's online
 * parameters and NativeAdManager's shared slots, which are cleared around every test.
 */
package com.ixtafen.tj.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.NativeAdManager;
import app.levelmodel.ListItemInfo;
import app.levelselect.LevelSelectDialog;

import com.adjust.sdk.Adjust;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.unity.android.GameUtils;
import com.ew.unity.android.NativeDataWriter;
import com.ixtafen.tj.brain.utils.AppConfigUtil;
import com.tjbaobao.framework.utils.Tools;
import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Unity's level-list request, through the launcher, and the player's choice back to Unity. */
@RunWith(RobolectricTestRunner.class)
public class LevelListTest {

    /**
     * Set fresh for each test by launch; tests read its fragment host and views.
     */
    private MainActivity activity;

    @Before
    public void launch() {
        // Ad settings are cleared before the activity is built, so it never starts with slots or
        // parameters left by another test.
        NativeAdManager.sharedSlots.clear();
        AdConfig.getInstance().appParams.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared after launch so the StartGame message sent at start-up is dropped and
        // messages.get(0) in a test is the level answer.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    @After
    public void clearOnlineParams() {
        // Cleared again after each test, since both are static and shared with other test classes
        // in the same JVM.
        AdConfig.getInstance().appParams.clear();
        NativeAdManager.sharedSlots.clear();
    }

    /** Runs the main looper until the condition holds: the lists load off the main thread. */
    private static void await(BooleanSupplier condition) {
        // At most 400 rounds of idling plus a 5 ms sleep, roughly two seconds, give the background
        // load time to post its results.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        // One last idle and a plain assert make a condition that never held fail the test instead
        // of passing silently.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Unity's call 1 with the level states as JSON, as the native side sends it. */
    private LevelSelectDialog requestDialog(String states) {
        NativeDataWriter writer = new NativeDataWriter();
        // For states "0,1,3" the bytes are the text {"LevelStatus":[0,1,3]}.
        writer.writeBytes(("{\"LevelStatus\":[" + states + "]}").getBytes());
        // Detached before the writer is released, so nAj receives the written bytes.
        long ptr = writer.detachPointer();
        writer.release();
        GameUtils.nAj(MainActivity.LEVEL_LIST, ptr);
        // nAj has already shown the dialog, so it is the latest one.
        LevelSelectDialog dialog = (LevelSelectDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // Waiting for both items and child views means rows are bound and
        // findViewHolderForAdapterPosition can find them.
        await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return dialog;
    }

    /**
     * Sets Tools.lastClick to half of Long.MIN_VALUE, far in the past for any current time while
     * the current time minus it still fits in a long, which Long.MIN_VALUE itself would overflow;
     * then brings the row on screen and taps it.
     */
    private static void click(RecyclerView list, int position) {
        // Clicks closer than half a second are refused; the clock starts anew in each test.
        Tools.lastClick = Long.MIN_VALUE / 2;
        // Scrolling and idling first give the row at position a bound holder; a row never laid out
        // would give null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestShowsTheLevelsWithTheirStates() {
        LevelSelectDialog dialog = requestDialog("0,1,3");
        RecyclerView list = dialog.findViewById(R.id.recyclerView);

        assertTrue(dialog.isShowing());
        // Three states give three rows, one per level, with no ad rows since no ad parameters are
        // set.
        assertEquals(3, list.getAdapter().getItemCount());
        View locked = list.findViewHolderForAdapterPosition(2).itemView;
        // State 3 at index 2 shows the lock and hides the state area; state 0 at index 0 hides the
        // lock.
        assertEquals(View.VISIBLE, locked.findViewById(R.id.ivLock).getVisibility());
        assertEquals(View.INVISIBLE, locked.findViewById(R.id.llState).getVisibility());
        View open = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.INVISIBLE, open.findViewById(R.id.ivLock).getVisibility());
        // Positions are shown 1-based with two digits: index 0 reads 01, index 2 reads 03.
        assertEquals("01", ((TextView) open.findViewById(R.id.tvPosition)).getText().toString());
        // The last level (type 2) is bound as a level too.
        assertEquals("03", ((TextView) locked.findViewById(R.id.tvPosition)).getText().toString());
    }

    @Test
    public void choosingALevelAnswersUnityAndCloses() {
        LevelSelectDialog dialog = requestDialog("0,1,3");
        RecyclerView list = dialog.findViewById(R.id.recyclerView);

        // Index 1 holds state 1, an open level.
        click(list, 1);

        assertFalse(dialog.isShowing());
        // Index 1 is answered as message(1, 2, ), one above the index, while LEVEL_LAST keeps the
        // index 1 itself.
        assertEquals("message(1, 2, )", UnityPlayer.messages.get(0));
        // No cancel after the choice.
        assertEquals(1, UnityPlayer.messages.size());
        assertEquals(1, AppConfigUtil.LEVEL_LAST.getValue());
    }

    @Test
    public void lockedLevelKeepsTheListOpen() {
        LevelSelectDialog dialog = requestDialog("0,1,3");

        // Index 2 holds state 3, the locked level.
        click(dialog.findViewById(R.id.recyclerView), 2);

        assertTrue(dialog.isShowing());
        // A locked row sends nothing to Unity.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void closingWithoutAChoiceSendsTheCancel() {
        LevelSelectDialog dialog = requestDialog("0,1");

        // The back image closes the dialog without a choice.
        dialog.findViewById(R.id.ivBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // The cancel answer carries -1 where a chosen level would carry its number.
        assertEquals("message(1, -1, )", UnityPlayer.messages.get(0));
    }

    @Test
    public void dialogScrollsToTheLastLevelPlayed() {
        // Saved before the request so the dialog opened next can scroll to it.
        AppConfigUtil.LEVEL_LAST.setValue(30);
        // Forty states, all 0, so index 30 exists and the list is long enough that reaching it
        // needs a scroll.
        StringBuilder states = new StringBuilder("0");
        for (int i = 1; i < 40; i++) {
            states.append(",0");
        }
        LevelSelectDialog dialog = requestDialog(states.toString());
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();

        GridLayoutManager layout = (GridLayoutManager) list.getLayoutManager();
        // A first visible row past 0 proves the list scrolled, and a last visible row of at least
        // 30 shows it reached the saved level.
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        assertTrue(layout.findLastVisibleItemPosition() >= 30);
    }

    @Test
    public void promotedAppRowOpensTheStoreAndTakesTheNextApp() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Installing this package lets the test check that an app already on the device is never
        // offered.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // Both online parameters are set before the request, so the dialog built next reads them.
        AdConfig.getInstance().appParams.put("native_switch", "1");
        AdConfig.getInstance().appParams.put("native_ads", "{\"listAdConfig\":{\"count\":2,\"offset\":0,\"interval\":2,"
                + "\"interval2\":2,\"repeat\":false},\"bannerAdConfig\":{\"count\":0,\"offset\":0,\"interval\":1,"
                + "\"repeat\":false},\"apps\":["
                + app("com.example.a", 4) + "," + app("com.example.installed", 5) + ","
                + app("com.example.b", 3) + "," + app("com.example.c", 2) + "]}");

        LevelSelectDialog dialog = requestDialog("0,0,0,0");
        RecyclerView list = dialog.findViewById(R.id.recyclerView);

        // Ads before levels 1 and 3: [a, L1, L2, b, L3, L4]; the installed app is skipped.
        assertEquals(6, list.getAdapter().getItemCount());
        // slotAt also checks that the row is an ad row, of type 1.
        NativeAdManager.AdSlot first = slotAt(list, 0);
        assertEquals("com.example.a", first.getNativeAd().pkg);
        assertEquals("com.example.b", slotAt(list, 3).getNativeAd().pkg);
        // compareTo of an ad with itself gives 0.
        assertEquals(0, first.getNativeAd().compareTo(first.getNativeAd()));

        // Tapping the first ad row opens the store for its package.
        click(list, 0);

        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.a", store.getDataString());
        // The tapped slot now holds c, the one listed app not yet on screen, since a and b are
        // shown and the installed app is skipped.
        assertEquals("com.example.c", slotAt(list, 0).getNativeAd().pkg);
        assertTrue(dialog.isShowing());
        assertTrue(UnityPlayer.messages.isEmpty());
        // The ad click is also recorded among the tracked events with this token.
        assertTrue(Adjust.events.contains("AD_CLICK_TOKEN"));
    }

    private static String app(String pkg, int weight) {
        // Each app's name and pkg are both the package name, with one image from the app's assets
        // named after it.
        return "{\"name\":\"" + pkg + "\",\"pkg\":\"" + pkg + "\",\"weight\":" + weight
                + ",\"images\":[{\"url\":\"file:///android_asset/" + pkg + ".png\"}]}";
    }

    private static NativeAdManager.AdSlot slotAt(RecyclerView list, int position) {
        // The adapter keeps its items privately, so the row's model is read through listItems.
        ListItemInfo info = (ListItemInfo) listItems(list).get(position);
        assertEquals(1, info.getType());
        return (NativeAdManager.AdSlot) info.getInfo();
    }

    private static java.util.List<?> listItems(RecyclerView list) {
        try {
            // Reads BaseRecyclerAdapter's private list field by reflection; any reflective failure
            // fails the test.
            java.lang.reflect.Field field = com.tjbaobao.framework.base.BaseRecyclerAdapter.class.getDeclaredField("list");
            field.setAccessible(true);
            return (java.util.List<?>) field.get(list.getAdapter());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void requestsWithoutDataShowEmptyLists() {
        // A zero pointer carries no data: the dialog still opens, with no rows.
        GameUtils.nAj(MainActivity.LEVEL_LIST, 0);
        shadowOf(Looper.getMainLooper()).idle();
        LevelSelectDialog dialog = (LevelSelectDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, ((RecyclerView) dialog.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        dialog.dismiss();

        // A null buffer likewise pushes the list screen with no rows.
        GameUtils.msgCallback(MainActivity.LEVEL_LIST, 0, null, (byte) 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.fragmentHost.getTopFragment() instanceof ListFragment);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void levelStatesMessageShowsTheListScreenAndBackCloses() {
        // Each byte is one level state: 0, 3 and 1 give three rows, the middle one locked.
        GameUtils.msgCallback(MainActivity.LEVEL_LIST, 0, ByteBuffer.wrap(new byte[]{0, 3, 1}), (byte) 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.fragmentHost.getTopFragment() instanceof ListFragment);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);

        // Index 1 holds state 3, so nothing is sent and the list screen stays.
        click(list, 1);
        assertTrue(activity.fragmentHost.getTopFragment() instanceof ListFragment);
        assertTrue(UnityPlayer.messages.isEmpty());

        click(list, 0);
        // Index 0 is answered as level 1, and the list screen closes back to the game.
        assertEquals("message(1, 1, )", UnityPlayer.messages.get(0));
        assertTrue(activity.fragmentHost.getTopFragment() instanceof GameFragment);

        // A one-level message opens the list screen again so back can be checked.
        GameUtils.msgCallback(MainActivity.LEVEL_LIST, 0, ByteBuffer.wrap(new byte[]{0}), (byte) 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The back image pops the list screen and leaves the activity running.
        activity.findViewById(R.id.ivBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.fragmentHost.getTopFragment() instanceof GameFragment);
        assertFalse(activity.isFinishing());
    }
}
