/*
 * Wraps Volley's JsonObjectRequest, which sends a JSON object body and parses a JSON object
 * answer, and adds the signed-in bearer token to its headers through Common.getAuthHeaders.
 */
package com.cylaza.yidingexpert.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON object request that sends the signed-in expert's bearer token.
 */
public class JsonObjectRequestAuth extends JsonObjectRequest {

    public JsonObjectRequestAuth(int method, String url, JSONObject jsonRequest,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public JsonObjectRequestAuth(int method, String url,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // With a null body, JsonObjectRequest sends no request body.
        super(method, url, null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copies the base headers and adds the Authorization entry with the token that Common
        // holds when the request goes out.
        return Common.getAuthHeaders(super.getHeaders());
    }
}
