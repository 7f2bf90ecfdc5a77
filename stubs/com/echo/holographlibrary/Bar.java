// Replacement for the HoloGraph library: one bar of a BarGraph, with its colour, the name shown
// under it and the value that sets its height.
package com.echo.holographlibrary;

import android.graphics.Color;

public class Bar {
    int color = Color.DKGRAY;
    String name = "";
    float value;

    /** Sets the bar's colour. */
    public void setColor(int color) {
        this.color = color;
    }

    /** Sets the name drawn under the bar. */
    public void setName(String name) {
        this.name = name;
    }

    /** Sets the bar's value. */
    public void setValue(float value) {
        this.value = value;
    }
}
