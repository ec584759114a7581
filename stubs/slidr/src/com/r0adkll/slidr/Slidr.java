/*
 * Stand-in for the Slidr library, written for this project.
 * Slidr.attach wraps an activity's content in a layout that lets the user
 * drag it from the left edge to the right and closes the activity when the
 * drag goes far or fast enough.
 */
package com.r0adkll.slidr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.r0adkll.slidr.model.SlidrConfig;

public final class Slidr {

    private static final int EDGE_DP = 24;
    private static final long ANIM_MS = 200;

    private Slidr() {
    }

    /** Call after setContentView. Wraps the decor view's content child. */
    public static void attach(Activity activity, SlidrConfig config) {
        // In this stub attach returns nothing, unlike Slidr, whose attach returns an interface for
        // locking and unlocking the slide; the position in the config is never read, so the drag
        // always runs from the left edge toward the right.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.getChildCount() == 0 || decor.getChildAt(0) instanceof SlideLayout) {
            return;
        }
        View content = decor.getChildAt(0);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        decor.removeViewAt(0);
        SlideLayout slider = new SlideLayout(activity, config);
        slider.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(slider, 0, params);
    }

    private static class SlideLayout extends FrameLayout {
        private final Activity activity;
        private final SlidrConfig config;
        private final int touchSlop;
        private final float edgeSize;
        private VelocityTracker tracker;
        private float downX;
        private float downY;
        private float dragStartX;
        private boolean fromEdge;
        private boolean dragging;
        private boolean closing;

        SlideLayout(Activity activity, SlidrConfig config) {
            super(activity);
            this.activity = activity;
            this.config = config;
            this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
            this.edgeSize = EDGE_DP * getResources().getDisplayMetrics().density;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return track(ev) && dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!track(ev)) {
                return super.onTouchEvent(ev);
            }
            if (dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                getChildAt(0).setTranslationX(Math.max(0f, ev.getX() - dragStartX));
            }
            return true;
        }

        /** Follows an edge gesture; returns false for touches it leaves alone. */
        private boolean track(MotionEvent ev) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Only a touch that starts within 24 dp of the left edge can begin a drag here,
                // while Slidr by default lets the drag start anywhere unless its edge-only option
                // is set.
                fromEdge = !closing && getChildCount() > 0 && ev.getX() <= edgeSize;
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                recycleTracker();
                if (fromEdge) {
                    tracker = VelocityTracker.obtain();
                }
            }
            if (!fromEdge || tracker == null) {
                return false;
            }
            tracker.addMovement(ev);
            if (action == MotionEvent.ACTION_MOVE && !dragging) {
                float dx = ev.getX() - downX;
                float dy = Math.abs(ev.getY() - downY);
                if (dx > touchSlop && dx > dy * 2) {
                    dragging = true;
                    dragStartX = ev.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (dragging) {
                    tracker.computeCurrentVelocity(1000);
                    release(action == MotionEvent.ACTION_UP ? tracker.getXVelocity() : 0f);
                }
                fromEdge = false;
                recycleTracker();
                return dragging;
            }
            return true;
        }

        private void release(float xVelocity) {
            final View content = getChildAt(0);
            float width = getWidth();
            boolean farEnough = content.getTranslationX() > config.getDistanceThreshold() * width;
            if (farEnough || xVelocity > config.getVelocityThreshold()) {
                closing = true;
                content.animate().translationX(width).setDuration(ANIM_MS)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                activity.finish();
                                activity.overridePendingTransition(0, 0);
                            }
                        }).start();
            } else {
                content.animate().translationX(0f).setDuration(ANIM_MS).setListener(null).start();
            }
        }

        private void recycleTracker() {
            if (tracker != null) {
                tracker.recycle();
                tracker = null;
            }
        }
    }
}
