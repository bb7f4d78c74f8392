/*
 * A runnable example that plays one media through the engine's whole sequence of calls and prints
 * what the engine reads at each step. It also holds the decoder and window helpers that
 * LEGOMediaPlayerTest uses. System properties choose the media, its duration and its video size,
 * with defaults. Time moves by idling the main looper in quarters of the duration.
 */
package com.alnolin.dcl;

import static org.robolectric.Shadows.shadowOf;

import android.app.NativeActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alnolin.buildinginstructions.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does the native engine's part and no more, on Robolectric as the Android host.
 * mvn -B -q test -Dtest=NativeHostExample -Dmedia=<path or URL> -Dduration=<ms> -Dvideo=<width>x<height>
 */
@RunWith(RobolectricTestRunner.class)
public class NativeHostExample {

	@Test
	public void playThrough() {
		// Sends Android log output to stdout, so it interleaves with the engine lines printed
		// here.
		ShadowLog.stream = System.out;
		String media = System.getProperty("media", "/sdcard/intro.mp4");
		int duration = Integer.parseInt(System.getProperty("duration", "8000"));
		// "1920x1080" splits into "1920" and "1080". A value without an x leaves no second
		// element, and reading video[1] throws.
		String[] video = System.getProperty("video", "1920x1080").split("x");

		decoder(media, duration, Integer.parseInt(video[0]), Integer.parseInt(video[1]));

		// The engine: LEGOMediaPlayer on its NativeActivity, the media, then Play.
		LEGOMediaPlayer player = new LEGOMediaPlayer(Robolectric.buildActivity(NativeActivity.class).get());
		if(Uri.parse(media).getScheme() != null)
			player.SetMediaFromURL(media);
		else
			player.SetMediaFromPath(media, false);
		System.out.println("engine: Play -> " + player.Play());

		ActivityController<LEGOMediaPlayerActivity> controller = window();
		SurfaceView surface = controller.get().findViewById(R.id.surface);

		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// With the default 8000 ms, each quarter is 2000 ms and the seek below goes to 4000.
		looper.idleFor(Duration.ofMillis(duration / 4));
		report("playing", player);
		surface.performClick();
		System.out.println("engine: SetPosition(" + duration / 2 + ") -> " + player.SetPosition(duration / 2));
		looper.idleFor(Duration.ofMillis(duration / 4));
		report("after SetPosition and a quarter", player);
		System.out.println("engine: Pause -> " + player.Pause());
		looper.idleFor(Duration.ofMillis(duration / 4));
		report("paused for a quarter", player);
		// Stop stops, then prepares again without starting; Play again plays from the start to the end.
		System.out.println("engine: Stop -> " + player.Stop());
		looper.idleFor(Duration.ofMillis(duration / 4));
		report("stopped for a quarter", player);
		System.out.println("engine: Play -> " + player.Play());
		// The second Play starts a new activity, so window must launch it again.
		controller = window();
		// A full duration of idling reaches the end, so the activity should be finishing.
		looper.idleFor(Duration.ofMillis(duration));
		System.out.println("at the end the activity is finishing: " + controller.get().isFinishing());
		controller.destroy();
		player.Clear();
		report("cleared", player);
	}

	// The device's decoder: the media's duration, and the video size and state checks of every player.
	static void decoder(String media, int duration, int width, int height) {
		// The second MediaInfo argument is the preparation delay; 0 lets prepare complete without
		// waiting.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(duration, 0));
		// The listener is replaced on each call. The latest size applies to every player created
		// afterwards.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
			// The video size is written into the shadow's fields by reflection.
			ReflectionHelpers.setField(shadow, "videoWidth", width);
			ReflectionHelpers.setField(shadow, "videoHeight", height);
			// EMULATE makes calls in the wrong player state behave as on a device instead of being
			// ignored or thrown.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
	}

	// The window: launches the activity that Play started, creates its surface and runs what that posts.
	static ActivityController<LEGOMediaPlayerActivity> window() {
		// The intent that Play recorded, or null if Play started nothing.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<LEGOMediaPlayerActivity> controller = Robolectric.buildActivity(LEGOMediaPlayerActivity.class, intent).setup();
		SurfaceView surface = controller.get().findViewById(R.id.surface);
		// The surface callbacks are called by hand so the activity receives surfaceCreated.
		for(SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
		// Runs whatever surfaceCreated posted, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static void report(String when, LEGOMediaPlayer player) {
		// Prints the three values the engine polls during playback.
		System.out.println("engine reads, " + when + ": GetDuration " + player.GetDuration() + ", GetPosition "
				+ player.GetPosition() + ", IsPlaying " + player.IsPlaying());
	}
}
