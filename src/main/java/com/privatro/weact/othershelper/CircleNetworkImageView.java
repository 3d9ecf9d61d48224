/*
 * Clips a Volley NetworkImageView's normal drawing to a circle centred in the view, with the
 * shorter side as its diameter.
 */
package com.privatro.weact.othershelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.ui.NetworkImageView;

/**
 * NetworkImageView drawn inside a circle (user portraits).
 */
public class CircleNetworkImageView extends NetworkImageView {
    /**
     * Reused on every draw, so no path object is allocated inside onDraw.
     */
    private final Path mClipPath = new Path();

    public CircleNetworkImageView(Context context) {
        super(context);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        mClipPath.reset();
        // For a 100×60 view the circle is centred at (50, 30) with radius 30, so the image is cut
        // off on the left and right.
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn on this canvas afterwards.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
