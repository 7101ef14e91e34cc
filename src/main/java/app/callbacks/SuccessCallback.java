/*
 * accept forwards each value to onSuccess, so an implementation fits anywhere a java9 Consumer is
 * taken.
 */
package app.callbacks;

import java9.util.function.Consumer;

/**
 * Takes a stage's value (CompletableFuture.thenAccept).
 */
public interface SuccessCallback<T> extends Consumer<T> {
    void onSuccess(T value);

    @Override
    default void accept(T value) {
        onSuccess(value);
    }
}
