/*
 * Robolectric tests that drive LEGOMediaPlayer the way the engine does: set the media, call Play,
 * then use NativeHostExample.window to launch the LEGOMediaPlayerActivity that Play started and
 * create its surface. Playback time moves only when the main looper is idled, so positions are
 * checked after exact idle spans. Every player shares LEGOMediaPlayerInternal.newInstance(); the
 * tests compare that instance across calls to see when it is replaced, and reset it after each
 * test. The order is always: register decoder info, set media, Play, then window.
 */
package com.alnolin.dcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NativeActivity;
import android.graphics.Point;
import android.os.Looper;
import android.view.ViewGroup;

import com.alnolin.buildinginstructions.R;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Playback driven the way the engine drives LEGOMediaPlayer from its NativeActivity. */
@RunWith(RobolectricTestRunner.class)
public class LEGOMediaPlayerTest {
	/**
	 * PATH and URL get decoder info in setUp; MISSING never does, and one test makes it fail with
	 * an IOException instead.
	 */
	private static final String PATH = "/sdcard/intro.mp4";
	private static final String URL = "http://localhost/outro.mp4";
	private static final String MISSING = "/sdcard/missing.mp4";

	private LEGOMediaPlayer player;

	@Before
	public void setUp() {
		// Each decoder call replaces the create listener, so every player created after this gets
		// 1920x1080 until a test registers another size.
		NativeHostExample.decoder(PATH, 10000, 1920, 1080);
		NativeHostExample.decoder(URL, 3000, 1920, 1080);
		// The NativeActivity is only built, never created, since the player just needs it as its
		// host.
		player = new LEGOMediaPlayer(Robolectric.buildActivity(NativeActivity.class).get());
	}

	@After
	public void tearDown() {
		// The shared player outlives each test, so it is reset here to keep playback state from
		// reaching the next one.
		LEGOMediaPlayerInternal.newInstance().resetPlayer();
	}

	// Plays, then the window shows the activity that Play started.
	private ActivityController<LEGOMediaPlayerActivity> play() {
		// Play must succeed, or no activity is started and window would find no intent.
		assertTrue(player.Play());
		return NativeHostExample.window();
	}

	private static void idleFor(long msec) {
		// Idling the main looper for msec moves the player's position by the same amount, as the
		// 1000 after idleFor(1000) checks rely on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(msec));
	}

	@Test
	public void playShowsTheMediaFullScreenInItsRatio() {
		player.SetMediaFromPath(PATH, false);
		LEGOMediaPlayerActivity activity = play().get();

		assertEquals(PATH, activity.getIntent().getStringExtra(LEGOMediaPlayerActivity.MEDIA_URL_KEY));
		assertTrue(LEGOMediaPlayerInternal.newInstance().isPlayingSpecificMedia(PATH));
		Point screen = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(screen);
		ViewGroup.LayoutParams params = activity.findViewById(R.id.surface).getLayoutParams();
		assertEquals(screen.x, params.width);
		// A wide video fills the width. For example, a 480-pixel-wide screen gives a height of
		// (int)(480 / 1.7778) = 270.
		assertEquals((int)(screen.x / (1920f / 1080)), params.height);
	}

	@Test
	public void aTallVideoIsFittedToTheScreenHeight() {
		NativeHostExample.decoder(PATH, 10000, 1080, 1920);
		// Clear drops the shared player, so the next Play creates one through the new tall-video
		// listener.
		player.Clear();
		player.SetMediaFromPath(PATH, false);
		LEGOMediaPlayerActivity activity = play().get();

		Point screen = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(screen);
		ViewGroup.LayoutParams params = activity.findViewById(R.id.surface).getLayoutParams();
		// A tall video fills the height. For example, an 800-pixel-high screen gives a width of
		// (int)(800 * 0.5625) = 450.
		assertEquals((int)(screen.y * (1080f / 1920)), params.width);
		assertEquals(screen.y, params.height);
	}

