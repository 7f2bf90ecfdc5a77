// Stand-in for Google Maps' map fragment (an androidx Fragment): shows a GoogleMap on a plain
// view and hands that map to OnMapReadyCallback on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext(), map);
        map.attach(view);
        return view;
    }

    /** Posts callback.onMapReady(map) to the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Posts at once, even before onCreateView has attached a view; the real fragment calls
        // back only when its map is initialized.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** The view the map draws on and takes touches from. */
    static class MapView extends View {
        private final GoogleMap map;

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            map.draw(canvas, getWidth(), getHeight());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return map.onTouch(event, getWidth(), getHeight()) || super.onTouchEvent(event);
        }
    }
}
