/*
 * Gson fills these fields from the JSON keys in their SerializedName annotations, and there are no
 * setters. ReviewDate is read into a java.util.Date, so the Gson instance in use needs a date
 * format that matches the server's text.
 */
package com.cylaza.yidingexpert.model;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * A user's rating of a replied thread: three values from 1 to 5 and comma-separated tags.
 */
public class Review {
    @SerializedName("ReviewDate")
    private Date reviewDate;
    @SerializedName("Value1")
    private float value1;
    @SerializedName("Value2")
    private float value2;
    @SerializedName("Value3")
    private float value3;
    @SerializedName("Content")
    private String content;

    public Date getReviewDate() {
        return reviewDate;
    }

    public float getValue1() {
        return value1;
    }

    public float getValue2() {
        return value2;
    }

    public float getValue3() {
        return value3;
    }

    public String getContent() {
        return content;
    }
}
