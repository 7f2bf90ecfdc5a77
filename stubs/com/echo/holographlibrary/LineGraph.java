// Replacement for the HoloGraph library: a view that draws lines through their points, each
// line in its colour, over a few horizontal guide lines. x runs from the smallest to the
// largest x of all points; y over the range given with h(min, max), else over the points' own
// range. Tapping near a point tells the listener the line's and the point's index.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class LineGraph extends View {

    /** Told the line index and point index of a tapped point. */
    public interface OnPointClickedListener {
        void onClick(int lineIndex, int pointIndex);
    }

    private final ArrayList<Line> lines = new ArrayList<Line>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private boolean rangeSet;
    private float minY;
    private float maxY;
    private int guideColor = Color.LTGRAY;
    private OnPointClickedListener listener;

    public LineGraph(Context context) {
        super(context);
    }

    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a line. */
    public void addLine(Line line) {
        lines.add(line);
        invalidate();
    }

    /** Sets the colour of the horizontal guide lines. */
    public void setGridColor(int color) {
        guideColor = color;
        invalidate();
    }

    /** Sets the listener told which point was tapped. */
    public void setOnPointClickedListener(OnPointClickedListener listener) {
        this.listener = listener;
    }

    /** Sets the range of y shown, from min at the bottom to max at the top. */
    public void setRangeY(float min, float max) {
        minY = min;
        maxY = max;
        rangeSet = true;
        invalidate();
    }

    /** {minX, maxX, minY, maxY} of what is shown; the x (and, unless set, the y) span of all points. */
    private float[] bounds() {
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Line line : lines) {
            for (LinePoint p : line.points) {
                b[0] = Math.min(b[0], p.x);
                b[1] = Math.max(b[1], p.x);
                b[2] = Math.min(b[2], p.y);
                b[3] = Math.max(b[3], p.y);
            }
        }
        if (rangeSet) {
            b[2] = minY;
            b[3] = maxY;
        }
        return b;
    }

    private float screenX(LinePoint p, float[] b) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float span = b[1] - b[0];
        return getPaddingLeft() + (span > 0 ? (p.x - b[0]) / span * w : w / 2);
    }

    private float screenY(LinePoint p, float[] b) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float span = b[3] - b[2];
        return getPaddingTop() + h - (span > 0 ? (p.y - b[2]) / span * h : h / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(guideColor);
        for (int i = 0; i <= 4; i++) {
            float y = getPaddingTop() + h * i / 4;
            canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, paint);
        }
        float[] b = bounds();
        for (Line line : lines) {
            paint.setColor(line.color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            Path path = new Path();
            for (int i = 0; i < line.points.size(); i++) {
                LinePoint p = line.points.get(i);
                if (i == 0) {
                    path.moveTo(screenX(p, b), screenY(p, b));
                } else {
                    path.lineTo(screenX(p, b), screenY(p, b));
                }
            }
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (LinePoint p : line.points) {
                canvas.drawCircle(screenX(p, b), screenY(p, b), 3 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float[] b = bounds();
            float best = (24 * density) * (24 * density);
            int bestLine = -1;
            int bestPoint = -1;
            for (int i = 0; i < lines.size(); i++) {
                ArrayList<LinePoint> points = lines.get(i).points;
                for (int j = 0; j < points.size(); j++) {
                    float dx = screenX(points.get(j), b) - event.getX();
                    float dy = screenY(points.get(j), b) - event.getY();
                    if (dx * dx + dy * dy <= best) {
                        best = dx * dx + dy * dy;
                        bestLine = i;
                        bestPoint = j;
                    }
                }
            }
            if (bestLine >= 0) {
                listener.onClick(bestLine, bestPoint);
            }
        }
        return true;
    }
}
