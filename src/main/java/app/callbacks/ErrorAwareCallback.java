package app.callbacks;

import java9.util.function.Consumer;

/**
 * A step that takes a stage's value and ends the chain (CompletableFuture.thenAccept).
 */
public interface ErrorAwareCallback<T> extends Consumer<T> {
}
