/*
 * Keeps two stacks per editor. executed pushes onto the undo stack; undo moves the top operation
 * to the redo stack and restores its before-state; redo moves it back and restores its
 * after-state. Stacks are created the first time an editor is used, and every public method is
 * synchronized on the manager.
 */
package com.privatro.weact.othershelper.richtext.utils;

import android.text.Spannable;

import com.privatro.weact.othershelper.richtext.richeditor.RTEditText;

import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

/**
 * Undo and redo of text changes, with one history per RTEditText.
 */
public class RTOperationManager {

    /**
     * WeakHashMap holds its keys weakly, so an editor's stacks can be dropped once nothing else
     * refers to that editor.
     */
    private final Map<RTEditText, Stack<TextChangeOperation>> mUndoStacks = new WeakHashMap<RTEditText, Stack<TextChangeOperation>>();
    private final Map<RTEditText, Stack<TextChangeOperation>> mRedoStacks = new WeakHashMap<RTEditText, Stack<TextChangeOperation>>();

    /** Records an operation that has just been done in editor; it clears the redo history. */
    public synchronized void executed(RTEditText editor, TextChangeOperation op) {
        getStack(mUndoStacks, editor).push(op);
        // After a fresh change the undone operations no longer follow from the current text, so
        // redo is emptied.
        getStack(mRedoStacks, editor).clear();
    }

    public synchronized void undo(RTEditText editor) {
        Stack<TextChangeOperation> undoStack = getStack(mUndoStacks, editor);
        // Undo on an empty stack does nothing; redo behaves the same way.
        if (!undoStack.isEmpty()) {
            TextChangeOperation op = undoStack.pop();
            // The operation is moved to the redo stack before restore runs.
            getStack(mRedoStacks, editor).push(op);
            op.undo(editor);
        }
    }

    public synchronized void redo(RTEditText editor) {
        Stack<TextChangeOperation> redoStack = getStack(mRedoStacks, editor);
        if (!redoStack.isEmpty()) {
            TextChangeOperation op = redoStack.pop();
            getStack(mUndoStacks, editor).push(op);
            op.redo(editor);
        }
    }

    /**
     * Creates and stores an empty stack the first time an editor is seen, so callers never get
     * null.
     */
    private static Stack<TextChangeOperation> getStack(Map<RTEditText, Stack<TextChangeOperation>> stacks, RTEditText editor) {
        Stack<TextChangeOperation> stack = stacks.get(editor);
        if (stack == null) {
            stack = new Stack<TextChangeOperation>();
            stacks.put(editor, stack);
        }
        return stack;
    }

    /**
     * A change from one styled text to another, with the selection before and after it.
     */
    public static class TextChangeOperation {
        /**
         * Both texts are kept as given and restored whole on undo or redo, together with the
         * matching selection.
         */
        private final Spannable mBefore;
        private final Spannable mAfter;
        private final int mSelStartBefore;
        private final int mSelEndBefore;
        private final int mSelStartAfter;
        private final int mSelEndAfter;

        public TextChangeOperation(Spannable before, Spannable after, int selStartBefore, int selEndBefore,
                                   int selStartAfter, int selEndAfter) {
            mBefore = before;
            mAfter = after;
            mSelStartBefore = selStartBefore;
            mSelEndBefore = selEndBefore;
            mSelStartAfter = selStartAfter;
            mSelEndAfter = selEndAfter;
        }

        void undo(RTEditText editor) {
            editor.restore(mBefore, mSelStartBefore, mSelEndBefore);
        }

        void redo(RTEditText editor) {
            editor.restore(mAfter, mSelStartAfter, mSelEndAfter);
        }
    }
}
