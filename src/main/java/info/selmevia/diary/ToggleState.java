package info.selmevia.diary;

/**
 * Plain holder with no behaviour. Every flag starts false and the tag and text empty.
 */
public class ToggleState {
    String text = "";
    boolean enabled = false;
    boolean dirty = false;
    boolean pending = false;
    String tag = "";
}
