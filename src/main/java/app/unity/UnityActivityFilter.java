/*
 * Two yes-or-no checks an implementation applies to a UnityActivity, one for allowing it and one
 * for blocking it.
 */
package app.unity;

import com.cyroren.unity.UnityActivity;

public interface UnityActivityFilter {
    boolean isAllowed(UnityActivity activity);
    boolean isBlocked(UnityActivity activity);
}
