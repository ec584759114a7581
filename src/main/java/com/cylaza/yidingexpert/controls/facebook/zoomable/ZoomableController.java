package com.cylaza.yidingexpert.controls.facebook.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Turns touch events into a view transformation such as translation and scaling. Use
 * {@link #setListener} to be notified of transformation changes; {@link #getTransform()}
 * returns the current transformation.
 */
public interface ZoomableController {

    /** Listener for changes in the view transformation */
    public interface Listener {

        /** Called whenever the transformation changes */
        public void onTransformChanged(Matrix transform);
    }

    /** Notifies controller of the received touch event */
    public boolean onTouchEvent(MotionEvent event);

    /** Sets the view bounds. */
    public void setViewBounds(RectF viewBounds);

    /** Sets the image bounds. */
    public void setImageBounds(RectF imageBounds);

    /** Returns the current transformation matrix */
    public Matrix getTransform();

    /** Sets the listener */
    public void setListener(Listener listener);

    /** Returns the scale factor. */
    public float getScaleFactor();

    /** Returns whether the controller is enabled or not. */
    public boolean isEnabled();

    /** Enables or disables the controller. */
    public void setEnabled(boolean enabled);
}
