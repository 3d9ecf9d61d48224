/*
 * Each write method pairs with one read method of the same type. Writing a Long 5 and then a null
 * String puts int 1, long 5, int 0 into the parcel. Calling readLongFromParcel and then
 * readFromParcel gives back 5 and null, while reading them in the other order would misread the
 * stream.
 */
package com.privatro.weact.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes and reads nullable values to a Parcel: each value is preceded by a flag (1 present,
 * 0 null), so a read gives back the null that was written. Reads must follow the write order.
 */
public class WEAParcelUtils {

    /**
     * Returns whether a payload follows, so every writer adds its value only after a 1 flag.
     */
    private static boolean writeFlag(Parcel dest, Object value) {
        dest.writeInt(value == null ? 0 : 1);
        return value != null;
    }

    private static boolean readFlag(Parcel in) {
        return in.readInt() != 0;
    }

    public static void writeToParcel(Parcel dest, String value) {
        if (writeFlag(dest, value)) dest.writeString(value);
    }

    public static void writeToParcel(Parcel dest, Long value) {
        if (writeFlag(dest, value)) dest.writeLong(value);
    }

    public static void writeToParcel(Parcel dest, Integer value) {
        if (writeFlag(dest, value)) dest.writeInt(value);
    }

    public static void writeToParcel(Parcel dest, Byte value) {
        if (writeFlag(dest, value)) dest.writeByte(value);
    }

    public static void writeToParcel(Parcel dest, Boolean value) {
        // A Boolean takes two ints: true is 1,1, false is 1,0, and null is a single 0.
        // readBooleanFromParcel treats any non-zero second int as true.
        if (writeFlag(dest, value)) dest.writeInt(value ? 1 : 0);
    }

    public static void writeToParcel(Parcel dest, Double value) {
        if (writeFlag(dest, value)) dest.writeDouble(value);
    }

    public static void writeToParcel(Parcel dest, Date value) {
        // Only the millisecond time is stored, so the read gives a new Date with the same time.
        if (writeFlag(dest, value)) dest.writeLong(value.getTime());
    }

    public static void writeListToParcel(Parcel dest, List<? extends Parcelable> list) {
        if (writeFlag(dest, list)) dest.writeList(list);
    }

    public static String readFromParcel(Parcel in) {
        return readFlag(in) ? in.readString() : null;
    }

    public static Long readLongFromParcel(Parcel in) {
        return readFlag(in) ? in.readLong() : null;
    }

    public static Integer readIntFromParcel(Parcel in) {
        return readFlag(in) ? in.readInt() : null;
    }

    public static Byte readByteFromParcel(Parcel in) {
        return readFlag(in) ? in.readByte() : null;
    }

    public static Boolean readBooleanFromParcel(Parcel in) {
        return readFlag(in) ? in.readInt() != 0 : null;
    }

    public static Double readDoubleFromParcel(Parcel in) {
        return readFlag(in) ? in.readDouble() : null;
    }

    public static Date readDateFromParcel(Parcel in) {
        return readFlag(in) ? new Date(in.readLong()) : null;
    }

    /**
     * readArrayList gives an untyped list loaded with the class loader of cls. The cast checks no
     * element types, so the elements are whatever was written.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> ArrayList<T> readListFromParcel(Parcel in, Class<T> cls) {
        if (!readFlag(in)) {
            return null;
        }
        return (ArrayList<T>) in.readArrayList(cls.getClassLoader());
    }
}
