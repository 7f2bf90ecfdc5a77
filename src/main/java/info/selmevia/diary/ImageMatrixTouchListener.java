/*
 * Handles touches for a ZoomImageView by passing every event to the view's scale detector,
 * dragging the image by translating the view's matrix, and turning short taps into clicks. It
 * reads and writes state owned by the view: the matrix and its value array, the last and start
 * touch points, the mode flag, the current scale and the translation limits. The limits keep the
 * translation between -maxTranslate and 0 on each axis. The matrix is applied to the view after
 * every event.
 */
package info.selmevia.diary;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class ImageMatrixTouchListener implements View.OnTouchListener {

    final ZoomImageView view;


    ImageMatrixTouchListener(ZoomImageView zv) {
        super();
        view = zv;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Scaling is handled first, so the translation read next already includes any scale change
        // from this event.
        view.scaleDetector.onTouchEvent(event);
        view.matrix.getValues(view.matrixValues);
        float x = view.matrixValues[Matrix.MTRANS_X];
        float y = view.matrixValues[Matrix.MTRANS_Y];
        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.lastPoint.set(event.getX(), event.getY());
                view.startPoint.set(view.lastPoint);
                // 1 = dragging
                view.mode = 1;
                break;

            case MotionEvent.ACTION_MOVE:
                if (view.mode == 1) {

                    // Deltas are measured from the previous move, not from the first touch, so
                    // each move adds only the step since the last one.
                    float deltaX = curr.x - view.lastPoint.x;
                    float deltaY = curr.y - view.lastPoint.y;

                    float scaleWidth = Math.round(view.originalWidth * view.currentScale);
                    float scaleHeight = Math.round(view.originalHeight * view.currentScale);

                    // keep the image within its scrollable bounds
                    if (scaleWidth < view.viewWidth) {
                        // When the scaled image is narrower than the view, horizontal drag is
                        // dropped and only vertical motion is clamped.
                        deltaX = 0;
                        // Example: with y at -10 and deltaY of 30, y + deltaY is 20, so deltaY
                        // becomes 10 and the top edge stops at 0. With maxTranslateY 200, y -190
                        // and deltaY -30, the sum -220 is past -200, so deltaY becomes -10.
                        if (y + deltaY > 0)
                            deltaY = -y;
                        else if (y + deltaY < -view.maxTranslateY)
                            deltaY = -(y + view.maxTranslateY);
                    } else if (scaleHeight < view.viewHeight) {
                        if (x + deltaX > 0)
                            deltaX = -x;
                        else if (x + deltaX < -view.maxTranslateX)
                            deltaX = -(x + view.maxTranslateX);
                        // Mirror case: an image shorter than the view moves only sideways.
                        deltaY = 0;
                    } else {
                        if (x + deltaX > 0)
                            deltaX = -x;
                        else if (x + deltaX < -view.maxTranslateX)
                            deltaX = -(x + view.maxTranslateX);

                        if (y + deltaY > 0)
                            deltaY = -y;
                        else if (y + deltaY < -view.maxTranslateY)
                            deltaY = -(y + view.maxTranslateY);
                    }
                    view.matrix.postTranslate(deltaX, deltaY);
                    view.lastPoint.set(curr.x, curr.y);
                }
                break;

            case MotionEvent.ACTION_UP:
                view.mode = 0;
                int xDiff = (int) Math.abs(curr.x - view.startPoint.x);
                int yDiff = (int) Math.abs(curr.y - view.startPoint.y);
                // A lift within 3 pixels of the down point on both axes counts as a tap.
                if (xDiff < 3 && yDiff < 3) {
                    view.performClick();
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a secondary finger ends dragging, and moves are ignored until the next
                // ACTION_DOWN.
                view.mode = 0;
                break;


        }

        view.setImageMatrix(view.matrix);
        view.invalidate();
        // Returning true consumes the gesture, so the later move and up events keep arriving here.
        return true;
    }
}
