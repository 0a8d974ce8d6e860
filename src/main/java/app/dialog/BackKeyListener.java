package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final DialogCallbacks callbacks;

    public BackKeyListener(DialogCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // consume the back key and notify on its down event
        boolean isBackKey = keyCode == 4;
        if (isBackKey && keyEvent.getAction() == 0) {
            callbacks.onCancel();
        }
        return isBackKey;
    }
}