	@Test
	public void playWithoutPlayableMediaShowsNothing() {
		// With no media set, Play fails and starts no activity.
		assertFalse(player.Play());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		ShadowMediaPlayer.addException(DataSource.toDataSource(MISSING), new IOException("no such file"));
		player.SetMediaFromPath(MISSING, false);
		// A source that fails to load still starts the activity, but it finishes at once.
		assertTrue(play().get().isFinishing());
	}

	@Test
	public void playAgainAfterPauseOrLeavingTheScreenPlaysFromTheStart() {
		player.SetMediaFromPath(PATH, false);
		play();
		idleFor(1000);
		player.Pause();
		ActivityController<LEGOMediaPlayerActivity> controller = play();
		idleFor(1000);
		// The position is 1000 and not 2000, so Play after Pause restarts from zero.
		assertEquals(1000, player.GetPosition());

		// Back before the end releases the player.
		controller.destroy();
		// Duration 0 shows the player was released.
		assertEquals(0, player.GetDuration());
		play();
		idleFor(1000);
		assertEquals(1000, player.GetPosition());
	}

	@Test
	public void controlsReachTheSharedPlayerOnlyOnceSetUpForThisMedia() {
		player.SetMediaFromPath(PATH, false);
		assertEquals(0, player.GetDuration());
		assertEquals(0, player.GetPosition());
		// Before Play has set up the player for this media, the getters read 0 and seeking is
		// refused.
		assertFalse(player.SetPosition(500));

		play();
		assertEquals(10000, player.GetDuration());
		idleFor(1000);
		assertEquals(1000, player.GetPosition());
		assertTrue(player.SetPosition(4000));
		// Idling for zero time runs the posted seek without moving the clock.
		idleFor(0);
		assertEquals(4000, player.GetPosition());
		assertTrue(player.Pause());
		idleFor(1000);
		assertEquals(4000, player.GetPosition());
		assertFalse(player.IsPlaying());
		assertTrue(player.Stop());
		idleFor(1000);
		// After Stop, time passes without the shared player playing.
		assertFalse(LEGOMediaPlayerInternal.newInstance().isMediaPlayerPlaying());
	}

	@Test
	public void loopingIsAppliedAndReadBack() {
		assertTrue(player.SetLooping(true));
		assertTrue(player.GetLooping());
		assertTrue(player.SetLooping(false));
		assertFalse(player.GetLooping());
	}

	@Test
	public void endOfPlaybackResetsThePlayerAndFinishes() {
		player.SetMediaFromPath(PATH, false);
		ActivityController<LEGOMediaPlayerActivity> controller = play();
		LEGOMediaPlayerInternal shared = LEGOMediaPlayerInternal.newInstance();

		// Idling for the whole 10000 ms reaches the end of the media.
		idleFor(10000);
		assertTrue(controller.get().isFinishing());
		// The end of playback replaces the shared instance.
		assertNotSame(shared, LEGOMediaPlayerInternal.newInstance());
		assertEquals(0, player.GetDuration());
		// Destroying the activity tells the engine through libdcl.
		controller.destroy();
	}

	@Test
	public void tapOnTheVideoIsHandled() {
		player.SetMediaFromPath(PATH, false);
		// performClick returns true only when the surface has a click listener.
		assertTrue(play().get().findViewById(R.id.surface).performClick());
	}

	@Test
	public void clearForgetsTheMediaAndTheNextPlayGetsAFreshPlayer() {
		player.SetMediaFromPath(PATH, false);
		play();
		LEGOMediaPlayerInternal shared = LEGOMediaPlayerInternal.newInstance();

		player.Clear();
		// Clear replaces the shared instance, and Play fails until new media is set.
		assertNotSame(shared, LEGOMediaPlayerInternal.newInstance());
		assertFalse(player.Play());
		player.SetMediaFromURL(URL);
		play();
		assertTrue(LEGOMediaPlayerInternal.newInstance().isPlayingSpecificMedia(URL));
	}
}
