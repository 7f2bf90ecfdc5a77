/*
 * A custom view that draws a 3x3 dot grid and turns one touch stroke into an ordered list of dots.
 * Touch events feed addCellAt, which hit-tests through cellAt and records each dot once in both
 * the selected grid and the pattern list. These two must stay in step, and clearPattern keeps them
 * so by resetting both. On lift the listener gets a copy of the list, and onDraw paints lines and
 * dots in the colour of the current display mode, which every new stroke resets to Correct.
 */
package com.android.lock;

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
 * The 3x3 grid of dots the user draws an unlock pattern on with one stroke. A finished stroke is
 * handed to the PatternListener; the display mode colours the drawn pattern as correct or wrong
 * until the next stroke begins or clearPattern is called.
 */
public class LockPatternView extends View {

    /** One dot of the grid, row and column from 0 to 2. */
    public static class PatternCell {
        public final int row;
        public final int column;

        PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    /** Hears each finished stroke, as the dots in the order they were joined. */
    public interface PatternListener {
        void onPatternDetected(List<PatternCell> pattern);
    }

    /**
     * Cell objects are built once in the constructor, so the same instance for a position appears
     * in every reported pattern.
     */
    private final PatternCell[][] cells = new PatternCell[3][3];
    /**
     * Parallel to pattern: true here means the cell is already in the list, so no dot can be
     * joined twice in one stroke.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private PatternListener listener;
    /**
     * True from ACTION_DOWN until ACTION_UP or clearPattern; moves and the lift are ignored while
     * it is false, and onDraw draws the trailing line only while it is true.
     */
    private boolean drawing;
    /**
     * Latest touch position, which onDraw uses for the line running from the last joined dot to
     * the finger.
     */
    private float touchX;
    private float touchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                cells[r][c] = new PatternCell(r, c);
            }
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;
        invalidate();
    }

    /** Removes the drawn pattern from the grid. */
    public void clearPattern() {
        pattern.clear();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                selected[r][c] = false;
            }
        }
        drawing = false;
        invalidate();
    }

    /** Keeps the grid square, as large as the space allows. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Both sides take the smaller available size, so with 300x500 available the view becomes
        // 300x300.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        // Width of one of three columns inside the padding; with a width of 300 and no padding,
        // each column is 100.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** The dot under the point, when the point is near enough to its centre. */
    private PatternCell cellAt(float x, float y) {
        // The cast truncates toward zero, so a point 50 px left of the padding also gives column 0
        // (-0.5 becomes 0); that is why the padding is checked explicitly below. With 100-px
        // cells, a point 250 px in lands in column 2.
        int column = (int) ((x - getPaddingLeft()) / cellWidth());
        int row = (int) ((y - getPaddingTop()) / cellHeight());
        if (x < getPaddingLeft() || y < getPaddingTop() || column > 2 || row > 2) {
            return null;
        }
        // Only a circle of 35% of the smaller cell side counts as a hit, so with 100-px cells the
        // point must be within 35 px of the centre; the corners of a cell return null.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        return dx * dx + dy * dy <= radius * radius ? cells[row][column] : null;
    }

    /** Joins the dot under the point; a dot passed over on the way is joined first. */
    private void addCellAt(float x, float y) {
        PatternCell cell = cellAt(x, y);
        // Misses and dots already joined are ignored, so lingering on a dot adds it only once.
        if (cell == null || selected[cell.row][cell.column]) {
            return;
        }
        if (!pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            // Even steps in both directions mean the jump skips exactly one dot on a row, column
            // or diagonal; for example (0,0) to (2,2) gives dr=2, dc=2 and middle (1,1). A zero
            // step cannot reach this point, because the target is unselected while the last dot is
            // selected.
            if (dr % 2 == 0 && dc % 2 == 0) {
                PatternCell middle = cells[last.row + dr / 2][last.column + dc / 2];
                // A middle dot already used is not added again, but the new dot is still joined
                // after it.
                if (!selected[middle.row][middle.column]) {
                    selected[middle.row][middle.column] = true;
                    pattern.add(middle);
                }
            }
        }
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // clearPattern also sets drawing to false, so drawing is turned on only after it.
                clearPattern();
                displayMode = DisplayMode.Correct;
                drawing = true;
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    // Historical points batched into this move are tested in order, so a fast
                    // swipe still joins dots it crossed between events.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addCellAt(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    // The lift point is tested too; the listener receives a new list, so clearing
                    // this one later leaves the reported pattern as it was.
                    addCellAt(touchX, touchY);
                    drawing = false;
                    // A tap that hit no dot leaves the pattern empty, and nothing is reported.
                    if (!pattern.isEmpty() && listener != null) {
                        listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the stroke without reporting it.
                clearPattern();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true for every event keeps this view receiving the rest of the gesture; a
        // disabled view returns false above and ignores touches.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = displayMode == DisplayMode.Wrong ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x3F, 0x51, 0xB5);
        // Sizes scale with the smaller cell side: with 100-px cells the line is 8 px wide, a
        // joined dot has radius 15 and an open dot radius 8.
        float size = Math.min(cellWidth(), cellHeight());

        linePaint.setColor(color);
        linePaint.setStrokeWidth(size * 0.08f);
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell a = pattern.get(i - 1);
            PatternCell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), linePaint);
        }
        // While the finger is down, a line follows it from the last joined dot.
        if (drawing && !pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
        }

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                dotPaint.setColor(selected[r][c] ? color : Color.GRAY);
                canvas.drawCircle(centerX(c), centerY(r), size * (selected[r][c] ? 0.15f : 0.08f), dotPaint);
            }
        }
    }
}
