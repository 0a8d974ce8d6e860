/*
 * Exercises Unity's calls into Java the way the native side makes them, through GameUtils' static
 * entry points. A TextBridge writes each call it receives into a TextView, so a test compares that
 * text. useTheDebugBridge installs the bridge and clears UnityPlayer.messages, which records what
 * goes back to Unity; restore puts GameUtils.INSTANCE back. Payloads travel as native pointers
 * built by NativeDataWriter, as a real call would pass them.
 */
package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import app.bridge.ui.TextBridge;
import app.bridge.ui.TextBridge.TestPayload;
import app.unity.UnityPlayerHolder;

import com.ew.unity.android.GameUtils;
import com.ew.unity.android.NativeDataReader;
import com.ew.unity.android.NativeDataWriter;
import com.ew.unity.android.UnityMessage;
import com.ixtafen.tj.brain.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Unity's calls into the app, made through GameUtils' static entry points as the native side does. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private TextView screen;

    @Before
    public void useTheDebugBridge() {
        screen = new TextView(RuntimeEnvironment.getApplication());
        GameUtils.delegate = new TextBridge(screen);
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    @After
    public void restore() {
        // Puts the default delegate back, so a later test, or MainActivity's instanceof check,
        // sees GameUtils.INSTANCE.
        GameUtils.delegate = GameUtils.INSTANCE;
    }

    /**
     * Serialises the payload and hands on only the raw pointer, as Unity passes one; the pointer
     * is detached from the writer before the writer is released.
     */
    private static long pointerTo(TestPayload payload) {
        NativeDataWriter writer = new NativeDataWriter();
        payload.writeTo(writer);
        long ptr = writer.detachPointer();
        writer.release();
        return ptr;
    }

    @Test
    public void eachCallReachesTheBridge() {
        TestPayload payload = new TestPayload();
        payload.i = 7;
        // With key 0, the screen shows the payload's own text, proving the pointer was read back
        // into an equal TestPayload; any other key, such as 3, only echoes the key.
        GameUtils.nAj(0, pointerTo(payload));
        assertEquals(payload.toString(), screen.getText().toString());
        GameUtils.nAj(3, pointerTo(payload));
        assertEquals("unityCall-> key: 3", screen.getText().toString());

        GameUtils.nAc(2);
        assertEquals("callShop-> type: 2", screen.getText().toString());
        GameUtils.nAe("hello", 1, 2, true);
        assertEquals("share-> filePath: hello, media: 1, platform: 2", screen.getText().toString());
        GameUtils.nAf("pic.png", 3, false);
        assertEquals("save-> filePath: pic.png, media: 3", screen.getText().toString());
        GameUtils.nAg(4, 99L);
        assertEquals("returnHome-> state: 4, code: 99", screen.getText().toString());
        GameUtils.nAi(1, 2, "rewardedVideo");
        assertEquals("callIncentiveVideo-> key: 1, state: 2, msg: rewardedVideo", screen.getText().toString());
        GameUtils.nAb();
        assertEquals("unityStarted", screen.getText().toString());
        // nAb also sets GameUtils.unityReady, besides reaching the bridge.
        assertTrue(GameUtils.unityReady);

        // Where the bridge has nothing of its own, the defaults answer.
        GameUtils.nAn("data");
        assertFalse(GameUtils.nAd());
        assertFalse(GameUtils.nAa());
        assertFalse(GameUtils.nAh());
        assertArrayEquals(new int[]{0, 0, 0, 0}, GameUtils.nAo(10, 20));
    }

    @Test
    public void callReturningDataHandsUnityAPointer() {
        // Key 0 returns a pointer to a written payload, read back here through NativeReadHelper;
        // key 1 returns 0, the null pointer.
        long ptr = GameUtils.nAk(0, pointerTo(new TestPayload()));
        TestPayload read = new NativeReadHelper(new NativeDataReader(ptr)).readItem(TestPayload.class);
        assertEquals(new TestPayload().toString(), read.toString());
        assertEquals(0L, GameUtils.nAk(1, pointerTo(new TestPayload())));
    }

    @Test
    public void callbackCallIsAnsweredThroughTheNativeSide() {
        // TextBridge answers key 5 at once with a null result, recorded as result(5, 77, null);
        // the NativeCallback for key 6 and id 88 then sends a TestItem.
        GameUtils.nAl(5, 77L, pointerTo(new TestPayload()));
        assertEquals("unityCallCallback-> key: 5", screen.getText().toString());

        new GameUtils.NativeCallback(6, 88L).sendResult(new TestPayload.TestItem());

        assertEquals("result(5, 77, null)", UnityPlayer.messages.get(0));
        // A TestItem with a null string: its tag and a length of -1.
        assertEquals("result(6, 88, 5 bytes)", UnityPlayer.messages.get(1));
    }

    @Test
    public void messagesReachTheirListeners() {
        List<MessageDispatcher.Message> got = new ArrayList<>();
        MessageDispatcher.Listener listener = got::add;
        // Adding the same listener twice for type 1 still gives one delivery per message: three
        // type-1 messages leave three entries in got.
        MessageDispatcher.addListener(1, listener);
        MessageDispatcher.addListener(1, listener);
        try {
            // Three kinds of buffer are sent: a wrapped array, a direct buffer and a heap buffer
            // of capacity 8 holding 2 bytes. The listener gets only the bytes between position and
            // limit.
            GameUtils.msgCallback(1, 0, ByteBuffer.wrap(new byte[]{3, 1}), (byte) 0);
            ByteBuffer direct = ByteBuffer.allocateDirect(2).put(new byte[]{2, 2});
            // flip sets the limit to the 2 bytes written and moves the position back to 0; without
            // it, no bytes would be left to read.
            direct.flip();
            GameUtils.msgCallback(1, 0, direct, (byte) 0);
            // Type 2 has no listener, so this message is dropped without an error.
            GameUtils.msgCallback(2, 0, null, (byte) 0);
            ByteBuffer heap = ByteBuffer.allocate(8).put(new byte[]{4, 4});
            heap.flip();
            GameUtils.msgCallback(1, 0, heap, (byte) 0);
        } finally {
            MessageDispatcher.removeListener(listener);
        }
        // Sent after the removal, so it is not counted.
        GameUtils.msgCallback(1, 0, null, (byte) 0);

        assertEquals(3, got.size());
        assertArrayEquals(new byte[]{3, 1}, got.get(0).data);
        assertArrayEquals(new byte[]{2, 2}, got.get(1).data);
        assertArrayEquals(new byte[]{4, 4}, got.get(2).data);
        // Removing the last listener of a type removes that type's entry as well.
        assertFalse(MessageDispatcher.listeners.containsKey(1));

        // A listener that removes itself when its message comes.
        MessageDispatcher.addListener(3, new MessageDispatcher.Listener() {
            public void onMessage(MessageDispatcher.Message message) {
                got.add(message);
                MessageDispatcher.removeListener(this);
            }
        });
        GameUtils.msgCallback(3, 0, null, (byte) 0);
        GameUtils.msgCallback(3, 0, null, (byte) 0);
        assertEquals(4, got.size());
    }

    @Test
    public void messagesFromTheAppReachUnity() {
        UnityMessage.sendMessage(1, 12, "");
        // The recorded text lists the type, the value and the string in that order, so an empty
        // string leaves nothing after the last comma.
        assertEquals("message(1, 12, )", UnityPlayer.messages.get(0));
    }

    @Test
    public void theLauncherIsTheBridgeAndAnswersWithTheDefaults() {
        // setup runs onCreateUnity, which installs MainActivity.Bridge. The launcher's bridge then
        // answers nAd with false, and answers nAl with the default null result.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(GameUtils.delegate instanceof MainActivity.Bridge);
        assertFalse(GameUtils.nAd());
        GameUtils.nAl(1, 2L, pointerTo(new TestPayload()));
        assertEquals("result(1, 2, null)", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
        // Building the activity also records its Application in AppHolder.
        assertSame(activity.getApplication(), AppHolder.getApplication());
    }

    @Test
    public void workFromAnotherThreadRunsOnTheMainThread() throws InterruptedException {
        List<Thread> ranOn = new ArrayList<>();
        // Called from another thread, runOnMainThread only posts the work, so nothing runs until
        // the main looper is idled below.
        Thread worker = new Thread(() -> GameUtils.runOnMainThread(() -> ranOn.add(Thread.currentThread())));
        worker.start();
        worker.join();
        assertTrue(ranOn.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), ranOn.get(0));
    }

    @Test
    public void oneUnityPlayerUntilReleased() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayerHolder holder = new UnityPlayerHolder();
        UnityPlayer player = holder.getPlayer(activity);
        // Before release, getPlayer returns the same player every time; after release, it creates
        // a new one.
        assertSame(player, holder.getPlayer(activity));
        holder.release();
        UnityPlayer recreated = holder.getPlayer(activity);
        assertNotSame(player, recreated);
        // Recreated on the application after a release.
        assertSame(activity.getApplication(), recreated.getContext());
    }
}
