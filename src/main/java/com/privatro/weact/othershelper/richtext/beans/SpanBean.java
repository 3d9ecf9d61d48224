/*
 * Records one styled range as a style code, start and end offsets, foreground and background color
 * strings and a size, as TextBean builds it. Ordering and equality look only at start and end.
 */
package com.privatro.weact.othershelper.richtext.beans;

public class SpanBean implements Comparable {
    private int style;
    private int start;
    private int end;
    private String color;
    private String bgcolor;
    private int size;

    /**
     * This constructor leaves style and size at 0 and both colors null.
     */
    public SpanBean(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Defaults are both colors "000000" and size 16.
     */
    public SpanBean(int style, int start, int end) {
        this.style = style;
        this.start = start;
        this.end = end;
        this.color = "000000";
        this.bgcolor = "000000";
        this.size = 16;
    }

    public SpanBean(int style, int start, int end, String color, String bgcolor, int size) {
        this.style = style;
        this.start = start;
        this.end = end;
        this.color = color;
        this.bgcolor = bgcolor;
        this.size = size;
    }

    public int getStart() {
        return start;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public String getColor() {
        return color;
    }

    public int getEnd() {
        return end;
    }

    public int getSize() {
        return size;
    }

    public int getStyle() {
        return style;
    }

    @Override
    public int compareTo(Object another) {
        SpanBean sb = (SpanBean)another;
        // Example: (2,5) against (2,9) gives 0, then 5 - 9 = -4, so sorting puts the shorter span
        // first.
        int res = start - sb.start;
        //开始位置一样，按照结束位置比较
        if (0 == res) {
            res = end - sb.end;
        }
        return res;
    }

    @Override
    public boolean equals(Object another) {
        // Beans with the same range but different styles are equal. An argument that is not a
        // SpanBean makes the cast throw.
        SpanBean sb = (SpanBean)another;
        return ((start == sb.start) && (end == sb.end));
    }

}
