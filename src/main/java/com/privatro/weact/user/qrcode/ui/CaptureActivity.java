/*
 * Scanning screen that returns the first decoded QR text to its caller in an Intent extra, then
 * closes.
 */
package com.privatro.weact.user.qrcode.ui;

import android.content.Intent;
import android.os.Bundle;

import com.privatro.weact.R;
import com.privatro.weact.user.qrcode.decoding.BaseCaptureActivity;

/**
 * Scans a QR code and returns its text to the caller as the extra "result".
 */
public class CaptureActivity extends BaseCaptureActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setTitle(R.string.search_qrcode_title);
        // Set in onCreate, before onResume opens the camera, so the base class can attach
        // result-point callbacks to this view from the first frame on.
        qrImageScannerView = (QRImageScannerView) findViewById(R.id.scanner_view);
    }

    @Override
    public void handleScanResult(String codeStr) {
        Intent intent = new Intent();
        intent.putExtra("result", codeStr);
        setResult(RESULT_OK, intent);
        finish();
    }
}
