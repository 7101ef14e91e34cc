/*
 * Holds one parsed playlist element: the playing and dirty integer attributes, plus the track
 * children as entries, which stays null when no track is read.
 */
package com.lannolio.ampwifi.mediaplayer.models.ajaxamp;

import com.tickaroo.tikxml.annotation.Attribute;
import com.tickaroo.tikxml.annotation.Element;
import com.tickaroo.tikxml.annotation.Xml;

import java.util.List;

@Xml(name="playlist")
public class PlaylistModel {
    @Attribute(name="playing")
    public int playing = 0;
    @Attribute(name="dirty")
    public int dirty = 0;
    @Element(name="track")
    public List<PlaylistEntryModel> entries = null;
}
