package com.obmebex.imaging.cuttingroom.filters;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obmebex.imaging.cuttingroom.core.AndroidImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterEffectsTest {
	static final int BG = Color.rgb(200, 50, 30);

	/** 20x20, BG with a white square over 6..13 (the block at 0..9 holds part of it). */
	static Bitmap run(IAndroidFilter f) {
		Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(BG);
		for (int y = 6; y < 14; y++)
			for (int x = 6; x < 14; x++)
				b.setPixel(x, y, Color.WHITE);
		return f.process(new AndroidImage(b)).getImage();
	}

	static int lum(int c) {
		return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
	}

	@Test
	public void eachFilterChangesThePictureTheWayItsNameSays() {
		Bitmap inv = run(new InvertFilter()), bw = run(new BlackWhiteFilter()), pix = run(new PixelateFilter());
		Bitmap edge = run(new EdgeFilter()), neon = run(new NeonFilter()), mon = run(new MonitorFilter());
		Bitmap bb = run(new BigBrotherFilter());
		assertEquals(Color.rgb(55, 205, 225), inv.getPixel(1, 1));
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 20; x++) {
				// black-white: the square white, the rest black
				assertEquals(x >= 6 && x < 14 && y >= 6 && y < 14 ? Color.WHITE : Color.BLACK, bw.getPixel(x, y));
				// pixelate: uniform 10x10 blocks
				assertEquals(pix.getPixel(x / 10 * 10, y / 10 * 10), pix.getPixel(x, y));
				// big brother: gray
				int c = bb.getPixel(x, y);
				assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
			}
		assertTrue(lum(pix.getPixel(0, 0)) > lum(BG) + 20);
		assertTrue(lum(bb.getPixel(10, 10)) > lum(bb.getPixel(3, 10)) + 100);

		// edge: flat parts white, the square's outline dark; neon: flat parts black, the outline lit
		for (int[] flat : new int[][] { { 2, 2 }, { 10, 10 } }) {
			assertEquals(Color.WHITE, edge.getPixel(flat[0], flat[1]));
			assertEquals(Color.BLACK, neon.getPixel(flat[0], flat[1]));
		}
		assertTrue(lum(edge.getPixel(6, 10)) < 64);
		assertTrue(lum(neon.getPixel(6, 10)) > 128);

		// monitor: odd rows darker than even ones, green over red
		assertTrue(lum(mon.getPixel(2, 3)) < lum(mon.getPixel(2, 2)) / 2);
		assertTrue(Color.green(mon.getPixel(2, 2)) > Color.red(mon.getPixel(2, 2)));
	}
}
