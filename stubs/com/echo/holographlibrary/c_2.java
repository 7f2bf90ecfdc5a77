// Replacement for the HoloGraph library: the line point under its short name, as
// ReportActivity and WordcountWidget use it; it is a LinePoint.
package com.echo.holographlibrary;

public class c_2 extends LinePoint {
}
