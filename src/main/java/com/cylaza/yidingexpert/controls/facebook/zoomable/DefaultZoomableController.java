/*
 * Holds one Matrix that the view draws through. It changes in two ways: a ScaleGestureDetector
 * calls onScale during a pinch, and onTouchEvent moves it by the shift of the pointers' mean
 * position during a plain drag. After each change, limitTranslation moves it back using the image
 * and view bounds the caller must supply, and then the listener is told. Disabling resets the
 * matrix to identity.
 */
package com.cylaza.yidingexpert.controls.facebook.zoomable;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch zooms between 1x and 4x around the fingers' focus, and a drag pans a zoomed image; the
 * image is kept covering the view (or centred where it is smaller).
 */
public class DefaultZoomableController implements ZoomableController,
        ScaleGestureDetector.OnScaleGestureListener {
    /**
     * The upper zoom limit; the lower limit of 1 is fixed in onScale.
     */
    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector mScaleDetector;
    private final Matrix mTransform = new Matrix();
    private final RectF mViewBounds = new RectF();
    private final RectF mImageBounds = new RectF();
    private Listener mListener;
    private boolean mEnabled = true;
    /**
     * The last focus point, updated on every event, including pointer changes, so each move's
     * delta is measured from the previous event.
     */
    private float mLastX;
    private float mLastY;

    public DefaultZoomableController(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        // The focus is the mean of the pointers that stay down.
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifting pointer is still in the event, so it is left out. For
        // example, with fingers at x 100 and 300 and the second lifting, the focus becomes 100
        // instead of 200, and the next move does not jump.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        // max(count, 1) avoids dividing by zero when no pointer is counted.
        float x = sumX / Math.max(count, 1);
        float y = sumY / Math.max(count, 1);
        // Pans only above 1x and not during a pinch, when onScale is changing the matrix.
        if (action == MotionEvent.ACTION_MOVE && !mScaleDetector.isInProgress() && getScaleFactor() > 1f) {
            mTransform.postTranslate(x - mLastX, y - mLastY);
            limitTranslation();
            notifyListener();
        }
        mLastX = x;
        mLastY = y;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScaleFactor();
        // The new total scale is clamped to 1..4, and only the ratio is applied. For example, at
        // 3x with a pinch factor of 2 the target is 4, so postScale multiplies by 4/3 about the
        // focus.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
        mTransform.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
        limitTranslation();
        notifyListener();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private void limitTranslation() {
        // Uses the image's rectangle once it is known, otherwise the whole view, mapped through
        // the current transform to where it is drawn now.
        RectF bounds = new RectF(mImageBounds.isEmpty() ? mViewBounds : mImageBounds);
        mTransform.mapRect(bounds);
        mTransform.postTranslate(offset(bounds.left, bounds.right, mViewBounds.left, mViewBounds.right),
                offset(bounds.top, bounds.bottom, mViewBounds.top, mViewBounds.bottom));
    }

    /**
     * Returns the shift along one axis. Content no larger than the view is centred; larger content
     * that leaves a gap at one side is pushed to that edge; otherwise the shift is 0. For example,
     * with the view at 0..100 and content at 20..220, start is past 0, so the shift is -20.
     */
    private static float offset(float start, float end, float viewStart, float viewEnd) {
        if (end - start <= viewEnd - viewStart) {
            return (viewStart + viewEnd) / 2 - (start + end) / 2;
        }
        if (start > viewStart) {
            return viewStart - start;
        }
        return end < viewEnd ? viewEnd - end : 0;
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onTransformChanged(mTransform);
        }
    }

    @Override
    public void setViewBounds(RectF viewBounds) {
        mViewBounds.set(viewBounds);
    }

    @Override
    public void setImageBounds(RectF imageBounds) {
        mImageBounds.set(imageBounds);
    }

    @Override
    public Matrix getTransform() {
        return mTransform;
    }

    @Override
    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public float getScaleFactor() {
        // Reads the x scale entry. It stands for the whole zoom because only uniform scaling and
        // translation are ever applied to the matrix.
        float[] values = new float[9];
        mTransform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        // Turning the controller off snaps the image back to 1x with no offset and redraws it.
        if (!enabled) {
            mTransform.reset();
            notifyListener();
        }
    }
}
