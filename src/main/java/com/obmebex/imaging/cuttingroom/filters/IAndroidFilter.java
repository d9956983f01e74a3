package com.obmebex.imaging.cuttingroom.filters;

import com.obmebex.imaging.cuttingroom.core.AndroidImage;

/**
 * An image effect. Implementations may change imageIn in place and return it.
 */
public interface IAndroidFilter {
	AndroidImage process(AndroidImage imageIn);
}
