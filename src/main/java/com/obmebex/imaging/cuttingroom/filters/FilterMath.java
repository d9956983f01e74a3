package com.obmebex.imaging.cuttingroom.filters;

/**
 * Channel arithmetic shared by the filters.
 */
final class FilterMath {
	static int truncate(int in) {
		if(in < 0)
			return 0;
		else if(in > 255)
			return 255;
		else
			return in;
	}

	// Weighted channel sum in 0..255
	static int luminance(int r, int g, int b) {
		return (299*r + 587*g + 114*b) / 1000;
	}
}
