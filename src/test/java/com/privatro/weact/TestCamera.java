package com.privatro.weact;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The device camera in front of a QR code, as a scanning screen meets it under Robolectric's ShadowCamera. */
public final class TestCamera {

    /** Grants the camera, lets the screen's preview surface come up and gives the camera the screen opened. */
    public static Camera openPreview(Activity screen) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SurfaceHolder holder = ((SurfaceView) screen.findViewById(R.id.preview_view)).getHolder();
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) screen.findViewById(R.id.preview_view))
                .getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        assertNotNull(camera);
        return camera;
    }

    /**
     * Hands the camera's preview callback NV21 frames of the code of text. ZXing's detector misses
     * some symbols in one orientation, so the frames show it turned a quarter further each time,
     * as a hand-held phone would.
     */
    public static void show(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        int left = (size.width - side) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int turns = 0; turns < 4; turns++) {
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    int sx = x - left, sy = y;
                    for (int t = 0; t < turns; t++) {
                        int nx = side - 1 - sy;
                        sy = sx;
                        sx = nx;
                    }
                    boolean dark = sx >= 0 && sx < side && sy >= 0 && sy < side && code.get(sx, sy);
                    frame[y * size.width + x] = (byte) (dark ? 0 : 255);
                }
            }
            shadowOf(camera).invokePreviewCallback(frame);
        }
    }
}
