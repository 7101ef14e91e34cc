package app.callback;

import java9.util.function.Function;

/**
 * Turns a stage's error into its value (CompletableFuture.exceptionally).
 */
public interface ErrorAwareCallback<T, R> extends Function<T, R> {
    R newInstance(T error);

    @Override
    default R apply(T error) {
        return newInstance(error);
    }
}
