/*
 * Holds one shared UnityPlayerHolder for the process and loads the native library through
 * GameUtils when init is called.
 */
package app.unity;

import com.ew.unity.android.GameUtils;

public final class GameInit {
    public static final UnityPlayerHolder playerHolder = new UnityPlayerHolder();

    public static void init() {
        GameUtils.loadNativeLibrary();
    }
}
