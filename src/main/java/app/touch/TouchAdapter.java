package app.touch;

/**
 * An adapter whose rows can be dragged to another place or swiped away (see ItemAdapterCallback).
 */
public interface TouchAdapter {
    /** The dragged row passed another one: it now stands at to. */
    void onItemMove(int from, int to);

    /** The row was swiped away. */
    void onItemDismiss(int position);

    /** The drag that picked the row up at from let it go at to. */
    void onItemDrop(int from, int to);
}
