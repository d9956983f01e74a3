/*
 * Robolectric tests for getting photos into the main screen from the gallery picker and the
 * camera, for the single, multiple and all selection modes, and for the big gallery's counter,
 * time label, command bar and trash. Photos are solid-colour JPEGs written under the mounted
 * storage so thumbnails can be matched by colour. pick(), shoot() and tap() act as the user would:
 * pick() works through CameraRollActivity, shoot() answers the camera intent, and tap() sends real
 * touch events so the strip's own gesture handling runs.
 */
package com.quatevio.easyphotoslidesfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.quatevio.easyphotoslidesfree.Engine.PhotoItem;
import com.quatevio.easyphotoslidesfree.views.HorizontialListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotosInTest {
	/**
	 * Photo i is painted COLORS[i], so each thumbnail can be matched to its file.
	 */
	static final int[] COLORS = { Color.RED, Color.BLUE, Color.GREEN };

	@Test
	public void launchAsksForSdcardUnmountedAndMakesFolderMounted() {
		MainScreenActivity main = TestSupport.launch();
		idle();
		// With no storage mounted, the launch shows the insert-sdcard dialog and leaves AppPath
		// null.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Please insert sdcard", shadowOf(d).getMessage().toString());
		assertNull(main.AppPath);

		File root = TestSupport.mount();
		TestSupport.launch();
		// After mounting, the launch creates the FotoSlides folder under the storage root.
		assertTrue(new File(root, "FotoSlides").isDirectory());
	}

	@Test
	public void galleryDoneAddsPicksWithDefaultTimeAndCancelAddsNothing() throws Exception {
		File root = TestSupport.mount();
		File a = TestSupport.photo(new File(root, "DCIM/a.jpg"), COLORS[0]);
		File b = TestSupport.photo(new File(root, "Pictures/b.jpg"), COLORS[1]);
		MainScreenActivity main = TestSupport.launch();
		// All mode is turned on first, to show that adding photos sets the mode back to single.
		main.mAll.performClick();

		main.mShowGallery.performClick();
		CameraRollActivity roll = TestSupport.open(main, CameraRollActivity.class);
		GridView grid = roll.mGallery;
		// thumb() returns null until the real thumbnail arrives, so this waits for both to load.
		TestSupport.idleUntil(() -> grid.getChildCount() == 2 && thumb(grid.getChildAt(1)) != null);
		for (int i = 0; i < 2; i++) {
			Bitmap t = thumb(grid.getChildAt(i));
			// Gallery thumbnails are 100x75.
			assertEquals(100, t.getWidth());
			assertEquals(75, t.getHeight());
			assertTrue(near(COLORS[i], t.getPixel(5, 5)));
		}
		// Clicks b, a, b; the picked list allows the same photo twice, so it gets three children.
		for (int p : new int[] { 1, 0, 1 })
			grid.performItemClick(grid.getChildAt(p), p, p);
		idle();
		assertEquals(3, roll.mSelectedGallery.getChildCount());
		// Tapping the first picked item removes the first b, which leaves a then b.
		tap(roll.mSelectedGallery, 0);
		assertEquals(Arrays.asList(a.getPath(), b.getPath()), paths(roll.mSelectedPhotos));
		roll.mDone.performClick();
		TestSupport.back(main, roll);
		idle();
		assertEquals(Arrays.asList(a.getPath(), b.getPath()), paths(main.mPhotos));
		for (PhotoItem p : main.mPhotos)
			assertEquals(3, p.getmTime());
		assertTrue(main.mSingle.isChecked() && !main.mAll.isChecked());
		assertEquals(2, main.mGallery.getChildCount());

		// Cancel adds nothing, so the list still has two photos.
		pick(main, false, 0);
		assertEquals(2, main.mPhotos.size());
	}

	@Test
	public void cameraShotIsScannedAndAddedAndFinishCaptureShootsAgain() throws Exception {
		File root = TestSupport.mount();
		ActivityController<MainScreenActivity> screen = Robolectric.buildActivity(MainScreenActivity.class).setup();
		// camera0.jpg already exists, so shoot() checks that the app names the new file
		// camera1.jpg.
		TestSupport.photo(new File(root, "FotoSlides/camera0.jpg"), Color.GRAY);
		screen.get().mCamera.performClick();
		// The rebuilt activity must still take the camera result, so the request has to survive
		// recreate().
		MainScreenActivity main = screen.recreate().get(); // rebuilt while the camera app is open
		File shot = shoot(main, "camera1.jpg");
		TestSupport.idleUntil(() -> main.mGallery.getChildCount() == 1);
		assertEquals(Arrays.asList(shot.getPath()), paths(main.mPhotos));
		assertEquals(3, main.mPhotos.get(0).getmTime());

		main.mStart.performClick();
		TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		FinishActivity fin = TestSupport.open(main, FinishActivity.class);
		// Takes the finish screen's intent off the queue, so shoot() next reads the camera intent.
		shadowOf(main).getNextStartedActivity();
		ArrayList<View> found = new ArrayList<>();
		fin.getWindow().getDecorView().findViewsWithText(found, "Capture", View.FIND_VIEWS_WITH_TEXT);
		// The Capture button on the finish screen starts the camera again; the new file is
		// camera2.jpg.
		found.get(0).performClick();
		TestSupport.back(main, fin);
		File again = shoot(main, "camera2.jpg");
		TestSupport.idleUntil(() -> main.mGallery.getChildCount() == 2);
		assertEquals(again.getPath(), main.mPhotos.get(1).mPath);
	}

	@Test
	public void modesSelectAndBigGalleryShowsCountTimeCommandsAndTrash() throws Exception {
		File root = TestSupport.mount();
		for (int i = 0; i < 3; i++)
			TestSupport.photo(new File(root, "DCIM/p" + i + ".jpg"), COLORS[i]);
		MainScreenActivity main = TestSupport.launch();
		pick(main, true, 0, 1, 2);
		HorizontialListView strip = main.mGallery;
		tap(strip, 1);
		// In single mode a tap replaces the selection.
		assertSelection(main, 1);
		tap(strip, 0);
		assertSelection(main, 0);
		main.mMultiple.performClick();
		tap(strip, 2);
		// In multiple mode a tap toggles, so tapping 0 again (line below) leaves only 2.
		assertSelection(main, 0, 2);
		tap(strip, 0);
		assertSelection(main, 2);
		main.mAll.performClick();
		idle();
		// All mode selects every photo.
		assertSelection(main, 0, 1, 2);

		Gallery big = main.mSelectedGallery;
		big.setSelection(1);
		idle();
		// The counter shows the 1-based position over the count.
		assertEquals("2/3", main.mSelectedIndex.getText().toString());
		ImageView iv = (ImageView) big.getSelectedView();
		// Waits for the 320-pixel-wide picture before looking for the white time label.
		TestSupport.idleUntil(() -> iv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 320);
		assertTrue(labelShown(iv));

		big.performItemClick(iv, 1, 1);
		View commands = main.findViewById(R.id.command_layout);
		assertEquals(View.VISIBLE, commands.getVisibility());
		// Back hides the command layout instead of leaving the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, commands.getVisibility());
		big.performItemClick(iv, 1, 1);
		PhotoItem gone = main.mPhotos.get(1);
		main.findViewById(R.id.trash).performClick();
		idle();
		// Trash removes the shown photo from both the photo list and the selection.
		assertTrue(!main.mPhotos.contains(gone) && !main.mSelectedPhotos.contains(gone));
		assertEquals(2, main.mSelectedPhotos.size());
		assertEquals(2, strip.getChildCount());
	}

	/** Picks the gallery photos at the positions through CameraRollActivity, then Done or Cancel. */
	static void pick(MainScreenActivity main, boolean done, int... positions) throws Exception {
		main.mShowGallery.performClick();
		CameraRollActivity roll = TestSupport.open(main, CameraRollActivity.class);
		GridView grid = roll.mGallery;
		// Waits until the grid has drawn its children, since clicks target child views.
		TestSupport.idleUntil(() -> grid.getChildCount() > 0);
		for (int p : positions)
			grid.performItemClick(grid.getChildAt(p), p, p);
		(done ? roll.mDone : roll.mCancel).performClick();
		TestSupport.back(main, roll);
		idle();
	}

	/** Checks the camera Intent that main started last, writes its photo and returns RESULT_OK. */
	static File shoot(MainScreenActivity main, String name) throws Exception {
		// Takes the newest started intent, so any intent started after the camera one has to be
		// taken off first.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		// With the app's old target, Android hands the camera the media store's Uri of the file.
		Uri out = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File f = new File(main.AppPath, name);
		// The Uri's data column must point at AppPath/name, so the file written below is where the
		// app looks.
		try (Cursor c = main.getContentResolver().query(out, new String[] { MediaStore.MediaColumns.DATA }, null,
				null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(f.getPath(), c.getString(0));
		}
		TestSupport.photo(f, Color.YELLOW);
		// The result is delivered only after the photo exists, because the app reads the file once
		// the result arrives.
		shadowOf(main).receiveResult(i, Activity.RESULT_OK, null);
		return f;
	}

	/** Taps child i of the strip as a finger does, then waits out the double-tap time. */
	static void tap(HorizontialListView strip, int i) {
		View c = strip.getChildAt(i);
		// Taps the centre of the child; x is in the strip's coordinates, and y uses the child's
		// height.
		float x = (c.getLeft() + c.getRight()) / 2f, y = c.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		// Idling 500 ms passes the double-tap timeout, so the next tap is not taken as a double
		// tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The selection holds exactly the strip's positions, and only their thumbnails look selected. */
	static void assertSelection(MainScreenActivity main, Integer... positions) {
		idle();
		List<Integer> want = Arrays.asList(positions);
		List<Integer> got = new ArrayList<>();
		for (PhotoItem p : main.mSelectedPhotos)
			got.add(main.mPhotos.indexOf(p));
		got.sort(null);
		assertEquals(want, got);
		for (int i = 0; i < main.mPhotos.size(); i++) {
			// Each strip child's thumbnail must be marked selected exactly when its position is in
			// the selection.
			View thumb = main.mGallery.getChildAt(i).findViewById(R.id.photo_item_thumb);
			assertEquals(want.contains(i), thumb.isSelected());
		}
	}

	/** True when white text is drawn at the top-left corner of the view's picture. */
	static boolean labelShown(ImageView iv) {
		Bitmap shot = Bitmap.createBitmap(iv.getWidth(), iv.getHeight(), Bitmap.Config.ARGB_8888);
		iv.draw(new Canvas(shot));
		// The drawable's bounds are mapped through the image matrix to find where the picture's
		// top-left corner lands in the view.
		RectF r = new RectF(iv.getDrawable().getBounds());
		iv.getImageMatrix().mapRect(r);
		// Scans a 30x30 square from that corner; any near-white pixel counts as the label.
		for (int x = (int) r.left; x < r.left + 30; x++)
			for (int y = (int) r.top; y < r.top + 30; y++)
				if (near(Color.WHITE, shot.getPixel(x, y)))
					return true;
		return false;
	}

	static Bitmap thumb(View item) {
		Drawable d = ((ImageView) item.findViewById(R.id.photo_item_thumb)).getDrawable();
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		// A bitmap 48 pixels wide is not counted as a thumbnail, so waits continue until the real
		// 100-wide one is set.
		return b != null && b.getWidth() != 48 ? b : null;
	}

	static boolean near(int want, int got) {
		// The three channel differences are added together; for example white against (230, 230,
		// 230) gives 75, which is not near.
		return Math.abs(Color.red(want) - Color.red(got)) + Math.abs(Color.green(want) - Color.green(got))
				+ Math.abs(Color.blue(want) - Color.blue(got)) < 60;
	}

	static List<String> paths(List<PhotoItem> items) {
		List<String> out = new ArrayList<>();
		for (PhotoItem p : items)
			out.add(p.mPath);
		return out;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
