/*
 * ZoomScaleListener and ImageMatrixTouchListener, both made in the constructor, change this view's
 * matrix and currentScale directly. onSizeChanged sets the fitted 1x state. After any scale
 * change, updateBounds must run before fixTranslation, because the clamp reads the limits that
 * updateBounds computes.
 */
package info.selmevia.diary;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image into the view, zooms it with two fingers between 1x and maxScale
 * and pans it with one finger (ImageMatrixTouchListener) inside its bounds.
 */
public class ZoomImageView extends ImageView {
    Matrix matrix = new Matrix();
    float[] matrixValues = new float[9];
    /** 0 = no gesture, 1 = dragging, 2 = zooming. */
    int mode = 0;
    PointF lastPoint = new PointF();
    PointF startPoint = new PointF();
    float currentScale = 1f;
    float maxScale = 3f;
    /** Size of the image as fitted at 1x. */
    float originalWidth, originalHeight;
    float viewWidth, viewHeight;
    /** How far the scaled image reaches past the view; the translation stays within -max..0. */
    float maxTranslateX, maxTranslateY;
    ScaleGestureDetector scaleDetector;

    public ZoomImageView(Context context) {
        super(context);
        setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));
        // The MATRIX scale type is what makes the image matrix take effect.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        setOnTouchListener(new ImageMatrixTouchListener(this));
    }

    /** Fits and centres the image in the resized view and resets the zoom to 1x. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        Drawable d = getDrawable();
        // Without a drawable of positive size no fit can be computed, so the matrix and bounds
        // keep their previous values.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 1080x1920 view and a 2000x1000 image give scale min(0.54, 1.92) = 0.54, a
        // fitted 1080x540 image, and a translation of (0, 690) that centres it vertically.
        float scale = Math.min(viewWidth / d.getIntrinsicWidth(), viewHeight / d.getIntrinsicHeight());
        originalWidth = scale * d.getIntrinsicWidth();
        originalHeight = scale * d.getIntrinsicHeight();
        currentScale = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - originalWidth) / 2, (viewHeight - originalHeight) / 2);
        updateBounds();
        setImageMatrix(matrix);
    }

    /** Recomputes maxTranslateX/Y for the current scale. */
    void updateBounds() {
        // In that example this gives 0 and -1380 at 1x, and 1080 and -840 at 2x.
        maxTranslateX = originalWidth * currentScale - viewWidth;
        maxTranslateY = originalHeight * currentScale - viewHeight;
    }

    /** Centres an axis the scaled image does not fill and keeps the other inside its bounds. */
    void fixTranslation() {
        matrix.getValues(matrixValues);
        float x = matrixValues[Matrix.MTRANS_X];
        float y = matrixValues[Matrix.MTRANS_Y];
        // A negative limit means the image is smaller than the view on this axis, so it is moved
        // to -max/2, which is 690 for -1380. Otherwise the value is clamped into -max..0; for
        // example, x = 50 at limit 1080 is moved by -50.
        float dx = maxTranslateX < 0 ? -maxTranslateX / 2 - x : Math.min(0, Math.max(-maxTranslateX, x)) - x;
        float dy = maxTranslateY < 0 ? -maxTranslateY / 2 - y : Math.min(0, Math.max(-maxTranslateY, y)) - y;
        matrix.postTranslate(dx, dy);
    }
}
