/*
 * Routes Function.apply to onSuccess, so an implementation can be handed straight to java9
 * CompletableFuture methods that take a Function.
 */
package async;

import java9.util.function.Function;

/**
 * A step that takes one value of a stage, here its error (CompletableFuture.exceptionally).
 */
public interface SuccessCallback<T, R> extends Function<T, R> {
    R onSuccess(T value);

    @Override
    default R apply(T value) {
        return onSuccess(value);
    }
}
