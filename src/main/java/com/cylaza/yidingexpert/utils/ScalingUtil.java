/*
 * Draws the source into a new ARGB_8888 bitmap whose size comes from the box and the chosen
 * ScalingLogic, with filtered sampling so the scaled image stays smooth.
 */
package com.cylaza.yidingexpert.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales a bitmap to a box. FIT keeps the whole image inside the box with its aspect ratio; CROP
 * fills the box exactly and cuts what overflows evenly from both sides.
 */
public class ScalingUtil {

    public enum ScalingLogic {
        CROP, FIT
    }

    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
                                            ScalingLogic scalingLogic) {
        int srcWidth = unscaledBitmap.getWidth();
        int srcHeight = unscaledBitmap.getHeight();
        Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
        Rect dstRect;
        // Any value other than FIT, null included, takes the CROP branch below.
        if (scalingLogic == ScalingLogic.FIT) {
            float scale = Math.min((float) dstWidth / srcWidth, (float) dstHeight / srcHeight);
            // Example: a 200x100 source in a 60x60 box gives a scale of min(0.3, 0.6) = 0.3 and a
            // 60x30 result. The max(1, …) keeps a very thin side from rounding to zero, which
            // createBitmap would refuse.
            dstRect = new Rect(0, 0, Math.max(1, Math.round(srcWidth * scale)),
                    Math.max(1, Math.round(srcHeight * scale)));
        } else {
            float scale = Math.max((float) dstWidth / srcWidth, (float) dstHeight / srcHeight);
            int cropWidth = Math.round(dstWidth / scale);
            int cropHeight = Math.round(dstHeight / scale);
            // Example: 200x100 into 60x60 gives a scale of 0.6 and a 100x100 crop with left 50 and
            // top 0, so the middle square of the source fills the box.
            int left = (srcWidth - cropWidth) / 2;
            int top = (srcHeight - cropHeight) / 2;
            srcRect = new Rect(left, top, left + cropWidth, top + cropHeight);
            dstRect = new Rect(0, 0, dstWidth, dstHeight);
        }
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }
}
