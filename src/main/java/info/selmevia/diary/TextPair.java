/*
 * Plain holder for a title and a body text, both starting as empty strings.
 */
package info.selmevia.diary;

public class TextPair {
	public String title = "";
	public String body = "";
}
