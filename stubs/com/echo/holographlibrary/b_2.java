// Replacement for the HoloGraph library: the line under its short name, as ReportActivity and
// WordcountWidget use it; it is a Line.
package com.echo.holographlibrary;

public class b_2 extends Line {
}
