package info.selmevia.diary;

import android.graphics.Color;

/**
 * Text colours of the app's light theme.
 */
public class ThemeHelper {
    /** The secondary text colour of the light theme. */
    public static int getSecondaryTextColor() {
        return Color.parseColor("#757575");
    }
}
