/*
 * Pairs a display name with an Android Typeface. SYSTEM_FONTS fixes the order in which the
 * toolbar's font spinner lists them, and identity rests on the name alone.
 */
package com.privatro.weact.othershelper.richtext.utils;

import android.graphics.Typeface;

import java.util.Arrays;
import java.util.List;

/**
 * A named typeface the toolbar offers and the typeface effect applies.
 */
public class RTTypeface {

    /** The system font families. */
    public static final List<RTTypeface> SYSTEM_FONTS = Arrays.asList(
            new RTTypeface("Sans", Typeface.SANS_SERIF),
            new RTTypeface("Serif", Typeface.SERIF),
            new RTTypeface("Mono", Typeface.MONOSPACE));

    private final String mName;
    private final Typeface mTypeface;

    public RTTypeface(String name, Typeface typeface) {
        mName = name;
        mTypeface = typeface;
    }

    public String getName() {
        return mName;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with the same name are equal whatever their Typeface, which lets indexOf
        // in RTInputToolBar.setFont find the entry; hashCode also uses the name, so the two stay
        // consistent.
        return o instanceof RTTypeface && mName.equals(((RTTypeface) o).mName);
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }

    @Override
    public String toString() {
        return mName;
    }
}
