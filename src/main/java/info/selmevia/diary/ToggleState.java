package info.selmevia.diary;

/**
 * Plain holder with no behaviour. Every flag starts false and the tag and text empty.
 */
public class ToggleState {
    String text = "";
    boolean holiday = false;
    boolean specialDay = false;
    boolean workShift = false;
    String tag = "";
}
