package com.privatro.weact.othershelper.richtext.spans;

import android.view.View;

import com.privatro.weact.othershelper.richtext.richeditor.RTEditText;

/**
 * A link; in an RTEditText a click goes to the editor's listener instead of opening the URL.
 */
public class LinkSpan extends android.text.style.URLSpan implements RTSpan<String> {

    public LinkSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        if (widget instanceof RTEditText) {
            ((RTEditText) widget).onLinkClicked(this);
        } else {
            super.onClick(widget);
        }
    }

    @Override
    public String getValue() {
        return getURL();
    }
}
