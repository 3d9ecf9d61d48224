/*
 * Converts a Spanned into serializable data. setText makes one SpanBean per recognised span in
 * three passes, over character styles, bullet spans and paragraph styles. It then stores the plain
 * text URL-encoded as UTF-8. The SpanBeans keep offsets into the unencoded text. Length and
 * default size are plain chained setters.
 */
package com.privatro.weact.othershelper.richtext.beans;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ParagraphStyle;
import android.text.style.UnderlineSpan;
import android.util.Log;

import com.privatro.weact.othershelper.richtext.spans.AbsoluteSizeSpan;
import com.privatro.weact.othershelper.richtext.spans.AlignmentSpan;
import com.privatro.weact.othershelper.richtext.spans.BackgroundColorSpan;
import com.privatro.weact.othershelper.richtext.spans.BoldSpan;
import com.privatro.weact.othershelper.richtext.spans.BulletSpan;
import com.privatro.weact.othershelper.richtext.spans.ForegroundColorSpan;
import com.privatro.weact.othershelper.richtext.spans.IndentationSpan;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;
import com.privatro.weact.othershelper.richtext.utils.RTHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class TextBean extends ElementBean {
    /**
     * Each setText call appends to this list without clearing it. setSpanBeans replaces the list
     * outright.
     */
    private ArrayList<SpanBean> spanBeans = new ArrayList<SpanBean>();
    private String text;
    private long length;
    private int defaultSize;

    public String getText() {
        return text;
    }

    public TextBean setText(CharSequence text) {
        // text must be a Spanned, or the cast throws.
        Spanned spanned = (Spanned) text;
        // 字符样式
        CharacterStyle[] tempStyles = spanned.getSpans(0, text.length(), CharacterStyle.class);
        // Later checks overwrite style, so a span matching several types keeps the code of the
        // last test it passes. Spans matching none leave saved false and are skipped.
        for (CharacterStyle span : tempStyles) {
            String color = "000000";
            String bgcolor = "000000";
            int size = 0;
            int style = 0;
            int start = 0;
            int end = 0;
            boolean saved = false;

            if (span instanceof BoldSpan) {
                style = 65;
                saved = true;
            }

            if (span instanceof UnderlineSpan) {
                style = 66;
                saved = true;
            }

            if (span instanceof ForegroundColorSpan) {
                int fgColor = ((ForegroundColorSpan) span).getForegroundColor();
                // Red is read from the low byte and blue from bits 16 to 23, then printed blue,
                // green, red. Example: 0xFF112233 gives iRed 0x33, iGreen 0x22, iBlue 0x11, and
                // the string "112233".
                int iRed = (fgColor & 0x000000FF);
                int iGreen = ((fgColor >> 8) & 0x000000FF);
                int iBlue = ((fgColor >> 16) & 0x000000FF);
                color = String.format("%02X%02X%02X", iBlue, iGreen, iRed);
                style = 68;
                saved = true;
            }

            if (span instanceof BackgroundColorSpan) {
                int bgColor = ((BackgroundColorSpan) span).getBackgroundColor();
                // Example: 0xFF112233 again gives "112233". In both branches the alpha byte is
                // dropped.
                int iRed = (bgColor & 0x00FF0000) >> 16;
                int iGreen = (bgColor & 0x0000FF00) >> 8;
                int iBlue = (bgColor & 0x000000FF);
                bgcolor = String.format("%02X%02X%02X", iRed, iGreen, iBlue);
                style = 69;
                saved = true;
            }

            if (span instanceof AbsoluteSizeSpan) {
                // The span's size is converted with RTHelper.convertPxToSp before storing. Bold,
                // underline and size entries keep the "000000" color defaults.
                size = RTHelper.convertPxToSp(((AbsoluteSizeSpan) span).getSize());
                style = 67;
                saved = true;
            }

            if (saved) {
                start = spanned.getSpanStart(span);
                end = spanned.getSpanEnd(span);
                SpanBean bean = new SpanBean(style, start, end, color, bgcolor, size);
                spanBeans.add(bean);
            }
        }

        // Bullet spans get code 81 through the three-argument SpanBean constructor, so their
        // colors are "000000" and their size is 16.
        BulletSpan[] bulletStyles = spanned.getSpans(0, text.length(), BulletSpan.class);
        for (BulletSpan span : bulletStyles) {
            int style = 0;
            int start = 0;
            int end = 0;
            boolean saved = false;

            if (span instanceof BulletSpan) {
                style = 81;
                saved = true;
            }

            if (saved) {
                start = spanned.getSpanStart(span);
                end = spanned.getSpanEnd(span);
                SpanBean bean = new SpanBean(style, start, end);
                spanBeans.add(bean);
            }
        }

        // Indentation gets 70. Center, normal and opposite alignment get 73, 72 and 80. Any other
        // paragraph style or alignment is not recorded.
        ParagraphStyle[] paragraphStyles = spanned.getSpans(0, text.length(), ParagraphStyle.class);
        for (ParagraphStyle span : paragraphStyles) {
            int style = 0;
            int start = 0;
            int end = 0;
            boolean saved = false;

            if (span instanceof IndentationSpan) {
                style = 70;
                saved = true;
            }
            else if (span instanceof AlignmentSpan) {
                saved = true;
                Layout.Alignment alignment = ((AlignmentSpan) span).getAlignment();
                if (alignment.compareTo(Layout.Alignment.ALIGN_CENTER)==0) {
                    style = 73;
                } else if (alignment.compareTo(Layout.Alignment.ALIGN_NORMAL)==0) {
                    style = 72;
                } else if (alignment.compareTo(Layout.Alignment.ALIGN_OPPOSITE)==0) {
                    style = 80;
                } else {
                    saved = false;
                }
            }

            if (saved) {
                start = spanned.getSpanStart(span);
                end = spanned.getSpanEnd(span);
                SpanBean bean = new SpanBean(style, start, end);
                spanBeans.add(bean);
            }
        }

        try {
            // Encoding turns spaces into '+' and non-ASCII characters into %XX bytes, so this
            // string can be longer than the original that the SpanBean offsets index.
            this.text = URLEncoder.encode(text.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("TextBean", "setText: " + e.getMessage());
        }

        return this;
    }

    @Override
    public ElementBean setType() {
        type = RTConstants.TYPE_TEXT;
        return this;
    }

    public long getLength() {
        return length;
    }

    /**
     * setText does not derive length from the text, so callers set it here.
     */
    public TextBean setLength(long length) {
        this.length = length;
        return this;
    }

    public int getDefaultSize() {
        return defaultSize;
    }

    public TextBean setDefaultSize(int defaultSize) {
        this.defaultSize = defaultSize;
        return this;
    }

    public ArrayList<SpanBean> getSpanBeans() {
        return spanBeans;
    }

    public void setSpanBeans(ArrayList<SpanBean> spanBeans) {
        this.spanBeans = spanBeans;
    }
}
