/*
 * Routes incoming messages to Java listeners by integer type. A process-wide map from type to
 * listener list, guarded by the single lock object, is filled by addListener and pruned by
 * removeListener. dispatch looks up the list for a type, wraps the payload in one Message and
 * calls each listener in turn, so a type with no listeners is dropped silently. Empty lists are
 * removed from the map, so each type it keeps has at least one listener.
 */
package app.bridge;

import android.annotation.SuppressLint;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MessageDispatcher {

    /**
     * Every read or write of listeners must hold this lock, because HashMap and ArrayList give no
     * thread safety of their own.
     */
    public static final Object lock = new Object();
    @SuppressLint("UseSparseArrays")
    public static final Map<Integer, List<Listener>> listeners = new HashMap<>();

    /**
     * Listeners run while the lock is held. A listener that blocks stalls addListener and
     * removeListener on other threads. The listeners of a message are those registered when it
     * came, so a listener may add or remove listeners from inside its callback.
     */
    public static void dispatch(int type, int p1, ByteBuffer data, byte flags) {
        synchronized (lock) {
            List<Listener> list = listeners.get(type);
            if (list != null) {
                // One Message is built per dispatch and shared by all listeners, so a change one
                // listener makes to its data array is seen by the next.
                Message msg = new Message(type, p1, data, flags);
                for (Listener listener : new ArrayList<>(list)) {
                    listener.onMessage(msg);
                }
            }
        }
    }

    public static void addListener(int type, Listener listener) {
        synchronized (lock) {
            List<Listener> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(type, list);
            }
            // Duplicates are found with equals, so registering the same listener twice for one
            // type keeps a single entry; the same listener may still appear under several types.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public static void removeListener(Listener listener) {
        synchronized (lock) {
            // The listener is removed from every type it was registered under, not just one.
            Iterator<Map.Entry<Integer, List<Listener>>> itor = listeners.entrySet().iterator();
            while (itor.hasNext()) {
                Map.Entry<Integer, List<Listener>> entry = itor.next();
                Iterator<Listener> itorItem = entry.getValue().iterator();
                while (itorItem.hasNext()) {
                    Listener item = itorItem.next();
                    // Matching here is by identity, unlike the equals check in addListener.
                    // Stopping at the first match is enough because addListener keeps each type's
                    // list free of duplicates.
                    if (item == listener) {
                        itorItem.remove();
                        break;
                    }
                }
                // Drop message types that no longer have listeners.
                if (entry.getValue().size() < 1) {
                    itor.remove();
                }
            }
        }
    }

    public interface Listener {
        void onMessage(Message message);
    }

    public static class Message {
        public int type;
        public byte[] data;

        /**
         * p1 and flags are accepted but not stored.
         */
        public Message(int type, int p1, ByteBuffer data, byte flags) {
            this.type = type;
            if (data == null) {
                this.data = null;
            } else if (data.hasArray()) {
                // Copies only the bytes between position and limit, shifted by the array offset.
                // For example, offset 0, position 2 and limit 6 copy indices 2 to 5, four bytes.
                // The source buffer's position is left unchanged.
                this.data = java.util.Arrays.copyOfRange(data.array(), data.arrayOffset() + data.position(), data.arrayOffset() + data.limit());
            } else {
                // A direct or read-only buffer has no accessible array. The relative get copies
                // the remaining bytes and moves the caller's buffer position up to its limit.
                byte[] bytes = new byte[data.remaining()];
                data.get(bytes);
                this.data = bytes;
            }
        }
    }
}
