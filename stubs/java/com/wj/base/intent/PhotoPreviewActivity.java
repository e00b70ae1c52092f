// Stand-in for the photo preview screen behind PhotoPreviewIntent (com.wj.base.intent): shows the
// photo at the given path or URL full size; a tap closes it.
package com.wj.base.intent;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class PhotoPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView photo = new ImageView(this);
        photo.setBackgroundColor(Color.BLACK);
        photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(photo);
        Glide.with(this).load(getIntent().getStringExtra(PhotoPreviewIntent.EXTRA_PHOTO_PATH)).into(photo);
    }
}
