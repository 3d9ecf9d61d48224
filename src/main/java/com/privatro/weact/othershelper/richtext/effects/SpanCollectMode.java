package com.privatro.weact.othershelper.richtext.effects;

/**
 * Which spans Effect.getSpans collects.
 */
public enum SpanCollectMode {
    /**
     * The spans that cover at least one selected character or, for a cursor, touch it; spans of
     * text the keyboard is still composing don't count.
     */
    EXACT
}
