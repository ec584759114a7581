/*
 * Carries one certificate record between the server's JSON and the app, with each field bound by
 * Gson to its SerializedName key. The id has no setter, so it can only come from deserialized
 * JSON; the name and file fields can also be set in code. The file fields use the same keys as
 * FileInfo.
 */
package com.cylaza.yidingexpert.model;

import com.google.gson.annotations.SerializedName;

/**
 * A certificate on the expert's account; FilePath is the full URL of its photo.
 */
public class ExpertDocument {
    @SerializedName("Id")
    private String id;
    @SerializedName("DocumentName")
    private String documentName;
    @SerializedName("FileName")
    private String fileName;
    @SerializedName("FilePath")
    private String filePath;
    /**
     * This is a long, so the size is not limited to the int range, and a missing key leaves 0.
     */
    @SerializedName("FileSize")
    private long fileSize;
    @SerializedName("FileType")
    private String fileType;

    public String getId() {
        return id;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
