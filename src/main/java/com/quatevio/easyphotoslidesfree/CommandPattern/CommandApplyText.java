/*
 * Sets or replaces the text overlay of one photo as an undoable command. exec records the previous
 * overlay and assigns the new one without rendering. undo restores the previous overlay and keeps
 * the removed one for redo, which runs exec again and then re-renders the image.
 */
package com.quatevio.easyphotoslidesfree.CommandPattern;

import com.quatevio.easyphotoslidesfree.Engine.Helper;
import com.quatevio.easyphotoslidesfree.Engine.PhotoItem;
import com.quatevio.easyphotoslidesfree.Engine.ProcessImage;
import com.quatevio.easyphotoslidesfree.Engine.TextItem;

public class CommandApplyText extends CommandBase {
    TextItem mTextItem;

    PhotoItem mItem;

    String mDir;

    TextItem prevText;

    public CommandApplyText(PhotoItem mItem, TextItem mTextItem) {
        this.mItem = mItem;
        this.mTextItem = mTextItem;
    }

    @Override
    public void exec() {
        prevText = mItem.mTextItem;

        mItem.mTextItem = mTextItem;
    }

    @Override
    public void undo() {
        // Remembers the overlay being removed, so redo's call to exec reinstalls it.
        mTextItem = mItem.mTextItem;

        mItem.mTextItem = prevText;

        ProcessImage.process(mItem, Helper.getParentDir());

    }

    @Override
    public void redo() {
        exec();

        ProcessImage.process(mItem, Helper.getParentDir());

    }

}
