/*
 * Changes one photo's time value as an undoable command. No re-render is needed, because
 * ProcessImage does not read mTime.
 */
package com.quatevio.easyphotoslidesfree.CommandPattern;

import com.quatevio.easyphotoslidesfree.Engine.PhotoItem;

public class CommandApplyTime extends CommandBase {
    PhotoItem mItem;

    int mTime;

    int prevTime;

    String mDir;

    public CommandApplyTime(PhotoItem mItem, int mTime) {
        this.mItem = mItem;
        this.mTime = mTime;
    }

    @Override
    public void exec() {
        prevTime = mItem.mTime;

        mItem.mTime = mTime;

    }

    @Override
    public void undo() {
        // Keeps the current time so that redo, through exec, sets it again.
        mTime = mItem.mTime;

        mItem.setmTime(prevTime);

    }

    @Override
    public void redo() {
        exec();

    }

}
