package info.selmevia.diary;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists the diary entries whose title or content holds the query, recorded within a window of
 * months around this one that the previous and next buttons widen by a month. Chips offer the
 * recent queries again, and tapping a result opens that entry in the editor.
 */
public class SearchActivity extends AppCompatActivity {
    private Context context = this;
    /** The text searched for: the intent's SearchManager.QUERY extra, or a tapped chip's text. */
    String query = "";
    /** The window runs from the month olderMonths from this one to the month newerMonths from it. */
    int olderMonths = -11;
    int newerMonths = 0;
    /** Set while a scroll gesture has already dropped the search focus. */
    boolean focusClearedByScroll = false;

    private ArrayList<DiaryEntry> results = new ArrayList<DiaryEntry>();
    private ArrayAdapter<DiaryEntry> adapter;
    private Button btnPrevious;
    private Button btnNext;
    private ChipGroup chipGroup;
    private MainActivity mainActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DiaryUtils.applyActionBarTheme(context, this);
        this.mainActivity = ((App) getApplicationContext()).getMainActivity();
        setContentView(R.layout.activity_search);
        DiaryUtils.setupHomeAsUp(getSupportActionBar());

        ListView listView = (ListView) findViewById(R.id.lvSearch);
        listView.setEmptyView(findViewById(R.id.emptyView));
        adapter = new ResultAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SearchItemClickListener(this));
        listView.setOnScrollListener(new SearchScrollListener(this));

        btnPrevious = (Button) findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(new PreviousPageClickListener(this));
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new NextPageClickListener(this));
        chipGroup = (ChipGroup) findViewById(R.id.chipGroup);

        String extra = getIntent().getStringExtra(SearchManager.QUERY);
        if (extra != null) {
            query = extra;
        }
        searchDiaries(query);
        updateWindowLabels();
        loadRecentQueries();
    }

    /** Lists the entries of the current window that hold text, and shows text as the title. */
    void searchDiaries(String text) {
        setTitle(text);
        Calendar end = monthStart(newerMonths + 1);
        end.add(Calendar.SECOND, -1);
        results.clear();
        results.addAll(new DiaryDbHelper(context).searchEntries(text, monthStart(olderMonths).getTime(), end.getTime()));
        adapter.notifyDataSetChanged();
    }

    /** Shows the first and the last month of the window on the previous and next buttons. */
    void updateWindowLabels() {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_MONTH;
        btnPrevious.setText(getString(R.string.search_older,
                DateUtils.formatDateTime(context, monthStart(olderMonths).getTimeInMillis(), flags)));
        btnNext.setText(getString(R.string.search_newer,
                DateUtils.formatDateTime(context, monthStart(newerMonths).getTimeInMillis(), flags)));
    }

    /** The first moment of the month that lies months from this one. */
    private static Calendar monthStart(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MONTH, months);
        return calendar;
    }

    /** Shows the saved recent queries, newest first, as chips that run their query again. */
    private void loadRecentQueries() {
        chipGroup.removeAllViews();
        Uri uri = Uri.parse("content://" + DiarySearchRecentSuggestionsProvider.AUTHORITY + "/suggestions");
        Cursor cursor = getContentResolver().query(uri, SearchRecentSuggestions.QUERIES_PROJECTION_1LINE,
                null, null, "date DESC");
        if (cursor == null) {
            return;
        }
        // At most ten chips.
        while (chipGroup.getChildCount() < 10 && cursor.moveToNext()) {
            Chip chip = new Chip(chipGroup.getContext());
            chip.setText(cursor.getString(SearchRecentSuggestions.QUERIES_PROJECTION_QUERY_INDEX));
            chip.setOnClickListener(new SearchClickListener(this));
            chipGroup.addView(chip);
        }
        cursor.close();
    }

    /** Runs the tapped chip's query. */
    static void onChipClicked(SearchActivity activity, View view) {
        activity.query = ((Chip) view).getText().toString();
        activity.searchDiaries(activity.query);
        clearSearchFocus(activity);
    }

    /** Drops the focus and closes the soft keyboard. */
    static void clearSearchFocus(SearchActivity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Opens the entry at position in the editor, with its id under the "diaryId" extra. */
    static void openDiary(SearchActivity activity, int position, View view) {
        Intent i = new Intent();
        i.setClass(activity.context, AddDiaryActivity.class);
        i.putExtra("diaryId", activity.results.get(position).idpk);
        // Request code 0 is the one onActivityResult passes on to mainActivity.
        activity.startActivityForResult(i, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor's result also goes to the main activity; the results are searched again,
        // since the entry may have changed.
        if (requestCode == 0 && mainActivity != null) {
            mainActivity.onActivityResult(0, resultCode, data);
        }
        searchDiaries(query);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        MainActivity.appInForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.appInForeground = true;
        MainActivity.onActivityResumed(context);
    }

    /** One row a result: its title (its text when untitled) and its record date. */
    class ResultAdapter extends ArrayAdapter<DiaryEntry> {
        ResultAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, results);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            DiaryEntry entry = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(
                    entry.title.equals("") ? entry.content : entry.title);
            ((TextView) view.findViewById(android.R.id.text2)).setText(entry.recordDate);
            return view;
        }
    }
}
