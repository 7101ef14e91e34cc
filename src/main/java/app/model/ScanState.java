/*
 * Holds one status report of the player as public fields, which the class itself never checks
 * against their ranges.
 */
package app.model;

/**
 * The player's status as the app shows it. progress is the fraction 0..1 of the track,
 * duration is in ms, volume runs 0..255; state is 0 (first status), 1 (moving), 2 (paused) or
 * 4 (stopped).
 */
public class ScanState implements Cloneable {
    public String artist;
    public String album;
    public String title;
    public String fileName;
    public int bitrate;
    public int duration;
    public double progress;
    public int volume;
    public boolean repeat;
    public boolean shuffle;
    public int state;

    /**
     * Copies a status, so a changed copy can be published while the original stays as reported.
     */
    public static final class Factory {
        public final ScanState copy;

        private Factory(ScanState copy) {
            this.copy = copy;
        }

        public static Factory copyOf(ScanState status) {
            try {
                // Object.clone copies each field as is; since all are primitives or immutable
                // Strings, changing the copy never changes the original. A null status throws
                // NullPointerException here.
                return new Factory((ScanState) status.clone());
            } catch (CloneNotSupportedException e) {
                // ScanState implements Cloneable, so clone cannot throw here; the wrap only
                // satisfies the checked exception.
                throw new IllegalStateException(e);
            }
        }
    }
}
