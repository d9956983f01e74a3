package com.obmebex.imaging.cuttingroom.filters;

import android.graphics.Color;

import com.obmebex.imaging.cuttingroom.core.AndroidImage;

import static com.obmebex.imaging.cuttingroom.filters.FilterMath.*;

/**
 * Glowing edges on black: the Sobel edge strength sets the brightness, and the pixel's own hue,
 * pushed to full saturation, sets the colour. Gray pixels glow cyan.
 */
public class NeonFilter implements IAndroidFilter {
	// Edge strength multiplier, so moderate edges already glow brightly
	private static final int GAIN = 2;

	@Override
	public AndroidImage process(AndroidImage imageIn) {
		final int width = imageIn.getWidth();
		final int height = imageIn.getHeight();

		// Luminance is taken first, so in-place writes never feed later gradients.
		int[][] luminance = new int[width][height];
		for(int y=0; y<height; y++) {
			for(int x=0; x<width; x++) {
				luminance[x][y] = luminance(imageIn.getRComponent(x, y), imageIn.getGComponent(x, y), imageIn.getBComponent(x, y));
			}
		}

		for(int y=0; y<height; y++) {
			// Neighbours beyond the border repeat the border pixel, so every pixel is processed.
			final int up = Math.max(y-1, 0);
			final int down = Math.min(y+1, height-1);
			for(int x=0; x<width; x++) {
				final int left = Math.max(x-1, 0);
				final int right = Math.min(x+1, width-1);

				final int GX = luminance[right][up] + 2*luminance[right][y] + luminance[right][down]
						- luminance[left][up] - 2*luminance[left][y] - luminance[left][down];
				final int GY = luminance[left][down] + 2*luminance[x][down] + luminance[right][down]
						- luminance[left][up] - 2*luminance[x][up] - luminance[right][up];
				final int strength = truncate((Math.abs(GX) + Math.abs(GY)) * GAIN);

				final int r = imageIn.getRComponent(x, y);
				final int g = imageIn.getGComponent(x, y);
				final int b = imageIn.getBComponent(x, y);
				final int max = Math.max(r, Math.max(g, b));
				final int min = Math.min(r, Math.min(g, b));

				// Stretching each channel to the full 0-255 range keeps the hue at full saturation.
				int nr = 0, ng = 255, nb = 255;
				if(max > min) {
					nr = (r - min) * 255 / (max - min);
					ng = (g - min) * 255 / (max - min);
					nb = (b - min) * 255 / (max - min);
				}

				imageIn.setPixelColour(x, y, Color.rgb(nr * strength / 255, ng * strength / 255, nb * strength / 255));
			}
		}

		return imageIn;
	}
}
