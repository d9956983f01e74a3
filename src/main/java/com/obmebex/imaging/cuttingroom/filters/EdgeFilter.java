/*
 * Turns an image into an inverted edge map in place. Each pixel's luminance goes into a separate
 * array, and a 3×3 Sobel-style kernel is applied to that array. Interior pixels are then
 * overwritten with a gray level where strong gradients come out dark and flat areas light, while
 * border pixels keep their original color.
 */
package com.obmebex.imaging.cuttingroom.filters;

import android.graphics.Color;
import android.graphics.Paint;

import com.obmebex.imaging.cuttingroom.core.AndroidImage;

import static com.obmebex.imaging.cuttingroom.filters.FilterMath.truncate;

public class EdgeFilter implements IAndroidFilter {
	@Override
	public AndroidImage process(AndroidImage imageIn) {
		boolean[][] viable_mask = null;
		final int width = imageIn.getWidth();
		final int height = imageIn.getHeight();
		
		// Indexed by the output gray level, so COUT must fall in 0..255.
		Paint[] g_matrix = new Paint[256];  // initialize paints for grayscale
		for(int i=0; i<=255; i++) {
			Paint p = new Paint();
			p.setColor(Color.rgb(i, i, i));
			g_matrix[i] = p;
		}
		
		// Filled completely before any pixel is written, so the gradients read original values
		// rather than already-filtered ones.
		int[][] luminance = new int[width][height]; // create luminance
		for(int y=0; y<height; y++) {
			for(int x=0; x<width; x++) {
				if((viable_mask == null || viable_mask[x][y]) ) {
					luminance[x][y] = luminance(imageIn.getRComponent(x, y), imageIn.getGComponent(x, y), imageIn.getBComponent(x, y));
				}
			}
		}
		
		// Sobel operator on the luminance
		for(int y=1; y<height-1; y++) {
			for(int x=1; x<width-1; x++) {
				if((viable_mask == null || viable_mask[x][y]) ) {
					final int GX =  -luminance[x-1][y-1] + luminance[x-1][y-1+2] - 2*luminance[x-1+1][y-1] + 2*luminance[x-1+1][y-1+2] -luminance[x-1+2][y-1]  + luminance[x-1+2][y-1+2];
					final int GY =  luminance[x-1][y-1] + 2*luminance[x-1][y-1+1] + luminance[x-1][y-1+2] -luminance[x-1+2][y-1] - 2*luminance[x-1+2][y-1+1] - luminance[x-1+2][y-1+2];
					
					final int COUT = 255-truncate(Math.abs(GX)+Math.abs(GY));
					Paint grayscale_color = g_matrix[COUT];
					
					imageIn.setPixelColour(x, y, grayscale_color.getColor());				
				}
			}
		}
		
		return imageIn;
		}
	
	private int luminance(int r, int g, int b) {
		// Weights sum to 0.989, so white (255,255,255) gives 252.
		return (int)(0.299*r+0.58*g+0.11*b);
	}
	
}
