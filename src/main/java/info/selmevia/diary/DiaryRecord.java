/*
 * Mutable holder of five text fields and a priority, defaulting empty.
 */
package info.selmevia.diary;

public class DiaryRecord {
    String title = "";
    String content = "";
    String mood = "";
    String weather = "";
    String photoPath = "";
    int priority = 0;
}
