/*
 * Turns a standard SeekBar a quarter turn. Measuring and sizing swap width and height, so the base
 * class lays out a horizontal bar along the view's height. Drawing rotates the canvas to match,
 * and touches become progress from the vertical position.
 */
package com.welvelix.wifilight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn and touched vertically, 0 at the bottom. setProgress still reaches the listener.
 */
public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Hands height over as width, so the base class places the track along the long vertical
        // side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back so the view itself is tall
        // and narrow.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and then shifting by -height puts the horizontal bar's left end
        // at the view's bottom, so progress 0 sits there.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // the thumb is placed for the rotated size
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // drawn rotated, so the bar's left/right padding lies at the bottom/top
                int h = getHeight() - getPaddingLeft() - getPaddingRight();
                // Example: height 500 and left and right padding of 20 give h = 460; a touch at y
                // 250 gives 230 from the bottom pad, so with max 100, p = round(100*230/460) = 50.
                float y = getHeight() - getPaddingLeft() - event.getY();
                int p = h > 0 ? Math.round(getMax() * y / h) : 0;
                // Touches beyond the padded track give values outside 0..max, hence the clamp.
                setProgress(Math.max(0, Math.min(getMax(), p)));
                break;
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }
}
