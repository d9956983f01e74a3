/*
 * Abstract command with exec, undo and redo for the undo history.
 */
package com.quatevio.easyphotoslidesfree.CommandPattern;

public abstract class CommandBase {

    public abstract void exec();

    public abstract void undo();

    public abstract void redo();

}
