/*
 * Unchecked wrapper that keeps the original failure as its cause for the log.
 */
package errors;

/**
 * A network call was cancelled, possibly by the user. ActivityNexus logs it and shows no dialog.
 */
public class CancelledScreen extends RuntimeException {
    public CancelledScreen(Throwable cause) {
        super(cause);
    }
}
