/*
 * Shows one image or plays one video, chosen by which intent extra is present. An "image" URL
 * loads into the zoomable view. A "video" URL gets a thumbnail, playback controls and immediate
 * playback, and the video view's prepared and completion listeners then swap the thumbnail and
 * progress bar out and back in. With neither extra, no media is loaded.
 */
package com.talvirix.mealtemple.ui.base;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.helper.ImageViewTouchView;

public class ViewOneImageAndVdoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_one_img_vdo);

        ImageViewTouchView imageViewTouchView = findViewById(R.id.imageView);
        VideoView videoView = findViewById(R.id.videoView);

        ImageButton btnBack = findViewById(R.id.btnBacks);

        ImageView iVVideoview = findViewById(R.id.videoView_thumbnail);

        ProgressBar progressBar = findViewById(R.id.progress_bar);

        btnBack.setOnClickListener(view -> {
            finish();
        });

        // The image extra wins when both are sent, and the video widgets and progress bar are
        // hidden so only the zoomable view remains.
        if (getIntent().hasExtra("image")) {
            progressBar.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            iVVideoview.setVisibility(View.GONE);
            String url = getIntent().getStringExtra("image");
            Glide.with(imageViewTouchView).load(url).into(imageViewTouchView);

        } else if (getIntent().hasExtra("video")) {
            imageViewTouchView.setVisibility(View.GONE);

            String videoURL = getIntent().getStringExtra("video");

            // Glide loads a frame from the video URL as a placeholder, which stays visible until
            // the player is prepared.
            Glide.with(getApplicationContext()).load(videoURL).into(iVVideoview);

            //Playback controls anchored to the video view
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setKeepScreenOn(true);
            videoView.setVideoPath(videoURL);
            videoView.start();
        }

        // Once the video is ready to play, the loading indicator and the thumbnail covering the
        // player are hidden.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                iVVideoview.setVisibility(View.GONE);
            }
        });

        // At the end of playback the player is stopped, and the thumbnail is shown again together
        // with the progress bar.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                progressBar.setVisibility(View.VISIBLE);
                videoView.stopPlayback();
                iVVideoview.setVisibility(View.VISIBLE);
            }
        });
    }
}
