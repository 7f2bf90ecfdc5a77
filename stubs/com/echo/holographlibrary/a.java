// Replacement for the HoloGraph library: the bar under its short name, as ReportActivity and
// MessageFormatter use it; it is a Bar.
package com.echo.holographlibrary;

public class a extends Bar {
}
