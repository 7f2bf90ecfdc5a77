package info.selmevia.diary;

import android.graphics.Color;

/**
 * Text colours of the app's light theme.
 */
public class ThemeHelper {
    /** The colour of secondary text, such as the weekday names of the calendar. */
    public static int getSecondaryTextColor() {
        return Color.parseColor("#757575");
    }
}
