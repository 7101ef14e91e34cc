/*
 * On success error is null; on failure result is null.
 */
package async;

/**
 * A step that sees a stage's result or its error; passed to CompletableFuture.handle as
 * {@code step::onError}.
 */
public interface ErrorCallback {
    Object onError(Object result, Object error);
}
