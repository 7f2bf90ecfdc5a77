// Replacement for the HoloGraph library: a view that draws a row of bars, each in its colour,
// as high as its value against the largest one, with its name under it and, when asked, its
// value above it. Tapping a bar tells the listener the bar's index.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class BarGraph extends View {

    /** Told the index of a tapped bar. */
    public interface OnBarClickedListener {
        void onClick(int index);
    }

    private final ArrayList<Bar> bars = new ArrayList<Bar>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showValues;
    private String unit = "";
    private boolean unitAfter = true;
    private OnBarClickedListener listener;

    public BarGraph(Context context) {
        super(context);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    /** Sets whether the unit is written after the value (else before it). */
    public void appendUnit(boolean append) {
        unitAfter = append;
        invalidate();
    }

    /** Sets the bars to draw. */
    public void setBars(ArrayList<Bar> newBars) {
        bars.clear();
        bars.addAll(newBars);
        invalidate();
    }

    /** Sets the size of the names and values, in pixels. */
    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        invalidate();
    }

    /** Sets the listener told which bar was tapped. */
    public void setOnBarClickedListener(OnBarClickedListener listener) {
        this.listener = listener;
    }

    /** Sets whether each bar's value is drawn above it. */
    public void setShowBarText(boolean show) {
        showValues = show;
        invalidate();
    }

    /** Sets the unit written with each value. */
    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    private static String format(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.2f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = bars.size();
        if (n == 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingRight() - left;
        float bottom = getHeight() - getPaddingBottom();
        float lineHeight = paint.getTextSize() * 1.4f;
        float base = bottom - lineHeight;
        float chartTop = top + (showValues ? lineHeight : 0);

        float max = 0;
        for (Bar bar : bars) {
            if (bar.value > max && !Float.isInfinite(bar.value)) {
                max = bar.value;
            }
        }
        float slotWidth = width / n;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            Bar bar = bars.get(i);
            float slotLeft = left + i * slotWidth;
            float centre = slotLeft + slotWidth / 2;
            float ratio = bar.value > 0 && bar.value <= max ? bar.value / max : 0;
            float barTop = base - (base - chartTop) * ratio;
            paint.setColor(bar.color);
            canvas.drawRect(slotLeft + slotWidth * 0.15f, barTop, slotLeft + slotWidth * 0.85f, base, paint);
            paint.setColor(Color.GRAY);
            canvas.drawText(bar.name == null ? "" : bar.name, centre, bottom - paint.descent(), paint);
            if (showValues) {
                String text = unitAfter ? format(bar.value) + unit : unit + format(bar.value);
                canvas.drawText(text, centre, barTop - paint.descent(), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !bars.isEmpty()) {
            float slotWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) bars.size();
            int index = (int) Math.floor((event.getX() - getPaddingLeft()) / slotWidth);
            if (index >= 0 && index < bars.size()) {
                listener.onClick(index);
            }
        }
        return true;
    }
}
