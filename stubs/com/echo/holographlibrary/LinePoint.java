// Replacement for the HoloGraph library: one point of a Line.
package com.echo.holographlibrary;

public class LinePoint {
    float x;
    float y;

    /** Sets the x value. */
    public void setX(float x) {
        this.x = x;
    }

    /** Sets the y value. */
    public void setY(float y) {
        this.y = y;
    }
}
