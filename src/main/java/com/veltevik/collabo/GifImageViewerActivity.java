package com.veltevik.collabo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import pl.droidsonroids.gif.GifImageView;

/**
 * Plays the animated GIF at the URL of the extra "url", loaded through Glide as the chat rows do.
 */
public class GifImageViewerActivity extends AppCompatActivity
{
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_image_viewer);

        gifImageView = findViewById(R.id.gif_image_viewer);
        Glide.with(this).load(getIntent().getStringExtra("url")).into(new DrawableImageViewTarget(gifImageView));
    }
}
