package com.privatro.weact.user.qrcode.decoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.privatro.weact.common.base.BaseActivity;
import com.privatro.weact.user.qrcode.ui.QRCodeScannerResultPointCallback;
import com.privatro.weact.user.qrcode.ui.QRImageScannerView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Base of the QR scanning screens. The camera is a device that can't be had here: its frames come
 * from a plain stand-in source, a bitmap handed to decodeFrame or an image file handed to
 * decodeImageFile, and ZXing decodes them. A decoded text goes to handleScanResult once, until
 * restartScanner.
 */
public abstract class BaseCaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = BaseCaptureActivity.class.getSimpleName();

    protected QRImageScannerView qrImageScannerView;

    private boolean bScanning = true;
    private boolean bTorchOn = false;

    /** Called on the UI thread with the text of a decoded QR code. */
    public abstract void handleScanResult(String codeStr);

    /**
     * Decodes one frame. Returns true when a QR code was found and handed on; frames that hold no
     * code, or that come while the scanner is stopped, are dropped.
     */
    public boolean decodeFrame(Bitmap frame) {
        if (!bScanning || frame == null) {
            return false;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        if (qrImageScannerView != null) {
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
                    new QRCodeScannerResultPointCallback(qrImageScannerView));
        }
        try {
            Result result = new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            bScanning = false;
            handleScanResult(result.getText());
            return true;
        } catch (NotFoundException e) {
            return false;
        } catch (ReaderException e) {
            Log.d(TAG, "decodeFrame: " + e);
            return false;
        }
    }

    /** Decodes the image file at path as one frame. */
    public boolean decodeImageFile(String path) {
        return decodeFrame(BitmapFactory.decodeFile(path));
    }

    /** Takes frames again after a result was handled. */
    public void restartScanner() {
        bScanning = true;
        if (qrImageScannerView != null) {
            qrImageScannerView.drawViewfinder();
        }
    }

    /** Toggles the torch and returns whether it is on now. The stand-in camera has no flash to drive. */
    public boolean openTorch() {
        bTorchOn = !bTorchOn;
        return bTorchOn;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
