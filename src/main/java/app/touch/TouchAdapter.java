package app.touch;

/**
 * An adapter whose rows can be dragged to another place or swiped away (see ItemAdapterCallback).
 */
public interface TouchAdapter {
    default void onItemMove(int from, int to) {
    }

    default void onItemDismiss(int position) {
    }
}
