package com.privatro.weact.othershelper.richtext.beans;

/**
 * One element of a rich-text document or of a detail list. Gson writes the fields "type" and
 * "index" that RichTextEditor and the detail fragments read back (80/85 text, 81 image).
 */
public abstract class ElementBean {
    protected int type;
    protected int index;

    /** Callers build beans with new X() and read getType() at once, so the type is set here. */
    protected ElementBean() {
        setType();
    }

    /** Sets the type code of the subclass and returns this. */
    public abstract ElementBean setType();

    public int getType() {
        return type;
    }

    public ElementBean setIndex(int index) {
        this.index = index;
        return this;
    }
}
