// Replacement for the HoloGraph library: one point of a Line. From its callers: g(x) sets the
// x value (the entry's index), h(y) the y value.
package com.echo.holographlibrary;

public class LinePoint {
    float x;
    float y;

    /** Sets the x value. */
    public void g(float x) {
        this.x = x;
    }

    /** Sets the y value. */
    public void h(float y) {
        this.y = y;
    }
}
