/*
 * Static true/false checks on user input lengths, emptiness and password match; a null first
 * argument throws NullPointerException rather than returning false.
 */
package com.cylaza.yidingexpert.utils;

/**
 * Utility class for basic user processing
 */
public class UserUtil {

    public static boolean validatePasswordlength(String password){
        return password.length() >= 6;
    }

    public static boolean validatePasswordEmpty(String password){ return !password.isEmpty(); }

    /**
     * Case-sensitive exact match; a null second password yields false.
     */
    public static boolean validatePasswordEqual(String password, String password2){
        return password.equals(password2);
    }

    public static boolean validateUsernameLength(String username){
        return username.length() >= 3;
    }

}
