/*
 * Plays the video at the "video_url" extra with standard media controls. Playback starts once the
 * VideoView reports it is prepared, and the screen closes when the video ends.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.selrilia.android.easyhome.child.R;

/**
 * 视频播放: plays extra "video_url" and closes when it ends.
 */
public class MicVideoPlayerActivity extends UBaseActivity {

	private VideoView vv_videoplayer;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_micvideoplayer);
	}

	@Override
	public void find() {
		vv_videoplayer = (VideoView) findViewById(R.id.vv_videoplayer);
	}

	@Override
	public void bind() {
		vv_videoplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// setVideoURI only begins loading asynchronously, so start waits for this
				// callback.
				vv_videoplayer.start();
			}
		});
		vv_videoplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
	}

	@Override
	public void rend() {
		setCenterTitle("视频播放");
		vv_videoplayer.setMediaController(new MediaController(this));
		// The listeners from bind are already set when this begins preparing.
		vv_videoplayer.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
	}

	@Override
	public void post() {
	}

	@Override
	public void destroy() {
		// Releases the underlying MediaPlayer when the screen is destroyed.
		vv_videoplayer.stopPlayback();
	}
}
