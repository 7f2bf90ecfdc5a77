/*
 * Each constant holds an ICU transliterator ID. convert looks the transliterator up again on every
 * call, with nothing cached, and applies it to the whole text.
 */
package info.selmevia.diary.charconv;

import android.icu.text.Transliterator;

/**
 * The two written forms of Chinese. convert turns text into the form, through the platform's
 * ICU transliterators.
 */
public enum ChineseVariant {
    SIMPLIFIED("Hant-Hans"),
    TRADITIONAL("Hans-Hant");

    private final String transliteratorId;

    ChineseVariant(String transliteratorId) {
        this.transliteratorId = transliteratorId;
    }

    /** Returns the text written in this form. */
    public String convert(String text) {
        return Transliterator.getInstance(transliteratorId).transliterate(text);
    }
}
