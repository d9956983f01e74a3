package com.obmebex.imaging.cuttingroom.filters;

import android.graphics.Color;

import com.obmebex.imaging.cuttingroom.core.AndroidImage;

import static com.obmebex.imaging.cuttingroom.filters.FilterMath.*;

/**
 * Two-tone image: pixels at or above the image's mean luminance turn white, the rest black.
 */
public class BlackWhiteFilter implements IAndroidFilter {
	@Override
	public AndroidImage process(AndroidImage imageIn) {
		final int width = imageIn.getWidth();
		final int height = imageIn.getHeight();

		// The threshold adapts to the image, so dark or bright photos still split into both tones.
		int[][] luminance = new int[width][height];
		long sum = 0;
		for(int y=0; y<height; y++) {
			for(int x=0; x<width; x++) {
				luminance[x][y] = luminance(imageIn.getRComponent(x, y), imageIn.getGComponent(x, y), imageIn.getBComponent(x, y));
				sum += luminance[x][y];
			}
		}
		final int threshold = (int)(sum / ((long)width * height));

		for(int y=0; y<height; y++) {
			for(int x=0; x<width; x++) {
				imageIn.setPixelColour(x, y, luminance[x][y] >= threshold ? Color.WHITE : Color.BLACK);
			}
		}

		return imageIn;
	}
}
