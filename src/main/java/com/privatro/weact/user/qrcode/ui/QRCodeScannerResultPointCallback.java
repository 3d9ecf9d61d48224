/*
 * Passes each possible result point that ZXing reports while decoding to the given
 * QRImageScannerView through addPossibleResultPoint.
 */
package com.privatro.weact.user.qrcode.ui;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class QRCodeScannerResultPointCallback implements ResultPointCallback {

    private final QRImageScannerView QRImageScannerView;

    public QRCodeScannerResultPointCallback(QRImageScannerView QRImageScannerView) {
        this.QRImageScannerView = QRImageScannerView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        QRImageScannerView.addPossibleResultPoint(point);
    }

}
