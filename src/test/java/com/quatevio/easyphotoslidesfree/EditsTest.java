/*
 * Robolectric tests for the main screen's time, filter and text commands, and for undo, redo and
 * reset through the shared command history. Each test checks both the activity's fields and the
 * JPEG that rendering writes to each photo's mTempPath. The helpers are meant to be chained:
 * main() adds photos and selects the first, command() opens an edit screen from the command bar,
 * back() returns to the main screen, and click() waits out the progress dialog while a photo
 * renders. Colours are compared with a tolerance because JPEG encoding shifts pixel values.
 */
package com.quatevio.easyphotoslidesfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.quatevio.easyphotoslidesfree.CommandPattern.CommandsManager;
import com.quatevio.easyphotoslidesfree.Engine.GalleryPhotoProvider;
import com.quatevio.easyphotoslidesfree.Engine.Helper;
import com.quatevio.easyphotoslidesfree.Engine.PhotoItem;
import com.quatevio.easyphotoslidesfree.views.MyImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import static com.quatevio.easyphotoslidesfree.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditsTest {
	/**
	 * INV is BG with each channel taken from 255: 255-0=255, 255-60=195 and 255-160=95, the colour
	 * the Invert filter should give.
	 */
	static final int BG = Color.rgb(0, 60, 160), INV = Color.rgb(255, 195, 95);

	@Before
	public void freshHistory() { // the static singleton outlives a test's activities
		// Without this, an undo in one test could reach commands recorded by an earlier test.
		CommandsManager.singleton.clearList();
	}

	/** Main screen with photos of these colours added through the gallery, the first selected. */
	static MainScreenActivity main(int... colors) throws Exception {
		var m = withPhotos(colors);
		// Taps the first photo in the strip so it becomes the selection shown in the big gallery.
		m.mGallery.performItemClick(null, 0, 0);
		// The big gallery fills in later, so later taps on its selected view would find nothing
		// before this wait.
		idleUntil(() -> m.mSelectedGallery.getSelectedView() != null);
		return m;
	}

	/** Taps the big gallery's photo, then a command button that opens cls. */
	static <T extends Activity> T command(MainScreenActivity m, int button, Class<T> cls) {
		// Tapping the shown photo brings up the command layout, so the command buttons can be
		// clicked.
		m.mSelectedGallery.performItemClick(null, m.mSelectedGallery.getSelectedItemPosition(), 0);
		m.findViewById(button).performClick();
		return open(m, cls);
	}

	/** Clicks button (0: none), then waits for the progress dialog to go. */
	static void click(MainScreenActivity m, int button) throws Exception {
		if (button != 0)
			m.findViewById(button).performClick();
		// The newest dialog is taken to be the progress dialog, so button must open one, or a
		// rendering must already be running when button is 0.
		var d = ShadowDialog.getLatestDialog();
		idleUntil(() -> !d.isShowing());
	}

	/** Picks filter i on the filter screen, then menu entry which. */
	static void filter(MainScreenActivity m, int i, int which) throws Exception {
		var f = command(m, R.id.filter_button, FiltersScreenActivity.class);
		// Opens the menu for filter i: in these tests choice 0 applies the filter to the shown
		// photo, 1 to all photos and 2 cancels.
		f.mFiltersListView.performItemClick(null, i, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		back(m, f);
		// A cancelled choice starts no rendering, so there is no progress dialog to wait for.
		if (which != 2)
			click(m, 0);
	}

	/**
	 * Returns the largest absolute difference over the blue (shift 0), green (8) and red (16)
	 * bytes and ignores alpha; for BG and INV that is max(255, 135, 65) = 255.
	 */
	static int dist(int p, int c) {
		int d = 0;
		for (int s = 0; s <= 16; s += 8)
			d = Math.max(d, Math.abs((p >> s & 0xff) - (c >> s & 0xff)));
		return d;
	}

	static void near(int expected, int actual) {
		// A gap of under 20 in every channel allows for JPEG loss but still tells BG and INV
		// apart.
		assertTrue(dist(expected, actual) < 20);
	}

	static Bitmap shown(View v) {
		// Throws ClassCastException if the view is not an ImageView holding a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
	}

	static int px(String jpeg) {
		// Samples one pixel near the top-left corner of the decoded file.
		return BitmapFactory.decodeFile(jpeg).getPixel(10, 10);
	}

	/** Bounds of the pixels near colour c; right is -1 when there are none. */
	static Rect box(String jpeg, int c) {
		Bitmap b = BitmapFactory.decodeFile(jpeg);
		// The rect starts inverted, so the first match sets all four sides; with no match right
		// stays -1. The limit of 60 is looser than near() so that smoothed text edges still count.
		Rect r = new Rect(b.getWidth(), b.getHeight(), -1, -1);
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (dist(b.getPixel(x, y), c) < 60)
					r.set(Math.min(r.left, x), Math.min(r.top, y), Math.max(r.right, x), Math.max(r.bottom, y));
		return r;
	}

	/** The time on the big gallery's label. */
	static int label(MainScreenActivity m) throws Exception {
		// Runs the pending main-thread work first, so that a label update already posted has been
		// applied.
		shadowOf(Looper.getMainLooper()).idle();
		// The time is read from the private field by reflection; getInt throws if the field is not
		// an int.
		Field f = MyImageView.class.getDeclaredField("mTime");
		f.setAccessible(true);
		return f.getInt(m.mSelectedGallery.getSelectedView());
	}

	/** Moves the seek bar by n steps with the arrow keys. */
	static void seek(TimePreviewActivity t, int n) {
		// The expected values assume each key press moves the bar by one step: progress 2 plus 3
		// presses gives progress 5, shown as "6".
		int key = n > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		for (int i = 0; i < Math.abs(n); i++)
			t.mSeekTime.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
	}

	@Test
	public void timeOfPhotoOrAllSelected() throws Exception {
		var m = main(BG, Color.RED);
		var t = command(m, R.id.time_button, TimePreviewActivity.class);
		near(BG, shown(t.mImage).getPixel(10, 10));
		// The label is progress + 1, so the default time 3 shows at progress 2 and the range 0..29
		// covers 1 to 30.
		assertEquals("3", t.mTime.getText().toString());
		assertEquals(2, t.mSeekTime.getProgress());
		assertEquals(29, t.mSeekTime.getMax());
		seek(t, 3);
		assertEquals("6", t.mTime.getText().toString());
		t.findViewById(R.id.apply).performClick();
		back(m, t);
		// Apply changes only the selected first photo; the second keeps the default 3.
		assertEquals(6, m.mPhotos.get(0).mTime);
		assertEquals(3, m.mPhotos.get(1).mTime);
		assertEquals(6, label(m));

		t = command(m, R.id.time_button, TimePreviewActivity.class);
		seek(t, 1);
		t.findViewById(R.id.cancel).performClick();
		back(m, t);
		assertEquals(6, m.mPhotos.get(0).mTime);

		m.findViewById(R.id.all).performClick();
		t = command(m, R.id.time_button, TimePreviewActivity.class);
		// From progress 5, nine steps left stop at 0, which is time 1; applyall then gives both
		// photos that time.
		seek(t, -9);
		t.findViewById(R.id.applyall).performClick();
		back(m, t);
		assertEquals(1, m.mPhotos.get(0).mTime);
		assertEquals(1, m.mPhotos.get(1).mTime);
	}

	@Test
	public void filterRenderedIntoNewJpeg() throws Exception {
		var m = main(BG, Color.GREEN);
		m.findViewById(R.id.all).performClick();
		PhotoItem a = m.mPhotos.get(0), b = m.mPhotos.get(1);
		var f = command(m, R.id.filter_button, FiltersScreenActivity.class);
		assertEquals(7, f.mAdapter.getCount());
		// The copy is RGB_565, presumably to match the previews' config, because Bitmap.sameAs
		// also compares configs; otherwise assertFalse would pass even with equal pixels.
		Bitmap thumb = GalleryPhotoProvider.loadThumbnailImage(a).copy(Bitmap.Config.RGB_565, false);
		for (int i = 0; i < 7; i++) {
			Bitmap p = shown(f.mAdapter.getView(i, null, null).findViewById(R.id.filter_item_preview));
			assertEquals(thumb.getWidth(), p.getWidth());
			assertFalse(p.sameAs(thumb));
		}
		// This screen is only opened to read its adapter; filter() opens a fresh one for each
		// choice.
		f.finish();

		filter(m, 3, 2); // Invert, cancel
		// A cancelled filter writes no file, so the temp path still equals the original path.
		assertEquals(a.mPath, a.mTempPath);
		filter(m, 3, 0); // Invert, this photo
		assertEquals(Helper.getParentDir(), new File(a.mTempPath).getParent());
		near(INV, px(a.mTempPath));
		// Choice 0 changes only the shown photo, even though the "all" mode was on.
		assertEquals(b.mPath, b.mTempPath);
		// The big gallery reloads its image later, so the test polls until the inverted colour
		// shows.
		idleUntil(() -> dist(shown(m.mSelectedGallery.getSelectedView()).getPixel(10, 10), INV) < 20);

		filter(m, 1, 1); // Black-white, all
		for (PhotoItem p : m.mPhotos)
			near(Color.BLACK, px(p.mTempPath));
	}

	static void drag(View v, int dx, int dy) {
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, a == 0 ? 99 : 99 + dx, a == 0 ? 99 : 99 + dy, 0));
	}

	/** Clicks button, types into its dialog's field (0: the dialog's view), presses OK. */
	static void enter(Activity a, int button, int field, String text) {
		a.findViewById(button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) (field == 0 ? shadowOf(d).getView() : d.findViewById(field))).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that the OK handler posted before the caller reads the text item.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void textRenderedWhereDraggedInSizeAndColour() throws Exception {
		var m = main(BG);
		var t = command(m, R.id.text, TextScreenActivity.class);
		var v = t.mTextImageView;
		near(BG, shown(v).getPixel(10, 10));
		var ti = v.getTextItem();
		assertEquals("FotoSlides", ti.mString);

		enter(t, R.id.text, 0, "Hi");
		assertEquals("Hi", ti.mString);
		// Text that is not a number still sets the size to 25 rather than leaving it unchanged.
		enter(t, R.id.fontSize, R.id.editText1, "big");
		assertEquals(25, ti.mSize);
		enter(t, R.id.fontSize, R.id.editText1, "40");
		assertEquals(40, ti.mSize);
		t.findViewById(R.id.fontColor).performClick();
		var d = ShadowDialog.getLatestDialog();
		var picker = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		idleUntil(() -> picker.getHeight() > 0 && v.getHeight() > 0);
		// The picker is read as 12 columns wide; (cell/2, cell/2) hits the first swatch, and the
		// tap 2 px above the bottom hits the confirm bar.
		int cell = picker.getWidth() / 12;
		for (int y : new int[] { cell / 2, picker.getHeight() - 2 }) // red swatch, then the bar
			picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cell / 2, y, 0));
		assertEquals(Color.RED, ti.mColor);

		float[] mv = new float[9];
		v.getImageMatrix().getValues(mv);
		drag(v, 1000, 1000); // kept inside the picture
		// A large drag stops at the picture's lower edge, which is the view height minus the
		// matrix's y translation mv[5].
		assertEquals((int) (v.getHeight() - mv[5]), ti.mY);
		int x = ti.mX, y = ti.mY;
		drag(v, -100, -50);
		assertEquals(x - 100, ti.mX);
		assertEquals(y - 50, ti.mY);
		// mv[2] and mv[5] are the x and y translations and mv[0] the scale; the view coordinates
		// are turned into bitmap pixels, with the scale taken as uniform.
		x = (int) ((ti.mX - mv[2]) / mv[0]);
		y = (int) ((ti.mY - mv[5]) / mv[0]);

		t.findViewById(R.id.apply).performClick();
		back(m, t);
		click(m, 0);
		Rect r = box(m.mPhotos.get(0).mTempPath, Color.RED);
		assertEquals(x, r.left, 5);
		// The text position is its bottom edge, so it is matched against the lowest red row.
		assertEquals(y, r.bottom, 3);
		assertTrue(r.height() > 22); // size 25 is under 20
	}

	@Test
	public void undoRedoAndReset() throws Exception {
		var m = main(BG);
		PhotoItem p = m.mPhotos.get(0);
		// Inverts the photo, so undo and redo below can be checked against BG and INV.
		filter(m, 3, 0);
		click(m, R.id.undo);
		assertNull(p.getFilter());
		near(BG, px(p.mTempPath));
		click(m, R.id.redo);
		near(INV, px(p.mTempPath));

		var t = command(m, R.id.text, TextScreenActivity.class);
		t.findViewById(R.id.apply).performClick();
		back(m, t);
		click(m, 0);
		// Applying the text screen unchanged draws the default text; right > 0 means white pixels
		// exist.
		assertTrue(box(p.mTempPath, Color.WHITE).right > 0);
		click(m, R.id.undo);
		assertEquals(-1, box(p.mTempPath, Color.WHITE).right);
		click(m, R.id.redo);
		assertTrue(box(p.mTempPath, Color.WHITE).right > 0);

		var tp = command(m, R.id.time_button, TimePreviewActivity.class);
		seek(tp, 2);
		tp.findViewById(R.id.apply).performClick();
		back(m, tp);
		// The time goes from the default 3 to 5 after two steps; undo brings back 3.
		assertEquals(5, p.mTime);
		click(m, R.id.undo);
		assertEquals(3, p.mTime);
		click(m, R.id.redo);

		m.findViewById(R.id.reset).performClick();
		assertNull(p.getFilter());
		// Reset removes the filter, so even after the redo of the inversion the area under the
		// text is back to BG.
		near(BG, BitmapFactory.decodeFile(p.mTempPath).getPixel(10, 100)); // below the text
		// Samples near the bottom of the thumbnail, clear of the text, once the gallery has
		// reloaded.
		idleUntil(() -> {
			Bitmap b = shown(m.mSelectedGallery.getSelectedView());
			return dist(b.getPixel(10, b.getHeight() - 10), BG) < 20;
		});
		String path = p.mTempPath;
		click(m, R.id.undo);
		click(m, R.id.redo);
		// Redoing the reset gives the same file and time as the first reset did.
		assertEquals(path, p.mTempPath);
		assertEquals(3, p.mTime);
	}
}
