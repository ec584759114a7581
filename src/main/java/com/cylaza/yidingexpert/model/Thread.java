/*
 * Maps a post from the server's JSON with Gson, with each field bound to the key in its
 * SerializedName, and exposes it read-only. Status is a number that comes with its own StatusName
 * label, and the Reply fields hold the reply's details. Inside this package, and wherever this
 * class is imported by name, Thread means this class, so java.lang.Thread must then be written out
 * in full.
 */
package com.cylaza.yidingexpert.model;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * A user's post (thread) as the server sends it; dates arrive as yyyy-MM-dd'T'HH:mm:ss.
 */
public class Thread {
    @SerializedName("Id")
    private String id;
    @SerializedName("Number")
    private String number;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("UserAvatar")
    private String userAvatar;
    @SerializedName("Content")
    private String content;
    /**
     * This is kept as the one raw string the server sends; splitting it into image names is left
     * to whoever reads it.
     */
    @SerializedName("ImageList")
    private String imageList;
    @SerializedName("PostDate")
    private Date postDate;
    /**
     * This is a primitive int, so a post whose JSON lacks Status reads as 0.
     */
    @SerializedName("Status")
    private int status;
    @SerializedName("StatusName")
    private String statusName;
    @SerializedName("ReplyDate")
    private Date replyDate;
    @SerializedName("ReplyName")
    private String replyName;
    @SerializedName("ReplyAge")
    private String replyAge;
    @SerializedName("ReplyValue")
    private String replyValue;
    @SerializedName("ReplyResult")
    private String replyResult;

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getContent() {
        return content;
    }

    public String getImageList() {
        return imageList;
    }

    public Date getPostDate() {
        return postDate;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public Date getReplyDate() {
        return replyDate;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getReplyAge() {
        return replyAge;
    }

    public String getReplyValue() {
        return replyValue;
    }

    public String getReplyResult() {
        return replyResult;
    }
}
