/* Stand-in for cn.carbswang.android.numberpickerview.library.NumberPickerView: a wheel of text
 * values; the user drags it, or taps above or below the middle row, to change the value. */
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class NumberPickerView extends View {
    private static final int MSG_SETTLE = 1;
    private static final long FRAME_MILLIS = 16L;

    /** The displayed values; value v shows displayedValues[v - minValue]. */
    private String[] displayedValues;
    /** Smallest and largest value. */
    private int minValue = 0;
    private int maxValue = 0;
    /** Number of rows shown at once (odd: the middle row is the picked one). */
    private final int showCount = 3;
    /** Wrapping wanted. */
    private final boolean wrapSelectorWheel = true;
    /** Wrapping possible: more values than shown rows. */
    private boolean wrapSelectorWheelCheck;
    /** Main-looper handler that glides the wheel back onto a row after a drag. */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != MSG_SETTLE) return false;
            offset = Math.abs(offset) < 1f ? 0f : offset / 2f;
            if (offset != 0f) handler.sendMessageDelayed(settleMessage(), FRAME_MILLIS);
            invalidate();
            return true;
        }
    });

    private int value;
    private float offset;
    private float downY;
    private float lastY;
    private boolean dragged;
    private final int touchSlop;
    private final Paint pickedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, context.getResources().getDisplayMetrics());
        pickedPaint.setTextAlign(Paint.Align.CENTER);
        pickedPaint.setTextSize(20f * sp);
        pickedPaint.setColor(Color.BLACK);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setTextSize(16f * sp);
        otherPaint.setColor(Color.GRAY);
        dividerPaint.setColor(Color.LTGRAY);
        dividerPaint.setStrokeWidth(Math.max(1f, sp));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    /**
     * Shows these values as values 0 to length - 1 and picks the one at pickedIndex; needRefresh
     * redraws the wheel at once.
     */
    public void setDisplayedValuesAndPickedIndex(String[] newDisplayedValues, int pickedIndex, boolean needRefresh) {
        stopScrolling();
        if (newDisplayedValues == null) {
            throw new IllegalArgumentException("newDisplayedValues should not be null.");
        }
        if (pickedIndex < 0) {
            throw new IllegalArgumentException("pickedIndex should not be negative, now pickedIndex is " + pickedIndex);
        }
        displayedValues = newDisplayedValues;
        minValue = 0;
        maxValue = newDisplayedValues.length - 1;
        wrapSelectorWheelCheck = newDisplayedValues.length > showCount;
        requestLayout();
        pick(minValue + pickedIndex, wraps());
        if (needRefresh) {
            handler.sendMessageDelayed(settleMessage(), 0L);
            postInvalidate();
        }
    }

    /** Picks a value within the range. */
    public void setValue(int value) {
        // An out-of-range value is clamped silently here, while the real setValue throws
        // IllegalArgumentException for a value below the minimum or above the maximum.
        pick(value, false);
    }

    /** Stops any glide in progress. */
    private void stopScrolling() {
        handler.removeMessages(MSG_SETTLE);
        offset = 0f;
    }

    /** Picks a value, wrapping it round the range when wrap is true. */
    private void pick(int newValue, boolean wrap) {
        int count = maxValue - minValue + 1;
        if (wrap && count > 0) {
            newValue = minValue + Math.floorMod(newValue - minValue, count);
        }
        // A new pick notifies nobody here, while the real picker reports value changes to a
        // listener set with setOnValueChangedListener.
        value = clamp(newValue);
        invalidate();
    }

    /** A message that makes the wheel glide onto the picked row. */
    private Message settleMessage() {
        return handler.obtainMessage(MSG_SETTLE);
    }

    /** The text of the picked value, or null when there are no values. */
    public String getContentByCurrValue() {
        int index = value - minValue;
        return displayedValues == null || index < 0 || index >= displayedValues.length ? null : displayedValues[index];
    }

    private int clamp(int v) {
        int max = displayedValues == null ? maxValue : Math.min(maxValue, minValue + displayedValues.length - 1);
        return Math.max(minValue, Math.min(max, v));
    }

    private boolean wraps() {
        return wrapSelectorWheel && wrapSelectorWheelCheck;
    }

    /** Row height wanted by the text. */
    private float textRowHeight() {
        return pickedPaint.getTextSize() * 2f;
    }

    /** Row height once laid out: the showCount rows share the view's height. */
    private float rowHeight() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return height > 0 ? height / (float) Math.max(1, showCount) : textRowHeight();
    }

    /** Moves the pick by steps rows; false when the end of an unwrapped wheel stops it. */
    private boolean step(int steps) {
        int target = value + steps;
        if (!wraps() && clamp(target) != target) return false;
        pick(target, wraps());
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = Math.max(1, showCount);
        int wantedHeight = (int) Math.ceil(textRowHeight() * rows) + getPaddingTop() + getPaddingBottom();
        int wantedWidth = (int) Math.ceil(pickedPaint.getTextSize() * 5f) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowH = rowHeight();
        float centreX = getWidth() / 2f;
        float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(0, centreY - rowH / 2f, getWidth(), centreY - rowH / 2f, dividerPaint);
        canvas.drawLine(0, centreY + rowH / 2f, getWidth(), centreY + rowH / 2f, dividerPaint);
        if (displayedValues == null || displayedValues.length == 0) return;
        int count = maxValue - minValue + 1;
        int half = Math.max(1, showCount) / 2 + 1;
        for (int row = -half; row <= half; row++) {
            int v = value + row;
            if (wraps() && count > 0) v = minValue + Math.floorMod(v - minValue, count);
            int index = v - minValue;
            if (v < minValue || v > maxValue || index >= displayedValues.length) continue;
            Paint paint = row == 0 ? pickedPaint : otherPaint;
            float rowCentre = centreY + row * rowH + offset;
            canvas.drawText(displayedValues[index], centreX, rowCentre - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float rowH = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                downY = lastY = event.getY();
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) dragged = true;
                if (dragged) {
                    offset += event.getY() - lastY;
                    // Dragging down brings earlier values to the middle, dragging up later ones.
                    while (offset > rowH / 2f) {
                        if (!step(-1)) { offset = rowH / 2f; break; }
                        offset -= rowH;
                    }
                    while (offset < -rowH / 2f) {
                        if (!step(1)) { offset = -rowH / 2f; break; }
                        offset += rowH;
                    }
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // A tap above the middle row picks the previous value, below it the next.
                    float fromCentre = event.getY() - getPaddingTop() - (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    if (fromCentre < -rowH / 2f) step(-1);
                    else if (fromCentre > rowH / 2f) step(1);
                    performClick();
                }
                // On release the wheel only glides back to the nearest row, with no fling, while
                // the real picker keeps scrolling with the release velocity.
                handler.sendMessageDelayed(settleMessage(), 0L);
                return true;
            case MotionEvent.ACTION_CANCEL:
                handler.sendMessageDelayed(settleMessage(), 0L);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
