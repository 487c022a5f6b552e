/*
 * Shows one image, taken from the "url" extra, in a zoomable PhotoView loaded through Glide.
 * Tapping the image closes the activity.
 */
package com.norvevo.tms.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;
import com.norvevo.tms.driver.R;

public class ImageViewActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_view);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        PhotoView photoView = findViewById(R.id.photo_view);
        // A missing or empty URL leaves the view blank, but tapping it still closes the activity.
        if (!TextUtils.isEmpty(url)) {

            // Uses the application context, so the load is not tied to this activity's lifecycle.
            // DiskCacheStrategy.ALL caches the image on disk.
            Glide
                    .with(getApplicationContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(photoView);
        }

        photoView.setOnClickListener(this::closeActivity);

    }

    private void closeActivity(View view) {
        finish();

    }
}
