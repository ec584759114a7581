package com.cylaza.yidingexpert.model;

/**
 * One profile row: the field's type (which editor it opens), its label, its value, and whether it
 * is a required field that the expert cannot edit here.
 */
public class UserInfo {
    private String type;
    private String typeName;
    private String value;
    private boolean required;

    public UserInfo(String type, String typeName, String value, boolean required) {
        this.type = type;
        this.typeName = typeName;
        this.value = value;
        this.required = required;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getValue() {
        return value;
    }

    public boolean isRequired() {
        return required;
    }
}
