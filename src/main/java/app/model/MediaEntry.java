/*
 * Holds one row of the library or search lists; the library list shows each row through its
 * toString.
 */
package app.model;

/**
 * One library row. kind is 1 for a folder and 2 for a file (0 stands for the listed folder
 * itself); the search list reads the same values as type and name.
 */
public class MediaEntry {
    public int kind;
    public int type;
    public String path;
    public String title;
    public String name;

    // The row text of the library list: a folder's name ends in "/".
    @Override
    public String toString() {
        // Example: a file titled "Song" shows as "Song" and a folder titled "Rock" as "Rock/";
        // every kind but 2, the folder's own row included, gets the slash.
        return kind == 2 ? title : title + "/";
    }
}
