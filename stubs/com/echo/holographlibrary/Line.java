// Replacement for the HoloGraph library: a line of a LineGraph. From its callers: a(point)
// adds a point, f(int) sets the line's colour.
package com.echo.holographlibrary;

import android.graphics.Color;

import java.util.ArrayList;

public class Line {
    final ArrayList<LinePoint> points = new ArrayList<LinePoint>();
    int color = Color.DKGRAY;

    /** Adds a point at the end of the line. */
    public void a(LinePoint point) {
        points.add(point);
    }

    /** Sets the line's colour. */
    public void f(int color) {
        this.color = color;
    }
}
