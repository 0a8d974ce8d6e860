/*
 * Nudges a UnityPlayer's window focus from one process-wide instance. keepFocus reports focus
 * gained, keeps the player only through a weak reference and posts this object to the main
 * handler. run then, about 20 ms later, reports focus lost unless focusEnabled has been set in the
 * meantime. getInstance creates the instance lazily with double-checked locking.
 */
package app.unity;

import androidx.annotation.NonNull;

import com.ew.unity.android.GameUtils;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class FocusKeeper implements Runnable {

    public static FocusKeeper instance;
    public WeakReference<UnityPlayer> playerRef;
    public boolean focusEnabled = true;
    public final WeakHashMap<Long, Object> focusTokens = new WeakHashMap<>();
    public boolean focusPending;

    public FocusKeeper() {
        new AtomicLong(1L);
        focusPending = false;
    }

    public static FocusKeeper getInstance() {
        if (instance == null) {
            synchronized (FocusKeeper.class) {
                if (instance == null) {
                    instance = new FocusKeeper();
                }
            }
        }
        return instance;
    }

    // Gives the player focus briefly, then drops it again in run() unless focus is enabled.
    public void keepFocus(@NonNull UnityPlayer player) {
        // With focusPending false, the call goes on only when focusTokens is non-empty and
        // focusEnabled is false; a true focusPending always lets it through.
        if ((focusTokens.isEmpty() || focusEnabled) && !focusPending) {
            return;
        }
        player.windowFocusChanged(true);
        playerRef = new WeakReference<>(player);
        // Clearing the flag means a later call goes on only if the token and enabled checks pass.
        focusPending = false;
        GameUtils.getMainHandler().postDelayed(this, 20);
    }

    public void setFocusEnabled(boolean enabled) {
        this.focusEnabled = enabled;
    }

    @Override
    public void run() {
        if (focusEnabled) {
            return;
        }
        // keepFocus sets playerRef before posting, so it is non-null when run comes from that
        // post; the player itself may already have been collected, which the null check covers.
        UnityPlayer player = playerRef.get();
        if (player != null) {
            player.onWindowFocusChanged(false);
        }
    }
}
