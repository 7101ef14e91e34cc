/*
 * Only holds data; its public fields are set and read directly.
 */
package app.model;

/**
 * One playlist row; consecutive rows from the same folder share folderIndex.
 */
public class PlaylistEntry {
    public String title;
    public String path;
    public int folderIndex;
}
