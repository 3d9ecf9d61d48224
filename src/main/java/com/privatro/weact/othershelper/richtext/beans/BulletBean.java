/*
 * Holds one bullet item of rich text as element type TYPE_ITEM. setText records the start, end and
 * a style code for each background, underline or bold span, then keeps the text as HTML. Color,
 * background and length are set through plain setters. Every setter returns this, so calls can be
 * chained after setType.
 */
package com.privatro.weact.othershelper.richtext.beans;

import android.text.Html;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;

import com.privatro.weact.othershelper.richtext.spans.BoldSpan;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;

import java.util.ArrayList;

public class BulletBean extends ElementBean {
    private String text;
    private int color;
    /**
     * Stays 0 until setBackground is called.
     */
    private int background = 0x0;
    private long length;
    /**
     * Entry i of starts, ends and styles describes the same span, in the order getSpans returned
     * the spans.
     */
    private ArrayList<Integer> starts = new ArrayList<Integer>();
    private ArrayList<Integer> ends = new ArrayList<Integer>();
    private ArrayList<Integer> styles = new ArrayList<Integer>();

    @Override
    public ElementBean setType() {
        type = RTConstants.TYPE_ITEM;
        return this;
    }

    public String getText() {
        return text;
    }

    /**
     * text must be a Spanned, or the cast throws. Each call appends to the lists without clearing
     * them. Spans other than the three types checked are skipped, so starts, ends and styles
     * gain entries together and the lists line up.
     */
    public BulletBean setText(CharSequence text) {

        Spanned spanned = (Spanned) text;
        CharacterStyle[] tempStyles = spanned.getSpans(0, text.length(), CharacterStyle.class);
        for (CharacterStyle span : tempStyles) {
            if (!(span instanceof BackgroundColorSpan || span instanceof UnderlineSpan
                    || span instanceof BoldSpan)) {
                continue;
            }

            if (span instanceof BackgroundColorSpan) {
                // Codes 69, 66 and 65 are the same ones TextBean stores for background, underline
                // and bold spans.
                styles.add(69);
            }

            if (span instanceof UnderlineSpan) {
                styles.add(66);
            }

            if (span instanceof BoldSpan) {
                styles.add(65);
            }

            // Offsets index the original Spanned characters, not the HTML string stored below.
            starts.add(spanned.getSpanStart(span));
            ends.add(spanned.getSpanEnd(span));
        }

        // Html.toHtml writes the spans out as markup, so text holds HTML whose length differs from
        // the offsets' source.
        this.text = Html.toHtml((Spanned) text);

        return this;
    }

    public int getColor() {
        return color;
    }

    public BulletBean setColor(int color) {
        this.color = color;
        return this;
    }

    public int getBackground() {
        return background;
    }

    public BulletBean setBackground(int background) {
        this.background = background;
        return this;
    }

    public long getLength() {
        return length;
    }

    public BulletBean setLength(long length) {
        this.length = length;
        return this;
    }
}
