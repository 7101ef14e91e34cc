package app.startup;

/**
 * Thrown if an [Initializer] cannot initialize.
 */
public class InitializerException extends RuntimeException {
    // The kind argument does not change the resulting exception.
    public InitializerException(String message, int kind) {
        super(message);
    }

    /**
     * The message comes from the cause's toString, or is null when cause is null.
     */
    public InitializerException(Throwable cause, int kind) {
        super(cause);
    }

    public InitializerException(String message, Throwable cause) {
        super(message, cause);
    }
}
