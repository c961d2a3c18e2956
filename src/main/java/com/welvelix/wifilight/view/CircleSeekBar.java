/*
 * Draws and drives a circular seek bar that stands for a colour temperature value. The control is
 * a 240 degree arc from 150 to 30 degrees in canvas angles, which run clockwise from the positive
 * x axis. It carries a background bitmap, a pointer bitmap rotated about the circle centre, a
 * thumb drawable, five fixed Kelvin labels and a Kelvin readout. The angle in mSeekBarDegree is
 * the shared state. setProgress and touch handling in seekTo both update it, setThumbPosition
 * turns it into thumb coordinates, and onDraw renders everything from it. onMeasure must run
 * before drawing is meaningful, because it sets the centre, radius and arc bounds.
 */
package com.welvelix.wifilight.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvelix.wifilight.R;
import com.welvelix.wifilight.util.LogUtil;

public class CircleSeekBar extends View {
    private final static String TAG = CircleSeekBar.class.getSimpleName();

    private Context mContext = null;
    private AttributeSet mAttrs = null;

    // thumb bitmap normal bitmap resource and pressed bitmap resource
    private Drawable mThumbDrawable = null;
    private int mThumbHeight = 0;
    private int mThumbWidth = 0;
    /**
     * Negated state ids mean "not in that state", so this set picks the drawable's idle look;
     * mThumbPressed lists the same four states as active.
     */
    private int[] mThumbNormal = null;
    private int[] mThumbPressed = null;

    /*
     * seekbar min boundary and max boundary
     */
    private int mSeekBarMin = 0;
    private int mSeekBarMax = 0;

    /*
     * seekbar background paint and progress paint
     */
    private Paint mSeekBarBackgroundPaint = null;
    private Paint mSeekbarProgressPaint = null;

    /*
     * seekbar rectF, padding and the bitmap
     */
    private Bitmap bgImage;
    private Bitmap pointerIcon;
    private RectF mArcRectF = null;
    /**
     * Reused: initView uses it to scale both bitmaps, and onDraw uses it again to place the
     * pointer.
     */
    private Matrix matrix;

    public interface OnValueChangeListener {
        void onValueChanged(int value);
    }

    private OnValueChangeListener onValueChangeListener;

    /*
     * painters for seekbar progress text
     */
    private Paint mProgressTextPaint = null;
    private Paint mLabelPaint = null;
    private int mProgressTextSize = 0;

    private static final float START_ANGLE = 150.0f;
    private static final float STOP_ANGLE = 30.0f;
    private static final float SWEEP_ANGLE = 240.0f;
    private int mSeekBarSize = 0;
    private int mSeekBarRadius = 0;
    private int mSeekBarCenterX = 0;
    private int mSeekBarCenterY = 0;
    /**
     * Thumb left edge in view coordinates, but the top is kept relative to the content top;
     * drawThumbBitmap adds paddingTop back.
     */
    private float mThumbLeft = 0;
    private float mThumbTop = 0;
    /**
     * Starts at 270, the top of the circle and the midpoint of the arc.
     */
    private float mSeekBarDegree = 270.0f;
    private int mCurrentProgress = 0;
    /**
     * Pixel inset of the background bitmap inside the bar, also used to offset the pointer pivot
     * and the readout text.
     */
    private int bgPadding = 50;

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mAttrs = attrs;

