// Stand-in for Google Maps: a marker on the map; each change redraws the map view showing it.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {
    private final View mapView;
    private LatLng position;
    private final String title;
    private String snippet;
    private final boolean draggable;
    private boolean infoWindowShown;

    /** A marker made from the options, drawn on mapView (may be null). */
    public Marker(MarkerOptions options, View mapView) {
        this.mapView = mapView;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        redraw();
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        // Other markers keep their info windows shown here; on a real map showing one closes any
        // other.
        infoWindowShown = true;
        redraw();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        redraw();
    }

    private void redraw() {
        if (mapView != null) {
            mapView.invalidate();
        }
    }
}
