// Replacement for the HoloGraph library: one bar of a BarGraph. From its callers: f(int) sets
// the colour, g(String) the name shown under it, j(float) the value that sets its height.
package com.echo.holographlibrary;

import android.graphics.Color;

public class Bar {
    int color = Color.DKGRAY;
    String name = "";
    float value;

    /** Sets the bar's colour. */
    public void f(int color) {
        this.color = color;
    }

    /** Sets the name drawn under the bar. */
    public void g(String name) {
        this.name = name;
    }

    /** Sets the bar's value. */
    public void j(float value) {
        this.value = value;
    }
}
