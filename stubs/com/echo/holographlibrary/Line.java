// Replacement for the HoloGraph library: a line of a LineGraph, its points in a colour.
package com.echo.holographlibrary;

import android.graphics.Color;

import java.util.ArrayList;

public class Line {
    final ArrayList<LinePoint> points = new ArrayList<LinePoint>();
    int color = Color.DKGRAY;

    /** Adds a point at the end of the line. */
    public void addPoint(LinePoint point) {
        points.add(point);
    }

    /** Sets the line's colour. */
    public void setColor(int color) {
        this.color = color;
    }
}
