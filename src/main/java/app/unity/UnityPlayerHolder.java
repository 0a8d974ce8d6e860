/*
 * Keeps one UnityPlayer and rebuilds it on demand. getPlayer returns the cached player, creating
 * one from the activity when none exists. release clears the player and marks that the next
 * getPlayer should first try building it on the application context. Every write to the fields
 * happens under the class lock.
 */
package app.unity;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.cyroren.unity.UnityPlayerCompat;
import com.unity3d.player.UnityPlayer;

public final class UnityPlayerHolder {

    public UnityPlayer player;
    public boolean needsRecreate = false;

    // After a release, first tries to recreate the player on the application context.
    @NonNull
    public final UnityPlayer getPlayer(@NonNull Activity contextRef) {
        // This unlocked read is a fast path; needsRecreate and player are both checked again under
        // the lock.
        if (player == null || needsRecreate) {
            synchronized (UnityPlayerHolder.class) {
                if (needsRecreate) {
                    // If building on the application context throws BadTokenException,
                    // createPlayer logs it and leaves player null, so the block below falls back
                    // to the activity. Other exceptions propagate to the caller.
                    createPlayer(contextRef.getApplication());
                }
                if (player == null) {
                    player = new UnityPlayerCompat(contextRef);
                    needsRecreate = false;
                }
            }
        }
        return player;
    }

    public final void release() {
        synchronized (UnityPlayerHolder.class) {
            // needsRecreate stays true until a player is built without error.
            needsRecreate = true;
            player = null;
        }
    }

    public final void createPlayer(Application context) {
        try {
            player = new UnityPlayerCompat(context);
            needsRecreate = false;
        } catch (WindowManager.BadTokenException e) {
            Log.w("UnityGuard", new StringBuilder("try init unity player failure.")
                    .append(e.getMessage())
                    .toString());
        }
    }
}
