/*
 * One playlist track read from a "track" element. Fields start as null or 0 and keep those values
 * when their tags are absent.
 */
package com.lannolio.ampwifi.mediaplayer.models.ajaxamp;

import com.tickaroo.tikxml.annotation.PropertyElement;
import com.tickaroo.tikxml.annotation.Xml;

@Xml(name = "track")
public class PlaylistEntryModel {
    @PropertyElement(name = "filename")
    public String filename;

    @PropertyElement(name = "title")
    public String title;

    @PropertyElement(name = "index")
    public int index;
}
