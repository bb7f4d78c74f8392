/*
 * Keeps a media path for one caller and passes playback control to the shared
 * LEGOMediaPlayerInternal singleton. Play starts LEGOMediaPlayerActivity with the path in an
 * intent extra, and that activity opens, sizes and starts the media. Pause, Stop, seeking and
 * looping go straight to the singleton. Duration, position and seek act only when the singleton
 * was prepared for this object's path, compared ignoring case. isPlaying follows only the calls
 * made on this object, and rate and volume are only stored here.
 */
package com.alnolin.dcl;

import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;

public class LEGOMediaPlayer{

	private static final String LOG_TAG = "LEGOMediaPlayer";

	private boolean isPlaying;
	private Context context = null;
	private String mediaPath;
	private float rate;
	private short volume;
	
	public LEGOMediaPlayer(NativeActivity activity){
		Log.d(LOG_TAG, "constructor called");
		// Play starts the player activity from this context, which is why it sets
		// FLAG_ACTIVITY_NEW_TASK.
		context = activity.getApplicationContext();

		mediaPath = null;

		SetVolume((short)255);
        // SetLooping goes through newInstance(), so constructing this object also creates the
        // shared MediaPlayer if none exists.
        SetLooping(false);
		isPlaying = false;
	}

	public void Clear(){
		Log.d(LOG_TAG, "Clear called, clearing");
		// resetPlayer releases the shared MediaPlayer and drops the singleton, so the next
		// newInstance() call builds a player with no media, listeners or display.
		LEGOMediaPlayerInternal.newInstance().resetPlayer();

		isPlaying = false;
		mediaPath = null;
	}
	
	public void ReleaseLEGOMediaPlayer(){
		Log.d(LOG_TAG, "Destructor called, clearing");
		LEGOMediaPlayerInternal.newInstance().resetPlayer();

		isPlaying = false;
		context = null;
		mediaPath = null;
	}

	/**
	 * Only records the path and always returns true; nothing is opened or checked here, so a bad
	 * path shows up only when the activity fails to prepare it and finishes.
	 */
	public boolean SetMediaFromPath(String path, boolean stream){
		Log.d(LOG_TAG, "SetMediaFromPath called "+path);
		mediaPath = path;
		return true;
	}

    public boolean SetMediaFromURL(String url){
		Log.d(LOG_TAG, "SetMediaFromURL called "+url);
		mediaPath = url;
		return true;
	}

	/**
	 * Returns false only when no path is set. A true result means the activity was started, not
	 * that the media opened.
	 */
	public boolean Play(){
		Log.d(LOG_TAG, "Play called");
		boolean ret = false;
		if(mediaPath == null) {
			Log.d(LOG_TAG, "mediaPath is null, returning false");
			ret = false;
		}
		else {
			isPlaying = true;
			Log.d(LOG_TAG, "starting new activity");
			Intent intent = new Intent(context, LEGOMediaPlayerActivity.class);
			Log.d(LOG_TAG, "context is now: "+context);
			Log.d(LOG_TAG, "intent is now: "+intent.toString());
			// Starting an activity from a context that is not an activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(LEGOMediaPlayerActivity.MEDIA_URL_KEY, mediaPath);
			context.startActivity(intent);
			ret = true;
		}
        return ret;
	}

    public boolean Pause(){
		Log.d(LOG_TAG, "Pause called");
		isPlaying = false;
		LEGOMediaPlayerInternal.newInstance().pausePlayer();
		return true;
	}

    public boolean Stop(){
		Log.d(LOG_TAG, "Stop called");
		isPlaying = false;
		// stopPlayer prepares the player again after stopping, so GetDuration and GetPosition keep
		// working afterwards.
		LEGOMediaPlayerInternal.newInstance().stopPlayer();
		return true;
	}

	public boolean IsPlaying(){
		return isPlaying;
	}

    public long GetDuration(){
		Log.d(LOG_TAG, "GetDuration called");
		// Returns 0 unless the shared player is set up for this object's media.
		if(mediaPath != null &&
                LEGOMediaPlayerInternal.newInstance().isSetupForSpecificMedia(mediaPath)){
			return LEGOMediaPlayerInternal.newInstance().getDuration();
		}
		return 0;
	}

    public long GetPosition(){
		Log.d(LOG_TAG, "GetPosition called");
		if(mediaPath != null &&
                LEGOMediaPlayerInternal.newInstance().isSetupForSpecificMedia(mediaPath)){
			return LEGOMediaPlayerInternal.newInstance().getCurrentPosition();
		}
		return 0;
	}

	public boolean SetPosition(long msec){
		Log.d(LOG_TAG, "SetPosition called");
		// Returns false, without seeking, when the shared player is not set up for this object's
		// path.
		if(mediaPath != null &&
                LEGOMediaPlayerInternal.newInstance().isSetupForSpecificMedia(mediaPath)){
			// The cast keeps only the low 32 bits, so values above Integer.MAX_VALUE milliseconds
			// wrap.
			LEGOMediaPlayerInternal.newInstance().seekPlayerTo((int)msec);
			return true;
		}
        return false;
	}

    public boolean GetLooping(){
		// Looping is stored on the shared MediaPlayer, so it is lost when resetPlayer releases it.
		// It is kept only when prepareForMediaPath switches paths on the same player.
		return LEGOMediaPlayerInternal.newInstance().isLooping();
	}

    public boolean SetLooping(boolean loop){
		return LEGOMediaPlayerInternal.newInstance().setLooping(loop);
	}

    public float GetRate(){
		return rate;
	}

	public boolean SetRate(float rate){
		// Rate and volume stay in this object; nothing here passes them to the player.
		this.rate = rate;
		return true;
	}

    public short GetVolume(){
		return volume;
	}

	public boolean SetVolume(short vol){
		volume = vol;
		return true;
	}

	public Point GetMediaSize(){
		return new Point(100,100);
	}

    public boolean SetFullScreenDisplayMode(){
		return true;
	}
}
