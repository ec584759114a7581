package com.cylaza.yidingexpert.helpers;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.cylaza.yidingexpert.R;

import org.json.JSONObject;

/**
 * Tells the user why a request failed: no answer at all, or the server's own message.
 */
public class VolleyErrorHelper {

    public static void handleError(VolleyError error, Context context) {
        Toast.makeText(context, getMessage(error, context), Toast.LENGTH_SHORT).show();
    }

    private static String getMessage(VolleyError error, Context context) {
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            return context.getString(R.string.network_exception);
        }
        try {
            String message = new JSONObject(new String(response.data, "UTF-8")).optString("Message");
            if (!message.isEmpty()) {
                return message;
            }
        } catch (Exception e) {
            // Not a JSON answer: fall through to the general message.
        }
        return context.getString(R.string.server_exception);
    }
}
