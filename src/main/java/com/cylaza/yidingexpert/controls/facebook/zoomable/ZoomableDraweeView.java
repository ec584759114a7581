/*
 * A Fresco Drawee view that hands every touch to a DefaultZoomableController. Each change to the
 * transform invalidates the view, and onDraw applies the controller's matrix to the canvas before
 * the normal drawing. The controller needs the drawn image's bounds and the view's size, so both
 * are sent after every layout and again when Fresco reports the final image. setImageURI builds a
 * new controller and passes the old one to the builder.
 */
package com.cylaza.yidingexpert.controls.facebook.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A Drawee view whose image is drawn through a ZoomableController's transform, so touches zoom
 * and pan it.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {
    private final ZoomableController mZoomableController;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER sets the image's 1x bounds, which limitTranslation keeps inside the view.
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build());
        mZoomableController = new DefaultZoomableController(context);
        mZoomableController.setListener(new ZoomableController.Listener() {
            @Override
            public void onTransformChanged(Matrix transform) {
                // Only schedules a redraw; onDraw reads the new matrix.
                invalidate();
            }
        });
    }

    public ZoomableController getZoomableController() {
        return mZoomableController;
    }

    public void setImageURI(Uri uri) {
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // The image's real bounds exist only once it is set, so they are sent
                        // again here; until then the controller falls back to the view bounds.
                        updateBounds();
                    }
                })
                .build());
    }

    private void updateBounds() {
        RectF imageBounds = new RectF();
        // The image's bounds as placed by FIT_CENTER inside the view, not the bitmap's pixel size.
        getHierarchy().getActualImageBounds(imageBounds);
        mZoomableController.setImageBounds(imageBounds);
        mZoomableController.setViewBounds(new RectF(0, 0, getWidth(), getHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saved and restored so the transform affects only this view's drawing.
        int saveCount = canvas.save();
        canvas.concat(mZoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The controller consumes every event while enabled, so the Drawee's own touch handling
        // runs only when zoom is disabled.
        if (mZoomableController.onTouchEvent(event)) {
            // While zoomed in, a drag pans the image instead of the screen.
            getParent().requestDisallowInterceptTouchEvent(mZoomableController.getScaleFactor() > 1f);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
