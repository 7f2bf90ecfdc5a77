/*
 * Mutable holder for one Calendar value, null until a caller sets it.
 */
package info.selmevia.diary;

import java.util.Calendar;

public class CalendarHolder {
    Calendar date = null;

    //constructor
    public CalendarHolder() {

    }
}
