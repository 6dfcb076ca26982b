/*
 * Full-screen image viewer: Glide loads the address from the intent's "info" extra into a bare
 * ImageView, and a tap anywhere finishes the activity.
 */
package com.valdania.mall;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/** Shows the image at extra "info"; a tap closes it. */
public class ShowImgActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setContentView(imageView);
        // Glide.with(this) ties the load to this activity's lifecycle, so the load stops when the
        // viewer closes.
        Glide.with(this).load(getIntent().getStringExtra("info")).into(imageView);
    }
}
