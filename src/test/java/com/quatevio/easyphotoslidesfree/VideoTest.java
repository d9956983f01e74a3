/*
 * Drives the app end to end under Robolectric: TestSupport writes photos and walks the screens,
 * the Start button makes a real video file, and the host's ffprobe and ffmpeg then check its size,
 * length and colours. The finish screen's Play, Share, Save, Settings, Home and Capture buttons
 * are then checked through the intents they start and the files they leave. Each test must mount
 * storage, through withPhotos or TestSupport.mount, before launching the main screen.
 */
package com.quatevio.easyphotoslidesfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.quatevio.easyphotoslidesfree.TestSupport.addFromGallery;
import static com.quatevio.easyphotoslidesfree.TestSupport.run;
import static com.quatevio.easyphotoslidesfree.TestSupport.start;
import static com.quatevio.easyphotoslidesfree.TestSupport.withPhotos;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/**
	 * FIND_VIEWS_WITH_TEXT matches views whose text contains text, ignoring case; the first match
	 * is clicked, and the assert requires that a click listener handled it.
	 */
	static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertTrue(text, found.get(0).performClick());
	}

	/** The colour of the video's pixel (20, 20) at second t. */
	static int pixel(String video, double t) throws Exception {
		// One frame at second t, cropped to the 2x2 block at (20,20), goes to stdout as raw RGB
		// bytes; run decodes it as ISO-8859-1, so each char equals one byte, and the first three
		// chars are the top-left pixel's red, green and blue.
		String rgb = run("ffmpeg", "-v", "error", "-ss", String.valueOf(t), "-i", video, "-frames:v",
				"1", "-vf", "crop=2:2:20:20", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
		return Color.rgb(rgb.charAt(0), rgb.charAt(1), rgb.charAt(2));
	}

	static void assertColor(int expected, int actual) {
		// Shifts 0, 8 and 16 compare blue, green and red, leaving alpha out; each may differ by
		// under 40 to allow for lossy encoding, so expected 0x00FFFF against 0x1EF0F5 passes with
		// differences of 30, 15 and 10.
		for (int shift = 0; shift < 24; shift += 8)
			assertTrue(Integer.toHexString(actual),
					Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 40);
	}

	/** Share: the ACTION_SEND chooser carries the content Uri that scanning path gives. */
	static void share(FinishActivity fin, String path) throws Exception {
		click(fin, "Share");
		// getNextStartedActivity on the next line also removes the chooser, so a later call sees
		// whatever is started after it.
		TestSupport.idleUntil(() -> Intent.ACTION_CHOOSER.equals(shadowOf(fin).peekNextStartedActivity().getAction()));
		Intent send = shadowOf(fin).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		assertEquals(MediaStore.scanFile(fin.getContentResolver(), new File(path)),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	static String play(FinishActivity fin) {
		click(fin, "Play");
		Intent view = shadowOf(fin).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		assertEquals("file", view.getData().getScheme());
		return view.getData().getPath();
	}

	static void save(FinishActivity fin, String name) throws Exception {
		click(fin, "Save");
		// The Save dialog's view is the name field; idleUntil with a constant true runs the main
		// looper once, so work posted by the save finishes before the caller checks files.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> true);
	}

	@Test
	public void startMakesTheMp4OfTheRenderedPhotosAndOpensTheFinishScreen() throws Exception {
		MainScreenActivity main = withPhotos(Color.RED, Color.BLUE);
		// The first photo gets the invert filter: tap it, filter button, "Invert", "this photo".
		main.mGallery.performItemClick(null, 0, 0);
		TestSupport.idleUntil(() -> main.mSelectedGallery.getSelectedItem() != null);
		main.findViewById(R.id.filter_button).performClick();
		FiltersScreenActivity filters = TestSupport.open(main, FiltersScreenActivity.class);
		filters.mFiltersListView.performItemClick(null, 3, 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.back(main, filters);
		Dialog wait = ShadowDialog.getLatestDialog();
		TestSupport.idleUntil(() -> !wait.isShowing());

		FinishActivity fin = start(main);
		File video = new File(fin.mFilePath);
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
				video.getParentFile());
		assertTrue(video.getName().endsWith(".mp4"));
		String[] probe = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				"stream=width,height:format=duration", "-of", "default=nw=1:nk=1", video.getPath()).split("\n");
		// ffprobe prints width, height and then duration, one per line; two photos at 3 s each
		// should give 6 s.
		assertArrayEquals(new String[] { "640", "480" }, new String[] { probe[0], probe[1] });
		assertEquals(6.0, Double.parseDouble(probe[2]), 0.1);
		// 3 s a photo, in strip order: the inverted red photo, then the blue one.
		assertColor(Color.CYAN, pixel(video.getPath(), 1.5));
		assertColor(Color.BLUE, pixel(video.getPath(), 4.5));
	}

	@Test
	public void finishScreenPlaysSharesSavesAndGoesBack() throws Exception {
		MainScreenActivity main = withPhotos(Color.RED, Color.BLUE);
		FinishActivity fin = start(main);
		String made = fin.mFilePath;
		assertColor(Color.RED, ((BitmapDrawable) fin.mPreview.getDrawable()).getBitmap().getPixel(10, 10));
		assertEquals(made, play(fin));
		share(fin, made);

		// The test expects an empty name and a name with a slash both to fail, leaving the made
		// file in place.
		for (String name : new String[] { "", "12/05" }) {
			save(fin, name);
			assertEquals("Failed to save video", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertEquals(made, fin.mFilePath);
			assertTrue(new File(made).exists());
		}

		File named = new File(new File(made).getParentFile(), "party.mp4");
		// A one-byte party.mp4 already exists, so the next save must replace it: afterwards its
		// length equals the made video's, and the old path is gone.
		try (FileOutputStream old = new FileOutputStream(named)) {
			old.write(1);
		}
		long size = new File(made).length();
		save(fin, "party");
		assertFalse(new File(made).exists());
		assertEquals(size, named.length());
		assertEquals(named.getPath(), play(fin));
		share(fin, named.getPath());
		// Saving again under the current name must keep the file as it is.
		save(fin, "party");
		assertEquals(size, named.length());
		assertEquals(named.getPath(), play(fin));

		click(fin, "Settings");
		TestSupport.open(fin, FotoSlidesPrefs.class);
		click(fin, "Home");
		TestSupport.back(main, fin);
		// After Home hands the result back, the main screen is expected to have started the
		// settings screen.
		assertEquals(FotoSlidesPrefs.class.getName(),
				shadowOf(main).peekNextStartedActivity().getComponent().getClassName());

		// fin has already finished, so a fresh finish screen is built from the same intent to test
		// Capture.
		FinishActivity again = Robolectric.buildActivity(FinishActivity.class, fin.getIntent()).setup().get();
		click(again, "Capture");
		TestSupport.back(main, again);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).peekNextStartedActivity().getAction());
	}

	@Test
	public void settingsStoreTheDefaultTimeAndStartUpgradeAndFeedback() throws Exception {
		// Settings open from the finish screen; an empty strip gets there without a video.
		File root = TestSupport.mount();
		MainScreenActivity main = TestSupport.launch();
		// With an empty strip, Start still opens the finish screen.
		FinishActivity fin = start(main);
		click(fin, "Settings");
		FotoSlidesPrefs prefs = TestSupport.open(fin, FotoSlidesPrefs.class);
		// The settings list fills in after the screen is set up, so the test waits until all three
		// rows are there.
		TestSupport.idleUntil(() -> prefs.getListView().getCount() == 3);

		prefs.getListView().performItemClick(null, 0, 0);
		Intent market = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.quatevio.easyphotoslides", market.getDataString());

		prefs.getListView().performItemClick(null, 1, 1);
		Intent chooser = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Default time "5 seconds", then a photo added afterwards gets 5.
		prefs.getListView().performItemClick(null, 2, 2);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(3);
		list.dismiss(); // the list posts this to its window, which Robolectric never attaches
		TestSupport.idleUntil(() -> true);
		click(fin, "Home");
		TestSupport.back(main, fin);
		TestSupport.photo(new File(root, "DCIM/later.jpg"), Color.GREEN);
		addFromGallery(main);
		// The strip was empty before, so index 0 is the photo added after the default time
		// changed.
		assertEquals(5, main.mPhotos.get(0).mTime);
	}
}
