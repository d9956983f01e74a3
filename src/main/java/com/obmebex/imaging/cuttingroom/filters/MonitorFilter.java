package com.obmebex.imaging.cuttingroom.filters;

import android.graphics.Color;

import com.obmebex.imaging.cuttingroom.core.AndroidImage;

import static com.obmebex.imaging.cuttingroom.filters.FilterMath.*;

/**
 * Old phosphor monitor: the luminance is shown in a green-cyan tint, and every other row is
 * darkened like a scanline gap.
 */
public class MonitorFilter implements IAndroidFilter {
	// Tint applied to the luminance, per channel
	private static final float RED = 0.2f;
	private static final float GREEN = 1.0f;
	private static final float BLUE = 0.65f;
	// Brightness kept on the scanline rows
	private static final float SCANLINE = 0.4f;
	// Faint glow so black areas still look lit
	private static final int GLOW = 12;

	@Override
	public AndroidImage process(AndroidImage imageIn) {
		final int width = imageIn.getWidth();
		final int height = imageIn.getHeight();

		for(int y=0; y<height; y++) {
			final float row = (y % 2 == 1) ? SCANLINE : 1f;
			for(int x=0; x<width; x++) {
				int lum = luminance(imageIn.getRComponent(x, y), imageIn.getGComponent(x, y), imageIn.getBComponent(x, y)) + GLOW;
				int r = truncate((int)(lum * RED * row));
				int g = truncate((int)(lum * GREEN * row));
				int b = truncate((int)(lum * BLUE * row));
				imageIn.setPixelColour(x, y, Color.rgb(r, g, b));
			}
		}

		return imageIn;
	}
}
