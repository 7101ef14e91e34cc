/*
 * Pairs an ActionsClickListener with a source id for a card's action buttons. The nested listener
 * interface declares no methods, so the pair carries only those two references.
 */
package callback;

import com.lannolio.ampwifi.uicommon.IconHeadingActionsCardView;

/**
 * What the data-binding compiler would generate for a card's action-button expression. The card
 * calls nothing on it, so it only holds the binding and the source id.
 */
public final class ActionsClickHandler implements IconHeadingActionsCardView.OnButtonClickListener {
    public final ActionsClickListener listener;
    public final int sourceId;

    public ActionsClickHandler(ActionsClickListener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    public interface ActionsClickListener {
    }
}
