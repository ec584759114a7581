/*
 * Stand-in for the Slidr library, written for this project.
 * Only the edge the app uses is provided.
 */
package com.r0adkll.slidr.model;

/** The screen edge a swipe-to-close drag starts from. */
public enum SlidrPosition {
    LEFT
}
