/*
 * Holds one shared instance of each rich-text effect, created once when the class loads, and
 * groups them into two fixed lists of Effect. Code outside this package reaches the shown effect
 * classes only through these constants, because their constructors are package-private.
 */
package com.privatro.weact.othershelper.richtext.effects;

import java.util.Arrays;
import java.util.List;

/**
 * The effects of the rich-text editor.
 */
public class Effects {
    public static final BoldEffect BOLD = new BoldEffect();
    public static final ItalicEffect ITALIC = new ItalicEffect();
    public static final UnderlineEffect UNDERLINE = new UnderlineEffect();
    public static final StrikethroughEffect STRIKETHROUGH = new StrikethroughEffect();
    public static final SuperscriptEffect SUPERSCRIPT = new SuperscriptEffect();
    public static final SubscriptEffect SUBSCRIPT = new SubscriptEffect();
    public static final AbsoluteSizeEffect FONTSIZE = new AbsoluteSizeEffect();
    public static final ForegroundColorEffect FONTCOLOR = new ForegroundColorEffect();
    public static final BackgroundColorEffect BGCOLOR = new BackgroundColorEffect();
    public static final TypefaceEffect TYPEFACE = new TypefaceEffect();
    public static final LinkEffect LINK = new LinkEffect();
    public static final AlignmentEffect ALIGNMENT = new AlignmentEffect();
    public static final BulletEffect BULLET = new BulletEffect();
    public static final NumberEffect NUMBER = new NumberEffect();

    /** What "clear formatting" removes: everything but links. */
    public static final List<Effect> FORMATTING_EFFECTS = Arrays.<Effect>asList(BOLD, ITALIC, UNDERLINE,
            STRIKETHROUGH, SUPERSCRIPT, SUBSCRIPT, FONTSIZE, FONTCOLOR, BGCOLOR, TYPEFACE, ALIGNMENT, BULLET, NUMBER);

    /**
     * Holds the same members as FORMATTING_EFFECTS with LINK added last, so it holds all fourteen
     * constants declared above. Arrays.asList returns a fixed-size list: add or remove throws
     * UnsupportedOperationException, while set still writes through to the array.
     */
    public static final List<Effect> ALL_EFFECTS = Arrays.<Effect>asList(BOLD, ITALIC, UNDERLINE,
            STRIKETHROUGH, SUPERSCRIPT, SUBSCRIPT, FONTSIZE, FONTCOLOR, BGCOLOR, TYPEFACE, ALIGNMENT, BULLET, NUMBER, LINK);
}
