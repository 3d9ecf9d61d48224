package com.privatro.weact.othershelper.richtext.toolbar;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /** Closes closeable, if any, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignore) {
        }
    }
}
