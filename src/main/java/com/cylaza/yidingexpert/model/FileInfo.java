/*
 * A read-only record that Gson fills using the FileName, FilePath, FileSize and FileType keys,
 * which ExpertDocument also uses. It has no setters, so its values come only from the JSON.
 */
package com.cylaza.yidingexpert.model;

import com.google.gson.annotations.SerializedName;

/**
 * One stored upload, as the upload endpoints answer it.
 */
public class FileInfo {
    @SerializedName("FileName")
    private String fileName;
    @SerializedName("FilePath")
    private String filePath;
    @SerializedName("FileSize")
    private long fileSize;
    @SerializedName("FileType")
    private String fileType;

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }
}
