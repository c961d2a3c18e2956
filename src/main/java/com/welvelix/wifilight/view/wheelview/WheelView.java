/*
 * Picker view that keeps a current index into its adapter's items, draws that item in the centre
 * with its neighbours above and below, and turns vertical drags into index steps. Drag events
 * build up a pixel offset that shifts the drawn rows; each time it passes half a row height,
 * setCurrentItem moves one step and notifies every registered listener. With no adapter set, the
 * view draws nothing and ignores touches. Row height is twice the text size.
 */
package com.welvelix.wifilight.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: draws the visible items centred, the current one highlighted, and moves one item
 * per item height of vertical drag.
 */
public class WheelView extends View {
    private WheelAdapter adapter;
    /**
     * Rows the measured height is sized for; onDraw also draws one more row beyond each edge.
     */
    private int visibleItems = 5;
    /**
     * When set, indexes wrap past both ends in drawing and dragging; otherwise a drag stops at the
     * first and last item.
     */
    private boolean cyclic;
    private int currentItem;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float textSize;
    private float lastY;
    /**
     * Pixel shift of the drawn rows during a drag, kept within about half a row height and reset
     * to 0 on release.
     */
    private float offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 18 sp in pixels follows the user's font scale; for example, scaledDensity 2 gives 36 px
        // text and 72 px rows.
        textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        // Centre alignment lets onDraw pass the horizontal midpoint as the x coordinate.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    // An index outside the items, such as -1, is ignored.
    public void setCurrentItem(int index) {
        // Also returns when the index is unchanged, so listeners only hear real changes.
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
        invalidate();
    }

    private float itemHeight() {
        return textSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 36 px text with five visible rows gives 5*72 = 360 px plus padding, and a width
        // of 144 px plus padding; resolveSize then applies the parent's spec.
        int h = (int) (itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        int w = (int) (textSize * 4) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        float itemH = itemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(0x22000000);
        // A translucent band behind the centre row marks the current item.
        canvas.drawRect(0, cy - itemH / 2, getWidth(), cy + itemH / 2, paint);
        // With 5 visible rows, i runs from -3 to 3, which covers the five rows and one partly
        // scrolled row at each edge.
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // The double modulo keeps the index non-negative: with 10 items, -2 becomes ((-2 %
                // 10) + 10) % 10 = 8.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            boolean current = i == 0;
            paint.setColor(current ? Color.BLACK : Color.GRAY);
            paint.setTextSize(current ? textSize * 1.2f : textSize);
            float y = cy + i * itemH + offset;
            // Subtracting half of descent plus ascent centres the glyphs on y, because ascent is
            // negative.
            canvas.drawText(adapter.getItem(index), cx, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return false;
        }
        int count = adapter.getItemsCount();
        float itemH = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // dragging down brings earlier items to the centre
                while (offset > itemH / 2) {
                    // At the first item of a non-cyclic wheel, the leftover drag is dropped
                    // instead of wrapping.
                    if (!cyclic && currentItem == 0) {
                        offset = 0;
                        break;
                    }
                    // Taking off one row height keeps the text under the finger while the index
                    // moves: with 72 px rows, offset 40 becomes -32 as the index drops by one.
                    // Adding count keeps the wrap from 0 non-negative.
                    offset -= itemH;
                    setCurrentItem((currentItem - 1 + count) % count);
                }
                while (offset < -itemH / 2) {
                    if (!cyclic && currentItem == count - 1) {
                        offset = 0;
                        break;
                    }
                    offset += itemH;
                    setCurrentItem((currentItem + 1) % count);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, the wheel snaps straight to the current item without animating.
                offset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
