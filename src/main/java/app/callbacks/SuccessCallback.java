package app.callbacks;

import java9.util.function.Function;

/**
 * A step that maps a stage's value (CompletableFuture.thenApply / thenCompose).
 */
public interface SuccessCallback<T, R> extends Function<T, R> {
}
