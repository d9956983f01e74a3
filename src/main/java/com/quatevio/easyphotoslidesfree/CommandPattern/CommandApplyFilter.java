/*
 * Applies a filter to one photo as an undoable command. exec records the item's current filter and
 * installs the new one without re-rendering. undo and redo swap filters and then re-render the
 * photo into the app's hidden folder.
 */
package com.quatevio.easyphotoslidesfree.CommandPattern;

import com.quatevio.easyphotoslidesfree.Engine.Helper;
import com.quatevio.easyphotoslidesfree.Engine.PhotoItem;
import com.quatevio.easyphotoslidesfree.Engine.ProcessImage;
import com.obmebex.imaging.cuttingroom.filters.IAndroidFilter;

public class CommandApplyFilter extends CommandBase {
    PhotoItem mItem;

    IAndroidFilter mFilter;

    /**
     * Holds the filter that was on the item before the last exec, or after an undo the one it
     * replaced.
     */
    IAndroidFilter prevFilter;

    String mDir;

    public CommandApplyFilter(PhotoItem mItem, IAndroidFilter mFilter) {
        this.mItem = mItem;
        this.mFilter = mFilter;
    }

    @Override
    public void exec() {
        prevFilter = mItem.getFilter();

        mItem.setFilter(mFilter);

    }

    @Override
    public void undo() {

        // Keeps the filter being removed, so that a later redo can put it back.
        mFilter = mItem.getFilter();

        mItem.setFilter(prevFilter);
        prevFilter = mFilter;

        // Filter changes show only after a new render, so undo and redo re-render.
        ProcessImage.process(mItem, Helper.getParentDir());

    }

    @Override
    public void redo() {
        exec();

        ProcessImage.process(mItem, Helper.getParentDir());

    }

}
