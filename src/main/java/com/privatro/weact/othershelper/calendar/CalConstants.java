package com.privatro.weact.othershelper.calendar;

/**
 * Calendar state shared by the calendar filter screens: the day that is currently chosen, as
 * year, month and day strings ("" when none).
 */
public class CalConstants {
    public static String zYear = "";
    public static String zMonth = "";
    public static String zDay = "";
}
