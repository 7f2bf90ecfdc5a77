/*
 * Pinch listener that changes the shared matrix and currentScale of its ZoomImageView directly.
 */
package info.selmevia.diary;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom of a ZoomImageView: scales about the fingers' focus, keeping the zoom between 1x and
 * maxScale and the image inside its bounds.
 */
class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ZoomImageView view;

    ZoomScaleListener(ZoomImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // 2 = zooming; drag moves are ignored until the next touch down.
        view.mode = 2;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float oldScale = view.currentScale;
        // The new scale is clamped before use: at 2.5x, a factor of 1.5 would give 3.75, which is
        // stored as 3.
        view.currentScale = Math.max(1f, Math.min(view.maxScale, oldScale * detector.getScaleFactor()));
        // The applied factor is the new scale over the old one: 1.2 in that example, and 1 when
        // already at a limit, so the matrix never passes the clamp.
        float factor = view.currentScale / oldScale;
        view.matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        view.updateBounds();
        view.fixTranslation();
        return true;
    }
}
