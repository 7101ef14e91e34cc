/*
 * Each call builds a new array, so changing it does not affect later calls; option 3 sits at index
 * 2.
 */
package enums;

/**
 * The values of the settings' ScreenOrientation enum, indexed by the stored orientation option:
 * 1 auto, 2 landscape, 3 portrait (each value is its ordinal + 1).
 */
public final class ScreenOrientationValues {
    public static int[] values() {
        return new int[]{1, 2, 3};
    }
}
