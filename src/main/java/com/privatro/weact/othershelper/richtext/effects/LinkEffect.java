/*
 * Link effect: any non-null string, including an empty one, becomes the URL of a new LinkSpan, and
 * null gives no span.
 */
package com.privatro.weact.othershelper.richtext.effects;

import com.privatro.weact.othershelper.richtext.spans.LinkSpan;

public class LinkEffect extends Effect<String, LinkSpan> {

    LinkEffect() {
        super(LinkSpan.class);
    }

    @Override
    protected LinkSpan newSpan(String value) {
        return (value == null) ? null : new LinkSpan(value);
    }
}
