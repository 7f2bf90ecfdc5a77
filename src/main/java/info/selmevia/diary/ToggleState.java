package info.selmevia.diary;

/**
 * Plain holder with no behaviour. Every flag starts false and the tag empty.
 */
public class ToggleState {
    boolean enabled = false;
    boolean dirty = false;
    boolean pending = false;
    String tag = "";
}
