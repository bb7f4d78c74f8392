/*
 * Shows the media path it was given in full screen and reports back to native code. onCreate reads
 * the path from MEDIA_URL_KEY and registers this activity as the shared player's prepared and
 * completion listener. surfaceCreated attaches the display and prepares the path, and onPrepared
 * sizes the surface and starts playback. Completion resets the player and finishes. onDestroy
 * always resets the player and calls AndroidMoviePlayerOnFinishedPlaying. Taps on the surface go
 * to AndroidMoviePlayerOnSurfaceClicked.
 */
package com.alnolin.dcl;

import android.app.Activity;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.alnolin.buildinginstructions.R;

public class LEGOMediaPlayerActivity extends Activity implements SurfaceHolder.Callback,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener,
    View.OnClickListener{

	private static String LOG_TAG = "LEGOMediaPlayerActivity";
	/**
	 * LEGOMediaPlayer.Play stores the media path under this key.
	 */
	public static final String MEDIA_URL_KEY = "media_key";

	private SurfaceHolder holder;
	private String videoPath;
	private SurfaceView mPreview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate called");
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "onCreate called post super");
		setContentView(R.layout.activity_lego_media_player);
		mPreview = findViewById(R.id.surface);
		holder = mPreview.getHolder();
		holder.addCallback(this);
		videoPath = getIntent().getStringExtra(MEDIA_URL_KEY);
		// Listeners go on the player the singleton holds right now. A resetPlayer call before
		// surfaceCreated would replace it with a new player that has no listeners.
		LEGOMediaPlayerInternal.newInstance().setPreparedListener(this);
		LEGOMediaPlayerInternal.newInstance().setCompletionListener(this);
		LEGOMediaPlayerInternal.newInstance().context = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(LOG_TAG, "onPause called");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(LOG_TAG, "onStop called");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG, "onDestroy called");
		// The shared player is released and the native side is told on every destroy, whether
		// playback completed or the activity closed some other way.
		LEGOMediaPlayerInternal.newInstance().resetPlayer();
		AndroidMoviePlayerOnFinishedPlaying();
	}

	static{
		// Loads libdcl when the class initializes, before either native method can be called.
		System.loadLibrary("dcl");
	}

	@Override
	public void	surfaceChanged(	SurfaceHolder holder, int format, int width, int height){
		Log.d(LOG_TAG,"surfaceChanged called");
	}

	@Override
	public void	surfaceCreated(	SurfaceHolder holder){
		Log.d(LOG_TAG,"surfaceCreated called");
		mPreview.setFocusable(true);
		mPreview.setClickable(true);
		// Taps on the video surface are handed to native code through onClick.
		mPreview.setOnClickListener(this);

        // The display is attached before preparing, so the video has somewhere to render once
        // onPrepared starts it.
        LEGOMediaPlayerInternal.newInstance().setDisplay(holder);
		// A media that cannot be opened closes the activity, which tells the native side.
		if(!LEGOMediaPlayerInternal.newInstance().prepareForMediaPath(videoPath))
			finish();
	}

	@Override
	public void	surfaceDestroyed(SurfaceHolder holder){
		Log.d(LOG_TAG,"surfaceDestroyed called");
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(LOG_TAG, "onPrepared called");
        setVideoSize();
        LEGOMediaPlayerInternal.newInstance().startPlayer();
	}
	
	// Fits the video surface into the screen while keeping the video's aspect ratio.
	private void setVideoSize(){
		Log.d(LOG_TAG, "setVideoSize called");
		
		int vwidth = LEGOMediaPlayerInternal.newInstance().getVideoWidth();
		int vheight = LEGOMediaPlayerInternal.newInstance().getVideoHeight(); 
		// A video height of 0 makes this float division give Infinity or NaN, not an exception.
		float vratio = (float)vwidth/vheight;
		Log.d(LOG_TAG, "video has size: "+vwidth+"x"+vheight+" ratio is "+vratio);
		
		
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		int deviceHeight = size.y;
		int deviceWidth = size.x;

		float dratio = (float)deviceWidth/deviceHeight;
		Log.d(LOG_TAG, "screen has size: "+deviceWidth+"x"+deviceHeight+" ratio is "+dratio);
		
		ViewGroup.LayoutParams vparams = mPreview.getLayoutParams();
		// Example: a 1920x1080 video (ratio 1.778) on a 1280x800 screen (ratio 1.6) takes the
		// first branch, giving 1280 wide by 720 high. Narrower videos fill the height instead.
		if(vratio > dratio){
			vparams.width = deviceWidth;
			vparams.height = (int)(deviceWidth / vratio);
		}
		else{
			vparams.width = (int)(deviceHeight * vratio);
			vparams.height = deviceHeight;
		}
		mPreview.setLayoutParams(vparams);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(LOG_TAG, "onCompletion called");
		LEGOMediaPlayerInternal.newInstance().resetPlayer();
        // finish() leads to onDestroy, which resets through the singleton again and notifies
        // native code.
        finish();
	}

	@Override
	public void onClick(View v) {
		Log.d(LOG_TAG, "onClick called");
		// No local handling; the tap is reported to native code only.
		AndroidMoviePlayerOnSurfaceClicked();
	}

	public native void AndroidMoviePlayerOnFinishedPlaying();
	public native void AndroidMoviePlayerOnSurfaceClicked();
}
