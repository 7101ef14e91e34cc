/*
 * Plain holder for a media item's artist, album, title and art URI strings.
 */
package app.model;

public class MediaInfo {
    public String artist;
    public String album;
    public String title;
    public String artUri;
}
