/*
 * Holds one console status snapshot read from a "console" XML element, with each annotated field
 * named after its child tag. The defaults stay in place for absent tags. The transient fields have
 * no XML mapping, and the adapter shown never sets them.
 */
package com.lannolio.ampwifi.mediaplayer.models.ajaxamp;

import com.tickaroo.tikxml.annotation.PropertyElement;
import com.tickaroo.tikxml.annotation.Xml;

@Xml(name = "console")
public class ConsoleStatusModel {

    @PropertyElement(name = "artist")
    public String artist = "";

    @PropertyElement(name = "album")
    public String album = "";

    @PropertyElement(name = "title")
    public String title = "";

    @PropertyElement(name = "filename")
    public String filename = "";

    @PropertyElement(name = "volume")
    public int volume = 0;

    @PropertyElement(name = "repeat")
    public int repeat = 0;

    @PropertyElement(name = "shuffle")
    public int shuffle = 0;

    @PropertyElement(name = "length")
    public String length = "";

    @PropertyElement(name = "lengthms")
    public int lengthms = 0;

    @PropertyElement(name = "bitrate")
    public int bitrate = 0;

    /**
     * Kept as text; "0.0" is the value used until a position tag is read.
     */
    @PropertyElement(name = "position")
    public String position = "0.0";

    public transient String samplerate = "";

    public transient double parsedPosition = 0;

    public transient int playstate = 0;
}
