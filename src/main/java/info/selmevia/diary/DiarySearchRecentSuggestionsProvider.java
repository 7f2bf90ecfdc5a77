/*
 * Keeps recent search queries as suggestions, with the class's full name as the provider authority
 * and only the query text stored.
 */
package info.selmevia.diary;

import android.content.SearchRecentSuggestionsProvider;

public class DiarySearchRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = DiarySearchRecentSuggestionsProvider.class.getName();
    public DiarySearchRecentSuggestionsProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
