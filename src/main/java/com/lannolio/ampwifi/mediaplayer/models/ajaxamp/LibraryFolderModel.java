/*
 * A Gson-bound bean for a folder listing. @SerializedName ties the JSON keys auth, path and files
 * to the private fields, and the accessors expose them. files stays null when the key is missing.
 */
package com.lannolio.ampwifi.mediaplayer.models.ajaxamp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LibraryFolderModel {

    @SerializedName("auth")
    private String auth;
    @SerializedName("path")
    private String path;
    @SerializedName("files")
    private List<LibraryFileModel> files = null;

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public List<LibraryFileModel> getFiles() {
        return files;
    }

    public void setFiles(List<LibraryFileModel> files) {
        this.files = files;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
