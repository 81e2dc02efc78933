/*
 * Clips everything the ImageView draws to the oval inscribed in its current width and height, so a
 * square view shows its image as a circle.
 */
package com.draravio.com.mywifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image clipped to the oval that fills its bounds.
 */
public class ZQImageViewRoundOval extends ImageView {
    private final Path mClip = new Path();
    private final RectF mBounds = new RectF();

    public ZQImageViewRoundOval(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw so it follows size changes; resetting first keeps it
        // from collecting one more oval each frame.
        mClip.reset();
        mBounds.set(0, 0, getWidth(), getHeight());
        mClip.addOval(mBounds, Path.Direction.CW);
        // Saving and restoring around the clip keeps it from applying to whatever the canvas draws
        // after this view.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
