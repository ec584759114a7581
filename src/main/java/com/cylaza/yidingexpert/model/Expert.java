/*
 * Holds the signed-in expert's profile as Gson reads it from the server's JSON, with each field
 * bound to the key in its SerializedName. Only the avatar can be changed after reading; every
 * other field is set by deserialization alone.
 */
package com.cylaza.yidingexpert.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in expert's profile; Certification is the number of certificates on file.
 */
public class Expert {
    @SerializedName("UserName")
    private String userName;
    @SerializedName("Name")
    private String name;
    @SerializedName("Sex")
    private String sex;
    @SerializedName("PhoneNumber")
    private String phoneNumber;
    @SerializedName("DocumentNumber")
    private String documentNumber;
    /**
     * This is a primitive int, so a missing or null Certification key leaves 0 rather than null.
     */
    @SerializedName("Certification")
    private int certification;
    @SerializedName("Email")
    private String email;
    @SerializedName("Address")
    private String address;
    @SerializedName("Brief")
    private String brief;
    @SerializedName("Avatar")
    private String avatar;
    @SerializedName("Skill")
    private String skill;

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public int getCertification() {
        return certification;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getBrief() {
        return brief;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * This is the only setter, so a new avatar name can be stored on an existing Expert without
     * reading the profile again.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSkill() {
        return skill;
    }
}
