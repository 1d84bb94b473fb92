/*
 * Shows one remote picture: the layout is set, then Picasso fetches the URL passed in the intent
 * and draws it into the single image view.
 */
package com.veltevik.collabo;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

/**
 * Shows the picture at the URL of the extra "url".
 */
public class ImageViewerActivity extends AppCompatActivity
{
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        imageView = findViewById(R.id.image_viewer);
        // Picasso loads asynchronously and fills the view once the picture arrives.
        Picasso.get().load(getIntent().getStringExtra("url")).into(imageView);
    }
}
