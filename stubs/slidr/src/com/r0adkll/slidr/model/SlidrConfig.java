/*
 * Stand-in for the Slidr library, written for this project.
 * Holds the settings the app passes to Slidr.attach.
 */
package com.r0adkll.slidr.model;

public class SlidrConfig {

    private final SlidrPosition position;
    private final float velocityThreshold;
    private final float distanceThreshold;

    private SlidrConfig(Builder builder) {
        this.position = builder.position;
        this.velocityThreshold = builder.velocityThreshold;
        this.distanceThreshold = builder.distanceThreshold;
    }

    /** Edge the drag starts from. */
    public SlidrPosition getPosition() {
        return position;
    }

    /** Fling speed (px/s) that closes the activity on release. */
    public float getVelocityThreshold() {
        return velocityThreshold;
    }

    /** Fraction of the width (0..1) the content must be dragged to close on release. */
    public float getDistanceThreshold() {
        return distanceThreshold;
    }

    public static class Builder {
        private SlidrPosition position = SlidrPosition.LEFT;
        private float velocityThreshold = 5f * 1000f;
        private float distanceThreshold = 0.25f;

        public Builder position(SlidrPosition position) {
            this.position = position;
            return this;
        }

        public Builder velocityThreshold(float velocityThreshold) {
            this.velocityThreshold = velocityThreshold;
            return this;
        }

        public Builder distanceThreshold(float distanceThreshold) {
            this.distanceThreshold = distanceThreshold;
            return this;
        }

        public SlidrConfig build() {
            return new SlidrConfig(this);
        }
    }
}
