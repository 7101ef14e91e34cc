/*
 * Turns a View click into a call on a ClickTarget, tagged with a fixed source id. One target can
 * then tell apart the several views it listens to.
 */
package callback;

import android.view.View;

/**
 * What the data-binding compiler would generate for an onClick expression: forwards a click to its
 * binding with the expression's source id.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final ClickTarget target;
    public final int sourceId;

    public ClickDispatcher(ClickTarget target, int sourceId) {
        this.target = target;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        target._internalCallbackOnClick(sourceId, view);
    }

    public interface ClickTarget {
        void _internalCallbackOnClick(int sourceId, View view);
    }
}
