/*
 * Keeps one table of fixed file names, each mapped to true, so other code can ask whether a name
 * is one of the listed files. The table sits in a public static field and starts empty.
 * populateKnownFiles fills it and must run before lookups give complete answers. The fill happens
 * under the class lock, and later calls return at once while the table holds any entry. Only the
 * keys matter: every stored value is true, so an unlisted name shows up as a missing key rather
 * than as false.
 */
package info.selmevia.diary;

import java.util.Hashtable;

/**
 * Holds only static state and one static method, so no instance is ever needed and every caller in
 * the process shares the same table.
 */
public class KnownDataFiles {

    /**
     * Created when the class loads, so it is empty, not null, until populateKnownFiles runs. The
     * field is public and not final, so other code can replace it or edit its contents.
     * Hashtable's own methods lock the table object, which is a different lock from the one
     * populateKnownFiles takes on the class. Hashtable rejects null keys and values with a
     * NullPointerException, so containsKey(null) throws instead of returning false.
     */
    public static Hashtable<String, Boolean> knownFiles = new Hashtable<String, Boolean>();

    /**
     * Fills the table with the fixed name list. After the first run, later calls change nothing.
     * A second thread calling it at the same time waits until the first has put every name.
     */
    public static synchronized void populateKnownFiles() {

        // Covers the case where outside code has set the public field to null; with only the
        // field's initializer this branch is not taken. A new table is empty, so the size check
        // below then fills it.
        if (knownFiles == null) {
            knownFiles = new Hashtable<String, Boolean>();
        }

        // The list is written only into an empty table. If any entry is present, even a single
        // name put there by other code, nothing is added and the method returns. Clearing the
        // table makes the next call write the whole list again. Because the method is
        // synchronized, a second caller reaches this check only after the first has finished, and
        // then sees a non-empty table.
        if (knownFiles.size() == 0) {
            // Keys are matched with String.equals, so a match must be exact, is case-sensitive and
            // includes the extension. get("2018_at.json") gives true, but "2018_AT.json",
            // "2018_at" or "data/2018_at.json" give null. Each value is autoboxed to Boolean.TRUE.
            // A caller that unboxes get(...) directly throws on an unlisted name, so containsKey
            // is the check that yields false instead.
            knownFiles.put("2018_at.json", true);
            knownFiles.put("2018_au_atc.json", true);
            // Some names have more than one underscore-separated part after the prefix, like au_nt
            // here. The table treats each whole string as one key and never splits or parses it.
            knownFiles.put("2018_au_nt.json", true);
            knownFiles.put("2018_au_nws.json", true);
            knownFiles.put("2018_au_ql.json", true);
            knownFiles.put("2018_au_sa.json", true);
            knownFiles.put("2018_au_tas.json", true);
            knownFiles.put("2018_au_vic.json", true);
            knownFiles.put("2018_au_wa.json", true);
            knownFiles.put("2018_be.json", true);
            knownFiles.put("2018_ca.json", true);
            knownFiles.put("2018_cn.json", true);
            knownFiles.put("2018_de.json", true);
            knownFiles.put("2018_dk.json", true);
            knownFiles.put("2018_es.json", true);
            knownFiles.put("2018_fi.json", true);
            knownFiles.put("2018_fr.json", true);
            knownFiles.put("2018_hk.json", true);
            knownFiles.put("2018_in.json", true);
            knownFiles.put("2018_ir.json", true);
            knownFiles.put("2018_it.json", true);
            knownFiles.put("2018_jp.json", true);
            knownFiles.put("2018_kr.json", true);
            knownFiles.put("2018_ma.json", true);
            knownFiles.put("2018_my.json", true);
            knownFiles.put("2018_nl.json", true);
            knownFiles.put("2018_no.json", true);
            knownFiles.put("2018_nz.json", true);
            knownFiles.put("2018_ph.json", true);
            knownFiles.put("2018_ru.json", true);
            knownFiles.put("2018_se.json", true);
            knownFiles.put("2018_sg.json", true);
            knownFiles.put("2018_th.json", true);
            knownFiles.put("2018_tw.json", true);
            // The three uk names differ only in the last digit and are three separate keys, so a
            // lookup of 2018_uk.json finds nothing.
            knownFiles.put("2018_uk1.json", true);
            knownFiles.put("2018_uk2.json", true);
            knownFiles.put("2018_uk3.json", true);
            knownFiles.put("2018_us.json", true);
            knownFiles.put("2018_za.json", true);


            // This group follows the same suffix pattern under its own prefix. Names are stored
            // only as whole strings, so there is no lookup by prefix: finding every name that
            // starts with a given prefix means walking the keys.
            knownFiles.put("2019_at.json", true);
            knownFiles.put("2019_au_atc.json", true);
            knownFiles.put("2019_au_nt.json", true);
            knownFiles.put("2019_au_nws.json", true);
            knownFiles.put("2019_au_ql.json", true);
            knownFiles.put("2019_au_sa.json", true);
            knownFiles.put("2019_au_tas.json", true);
            knownFiles.put("2019_au_vic.json", true);
            knownFiles.put("2019_au_wa.json", true);
            knownFiles.put("2019_be.json", true);
            knownFiles.put("2019_ca.json", true);
            knownFiles.put("2019_cn.json", true);
            knownFiles.put("2019_de.json", true);
            knownFiles.put("2019_dk.json", true);
            knownFiles.put("2019_es.json", true);
            knownFiles.put("2019_fi.json", true);
            knownFiles.put("2019_fr.json", true);
            knownFiles.put("2019_hk.json", true);
            knownFiles.put("2019_in.json", true);
            knownFiles.put("2019_ir.json", true);
            knownFiles.put("2019_it.json", true);
            knownFiles.put("2019_jp.json", true);
            knownFiles.put("2019_kr.json", true);
            knownFiles.put("2019_ma.json", true);
            knownFiles.put("2019_my.json", true);
            knownFiles.put("2019_nl.json", true);
            knownFiles.put("2019_no.json", true);
            knownFiles.put("2019_nz.json", true);
            knownFiles.put("2019_ph.json", true);
            knownFiles.put("2019_ru.json", true);
            knownFiles.put("2019_se.json", true);
            knownFiles.put("2019_sg.json", true);
            knownFiles.put("2019_th.json", true);
            knownFiles.put("2019_tw.json", true);
            knownFiles.put("2019_uk1.json", true);
            knownFiles.put("2019_uk2.json", true);
            knownFiles.put("2019_uk3.json", true);
            knownFiles.put("2019_us.json", true);
            knownFiles.put("2019_za.json", true);


            // Hashtable.put replaces the value of a key that is already present and returns the
            // old value. Writing the same name twice therefore leaves the size unchanged, so
            // repeating a name anywhere in this list would not add a second entry.
            knownFiles.put("2020_at.json", true);
            knownFiles.put("2020_au_atc.json", true);
            knownFiles.put("2020_au_nt.json", true);
            knownFiles.put("2020_au_nws.json", true);
            knownFiles.put("2020_au_ql.json", true);
            knownFiles.put("2020_au_sa.json", true);
            knownFiles.put("2020_au_tas.json", true);
            knownFiles.put("2020_au_vic.json", true);
            knownFiles.put("2020_au_wa.json", true);
            knownFiles.put("2020_be.json", true);
            knownFiles.put("2020_ca.json", true);
            knownFiles.put("2020_cn.json", true);
            knownFiles.put("2020_de.json", true);
            knownFiles.put("2020_dk.json", true);
            knownFiles.put("2020_es.json", true);
            knownFiles.put("2020_fi.json", true);
            knownFiles.put("2020_fr.json", true);
            knownFiles.put("2020_hk.json", true);
            knownFiles.put("2020_in.json", true);
            knownFiles.put("2020_ir.json", true);
            knownFiles.put("2020_it.json", true);
            knownFiles.put("2020_jp.json", true);
            knownFiles.put("2020_kr.json", true);
            knownFiles.put("2020_ma.json", true);
            knownFiles.put("2020_my.json", true);
            knownFiles.put("2020_nl.json", true);
            knownFiles.put("2020_no.json", true);
            knownFiles.put("2020_nz.json", true);
            knownFiles.put("2020_ph.json", true);
            knownFiles.put("2020_ru.json", true);
            knownFiles.put("2020_se.json", true);
            knownFiles.put("2020_sg.json", true);
            knownFiles.put("2020_th.json", true);
            knownFiles.put("2020_tw.json", true);
            knownFiles.put("2020_uk1.json", true);
            knownFiles.put("2020_uk2.json", true);
            knownFiles.put("2020_uk3.json", true);
            knownFiles.put("2020_us.json", true);
            knownFiles.put("2020_za.json", true);


            // The order of these put calls has no effect on lookups. Hashtable keeps no insertion
            // order, so keySet() or keys() return the names in an order set by hash codes and
            // table capacity, not the order written here.
            knownFiles.put("2021_at.json", true);
            knownFiles.put("2021_au_atc.json", true);
            knownFiles.put("2021_au_nt.json", true);
            knownFiles.put("2021_au_nws.json", true);
            knownFiles.put("2021_au_ql.json", true);
            knownFiles.put("2021_au_sa.json", true);
            knownFiles.put("2021_au_tas.json", true);
            knownFiles.put("2021_au_vic.json", true);
            knownFiles.put("2021_au_wa.json", true);
            knownFiles.put("2021_be.json", true);
            knownFiles.put("2021_ca.json", true);
            knownFiles.put("2021_cn.json", true);
            knownFiles.put("2021_de.json", true);
            knownFiles.put("2021_dk.json", true);
            knownFiles.put("2021_es.json", true);
            knownFiles.put("2021_fi.json", true);
            knownFiles.put("2021_fr.json", true);
            knownFiles.put("2021_hk.json", true);
            knownFiles.put("2021_in.json", true);
            knownFiles.put("2021_ir.json", true);
            knownFiles.put("2021_it.json", true);
            knownFiles.put("2021_jp.json", true);
            knownFiles.put("2021_kr.json", true);
            knownFiles.put("2021_ma.json", true);
            knownFiles.put("2021_my.json", true);
            knownFiles.put("2021_nl.json", true);
            knownFiles.put("2021_no.json", true);
            knownFiles.put("2021_nz.json", true);
            knownFiles.put("2021_ph.json", true);
            knownFiles.put("2021_ru.json", true);
            knownFiles.put("2021_se.json", true);
            knownFiles.put("2021_sg.json", true);
            knownFiles.put("2021_th.json", true);
            knownFiles.put("2021_tw.json", true);
            knownFiles.put("2021_uk1.json", true);
            knownFiles.put("2021_uk2.json", true);
            knownFiles.put("2021_uk3.json", true);
            knownFiles.put("2021_us.json", true);
            knownFiles.put("2021_za.json", true);

            // A default Hashtable starts small and rehashes into a larger array each time its
            // count passes the load-factor threshold. Filling it with this many names therefore
            // causes several rehashes during this one call, each done while both the table lock
            // and the class lock are held.
            knownFiles.put("2022_at.json", true);
            knownFiles.put("2022_au_atc.json", true);
            knownFiles.put("2022_au_nt.json", true);
            knownFiles.put("2022_au_nws.json", true);
            knownFiles.put("2022_au_ql.json", true);
            knownFiles.put("2022_au_sa.json", true);
            knownFiles.put("2022_au_tas.json", true);
            knownFiles.put("2022_au_vic.json", true);
            knownFiles.put("2022_au_wa.json", true);
            knownFiles.put("2022_be.json", true);
            knownFiles.put("2022_ca.json", true);
            knownFiles.put("2022_cn.json", true);
            knownFiles.put("2022_de.json", true);
            knownFiles.put("2022_dk.json", true);
            knownFiles.put("2022_es.json", true);
            knownFiles.put("2022_fi.json", true);
            knownFiles.put("2022_fr.json", true);
            knownFiles.put("2022_hk.json", true);
            knownFiles.put("2022_in.json", true);
            knownFiles.put("2022_ir.json", true);
            knownFiles.put("2022_it.json", true);
            knownFiles.put("2022_jp.json", true);
            knownFiles.put("2022_kr.json", true);
            knownFiles.put("2022_ma.json", true);
            knownFiles.put("2022_my.json", true);
            knownFiles.put("2022_nl.json", true);
            knownFiles.put("2022_no.json", true);
            knownFiles.put("2022_nz.json", true);
            knownFiles.put("2022_ph.json", true);
            knownFiles.put("2022_ru.json", true);
            knownFiles.put("2022_se.json", true);
            knownFiles.put("2022_sg.json", true);
            knownFiles.put("2022_th.json", true);
            knownFiles.put("2022_tw.json", true);
            knownFiles.put("2022_uk1.json", true);
            knownFiles.put("2022_uk2.json", true);
            knownFiles.put("2022_uk3.json", true);
            knownFiles.put("2022_us.json", true);
            knownFiles.put("2022_za.json", true);

            // A new name belongs inside this if block. Once a table has been filled, the block is
            // skipped because its size is above zero, so names added here are not written into
            // that table. Within one process this means a filled table never picks up more names
            // from this method; a new process starts with an empty table again.
            knownFiles.put("2023_at.json", true);
            knownFiles.put("2023_au_atc.json", true);
            knownFiles.put("2023_au_nt.json", true);
            knownFiles.put("2023_au_nws.json", true);
            knownFiles.put("2023_au_ql.json", true);
            knownFiles.put("2023_au_sa.json", true);
            knownFiles.put("2023_au_tas.json", true);
            knownFiles.put("2023_au_vic.json", true);
            knownFiles.put("2023_au_wa.json", true);
            knownFiles.put("2023_be.json", true);
            knownFiles.put("2023_ca.json", true);
            knownFiles.put("2023_cn.json", true);
            knownFiles.put("2023_de.json", true);
            knownFiles.put("2023_dk.json", true);
            knownFiles.put("2023_es.json", true);
            knownFiles.put("2023_fi.json", true);
            knownFiles.put("2023_fr.json", true);
            knownFiles.put("2023_hk.json", true);
            knownFiles.put("2023_in.json", true);
            knownFiles.put("2023_ir.json", true);
            knownFiles.put("2023_it.json", true);
            knownFiles.put("2023_jp.json", true);
            knownFiles.put("2023_kr.json", true);
            knownFiles.put("2023_ma.json", true);
            knownFiles.put("2023_my.json", true);
            knownFiles.put("2023_nl.json", true);
            knownFiles.put("2023_no.json", true);
            knownFiles.put("2023_nz.json", true);
            knownFiles.put("2023_ph.json", true);
            knownFiles.put("2023_ru.json", true);
            knownFiles.put("2023_se.json", true);
            knownFiles.put("2023_sg.json", true);
            knownFiles.put("2023_th.json", true);
            knownFiles.put("2023_tw.json", true);
            knownFiles.put("2023_uk1.json", true);
            knownFiles.put("2023_uk2.json", true);
            knownFiles.put("2023_uk3.json", true);
            knownFiles.put("2023_us.json", true);
            knownFiles.put("2023_za.json", true);

            // While this method runs, a thread that reads the table without calling
            // populateKnownFiles is not blocked, because it locks the table rather than the class.
            // That thread can see only the groups written so far, for example the earlier prefix
            // groups but not this one.
            knownFiles.put("2024_at.json", true);
            knownFiles.put("2024_au_atc.json", true);
            knownFiles.put("2024_au_nt.json", true);
            knownFiles.put("2024_au_nws.json", true);
            knownFiles.put("2024_au_ql.json", true);
            knownFiles.put("2024_au_sa.json", true);
            knownFiles.put("2024_au_tas.json", true);
            knownFiles.put("2024_au_vic.json", true);
            knownFiles.put("2024_au_wa.json", true);
            knownFiles.put("2024_be.json", true);
            knownFiles.put("2024_ca.json", true);
            knownFiles.put("2024_cn.json", true);
            knownFiles.put("2024_de.json", true);
            knownFiles.put("2024_dk.json", true);
            knownFiles.put("2024_es.json", true);
            knownFiles.put("2024_fi.json", true);
            knownFiles.put("2024_fr.json", true);
            knownFiles.put("2024_hk.json", true);
            knownFiles.put("2024_in.json", true);
            knownFiles.put("2024_ir.json", true);
            knownFiles.put("2024_it.json", true);
            knownFiles.put("2024_jp.json", true);
            knownFiles.put("2024_kr.json", true);
            knownFiles.put("2024_ma.json", true);
            knownFiles.put("2024_my.json", true);
            knownFiles.put("2024_nl.json", true);
            knownFiles.put("2024_no.json", true);
            knownFiles.put("2024_nz.json", true);
            knownFiles.put("2024_ph.json", true);
            knownFiles.put("2024_ru.json", true);
            knownFiles.put("2024_se.json", true);
            knownFiles.put("2024_sg.json", true);
            knownFiles.put("2024_th.json", true);
            knownFiles.put("2024_tw.json", true);
            knownFiles.put("2024_uk1.json", true);
            knownFiles.put("2024_uk2.json", true);
            knownFiles.put("2024_uk3.json", true);
            knownFiles.put("2024_us.json", true);
            knownFiles.put("2024_za.json", true);

            // Like the groups above, these names are string literals. The table only ever holds
            // names written in this method or added by other code through the public field, and
            // nothing here reads a directory to build it.
            knownFiles.put("2025_at.json", true);
            knownFiles.put("2025_au_atc.json", true);
            knownFiles.put("2025_au_nt.json", true);
            knownFiles.put("2025_au_nws.json", true);
            knownFiles.put("2025_au_ql.json", true);
            knownFiles.put("2025_au_sa.json", true);
            knownFiles.put("2025_au_tas.json", true);
            knownFiles.put("2025_au_vic.json", true);
            knownFiles.put("2025_au_wa.json", true);
            knownFiles.put("2025_be.json", true);
            knownFiles.put("2025_ca.json", true);
            knownFiles.put("2025_de.json", true);
            knownFiles.put("2025_dk.json", true);
            knownFiles.put("2025_es.json", true);
            knownFiles.put("2025_fi.json", true);
            knownFiles.put("2025_fr.json", true);
            knownFiles.put("2025_hk.json", true);
            knownFiles.put("2025_in.json", true);
            knownFiles.put("2025_ir.json", true);
            knownFiles.put("2025_it.json", true);
            knownFiles.put("2025_jp.json", true);
            knownFiles.put("2025_kr.json", true);
            knownFiles.put("2025_ma.json", true);
            knownFiles.put("2025_my.json", true);
            knownFiles.put("2025_nl.json", true);
            knownFiles.put("2025_no.json", true);
            knownFiles.put("2025_nz.json", true);
            knownFiles.put("2025_ph.json", true);
            knownFiles.put("2025_ru.json", true);
            knownFiles.put("2025_se.json", true);
            knownFiles.put("2025_sg.json", true);
            knownFiles.put("2025_th.json", true);
            knownFiles.put("2025_tw.json", true);
            knownFiles.put("2025_uk1.json", true);
            knownFiles.put("2025_uk2.json", true);
            knownFiles.put("2025_uk3.json", true);
            knownFiles.put("2025_us.json", true);
            knownFiles.put("2025_za.json", true);

            // These last six keys have no numeric prefix, and they end in either .txt or .json.
            // The extension is part of each key, so "license.txt" matches but "license" and
            // "license.json" do not. After these puts the method returns and does not touch the
            // table again until the table is emptied.
            knownFiles.put("license.txt", true);
            knownFiles.put("location.json", true);
            knownFiles.put("simp.txt", true);
            knownFiles.put("simplified.txt", true);
            knownFiles.put("trad.txt", true);
            knownFiles.put("traditional.txt", true);

        }
    }
}
