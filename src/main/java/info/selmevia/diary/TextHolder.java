/*
 * Mutable holder for one String, starting as an empty string rather than null.
 */
package info.selmevia.diary;

public class TextHolder {
    public String text = "";

    //constructor
    public TextHolder() {

    }
}
