package com.cylaza.yidingexpert.helpers;

import com.cylaza.yidingexpert.model.Expert;

import java.util.HashMap;
import java.util.Map;

/**
 * What every screen shares: the server's base URL (read from the base_url setting at start), the
 * signed-in token and the signed-in expert.
 */
public class Common {
    private static String baseUrl;
    private static String token;
    private static Expert expert;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * A format pattern whose one %s takes an image name.
     */
    public static String getImageUrl() {
        return baseUrl + "/images/%s";
    }

    public static String getBase_user_avatar_url() {
        return baseUrl + "/avatars/users";
    }

    public static String getBase_expert_avatar_url() {
        return baseUrl + "/avatars/experts";
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String accessToken) {
        token = accessToken;
    }

    public static Expert getExpert() {
        return expert;
    }

    public static void setExpert(Expert signedIn) {
        expert = signedIn;
    }

    /**
     * The headers every *Auth request adds to its own: the signed-in token as a bearer token.
     */
    public static Map<String, String> getAuthHeaders(Map<String, String> headers) {
        Map<String, String> result = new HashMap<>(headers);
        result.put("Authorization", "Bearer " + token);
        return result;
    }
}
