/*
 * Plays one remote video: a media controller is attached to the video view, the URL from the
 * intent is set as the source, and playback is asked for at once.
 */
package com.veltevik.collabo;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video at the URL of the extra "url", with the standard playback controls.
 */
public class VideoViewerActivity extends AppCompatActivity
{
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_viewer);

        videoView = findViewById(R.id.video_viewer);

        MediaController mediaController = new MediaController(this);
        // Anchoring to the video view places the play, pause and seek controls over that view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.requestFocus();
        // VideoView accepts start() before the stream is prepared and begins playing once
        // preparation completes.
        videoView.start();
    }
}
