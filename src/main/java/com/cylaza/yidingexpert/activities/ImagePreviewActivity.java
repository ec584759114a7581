/*
 * Takes the "url" extra, puts it into Common's image URL format string and loads the result into a
 * ZoomableDraweeView. It slides in from the right, can be closed by a drag from the left edge, and
 * plays the reverse animation on back.
 */
package com.cylaza.yidingexpert.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.cylaza.yidingexpert.R;
import com.cylaza.yidingexpert.controls.facebook.zoomable.ZoomableDraweeView;
import com.cylaza.yidingexpert.helpers.Common;

/**
 * Shows one thread image, named by the "url" extra, full screen; pinch zooms and a drag pans.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(.25f)
                .build();
        Slidr.attach(this, config);
        String url = getIntent().getStringExtra("url");
        ZoomableDraweeView ivPreview = (ZoomableDraweeView) findViewById(R.id.iv_preview);
        // The extra fills the format string's placeholder; a missing extra is formatted as the
        // text "null".
        ivPreview.setImageURI(Uri.parse(String.format(Common.getImageUrl(), url)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so the exit mirrors the slide-in animation.
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }
}