        initView();
    }

    private void initView() {
        // The integer indices passed to the getters below are positions within the
        // R.styleable.CircleSeekBar attribute array.
        TypedArray a = mContext.obtainStyledAttributes(mAttrs, R.styleable.CircleSeekBar);

        // circle seekbar attributes
        mThumbDrawable = a.getDrawable(0);
        mThumbWidth = mThumbDrawable.getIntrinsicWidth();
        mThumbHeight = mThumbDrawable.getIntrinsicHeight();
        mThumbNormal = new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed,
                -android.R.attr.state_selected, -android.R.attr.state_checked};
        mThumbPressed = new int[]{android.R.attr.state_focused, android.R.attr.state_pressed,
                android.R.attr.state_selected, android.R.attr.state_checked};

        float circleseekbar_width = a.getDimension(10, 5);
        int circleseekbar_bg_color = a.getColor(4, Color.GRAY);
        int circleseekbar_frg_color = a.getColor(5, Color.BLUE);

        mSeekBarMin = a.getInteger(7, 0);
        mSeekBarMax = a.getInteger(6, 100);
        mCurrentProgress = a.getInteger(3, 0); // 目前的数值
        // Runs before the paints exist and before onMeasure sets the centre, so the thumb position
        // computed here is overwritten once the view is measured.
        setProgress(mCurrentProgress);

        mSeekbarProgressPaint = new Paint();
        mSeekBarBackgroundPaint = new Paint();
        mSeekbarProgressPaint.setColor(circleseekbar_frg_color);
        mSeekBarBackgroundPaint.setColor(circleseekbar_bg_color);
        mSeekbarProgressPaint.setAntiAlias(true);
        mSeekBarBackgroundPaint.setAntiAlias(true);
        mSeekbarProgressPaint.setStyle(Paint.Style.STROKE);
        mSeekBarBackgroundPaint.setStyle(Paint.Style.STROKE);
        mSeekbarProgressPaint.setStrokeWidth(circleseekbar_width);
        mSeekBarBackgroundPaint.setStrokeWidth(circleseekbar_width);
        mArcRectF = new RectF();

        matrix = new Matrix();
        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_fun_color_temp);
        Bitmap pointerBit = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_color_temp_pointer);
        // Bitmap scale is based on a dimension resource, not on the measured size, so the artwork
        // only lines up when the view is laid out at about that width.
        int size = getResources().getDimensionPixelSize(R.dimen.circlebar_width) - getPaddingLeft() - getPaddingRight();
        LogUtil.showMsg(TAG + " initView size:" + size);
        // The background is scaled to the bar width minus bgPadding on each side. For example, a
        // size of 600 gives a width of 500.
        float scale = (size - bgPadding * 2.0f) / bgBitmap.getWidth();
        matrix.postScale(scale, scale);
        bgImage = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), matrix, true);

        matrix.reset();
        // The pointer is scaled so its height is the radius minus bgPadding. With a size of 600
        // the height is 250.
        float scalValue = (size / 2.0f - bgPadding) / pointerBit.getHeight();
        matrix.postScale(scalValue, scalValue);
        pointerIcon = Bitmap.createBitmap(pointerBit, 0, 0, pointerBit.getWidth(), pointerBit.getHeight(), matrix, true);

        // progress text attributes
        int circleseekbar_text_color = a.getColor(8, Color.GREEN);
        mProgressTextSize = (int) a.getDimension(9, 50);

        int circleseekbar_label_color = a.getColor(1, Color.WHITE);
        int circleseekbar_label_text_size = (int) a.getDimension(2, 30);

        mProgressTextPaint = new Paint();
        mProgressTextPaint.setColor(circleseekbar_text_color);
        mProgressTextPaint.setAntiAlias(true);
        mProgressTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mProgressTextPaint.setTextSize(mProgressTextSize);

        mLabelPaint = new Paint();
        mLabelPaint.setColor(circleseekbar_label_color);
        mLabelPaint.setAntiAlias(true);
        mLabelPaint.setTextSize(circleseekbar_label_text_size);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as they are, whatever the mode, so the parent must supply concrete
        // sizes.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);

        // The bar is square and its size comes from the width alone. The vertical centre is also
        // derived from the width, so the height should be at least the width.
        mSeekBarSize = widthSize - this.getPaddingLeft() - this.getPaddingRight();
        if (mSeekBarSize > 0) {
            // the circle center point coordinate
            mSeekBarCenterX = mSeekBarSize / 2 + this.getPaddingLeft();
            mSeekBarCenterY = mSeekBarSize / 2 + this.getPaddingTop();

            // the circle radio
            mSeekBarRadius = mSeekBarSize / 2 - mThumbWidth / 2;

            // the arc bounds
            int left = mSeekBarCenterX - mSeekBarRadius;
            int right = mSeekBarCenterX + mSeekBarRadius;
            int top = mSeekBarCenterY - mSeekBarRadius;
            int bottom = mSeekBarCenterY + mSeekBarRadius;

            LogUtil.showMsg(TAG + " onMeasure w:" + widthSize + ",h:" + heightSize + ",barSize:" + mSeekBarSize +
                    ",cx:" + mSeekBarCenterX + ",cy:" + mSeekBarCenterY + ",radio:" + mSeekBarRadius +
                    ",left:" + left + ",right:" + right + ",top:" + top + ",bottom:" + bottom);

            mArcRectF.set(left, top, right, bottom);
            // Recomputes the thumb position now that the centre and radius are known.
            setThumbPosition(Math.toRadians(mSeekBarDegree));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw the seekbar background
        canvas.drawArc(mArcRectF, START_ANGLE, SWEEP_ANGLE, false, mSeekBarBackgroundPaint);
        canvas.drawBitmap(bgImage, bgPadding + getPaddingLeft(), bgPadding + getPaddingTop(), null);

        // These offsets put the bitmap point (width/2, height - bgPadding) exactly on the circle
        // centre. preRotate then uses that point as its pivot, so the pointer turns about the
        // centre.
        float cx = (mSeekBarSize - pointerIcon.getWidth()) / 2.0f + this.getPaddingLeft();
        float cy = mSeekBarCenterY - pointerIcon.getHeight() + bgPadding;
        // Subtracting 270 leaves the pointer unrotated when the angle is at the top of the arc,
        // and turns it up to 120 degrees either way at the ends.
        float degree = mSeekBarDegree - 270;
        matrix.reset();
        matrix.setTranslate(cx, cy);
        matrix.preRotate(degree, pointerIcon.getWidth() / 2.0f, pointerIcon.getHeight() - bgPadding);
        canvas.drawBitmap(pointerIcon, matrix, null);

        float sweep = getSweepAngle();
        // draw the seekbar progress
        canvas.drawArc(mArcRectF, START_ANGLE, sweep, false, mSeekbarProgressPaint);

        // draw the seekbar circle bitmap
        drawThumbBitmap(canvas);

        drawLabel(canvas);
        drawProgressText(canvas);

        super.onDraw(canvas);
    }

    /**
     * The method to draw the circle bitmap
     */
    private void drawThumbBitmap(Canvas canvas) {
        // Adds paddingTop back, because setThumbPosition stored the top relative to the content
        // area.
        mThumbDrawable.setBounds((int) mThumbLeft, (int) (mThumbTop + this.getPaddingTop()),
                (int) (mThumbLeft + mThumbWidth), (int) (mThumbTop + this.getPaddingTop() + mThumbHeight));
        mThumbDrawable.draw(canvas);
    }

    /**
     * Converts the absolute angle into degrees swept from the 150 degree start. Angles from 150 to
     * 360 map to 0 to 210. Angles from 0 to 30 lie past the wrap and map to 210 to 240, so 30
     * gives the full 240 and 270 gives 120.
     */
    private float getSweepAngle() {
        if (mSeekBarDegree >= 150f) {
            return mSeekBarDegree - 150;
        } else {
            return 270 - 60 + mSeekBarDegree;
        }
    }

    private void drawProgressText(Canvas canvas) {
        // map the 0..255 progress onto a 3000K..6000K color temperature
        int kelvinOffset = (int) (mCurrentProgress * (3000.0 / 255));
        String progress = kelvinOffset + 3000 + "K";

        float textLength = mProgressTextPaint.measureText(progress);
        Paint.FontMetrics fontMetrics = mProgressTextPaint.getFontMetrics();
        float height = fontMetrics.bottom - fontMetrics.ascent;

        // The baseline sits bgPadding plus one text height below the centre, so the readout
        // appears under the pointer pivot.
        float y = mSeekBarCenterY + bgPadding + height;
        canvas.drawText(progress, mSeekBarCenterX - textLength / 2f, y, mProgressTextPaint);
    }

    private void drawLabel(Canvas canvas) {
        String[] label = new String[]{"3000k", "3750k", "4500k", "5250k" , "6000k"};
        // Five labels 60 degrees apart, from the arc start at 150 through the top at 270 to the
        // arc end at 30.
        float[] degree = new float[]{150, 210, 270, 330, 30};
        for (int i = 0; i < label.length; i++) {
            float textLength = mLabelPaint.measureText(label[i]);
            Paint.FontMetrics fontMetrics = mLabelPaint.getFontMetrics();
            float height = fontMetrics.bottom - fontMetrics.ascent;
            // The index is passed so getLeftTop can shift each label to its own side of the arc.
            float[] xy = getLeftTop(Math.toRadians(degree[i]), textLength, height, i);

            canvas.drawText(label[i], xy[0], xy[1], mLabelPaint);
        }
    }

    @Override
    public boolean performClick() {
        // Called from onTouchEvent on ACTION_UP so the touch is reported as a click through the
        // standard View path.
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                seekTo(x, y, false);
                break;
            case MotionEvent.ACTION_MOVE:
                seekTo(x, y, false);
                break;
            case MotionEvent.ACTION_UP:
                seekTo(x, y, true);
                performClick();
                break;
        }
        // Always consumes the event, so the view keeps receiving the MOVE and UP events of a
        // gesture that began on it.
        return true;
    }

    private void seekTo(float x, float y, boolean finish) {
        // Down and move events inside the hit area move the thumb. Up events, and touches outside
        // the hit area, only restore the thumb's normal drawable state.
        if (true == isPointOnThumb(x, y) && (false == finish)) {
            mThumbDrawable.setState(mThumbPressed);

            // With y growing downward, atan2 yields a clockwise angle that matches the canvas arc
            // angles. The branch below shifts negative results into 0 to 360.
            double radians = Math.atan2(y - mSeekBarCenterY, x - mSeekBarCenterX);

            if (radians < 0) {
                radians = 2 * Math.PI + radians;
            }

            mSeekBarDegree = Math.round(Math.toDegrees(radians));
            // A touch in the bottom gap snaps the angle, and with it progress, listener and thumb,
            // to the nearer arc end.
            if (mSeekBarDegree > 30 && mSeekBarDegree < 90) {
                mSeekBarDegree = 30;
            } else if (mSeekBarDegree >= 90 && mSeekBarDegree < 150) {
                mSeekBarDegree = 150;
            }
            float sweep = getSweepAngle();
            float scale = (mSeekBarMax - mSeekBarMin) / SWEEP_ANGLE;

            // Progress is linear in the swept angle and truncated. With min 0 and max 100, a touch
            // at the top (270) sweeps 120 and gives 50.
            mCurrentProgress = (int) (mSeekBarMin + sweep * scale);

            if (onValueChangeListener != null) {
                // Fires on every down and move event in range, even when the value has not
                // changed.
                onValueChangeListener.onValueChanged(mCurrentProgress);
            }

            setThumbPosition(Math.toRadians(mSeekBarDegree));
            invalidate();
        } else {
            mThumbDrawable.setState(mThumbNormal);
            invalidate();
        }
    }

    /**
     * judge whether the touch point lies within the seekbar size from the center
     *
     * @return true(it is inside)/false(it is not inside)
     */
    private boolean isPointOnThumb(float x, float y) {
        // The distance is compared with the full bar size (the diameter), not the radius, so
        // touches well outside the drawn ring still count.
        return Math.sqrt(Math.pow(x - mSeekBarCenterX, 2.0) + Math.pow(y - mSeekBarCenterY, 2.0))
                <= mSeekBarSize;
    }

    /**
     * set circle bitmap to the location according the angle
     */
    private void setThumbPosition(double radians) {
        // make the thumb around the seekbar container bound circle
        mThumbLeft = (float) (mSeekBarCenterX + mSeekBarRadius * Math.cos(radians) - mThumbWidth / 2);
        mThumbTop = (float) (mSeekBarCenterY + mSeekBarRadius * Math.sin(radians) - mThumbHeight / 2 - this.getPaddingTop());
    }

    private float[] getLeftTop(double radians, float textLength, float textHeight, int index) {
        // (x, y) is the point on the arc at the label angle. The branches below offset the text
        // from it, remembering that drawText takes the left edge and the baseline.
        double x = mSeekBarCenterX + mSeekBarRadius * Math.cos(radians);
        double y = mSeekBarCenterY + mSeekBarRadius * Math.sin(radians);

        float left = 0;
        float top = 0;

        if (index == 0) {
            // The two left-side labels end half a thumb width to the left of the arc point.
            left = (float) (x - mThumbWidth / 2 - textLength);
            top = (float) (y + textHeight / 6);
        } else if (index == 1) {
            left = (float) (x - mThumbWidth / 2 - textLength);
            top = (float) y;
        } else if (index == 2) {
            // The top label is centred horizontally and raised a quarter of the text height.
            left = (float) (x - textLength / 2f);
            float scaleValue = textHeight / 4f;
            top = (float) (y - scaleValue);
        } else if (index == 3) {
            // The right-side labels start just right of the thumb edge, pulled back by a small
            // fraction of the text width.
            left = (float) (x + mThumbWidth / 2 - textLength / 16);
            top = (float) y;
        } else if (index == 4) {
            left = (float) (x + mThumbWidth / 2 - textLength / 14);
            top = (float) (y + textHeight / 6);
        }

        return new float[]{left, top};
    }

    /**
     * set the progress
     */
    public void setProgress(int progress) {
        // Clamps to 0 and to max. The lower bound is 0 rather than mSeekBarMin.
        if (progress > mSeekBarMax) {
            progress = mSeekBarMax;
        }
        if (progress < 0) {
            progress = 0;
        }

        mCurrentProgress = progress;
        // Mapped onto the 240 degree arc from 150, wrapping past 360. For example, 50 of 100 gives 270.
        mSeekBarDegree = (START_ANGLE + (progress - mSeekBarMin) * SWEEP_ANGLE / (mSeekBarMax - mSeekBarMin)) % 360;

        setThumbPosition(Math.toRadians(mSeekBarDegree));
        invalidate();
    }

    /**
     * get the progress
     *
     * @return the progress you set
     */
    public int getProgress() {
        return this.mCurrentProgress;
    }

    /**
     * set the progress bar max number
     */
    public void setProgressMax(int progressMax) {
        // Only stores the bound. The current angle and thumb are not recomputed until the next
        // setProgress or touch.
        mSeekBarMax = progressMax;
    }

    /**
     * get the progress bar max number
     *
     * @return the progress bar max number you set
     */
    public int getProgressMax() {
        return mSeekBarMax;
    }

    /**
     * set the seekbar light bitmap resource
     */
    public void setProgressThumb(int seekbar_light_bitmap) {
        // The thumb width and height used for layout still come from the drawable read in
        // initView.
        this.mThumbDrawable = mContext.getResources().getDrawable(seekbar_light_bitmap);
    }

    /**
     * set the seekbar progress width
     */
    public void setProgressWidth(int progressWidth) {
        // Both arcs get the same width so the progress arc covers the background arc exactly.
        this.mSeekbarProgressPaint.setStrokeWidth(progressWidth);
        this.mSeekBarBackgroundPaint.setStrokeWidth(progressWidth);
    }

    /**
     * set the seekbar progress background color
     */
    public void setProgressBackgroundColor(int color) {
        this.mSeekBarBackgroundPaint.setColor(color);
    }

    /**
     * set the seekbar front progress color
     */
    public void setProgressFrontColor(int color) {
        this.mSeekbarProgressPaint.setColor(color);
    }

    /**
     * set the seekbar progress text color
     */
    public void setProgressTextColor(int color) {
        this.mProgressTextPaint.setColor(color);
    }

    /**
     * set the seekbar progress text size
     */
    public void setProgressTextSize(int size) {
        this.mProgressTextPaint.setTextSize(size);
    }

    /**
     * set the seekbar progress text stroke width
     */
    public void setProgressTextStrokeWidth(int strokeWidth) {
        this.mProgressTextPaint.setStrokeWidth(strokeWidth);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }
}
