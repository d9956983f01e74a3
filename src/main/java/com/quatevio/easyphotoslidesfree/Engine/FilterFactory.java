/*
 * Maps filter types to filter instances and back. PhotoItem writes the enum name when parcelling
 * and later rebuilds the filter from it.
 */
package com.quatevio.easyphotoslidesfree.Engine;

import com.obmebex.imaging.cuttingroom.filters.BigBrotherFilter;
import com.obmebex.imaging.cuttingroom.filters.BlackWhiteFilter;
import com.obmebex.imaging.cuttingroom.filters.EdgeFilter;
import com.obmebex.imaging.cuttingroom.filters.IAndroidFilter;
import com.obmebex.imaging.cuttingroom.filters.InvertFilter;
import com.obmebex.imaging.cuttingroom.filters.MonitorFilter;
import com.obmebex.imaging.cuttingroom.filters.NeonFilter;
import com.obmebex.imaging.cuttingroom.filters.PixelateFilter;

public class FilterFactory {

    /**
     * All supported filters
     */
    public static enum TYPE {
	/**
	 * UNKNOWN stands for no filter or an unrecognised one; getFilter returns null for it.
	 */
	UNKNOWN, BIGBROTHER, BLACKWHITE, EDGE, INVERT, MONITOR, NEON, PIXELATE
    };

    public FilterFactory() {

    }

    /**
     * Returns a new instance on each call, so filters are never shared between items. UNKNOWN
     * matches no case and gives null. A null id throws NullPointerException from the switch.
     */
    public static IAndroidFilter getFilter(TYPE id) {
	IAndroidFilter filter = null;

	switch (id) {
	case BIGBROTHER:
	    filter = new BigBrotherFilter();
	    break;
	case BLACKWHITE:
	    filter = new BlackWhiteFilter();
	    break;
	case EDGE:
	    filter = new EdgeFilter();
	    break;
	case INVERT:
	    filter = new InvertFilter();
	    break;
	case MONITOR:
	    filter = new MonitorFilter();
	    break;
	case NEON:
	    filter = new NeonFilter();
	    break;
	case PIXELATE:
	    filter = new PixelateFilter();
	    break;
	}

	return filter;
    }

    /**
     * The first matching instanceof check decides the type. A null filter fails every check and
     * yields UNKNOWN, which maps back to null in getFilter, so no filter survives a round trip as
     * no filter.
     */
    public static TYPE getFilterID(IAndroidFilter filter) {
	TYPE type = TYPE.UNKNOWN;

	if (filter instanceof BigBrotherFilter) {
	    type = TYPE.BIGBROTHER;
	} else if (filter instanceof BlackWhiteFilter) {
	    type = TYPE.BLACKWHITE;
	} else if (filter instanceof EdgeFilter) {
	    type = TYPE.EDGE;
	} else if (filter instanceof InvertFilter) {
	    type = TYPE.INVERT;
	} else if (filter instanceof MonitorFilter) {
	    type = TYPE.MONITOR;
	} else if (filter instanceof NeonFilter) {
	    type = TYPE.NEON;
	} else if (filter instanceof PixelateFilter) {
	    type = TYPE.PIXELATE;
	}

	return type;
    }

}
