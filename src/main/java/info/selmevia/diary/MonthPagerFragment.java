/*
 * Pages through a fixed list of 66 months in a ViewPager, running from 60 months before the
 * current month to five months after it, and opens on the current month. Each page is a
 * MonthFragment made by the inner adapter. The page matching currentPage also gets selectedDay and
 * the day of currentMonthData, while every other page opens on day 1 with no selection.
 * monthDataCache and currentMonthData are public shared state that clearCache resets, and the
 * refresh methods reassign the adapter to rebuild the pages while keeping the current position.
 */
package info.selmevia.diary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class MonthPagerFragment extends Fragment {
    private Context context;
    private View rootView;
    private ViewPager pager;
    public MonthPagerAdapter adapter;
    /**
     * Each IndexRange holds a month from 1 to 12 and its year.
     */
    private ArrayList<IndexRange> months = new ArrayList<IndexRange>();

    public MainActivity mainActivity = null;
    /**
     * Keyed by string; cleared together with currentMonthData whenever onCreateView or
     * refreshPager runs.
     */
    public Hashtable<String, CalendarHolder> monthDataCache = new Hashtable<String, CalendarHolder>();

    /**
     * -1 means no day is selected; onCreateView resets it to that.
     */
    public int selectedDay = -1;
    public CalendarHolder currentMonthData =null;
    public int currentPage = -1;
    public boolean adapterUpdating = false;

    private int todayPosition = 0;

    public void clearCache() {
        monthDataCache.clear();
        currentMonthData = null;
    }

    /**
     * Position -1 means no page and gives null. month - 1 turns the month back into
     * Calendar's zero-based month, so 3 becomes 2.
     */
    public Calendar getMonthCalendar(int position) {
        if (position == -1) {
            return null;
        }
        IndexRange ir = months.get(position);
        return DiaryUtils.getCalendarForDate(1, ir.month-1, ir.year);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(
                R.layout.fragment_monthview_pager, container, false);

        selectedDay = -1;

        months.clear();
        Calendar calendarInstance = Calendar.getInstance();
        // Pinning the day to 1 keeps each monthly add on the first of a month, so a day such as 31
        // never has to be clamped in shorter months.
        calendarInstance.set(Calendar.DAY_OF_MONTH, 1);

        int currentMonth = calendarInstance.get(Calendar.MONTH) + 1;
        int currentYear = calendarInstance.get(Calendar.YEAR);

        // Starting 60 months back means the 66 steps end five months past the current month, with
        // the current month at index 60.
        calendarInstance.add(Calendar.MONTH, -60);

        todayPosition = 0;

        for (int i = 0; i != 2 * 33; i++) {
            IndexRange month = new IndexRange();
            month.month = calendarInstance.get(Calendar.MONTH) + 1;
            month.year = calendarInstance.get(Calendar.YEAR);
            calendarInstance.add(Calendar.MONTH, 1);
            months.add(month);
            // Only one entry can match the current month and year; if none did, todayPosition
            // would stay 0.
            if (currentMonth == month.month && currentYear == month.year) {
                todayPosition = i;
            }
        }

        clearCache();

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setOnPageChangeListener(new PageChangeListener(this));
        adapter = new MonthPagerAdapter(getChildFragmentManager());

        pager.setAdapter(adapter);
        pager.setCurrentItem(todayPosition);
        // Set directly because getItem compares positions against currentPage.
        currentPage = todayPosition;


        return rootView;
    }


    public void refreshPager()
    {
        if (adapter != null && pager != null) {
            // Clearing the cache drops currentMonthData, so every rebuilt page, the current one
            // included, takes the default branch in getItem.
            clearCache();
            int currentPageTmp = pager.getCurrentItem();
            // Setting the same adapter again makes the pager drop its pages and ask getItem for
            // new ones; the saved index then returns it to the same page.
            pager.setAdapter(adapter);
            pager.setCurrentItem(currentPageTmp);
            currentPage = currentPageTmp;
        }
    }


    /** Moves to the month of today and shows it without a selected day. */
    public void goToToday() {
        if (pager != null) {
            pager.setCurrentItem(todayPosition);
            refreshPager();
        }
    }

    public void refreshPagerGuarded() {
        if (adapter != null && pager != null) {
            // Same rebuild as refreshPager but keeps the cache, so the current page can keep its
            // selected day; adapterUpdating is true only while the adapter is being reset.
            adapterUpdating = true;
            int currentPageTmp = pager.getCurrentItem();
            pager.setAdapter(adapter);
            pager.setCurrentItem(currentPageTmp);
            currentPage = currentPageTmp;
            adapterUpdating = false;
        }
    }
    class MonthPagerAdapter extends FragmentStatePagerAdapter {
        public MonthPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Only the current page with loaded month data carries over selectedDay and the day
            // from currentMonthData.
            if (currentPage == position && currentMonthData !=null && currentMonthData.date != null) {
                IndexRange r = months.get(position);
                int currentDay = currentMonthData.date.get(Calendar.DAY_OF_MONTH);
                MonthFragment frag = MonthFragment.newInstance(selectedDay, currentDay, r.month, r.year);
                frag.setHost(MonthPagerFragment.this);
                return frag;
            }


            IndexRange r = months.get(position);
            MonthFragment frag = MonthFragment.newInstance(-1, 1, r.month, r.year);
            frag.setHost(MonthPagerFragment.this);
            return frag;
        }

        @Override
        public int getCount() {
            // Must match the 2 * 33 entries built in onCreateView, since getItem indexes months
            // directly.
            return 66;
        }
    }
}
