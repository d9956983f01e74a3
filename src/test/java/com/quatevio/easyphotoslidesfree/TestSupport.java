package com.quatevio.easyphotoslidesfree;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import stubs.MediaStoreStub;

/** Steps the job tests share: mounted storage with the media store, test photos, screens. */
final class TestSupport {

	/**
	 * Mounts external storage and installs the media store stand-in. The JVM's first decodeFile
	 * sets up the host's native JNI constants and fails when threads race to it, so it runs here.
	 */
	static File mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStub.class, "media");
		File root = Environment.getExternalStorageDirectory();
		try {
			File warmup = photo(new File(root, "warmup.jpg"), Color.BLACK);
			BitmapFactory.decodeFile(warmup.getPath());
			warmup.delete();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return root;
	}

	/** Writes a 320x240 JPEG of one colour with a white square in its middle. */
	static File photo(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(color);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		c.drawRect(120, 80, 200, 160, p);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/** Runs the main looper until done holds, for work that other threads finish. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static MainScreenActivity launch() {
		return Robolectric.buildActivity(MainScreenActivity.class).setup().get();
	}

	/** Opens the screen that from started last, which must be of class cls. */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).peekNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Hands the result of the finished screen child back to parent. */
	static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Writes one photo a colour, launches the main screen and adds them all from the gallery. */
	static MainScreenActivity withPhotos(int... colors) throws Exception {
		File root = mount();
		for (int i = 0; i < colors.length; i++)
			photo(new File(root, "DCIM/p" + i + ".jpg"), colors[i]);
		MainScreenActivity main = launch();
		addFromGallery(main);
		return main;
	}

	static void addFromGallery(MainScreenActivity main) {
		main.findViewById(R.id.button_gallery).performClick();
		CameraRollActivity roll = open(main, CameraRollActivity.class);
		for (int i = 0; i < roll.mAdapter.getCount(); i++)
			roll.mGallery.performItemClick(null, i, i);
		roll.mDone.performClick();
		back(main, roll);
	}

	/** Start button: waits for the finish screen and opens it. */
	static FinishActivity start(MainScreenActivity main) throws Exception {
		main.findViewById(R.id.button_start).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("Creating video. Please wait",
				shadowOf((ProgressDialog) progress).getMessage().toString());
		idleUntil(() -> {
			Intent i = shadowOf(main).peekNextStartedActivity();
			return i != null && i.getComponent() != null
					&& i.getComponent().getClassName().equals(FinishActivity.class.getName());
		});
		assertFalse(progress.isShowing());
		return open(main, FinishActivity.class);
	}

	static String run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		byte[] out = p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		return new String(out, "ISO-8859-1");
	}
}
