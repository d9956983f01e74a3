/*
 * Robolectric tests for the music screen and for adding sound to the rendered video. musicScreen()
 * opens the screen from the main screen's sources dialog, then registers a 3000 ms duration for
 * every listed item so the shadow media player can load them. The tests step through playback,
 * pause, seeking, end of track, and the Done or Cancel result that sets or leaves main.mMusicItem.
 * The last test runs the real ffmpeg and ffprobe tools on the video and the merged output.
 */
package com.quatevio.easyphotoslidesfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.quatevio.easyphotoslidesfree.Engine.FFMpegWrapper;
import com.quatevio.easyphotoslidesfree.Engine.Helper;
import com.quatevio.easyphotoslidesfree.Engine.MusicItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/**
	 * The tone is used both as a gallery song and as the audio input to mergeWithAudio.
	 */
	static final File TONE = new File("src/main/assets/tone_low.wav");

	/** Picks a source in the music sources dialog and opens the music screen with its sounds playable. */
	static ActivityController<MusicScreenActivity> musicScreen(MainScreenActivity main, int source) {
		main.showMusicSourcesDialog();
		// In these tests source 0 lists the music on storage and source 1 lists the app's own
		// tones.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		ActivityController<MusicScreenActivity> c = Robolectric.buildActivity(MusicScreenActivity.class,
				shadowOf(main).peekNextStartedActivity()).setup();
		// Media info is added after setup(), which works because playback only begins later, when
		// an item is clicked.
		for (MusicItem i : c.get().mMusics)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(i.mUri), new ShadowMediaPlayer.MediaInfo(3000, 0));
		return c;
	}

	static MusicScreenActivity music(MainScreenActivity main, int source) {
		return musicScreen(main, source).get();
	}

	static void assertPlays(MusicScreenActivity m, int item, ShadowMediaPlayer.State state) {
		// Checks both the player's state and which item's Uri it has loaded.
		assertEquals(state, shadowOf(m.mPlayer).getState());
		assertEquals(DataSource.toDataSource(m.mMusics.get(item).mUri), shadowOf(m.mPlayer).getDataSource());
	}

	static void ended(MusicScreenActivity m) {
		// Four seconds run past the 3000 ms track, so the shadow player completes; the screen must
		// then release the player and show the play icon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(m.mPlayer);
		assertEquals(R.drawable.icon_play,
				shadowOf(m.mPausePlayButton.getCompoundDrawables()[0]).getCreatedFromResId());
	}

	static String probe(String path) throws Exception {
		// With csv=p=0 each stream prints one line, such as "video" and then "audio,2" for a
		// two-channel track.
		return TestSupport.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,channels",
				"-of", "csv=p=0", path).trim();
	}

	@Test
	public void musicButtonAsksForUpgrade() {
		TestSupport.mount();
		MainScreenActivity main = TestSupport.launch();
		main.findViewById(R.id.music).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The music button shows an upgrade dialog in this build; the positive button opens the
		// store page of the other package.
		assertEquals("Please upgrade", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.quatevio.easyphotoslides", market.getDataString());

		main.findViewById(R.id.music).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only closes the dialog and starts nothing.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void galleryMusicIsListedPlayedAndKept() throws Exception {
		File song = new File(TestSupport.mount(), "Music/song.wav");
		song.getParentFile().mkdirs();
		Files.copy(TONE.toPath(), song.toPath());
		MainScreenActivity main = TestSupport.launch();
		ActivityController<MusicScreenActivity> screen = musicScreen(main, 0);
		MusicScreenActivity m = screen.get();
		assertEquals(1, m.mListView.getAdapter().getCount());
		MusicItem s = m.mMusics.get(0);
		// The title is the file name without its extension, and the 3000 ms duration comes from
		// the media info added in musicScreen().
		assertEquals(Arrays.asList(song.getAbsolutePath(), "song.wav", "song", TONE.length(), 3000L),
				Arrays.asList(s.mUri, s.mFileName, s.mTitle, s.mSize, s.mDuration));

		m.mListView.performItemClick(null, 0, 0);
		assertPlays(m, 0, STARTED);
		// The seek bar's range is the track's duration in milliseconds.
		assertEquals(3000, m.mSeekBar.getMax());
		// Another app in front releases the player; back on the screen, Play plays again.
		screen.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
		m.mPausePlayButton.performClick();
		assertPlays(m, 0, STARTED);
		m.mDone.performClick();
		TestSupport.back(main, m);
		// Done hands the chosen item back to the main screen.
		assertEquals(song.getAbsolutePath(), main.mMusicItem.mUri);
	}

	@Test
	public void defaultSoundsAreTheAppTonesWithPlaybackControls() throws Exception {
		TestSupport.mount();
		MainScreenActivity main = TestSupport.launch();
		MusicScreenActivity m = music(main, 1);
		List<String> names = new ArrayList<>();
		for (MusicItem i : m.mMusics) {
			names.add(i.mFileName);
			assertEquals(new File(Helper.getParentDir(), i.mFileName).getAbsolutePath(), i.mUri);
			// Every default tone is copied to the app folder at the same 24078-byte size.
			assertEquals(24078, new File(i.mUri).length());
		}
		Collections.sort(names);
		assertEquals(Arrays.asList("tone_high.wav", "tone_low.wav", "tone_mid.wav"), names);

		m.mListView.performItemClick(null, 1, 1);
		assertPlays(m, 1, STARTED);
		// With the middle item playing, both prev and next are enabled; each button is disabled at
		// its end of the list.
		assertTrue(m.mPlayPrevButton.isEnabled() && m.mPlayNextButton.isEnabled());
		m.mPlayNextButton.performClick();
		assertPlays(m, 2, STARTED);
		assertFalse(m.mPlayNextButton.isEnabled());
		m.mPlayPrevButton.performClick();
		m.mPlayPrevButton.performClick();
		assertPlays(m, 0, STARTED);
		assertFalse(m.mPlayPrevButton.isEnabled());
		m.mPausePlayButton.performClick();
		assertPlays(m, 0, PAUSED);
		// Calls the listener directly with fromUser true, the way a drag would, so the paused
		// player seeks to 700 ms.
		shadowOf(m.mSeekBar).getOnSeekBarChangeListener().onProgressChanged(m.mSeekBar, 700, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(700, m.mPlayer.getCurrentPosition());
		m.mPausePlayButton.performClick();
		assertPlays(m, 0, STARTED);

		// At each end the player is released and Play shows; a tap or Play still plays.
		ended(m);
		m.mListView.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertPlays(m, 2, STARTED);
		ended(m);
		m.mPausePlayButton.performClick();
		assertPlays(m, 2, STARTED);
		ended(m);

		m.mDone.performClick();
		TestSupport.back(main, m);
		assertEquals(m.mMusics.get(2).mUri, main.mMusicItem.mUri);
	}

	@Test
	public void cancelAndDoneWithoutChoiceKeepNoMusic() {
		TestSupport.mount();
		MainScreenActivity main = TestSupport.launch();
		MusicScreenActivity m = music(main, 1);
		m.mListView.performItemClick(null, 0, 0);
		m.mCancel.performClick();
		// Cancel releases the player, so the shadow is in the END state.
		assertEquals(END, shadowOf(m.mPlayer).getState());
		TestSupport.back(main, m);
		ActivityController<MusicScreenActivity> screen = musicScreen(main, 1);
		// recreate() rebuilds the screen as a screen turn does, while no item has been chosen yet.
		m = screen.recreate().get(); // turned with nothing chosen
		// The last sound fails to load: the skip to the next leaves nothing chosen.
		ShadowMediaPlayer.addException(DataSource.toDataSource(m.mMusics.get(2).mUri), new IOException());
		m.mListView.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		m.mDone.performClick();
		// Done with nothing chosen returns RESULT_CANCELED, so the main screen keeps no music.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(m).getResultCode());
		TestSupport.back(main, m);
		assertNull(main.mMusicItem);
	}

	@Test
	public void videoWithMusicHasItsSound() throws Exception {
		MainScreenActivity main = TestSupport.withPhotos(Color.RED);
		File root = Environment.getExternalStorageDirectory();
		MusicScreenActivity m = music(main, 1);
		m.mListView.performItemClick(null, 0, 0);
		m.mDone.performClick();
		TestSupport.back(main, m);
		// A copy of ffmpeg cut short before its chmod is copied again.
		Files.write(new File(main.getApplicationInfo().dataDir, "ffmpeg").toPath(), new byte[] { '#' });

		String video = TestSupport.start(main).getIntent().getStringExtra("PATH");
		// The output has a two-channel audio track made from the chosen tone.
		assertEquals("video\naudio,2", probe(video));
		long raw = new File(Helper.getMoviesDir(), "out.raw").length();
		// out.raw should hold 3 s × 44100 Hz × 4 bytes per frame = 529200 bytes, within 1024.
		assertEquals(3 * 44100 * 4, raw, 1024);

		String merged = new File(root, "merged.mp4").getAbsolutePath();
		assertEquals(merged, FFMpegWrapper.mergeWithAudio(main, video, TONE.getAbsolutePath(), merged));
		// The merged file takes its mono audio from the tone.
		assertEquals("video\naudio,1", probe(merged));
		// Converting a file that does not exist returns null.
		assertNull(FFMpegWrapper.convertToPCM(main, new File(root, "none.wav").getPath(), root.getPath()));
	}
}
