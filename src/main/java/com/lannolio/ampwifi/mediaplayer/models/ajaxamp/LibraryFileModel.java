/*
 * Gson maps one folder-listing JSON object onto this read-only row. A missing field stays null, or
 * 0 for type, which is neither folder nor file.
 */
package com.lannolio.ampwifi.mediaplayer.models.ajaxamp;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a folder listing: type is 1 for a folder and 2 for a file; path is the full library
 * path, with backslashes.
 */
public class LibraryFileModel {

    @SerializedName("name")
    private String name;
    @SerializedName("path")
    private String path;
    @SerializedName("type")
    private int type;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
