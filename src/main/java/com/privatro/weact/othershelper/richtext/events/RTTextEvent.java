package com.privatro.weact.othershelper.richtext.events;

/**
 * Posted on the EventBus when a rich text changed other than by typing: its formatting was
 * cleared, or an undo or redo restored it.
 */
public class RTTextEvent {
    private final boolean bChanged;

    public RTTextEvent(boolean bChanged) {
        this.bChanged = bChanged;
    }

    public boolean isbChanged() {
        return bChanged;
    }
}
