package com.quatevio.easyphotoslidesfree.CommandPattern;

import java.util.ArrayList;

/**
 * Holds the undo stack (mLine) and the redo stack (mRedoLine). The last element of each list is
 * the top.
 */
public class CommandsManager {

    ArrayList<CommandBase> mLine;

    ArrayList<CommandBase> mRedoLine;

    /** Singleton instance of command pattern ! */
    public static final CommandsManager singleton = new CommandsManager();

    protected CommandsManager() {
        mLine = new ArrayList<CommandBase>();
        mRedoLine = new ArrayList<CommandBase>();
    }

    /**
     * Only appends the command. It runs when execLastCommand is called. A new command ends what
     * was undone, so the redo stack is emptied.
     */
    public void addCommand(CommandBase cmd) {
        mLine.add(cmd);
        mRedoLine.clear();
    }

    public void execLastCommand() {
        if (mLine.size() == 0)
            return;

        CommandBase cmd = mLine.get(mLine.size() - 1);
        cmd.exec();

    }

    public void undoLastCommand() {
        if (mLine.size() == 0)
            return;

        // An undone command moves to the redo stack, and redo moves it back, so a command sits in
        // one stack at a time.
        CommandBase cmd = mLine.remove(mLine.size() - 1);
        cmd.undo();

        mRedoLine.add(cmd);
    }

    public void redoLastCommand() {

        if (mRedoLine.size() == 0)
            return;

        CommandBase cmd = mRedoLine.remove(mRedoLine.size() - 1);
        cmd.redo();

        mLine.add(cmd);
    }

    public void clearList() {
        mLine.clear();
        mRedoLine.clear();
    }
}
