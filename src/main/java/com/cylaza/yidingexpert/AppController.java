/*
 * Registers itself in a static field, copies the base URL from resources into Common and
 * initialises Fresco, all when the process starts and before any screen runs. The Volley queue is
 * built on first use and then reused. Every request is tagged on the way in, so a caller can later
 * cancel a group of them by that tag.
 */
package com.cylaza.yidingexpert;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.cylaza.yidingexpert.helpers.Common;

/**
 * The application: holds the one Volley queue every screen adds its requests to, and starts Fresco.
 */
public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getInstance() returns this object from any screen; the static field
        // is null only before this point.
        mInstance = this;
        Common.setBaseUrl(getString(R.string.base_url));
        Fresco.initialize(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The application context is used, so the queue does not keep an activity alive.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) cancels every
        // request added without a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If no request was ever queued there is nothing to cancel, and the queue is not created
        // just for this.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
