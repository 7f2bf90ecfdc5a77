// Stand-in for Google Maps: what a new marker looks like (position, title, snippet, draggable).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    /**
     * Defaults to 0,0; real Maps rejects a marker added without a position.
     */
    LatLng position = new LatLng(0, 0);
    String title;
    String snippet;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
