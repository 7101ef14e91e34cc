/*
 * The library callback may insert the listed folder's own row at index 0 of items.
 */
package app.model;

import java.util.List;

/**
 * A folder listing or search result: the listed path ("" for the library roots) and its rows.
 */
public class ItemResult {
    public String path;
    public List<MediaEntry> items;
}
