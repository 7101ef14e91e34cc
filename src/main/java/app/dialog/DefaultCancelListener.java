/*
 * Handles a cancel by logging an error-level message under the owning manager's tag.
 */
package app.dialog;

import android.util.Log;

/**
 * Fallback cancel listener that only logs an error.
 */
public class DefaultCancelListener implements DialogManager.CancelListener {

    public final DialogManager manager;

    public DefaultCancelListener(DialogManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCancel() {
        // Reads manager.tag, so a null manager makes this throw NullPointerException.
        Log.e(manager.tag, "You need to setup OnCancelListener from your side. This is default OnCancelListener fired.");
    }
}
