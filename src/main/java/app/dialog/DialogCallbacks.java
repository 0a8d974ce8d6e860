/*
 * Callback base class with empty confirm and cancel hooks for subclasses to override.
 */
package app.dialog;

public class DialogCallbacks {
    public void onConfirm() {
    }

    public void onCancel() {
    }
}
