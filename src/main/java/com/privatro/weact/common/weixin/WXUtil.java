package com.privatro.weact.common.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for messages shared to WeChat.
 */
public class WXUtil {

    /**
     * JPEG bytes of the bitmap, for a message's thumbData (WeChat takes at most 32 KB there).
     * With needRecycle the bitmap is recycled afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
