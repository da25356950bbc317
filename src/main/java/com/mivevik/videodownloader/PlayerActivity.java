/*
 * Plays the video at the address in the videoUrl intent extra in a VideoView with standard media
 * controls. A buffering dialog that the user cannot cancel stays up until a listener closes it.
 * PlayerPreparedListener is attached for the ready state; the error listener dismisses the dialog.
 */
package com.mivevik.videodownloader;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mivevik.vda.util.Logger;
import com.hw.avv.R;

public class PlayerActivity extends AppCompatActivity {
	private static final String TAG = Logger.tagOf(PlayerActivity.class);
	VideoView videoView;
	ProgressDialog bufferDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {      
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		String videoUrl = getIntent().getStringExtra("videoUrl");
		videoView=(VideoView)findViewById(R.id.videoView);
		bufferDialog = new ProgressDialog(this);
		bufferDialog.setTitle("Video Stream");
		bufferDialog.setMessage("Buffering...");
		bufferDialog.setIndeterminate(false);
		// Not cancelable, so only code can close it, namely the listeners attached below.
		bufferDialog.setCancelable(false);
		bufferDialog.show();
		// Any failure while setting the controller or URI is only logged; the dialog stays up in
		// that case.
		try {
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(videoView);                    
			Uri videoUri = Uri.parse(videoUrl);                 
			videoView.setMediaController(mediaController);                
			videoView.setVideoURI(videoUri);
		} catch (Exception e) {
			Logger.log( TAG,"Player", e);
		}
		videoView.requestFocus();

		// The activity is passed in so the listener can reach its view and dialog.
		videoView.setOnPreparedListener(new PlayerPreparedListener(this));
		// An unreachable or unplayable link closes the dialog too; VideoView then shows its error.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				bufferDialog.dismiss();
				return false;
			}
		});
	}
}
