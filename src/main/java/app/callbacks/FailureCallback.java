/*
 * apply forwards the error to onFailure, whose return value becomes the recovered result of the
 * stage.
 */
package app.callbacks;

import java9.util.function.Function;

/**
 * Turns a stage's error into its value (CompletableFuture.exceptionally).
 */
public interface FailureCallback<T, R> extends Function<T, R> {
    R onFailure(T error);

    @Override
    default R apply(T error) {
        return onFailure(error);
    }
}
