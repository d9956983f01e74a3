package com.obmebex.imaging.cuttingroom.filters;

import android.graphics.Color;

import com.obmebex.imaging.cuttingroom.core.AndroidImage;

import static com.obmebex.imaging.cuttingroom.filters.FilterMath.*;

/**
 * Surveillance-camera look: dark, high-contrast grayscale that fades to black towards the edges.
 */
public class BigBrotherFilter implements IAndroidFilter {
	// Contrast gain around mid gray, and how much the image is darkened overall
	private static final float CONTRAST = 1.7f;
	private static final int DARKEN = 35;
	// Share of brightness lost at the corners
	private static final float VIGNETTE = 0.85f;

	@Override
	public AndroidImage process(AndroidImage imageIn) {
		final int width = imageIn.getWidth();
		final int height = imageIn.getHeight();
		final float cx = (width - 1) / 2f;
		final float cy = (height - 1) / 2f;
		// Normalises distances so each corner is at 1 whatever the aspect ratio.
		final float rx = Math.max(cx, 0.5f);
		final float ry = Math.max(cy, 0.5f);

		for(int y=0; y<height; y++) {
			for(int x=0; x<width; x++) {
				int lum = luminance(imageIn.getRComponent(x, y), imageIn.getGComponent(x, y), imageIn.getBComponent(x, y));
				float v = (lum - 128) * CONTRAST + 128 - DARKEN;

				float dx = (x - cx) / rx;
				float dy = (y - cy) / ry;
				float d = (dx*dx + dy*dy) / 2f;
				v *= 1f - VIGNETTE * d;

				int g = truncate((int)v);
				imageIn.setPixelColour(x, y, Color.rgb(g, g, g));
			}
		}

		return imageIn;
	}
}
