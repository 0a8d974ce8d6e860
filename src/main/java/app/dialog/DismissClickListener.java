/*
 * Click listener that closes an AlertDialog, then reports confirmation through DialogCallbacks.
 */
package app.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final DialogCallbacks callbacks;

    public DismissClickListener(AlertDialog dialog, DialogCallbacks callbacks) {
        this.dialog = dialog;
        this.callbacks = callbacks;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // onConfirm runs after dismiss, so the callback sees the dialog already closed.
        callbacks.onConfirm();
    }
}
