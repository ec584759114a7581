package com.cylaza.yidingexpert.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A string request with the bearer token; callers send form fields by overriding getParams().
 */
public class StringRequestAuth extends StringRequest {

    public StringRequestAuth(int method, String url,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Common.getAuthHeaders(super.getHeaders());
    }
}
