/*
 * Overlay view. onSizeChanged computes a square framing rectangle; onDraw dims everything outside
 * it, outlines it and marks the points added through addPossibleResultPoint; drawViewfinder clears
 * those points. The point list is the only state shared with callers, and it is guarded by its own
 * lock.
 */
package com.privatro.weact.user.qrcode.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.privatro.weact.functions.event.WEAScannerBusEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the scanning frame over the preview, with the candidate points the decoder reports.
 * A new size moves the frame and is announced with WEAScannerBusEvent BOTTOM_OFFSET_UPDATED.
 */
public final class QRImageScannerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
    private Rect framingRect;

    public QRImageScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The side is three fifths of the shorter edge, centred horizontally and placed a third of
        // the free height from the top. Example: 1080×1920 gives side 648, left 216, top 424, so
        // the rect is (216, 424, 864, 1072) and the bottom offset is 1920 − 1072 = 848.
        int side = Math.min(w, h) * 3 / 5;
        int left = (w - side) / 2;
        int top = (h - side) / 3;
        framingRect = new Rect(left, top, left + side, top + side);
        // Posted on every size change, with the offset carried in the text after "bottomOffset:".
        EventBus.getDefault().post(new WEAScannerBusEvent(WEAScannerBusEvent.Method.BOTTOM_OFFSET_UPDATED,
                "bottomOffset:" + getBottomOffset()));
    }

    /** Distance from the frame's bottom edge to the view's bottom, 0 before the view is sized. */
    public int getBottomOffset() {
        return framingRect == null ? 0 : getHeight() - framingRect.bottom;
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
        }
        // Unlike invalidate, postInvalidate may be called from a thread other than the UI thread.
        postInvalidate();
    }

    /** Clears the points of the last scan and redraws the empty frame. */
    public void drawViewfinder() {
        synchronized (possibleResultPoints) {
            possibleResultPoints.clear();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (framingRect == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        // Four rectangles shade the areas above, below, left and right of the frame, leaving the
        // frame itself clear.
        canvas.drawRect(0, 0, getWidth(), framingRect.top, paint);
        canvas.drawRect(0, framingRect.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom, paint);
        canvas.drawRect(framingRect.right, framingRect.top, getWidth(), framingRect.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
        canvas.drawRect(framingRect, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.YELLOW);
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                // Each point's coordinates are added to the frame's top-left corner, so they are
                // drawn relative to the frame.
                canvas.drawCircle(framingRect.left + point.getX(), framingRect.top + point.getY(), 6, paint);
            }
        }
    }
}
