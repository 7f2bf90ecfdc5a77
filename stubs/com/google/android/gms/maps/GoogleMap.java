// Stand-in for Google Maps: a map without tiles. It keeps the markers and the camera it is
// given, draws the markers on its view in a flat projection around the camera target, and
// lets a draggable marker be dragged, telling the drag listener.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private static final float MARKER_RADIUS = 16f;
    private static final float TOUCH_RADIUS = 48f;

    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnMarkerDragListener dragListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View view;
    private Marker dragged;

    /** The view this map draws on; set by SupportMapFragment. */
    void attach(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        redraw();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        redraw();
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }

    /** Pixels per degree at the camera's zoom (256 pixels span the world at zoom 0). */
    private double scale() {
        // Counts raw pixels, where a real map spans 256 dp at zoom 0, so on dense screens points
        // sit closer together than on Maps.
        return 256.0 * Math.pow(2, camera.zoom) / 360.0;
    }

    private float toX(LatLng p, int width) {
        return (float) (width / 2.0 + (p.longitude - camera.target.longitude) * scale());
    }

    /**
     * Latitude maps linearly here; real Maps uses Web Mercator, which stretches latitudes away
     * from the equator.
     */
    private float toY(LatLng p, int height) {
        return (float) (height / 2.0 - (p.latitude - camera.target.latitude) * scale());
    }

    private LatLng toLatLng(float x, float y, int width, int height) {
        double lat = camera.target.latitude - (y - height / 2.0) / scale();
        double lng = camera.target.longitude + (x - width / 2.0) / scale();
        return new LatLng(Math.max(-90, Math.min(90, lat)), lng);
    }

    /** Draws the markers, their titles and any shown info window. */
    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.rgb(229, 227, 223));
        paint.setTextSize(28f);
        for (Marker m : markers) {
            float x = toX(m.getPosition(), width);
            float y = toY(m.getPosition(), height);
            paint.setColor(Color.rgb(219, 68, 55));
            canvas.drawCircle(x, y, MARKER_RADIUS, paint);
            paint.setColor(Color.BLACK);
            if (m.getTitle() != null) {
                canvas.drawText(m.getTitle(), x + MARKER_RADIUS * 1.5f, y, paint);
            }
            if (m.isInfoWindowShown() && m.getSnippet() != null) {
                canvas.drawText(m.getSnippet(), x + MARKER_RADIUS * 1.5f, y + 32f, paint);
            }
        }
    }

    /** Drags the draggable marker under the finger; returns whether the event was used. */
    boolean onTouch(MotionEvent event, int width, int height) {
        switch (event.getActionMasked()) {
            // A drag starts on touch-down here; on a real map dragging a draggable marker needs a
            // long press first.
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                for (Marker m : markers) {
                    float dx = toX(m.getPosition(), width) - event.getX();
                    float dy = toY(m.getPosition(), height) - event.getY();
                    if (m.isDraggable() && dx * dx + dy * dy <= TOUCH_RADIUS * TOUCH_RADIUS) {
                        dragged = m;
                    }
                }
                if (dragged != null && dragListener != null) {
                    dragListener.onMarkerDragStart(dragged);
                }
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged == null) {
                    return false;
                }
                dragged.setPosition(toLatLng(event.getX(), event.getY(), width, height));
                if (dragListener != null) {
                    dragListener.onMarkerDrag(dragged);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged == null) {
                    return false;
                }
                Marker m = dragged;
                dragged = null;
                m.setPosition(toLatLng(event.getX(), event.getY(), width, height));
                if (dragListener != null) {
                    dragListener.onMarkerDragEnd(m);
                }
                return true;
            default:
                return false;
        }
    }
}
