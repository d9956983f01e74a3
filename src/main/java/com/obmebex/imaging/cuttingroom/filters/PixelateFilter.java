package com.obmebex.imaging.cuttingroom.filters;

import android.graphics.Color;

import com.obmebex.imaging.cuttingroom.core.AndroidImage;

/**
 * Mosaic: the image is cut into square blocks, each filled with its average colour. Blocks on the
 * right and bottom edges may be smaller.
 */
public class PixelateFilter implements IAndroidFilter {
	private static final int BLOCK = 10;

	@Override
	public AndroidImage process(AndroidImage imageIn) {
		final int width = imageIn.getWidth();
		final int height = imageIn.getHeight();

		for(int by=0; by<height; by+=BLOCK) {
			final int endY = Math.min(by + BLOCK, height);
			for(int bx=0; bx<width; bx+=BLOCK) {
				final int endX = Math.min(bx + BLOCK, width);

				int r = 0, g = 0, b = 0;
				for(int y=by; y<endY; y++) {
					for(int x=bx; x<endX; x++) {
						r += imageIn.getRComponent(x, y);
						g += imageIn.getGComponent(x, y);
						b += imageIn.getBComponent(x, y);
					}
				}
				final int count = (endX - bx) * (endY - by);
				final int colour = Color.rgb(r / count, g / count, b / count);

				for(int y=by; y<endY; y++) {
					for(int x=bx; x<endX; x++) {
						imageIn.setPixelColour(x, y, colour);
					}
				}
			}
		}

		return imageIn;
	}
}
