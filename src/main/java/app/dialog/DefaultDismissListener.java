/*
 * Default dismiss listener that only keeps its manager, since DismissListener declares no methods.
 */
package app.dialog;

/**
 * Fallback dismiss listener without behaviour.
 */
public class DefaultDismissListener implements DialogManager.DismissListener {

    public final DialogManager manager;

    public DefaultDismissListener(DialogManager manager) {
        this.manager = manager;
    }
}
