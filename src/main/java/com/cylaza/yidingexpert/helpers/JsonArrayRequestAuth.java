/*
 * Builds a Volley request that may carry a JSON object body, adds the signed-in bearer token
 * through Common.getAuthHeaders, and turns the answer into a JSONArray. Volley reads the headers
 * when it sends the request, so the token that Common holds at that moment is the one used.
 */
package com.cylaza.yidingexpert.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an optional JSON object body with the bearer token and reads a JSON array answer.
 */
public class JsonArrayRequestAuth extends JsonRequest<JSONArray> {

    public JsonArrayRequestAuth(int method, String url, JSONObject jsonRequest,
                                Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // A null object becomes a null body string, so JsonRequest sends no body at all.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    public JsonArrayRequestAuth(int method, String url,
                                Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        this(method, url, null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Common.getAuthHeaders(super.getHeaders());
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the answer's Content-Type, or with
            // PROTOCOL_CHARSET when none is given.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // An answer that is not a JSON array, a JSON object for example, ends here and reaches
            // the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
