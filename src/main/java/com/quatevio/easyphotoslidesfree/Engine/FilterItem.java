/*
 * Pairs a filter with a display title. The constructor is protected, so instances are built
 * through create.
 */
package com.quatevio.easyphotoslidesfree.Engine;

import com.obmebex.imaging.cuttingroom.filters.IAndroidFilter;

public class FilterItem {
    public String mFilterTitle;

    public IAndroidFilter mFilter;

    protected FilterItem() {

    }

    public static FilterItem create(IAndroidFilter filter, String title) {
        FilterItem item = new FilterItem();

        item.mFilterTitle = title;
        item.mFilter = filter;

        return item;
    }
}
