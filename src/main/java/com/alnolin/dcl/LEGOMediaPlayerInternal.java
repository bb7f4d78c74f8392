/*
 * Holds one process-wide android MediaPlayer and the path it was last prepared for. newInstance()
 * creates the holder lazily. resetPlayer releases the player and clears the holder, so the next
 * newInstance() gets a fresh MediaPlayer with no path, listeners or display. Each method checks
 * mediaPlayer for null and returns false, 0 or nothing when it is gone. currentFilePath is set
 * only by a successful prepareForMediaPath, and the two "specific media" checks compare it
 * ignoring case.
 */
package com.alnolin.dcl;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class LEGOMediaPlayerInternal{
	private static String LOG_TAG = "LEGOMediaPlayerInternal";

	private MediaPlayer mediaPlayer = null;
	private String currentFilePath = null;
	/**
	 * Null until the first newInstance() call, and again after resetPlayer releases the player.
	 */
	private static LEGOMediaPlayerInternal mLEGOMediaPlayerInternal = null;
	
	public Context context;
	
	private LEGOMediaPlayerInternal(){
		Log.d(LOG_TAG, "private constructor called");
		context = null;
		mediaPlayer = null;
		currentFilePath = null;
		if(mediaPlayer == null)
			mediaPlayer = new MediaPlayer();
	}
	
	/**
	 * Returns the existing holder. A new one, with a new MediaPlayer, is created only when none
	 * exists.
	 */
	public static LEGOMediaPlayerInternal newInstance(){
		if(mLEGOMediaPlayerInternal == null)
			mLEGOMediaPlayerInternal = new LEGOMediaPlayerInternal();
		return mLEGOMediaPlayerInternal;
	}
	
	public void resetPlayer(){
		Log.d(LOG_TAG, "resetPlayer called");
		// When the player is already null, only currentFilePath is cleared and the singleton stays
		// as it is.
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.reset();
			// After stop, reset and release, this MediaPlayer can no longer be used, so the field
			// is cleared.
			mediaPlayer.release();
			mediaPlayer = null;
			// Drop the singleton so the next newInstance() builds a fresh player.
			mLEGOMediaPlayerInternal = null;
		}
		currentFilePath = null;
	}

	public void pausePlayer(){
		Log.d(LOG_TAG, "pausePlayer called");
		if(mediaPlayer != null){
			// Pausing a player that is paused, stopped or unprepared does nothing.
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
			}
		}
	}

	public void stopPlayer(){
		Log.d(LOG_TAG, "stopPlayer called");
		if(mediaPlayer != null){
			mediaPlayer.stop();
			// After stop() the player must be prepared again before start or seekTo. The prepared
			// listener is dropped first, so preparing does not start playback again. A failure is
			// only printed and leaves it stopped.
			mediaPlayer.setOnPreparedListener(null);
			try { mediaPlayer.prepare(); } catch (IOException e) { e.printStackTrace(); }
		}
	}

	public void startPlayer(){
		Log.d(LOG_TAG, "startPlayer called");
		if(mediaPlayer != null){
			// Calling this while already playing has no effect.
			if(!mediaPlayer.isPlaying())
				mediaPlayer.start();
		}
	}

	public void seekPlayerTo(int msec){
		Log.d(LOG_TAG, "seekPlayerTo called");
		if(mediaPlayer != null)
			mediaPlayer.seekTo(msec);
	}

	public boolean  prepareForMediaPath(String mediaPath){
		Log.d(LOG_TAG, "prepareForMediaPath "+mediaPath+" called");
		// Returns false after resetPlayer released the player; a fresh one is only made through
		// newInstance().
		if(mediaPlayer == null){
			Log.d(LOG_TAG, "mediaPlayer is null, returning");
			return false;
		}
		try {
			// setDataSource is only valid on an idle player, so a player already set up for a path
			// is reset first, keeping its looping. prepare() blocks the calling thread until the
			// media is ready. IOException is printed and returns false.
			if(currentFilePath != null){
				boolean looping = mediaPlayer.isLooping();
				mediaPlayer.reset();
				mediaPlayer.setLooping(looping);
			}
			mediaPlayer.setDataSource(mediaPath);
			mediaPlayer.prepare();
			currentFilePath = mediaPath;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean isMediaPlayerPlaying(){
		if(mediaPlayer != null){
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	/**
	 * True only while playing media whose prepared path equals path ignoring case. A null path
	 * gives false, because equalsIgnoreCase(null) is false.
	 */
	public boolean isPlayingSpecificMedia(String path){
		if(mediaPlayer != null)
			if(mediaPlayer.isPlaying() &&
					currentFilePath != null &&
					currentFilePath.equalsIgnoreCase(path))
				return  true;
		return false;
	}

	/**
	 * Does not look at playing state, so callers can read duration and position while paused or
	 * stopped.
	 */
	public boolean isSetupForSpecificMedia(String path){
		if(path != null &&
				currentFilePath != null &&
				mediaPlayer != null &&
				currentFilePath.equalsIgnoreCase(path))
			return true;
		return false;
	}

	/**
	 * Position in milliseconds, or 0 when the player was released.
	 */
	public int getCurrentPosition(){
		if(mediaPlayer != null)
			return mediaPlayer.getCurrentPosition();
		return 0;
	}

	public int getDuration(){
		if(mediaPlayer != null)
			return mediaPlayer.getDuration();
		return 0;
	}

	public boolean isLooping(){
		if(mediaPlayer != null){
			return mediaPlayer.isLooping();
		}
		return false;
	}

	public boolean setLooping(boolean looping){
		if(mediaPlayer != null){
			mediaPlayer.setLooping(looping);	
			return true;
		}
		return false;
	}
	
	/**
	 * These setters do nothing once the player is released. Listeners and display set on an
	 * earlier player are not carried over.
	 */
	public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener){
		if(mediaPlayer != null){
			Log.d(LOG_TAG, "setCompletionListener called with "+completionListener);
			mediaPlayer.setOnCompletionListener(completionListener);
		}
	}
	
	public void setPreparedListener(MediaPlayer.OnPreparedListener preparedListener){
		if(mediaPlayer != null){
			Log.d(LOG_TAG, "setPreparedListener called with "+preparedListener);
			mediaPlayer.setOnPreparedListener(preparedListener);
		}
	}
	
	public void setDisplay(SurfaceHolder sh){
		if(mediaPlayer != null){
			Log.d(LOG_TAG, "setDisplay called with "+sh);
			mediaPlayer.setDisplay(sh);
		}
	}
	
	/**
	 * MediaPlayer reports 0 when there is no video or its size is not yet known.
	 */
	public int getVideoWidth(){
		if(mediaPlayer != null){
			Log.d(LOG_TAG, "getVideoWidth called");
			return mediaPlayer.getVideoWidth();
		}
		return 0;
	}
	
	public int getVideoHeight(){
		if(mediaPlayer != null){
			Log.d(LOG_TAG, "getVideoHeight called");
			return mediaPlayer.getVideoHeight();
		}
		return 0;
	}
}
