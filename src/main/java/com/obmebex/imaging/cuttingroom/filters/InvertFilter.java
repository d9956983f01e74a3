/*
 * Inverts the image in place, row by row; each result depends only on that pixel's own channels,
 * so writing as it goes never alters later reads, and the same object is returned.
 */
package com.obmebex.imaging.cuttingroom.filters;

import android.graphics.Color;

import com.obmebex.imaging.cuttingroom.core.AndroidImage;

/**
 * Photo negative: every channel becomes 255 minus its value.
 */
public class InvertFilter implements IAndroidFilter {
	@Override
	public AndroidImage process(AndroidImage imageIn) {
		final int width = imageIn.getWidth();
		final int height = imageIn.getHeight();

		for(int y=0; y<height; y++) {
			for(int x=0; x<width; x++) {
				// Color.rgb makes the result fully opaque, so any source alpha is dropped; for
				// example, a red channel of 200 becomes 55.
				imageIn.setPixelColour(x, y, Color.rgb(255-imageIn.getRComponent(x, y),
						255-imageIn.getGComponent(x, y), 255-imageIn.getBComponent(x, y)));
			}
		}

		return imageIn;
	}
}
