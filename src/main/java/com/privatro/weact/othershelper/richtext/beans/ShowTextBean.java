/*
 * Carries a styled CharSequence and a default size under element type TYPE_TEXT. It keeps the
 * spans as live objects rather than converting them as TextBean does, and its setters return void.
 */
package com.privatro.weact.othershelper.richtext.beans;

import com.privatro.weact.othershelper.richtext.utils.RTConstants;

public class ShowTextBean extends ElementBean {
    private CharSequence spanText;

    private int defaultSize;

    @Override
    public ElementBean setType() {
        type = RTConstants.TYPE_TEXT;
        return this;
    }

    public int getDefaultSize() {
        return defaultSize;
    }

    public void setDefaultSize(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    public CharSequence getSpanText() {
        return spanText;
    }

    public void setSpanText(CharSequence spanText) {
        this.spanText = spanText;
    }
}
