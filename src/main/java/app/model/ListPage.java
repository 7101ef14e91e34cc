/*
 * PlaylistCallback builds a new adapter from a full page; otherwise it only moves the selected row
 * to position.
 */
package app.model;

import java.util.List;

/**
 * One reading of the playlist. position is the playing item; items are given in full only when
 * fullRefresh is set (the list changed since this session last read it).
 */
public class ListPage {
    public int position;
    public boolean fullRefresh;
    public List<PlaylistEntry> items;
}
