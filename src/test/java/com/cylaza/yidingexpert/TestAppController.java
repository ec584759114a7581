package com.cylaza.yidingexpert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.soloader.SoLoader;

/**
 * Robolectric runs the app with this in place of AppController: the JVM has no native libraries,
 * so Fresco starts with its native code off, and images are decoded into new bitmaps, since
 * Robolectric's BitmapFactory does not decode into the reused ones Fresco hands it.
 */
public class TestAppController extends AppController {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoder((image, length, qualityInfo, options) -> new CloseableStaticBitmap(
                        BitmapFactory.decodeStream(image.getInputStream()), Bitmap::recycle, qualityInfo,
                        image.getRotationAngle()))
                .experiment().setNativeCodeDisabled(true).build());
    }
}
