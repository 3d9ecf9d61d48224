package com.privatro.weact.othershelper.richtext.spans;

/**
 * A span set by a rich-text effect, carrying the effect's value.
 */
public interface RTSpan<V> {
    V getValue();
}
