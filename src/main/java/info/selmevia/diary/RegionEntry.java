package info.selmevia.diary;

/**
 * One public holiday region: its code (the name of its holiday data) and the index the settings
 * store for it.
 */
public class RegionEntry {
    public String code;
    public int index;

    public RegionEntry(String code, int index) {
        this.code = code;
        this.index = index;
    }
}
