package com.privatro.weact.user.qrcode.decoding;

import android.Manifest;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.privatro.weact.R;
import com.privatro.weact.common.base.BaseActivity;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.user.qrcode.ui.QRCodeScannerResultPointCallback;
import com.privatro.weact.user.qrcode.ui.QRImageScannerView;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the QR scanning screens. While the screen is resumed and its preview surface
 * (R.id.preview_view) exists, the device camera shows its preview there and hands over preview
 * frames one at a time. ZXing decodes each frame on the UI thread, where the camera delivers it;
 * the first decoded text goes to handleScanResult, and later frames are ignored until
 * restartScanner.
 */
public abstract class BaseCaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private static final String TAG = BaseCaptureActivity.class.getSimpleName();

    private final int REQUEST_CODE_ASK_PERMISSIONS = 104;

    protected QRImageScannerView qrImageScannerView;

    private Camera camera;
    private Camera.Size previewSize;
    private boolean hasSurface = false;
    private boolean bScanning = true;

    /** Called on the UI thread with the text of a decoded QR code. */
    public abstract void handleScanResult(String codeStr);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WEAActivityHelper.getInstance().checkCameraPermission(this, false)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
        // A surface kept through the pause (e.g. under the permission dialog) is not created again.
        if (hasSurface) {
            openCamera(holder);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        if (!WEAActivityHelper.getInstance().checkCameraPermission(this, false)) {
            return;
        }
        try {
            camera = Camera.open();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                camera.setDisplayOrientation(90);
            }
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "openCamera: " + e);
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Decodes one preview frame (NV21); without a code in it, the next frame is asked for. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!bScanning) {
            return;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        if (qrImageScannerView != null) {
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
                    new QRCodeScannerResultPointCallback(qrImageScannerView));
        }
        int width = previewSize.width;
        int height = previewSize.height;
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))), hints);
            bScanning = false;
            handleScanResult(result.getText());
        } catch (ReaderException e) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /** Takes frames again after a result was handled. */
    public void restartScanner() {
        bScanning = true;
        if (qrImageScannerView != null) {
            qrImageScannerView.drawViewfinder();
        }
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /** Toggles the camera's torch and returns whether it is on now; false without a camera or flash. */
    public boolean openTorch() {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return false;
        }
        boolean bTorchOn = !Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
        parameters.setFlashMode(bTorchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        return bTorchOn;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }
}
