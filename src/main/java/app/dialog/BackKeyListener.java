/*
 * Dialog key listener that forwards back-key presses to the cancel hook of a DialogCallbacks
 * object.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final DialogCallbacks callbacks;

    public BackKeyListener(DialogCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // consume the back key and notify on its down event
        boolean isBackKey = keyCode == KeyEvent.KEYCODE_BACK;
        if (isBackKey && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            callbacks.onCancel();
        }
        // True for both the down and up events of the back key, so the dialog never handles back
        // itself; other keys return false.
        return isBackKey;
    }
}
