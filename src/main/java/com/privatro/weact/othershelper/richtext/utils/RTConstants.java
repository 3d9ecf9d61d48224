/*
 * Groups shared integer codes: two REQ_ values and seventeen TYPE_ values. All of them are
 * distinct.
 */
package com.privatro.weact.othershelper.richtext.utils;

public class RTConstants {
    public static final int REQ_PICK_IMAGE = 0x90;
    public static final int REQ_PICK_FILE = 0x91;

    public static final int TYPE_TEXT = 0x50;
    public static final int TYPE_IMAGE = 0x51;
    public static final int TYPE_TODO = 0x52;
    public static final int TYPE_REC = 0x53;
    public static final int TYPE_ATT = 0x54;
    public static final int TYPE_ITEM = 0x55;
    public static final int TYPE_NUM = 0x56;
    /**
     * The TYPE_ values sit in two separate hex ranges, 0x50 to 0x56 above and 0x10 to 0x19 from
     * here on, so a new type must avoid both ranges.
     */
    public static final int TYPE_COVER = 0x10;
    public static final int TYPE_ENROLL_INFO = 0x11;
    public static final int TYPE_TIME_INFO = 0x12;
    public static final int TYPE_PUBLISHER = 0x13;
    public static final int TYPE_SCHEDULE = 0x14;
    public static final int TYPE_MESSAGE = 0x15;
    public static final int TYPE_SECTION_DIVIDER = 0x16;
    public static final int TYPE_SECTION_HEADER = 0x17;
    public static final int TYPE_MESSAGE_MORE_BTN = 0x18;
    public static final int TYPE_ENROLL_MEMBER = 0x19;
}
