package app.dialog;

import android.util.Log;

/**
 * Fallback select listener that only logs the selected output.
 */
public class DefaultSelectListener implements DialogManager.SelectListener {

    public final DialogManager manager;

    public DefaultSelectListener(DialogManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSelect(String path) {
        // The selected path is logged as an error under the manager's tag and is not used in any
        // other way.
        Log.e(manager.tag, "You need to setup OnSelectListener from your side. OUTPUT: " + path);
    }
}
