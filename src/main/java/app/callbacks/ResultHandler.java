/*
 * The returned object becomes the value of the stage that handle creates.
 */
package app.callbacks;

/**
 * A step that sees a stage's result or its error; passed to CompletableFuture.handle as
 * {@code step::handle}.
 */
public interface ResultHandler {
    Object handle(Object result, Object error);
}
