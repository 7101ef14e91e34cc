package app.util;

/**
 * Singleton whose string form is {@code "kotlin.Unit"}.
 */
public final class UnitSingleton {

    /** The only instance — callers should reference this, not construct. */
    public static final UnitSingleton INSTANCE = new UnitSingleton();

    @Override
    public String toString() {
        // Always this fixed text, matching how Kotlin prints its Unit value.
        return "kotlin.Unit";
    }
}
