/*
 * Shows one month as a grid of day cells, coloured by weekday, holiday and selection and marked
 * with a dot, weather icon or face on days that have diary entries, together with a DiaryListView
 * of entries. onCreateView reads the month's entries and builds the days list: the month's own
 * days, padded with previous and next month days into whole weeks, with each date's index recorded
 * in dayIndexMap. It then attaches DayAdapter to the grid. A six-week month is drawn as five
 * weeks, and adjustGridIndex, used by both DayAdapter.getView and selectGridDay, maps grid
 * positions to indices in days from the selected day (gridIndex) or from today's index.
 * selectGridDay and refresh change the selection and title and pass the chosen date to the host
 * MonthPagerFragment, whose selectedDay mirrors gridIndex. The colours and the lunar day-info
 * cache are static, so every instance shares them.
 */
package info.selmevia.diary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.messages.MessageFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Created through newInstance with a 1-based month, the year, a day and a grid index. Day taps and
 * weekday-header taps use monthHost directly, so setHost must have been called with the pager
 * fragment before the user can tap.
 */
public class MonthFragment extends Fragment
{
	 /**
	  * Set to the activity in onCreateView and shared by every instance. DayAdapter reads it in a
	  * field initializer, so it must be set before an adapter is built.
	  */
	 static Context appContext;
	 View rootView;
	 /**
	  * month is 1-based (1 to 12), unlike DiaryDay.month, which is 0-based. day is 0 when the
	  * fragment was made without arguments.
	  */
	 private int month;
	 private int year;
	 private int day;
	
	 /**
	  * Starting sizes in dp, which the screen checks in onCreateView can replace. cellHeightDp
	  * sets portrait rows, while cellWidthDp is what sets the row height in landscape.
	  */
	 public int cellWidthDp = 42;
	 public int cellHeightDp = 46;
		
	 private int todayDay;
	 private int todayMonth;
	 private int todayYear;
	 /**
	  * Index in days of today's cell, or -1 when today is not in the grid. It is recomputed each
	  * time a DayAdapter is constructed.
	  */
	 private int todayIndex = -1;
	 private LinearLayout monthWeekLayout;
	 private TextView sundayLabel;
	 private TextView mondayLabel;
	 private TextView tuesdayLabel;
	 private TextView wednesdayLabel;
	 private TextView thursdayLabel;
	 private TextView fridayLabel;
	 private TextView saturdayLabel;
	 private DayAdapter dayAdapter;
	 private ExpandableHeightGridView gridView;
	 private ArrayList<DiaryDay> days;
	 private LinearLayout monthHolderLayout;
	 private LinearLayout listLayout;
	 private LinearLayout stagLayout;
	 private TextView monthTitleView;
	 private LinearLayout holidayBarLayout;
	 private LinearLayout weekdayBarLayout;
	 private TextView publicHolidayView;
	 private TodayIconDrawable todayDrawable;
	 private ImageButton todayButton;
	 private ImageButton thisMonthButton;
	 private ImageButton toggleCalendarButton;
	 /**
	  * Index in days (not a grid position) of the selected day, or -1 for none. It drives both the
	  * highlight in getView and which five weeks adjustGridIndex shows.
	  */
	 public int gridIndex = -1;
	 private Calendar calendar;
	 /**
	  * Replaced in onCreateView by the last day shown in the grid, at 23:59:59.
	  */
	 private Calendar lastDayCalendar = Calendar.getInstance();
	 private String monthTitle;
	 /**
	  * Year this instance last passed to LunarCalendar.loadYear. It starts at 0, so the year check
	  * in onCreateView passes on an instance's first view.
	  */
	 private int loadedYear = 0;
	 private Hashtable<String, Integer> dayIndexMap = new Hashtable<String, Integer>(); // date key -> 0-based grid index
	 
	 // Events
	 private DiaryListView diaryListView;
	 private DiaryStagGridView diaryStagGridView;
	 private List<DiaryEntry> events;
	 /**
	  * Holds one entry per day. Keys have a 1-based month and no zero padding, for example
	  * "5/3/2024", and getView builds the same form of key to find a cell's entry.
	  */
	 private Hashtable<String, DiaryEntry> eventsByDate;
	 private DiaryDbHelper eventLoader;
	 
	 // Colors
	 private static int sundayColor;
	 /**
	  * These colours are static and are filled in only while sundayColor is still 0. They are
	  * therefore set on the first onCreateView in the process, and the locale-based choice of
	  * saturdayColor stays fixed after that.
	  */
	 private static int sundayBgColor;
	 private static int saturdayColor;
	 private static int grayTextColor;
	 private static int otherMonthTextColor;
	 private static int weekdayTextColor;
	 private static int weekdayBgColor;
	 private static int todayBgColor;
	 /**
	  * Unlike the other static colours, this one is read again from the theme on every
	  * onCreateView.
	  */
	 private static int dotColor;
	 private static int weekdayDescColor;
	 
	 /**
	  * Lunar title and label per date, keyed "yyyy/m/d" with a 1-based month, filled by
	  * loadDayInfo and shared by all instances. A failed lookup is stored as an empty pair and not
	  * tried again.
	  */
	 public static Hashtable<String, TextPair> dayInfoCache = new Hashtable<String, TextPair>();
	 /**
	  * Pixel forms of the dp sizes, set in onCreateView for the current orientation only:
	  * cellHeightPx in portrait and cellWidthPx in landscape.
	  */
	 public int cellWidthPx;
	 public int cellHeightPx;
	 public int dayTextSize = 15;
	 public int eventTextSize = 10;
	 
	 /**
	  * Subtracted from the cell's minimum height to give the day number's minimum height. The
	  * pixel value is recomputed from dayLabelOffsetDp in onCreateView.
	  */
	 public int dayLabelOffsetDp = 1;
	 public int dayLabelOffsetPx = 3;
	 public float lineSpacing = 1f;
	 public boolean boldDay = false;
	
	 MonthPagerFragment monthHost = null;
	 private boolean showThisMonthButton = false;
	
	public MonthFragment() 
	{
	}
	
	/**
	 * Callers pass days.size() right after adding the entry, so subtracting 1 stores that entry's
	 * 0-based index; for example, the first entry added gives size 1 and index 0. Every caller
	 * passes a 1-based month for the key.
	 */
	private void putDayIndex(int day, int month, int year, int gridIndex)
	{
		String key = DiaryUtils.formatDate(day, month, year);
		
		dayIndexMap.put(key, gridIndex - 1);
	}
		
	/**
	 * Views are looked up again from rootView, so this also works after a configuration change.
	 * With showCalendarSetting true the grid holder is hidden and the arrow points down in
	 * portrait or right in landscape; otherwise the holder is shown with an up or left arrow. If
	 * rootView is not inflated yet the lookup throws, and the exception is printed and ignored.
	 */
	private void updateToggleIcon()
	{
		try
		{
			monthHolderLayout = (LinearLayout)rootView.findViewById(R.id.monthHolderLayout);
			toggleCalendarButton = (ImageButton)rootView.findViewById(R.id.ivToggleCalendar);
			
			if (DiaryUtils.isPortrait(appContext)) 
			{
				if (AppSettings.showCalendarSetting)
				{
					toggleCalendarButton.setImageResource(R.drawable.ic_action_down2);
					monthHolderLayout.setVisibility(View.GONE);
				}
				else
				{
					toggleCalendarButton.setImageResource(R.drawable.ic_action_up2);
					monthHolderLayout.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (AppSettings.showCalendarSetting)
				{
					toggleCalendarButton.setImageResource(R.drawable.ic_action_right2);
					monthHolderLayout.setVisibility(View.GONE);
				}
				else
				{
					toggleCalendarButton.setImageResource(R.drawable.ic_action_left2);
					monthHolderLayout.setVisibility(View.VISIBLE);
				}
			}	
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * month is 1-based here and is converted to 0-based for Calendar and the day-info lookups. Day
	 * 0, which onCreate stores when there are no arguments, is treated as the 1st. With
	 * showDayTitle the title shows the full date plus any day info; otherwise it shows only the
	 * month and year.
	 */
	private void updateTitle(boolean showDayTitle, int day, int month, int year)
	{
		if (this.showThisMonthButton)
		{
			if (showDayTitle)
			{
				if (this.thisMonthButton != null)
				{
					this.thisMonthButton.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (this.thisMonthButton != null)
				{
					this.thisMonthButton.setVisibility(View.GONE);
				}
			}
		}
		
		Calendar calendar = Calendar.getInstance();
		
		if (day == 0)
		{
			day = 1;
		}
		
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.YEAR, year);
		
		if (showDayTitle)
		{
			if (AppSettings.isChineseLocale == true)
			{
				monthTitle = DateFormatHelper.monthDayFormat.format(calendar.getTime());
			}
			else
			{									
				monthTitle = DateFormatHelper.dateFormat.format(calendar.getTime());
			}
			
			// Later sources overwrite earlier ones: first the Chinese lunar label, then the
			// Japanese holiday, then the cached public holiday text when a holiday set is chosen.
			// So under a Japanese locale, a day that has a public holiday shows the public holiday
			// text.
			String info = "";
			
			if (AppSettings.isChineseLocale)
			{
				TextPair tp = getDayInfo(day, month - 1, year);
				
				if (tp != null && tp.body != null && !tp.body.equals("")) info = tp.body;
			}
			
			if (AppSettings.isJapaneseLocale)
			{
				info = LunarCalendar.getJapaneseHoliday(year, month - 1, day);
			}
			
			if (AppSettings.publicHolidayIndex > 0)
			{
				if (LunarCalendar.dayInfoMap != null)
				{
					TextHolder info2 = DiaryUtils.getCachedDayInfo(day, month - 1, year);

					if (info2 != null)
					{
						info = info2.text;
					}
				}
			}
			
			// Outside Chinese and Japanese locales the info goes in the separate holiday bar,
			// which is hidden when the info is empty. For those two locales the info is appended
			// to the title after two spaces and the bar stays hidden.
			if (!AppSettings.isChineseLocale && !AppSettings.isJapaneseLocale)
			{
				if (info == null || info.equals(""))
				{
					holidayBarLayout.setVisibility(View.GONE);
				}
				else
				{
					publicHolidayView.setText(info);
					
					holidayBarLayout.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				monthTitle = MessageFormatter.appendThreeToString(new StringBuilder(), monthTitle,  "  ",  info);
				holidayBarLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			if (AppSettings.isChineseLocale == true)
			{
				monthTitle = DateFormatHelper.yearMonthFormat.format(calendar.getTime());
			}
			else
			{		
				monthTitle = DateFormatHelper.monthYearFormat.format(calendar.getTime());
			}
			
			holidayBarLayout.setVisibility(View.GONE);
		}
		
		// The title view is looked up from rootView each time rather than taken from the field.
		monthTitleView = (TextView)rootView.findViewById(R.id.tvMonthTitle);
		monthTitleView.setText(monthTitle);
	}
	
	/**
	 * Until onCreateView has built days, this only collapses the search. After that it redraws the
	 * grid with the current gridIndex, resets the title to the month form and clears the host
	 * cache. Callers that clear the selection set gridIndex to -1 before calling it.
	 */
	final void refresh()
	{
		collapseSearch();
		
		if (days != null)
		{
			if (diaryListView != null) diaryListView.showMonthView();
			
			dayAdapter.notifyDataSetChanged();
			
			updateTitle(false, 1, month, year);
			
			if (monthHost != null)
			{
				monthHost.clearCache();
			}
		}
	}
	
	// Collapses the search view of the host activity
	private void collapseSearch()
	{
		try
		{
			if (monthHost != null && monthHost.mainActivity != null)
			{
				monthHost.mainActivity.collapseSearch();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Tapping any weekday header clears the selection in both this fragment and the host. Because
	 * gridIndex becomes -1, refresh redraws the grid with no highlight, and adjustGridIndex falls
	 * back to today's index.
	 */
	private void attachDayClickListener(TextView label)
	{
		label.setOnClickListener(new View.OnClickListener() {
			  @Override
              public void onClick(View v) 
			  {
				  gridIndex = -1;
				  monthHost.selectedDay = -1;
				  refresh();
			  }
		});
	}
	
	/**
	 * gridindex is a grid position. It is mapped through adjustGridIndex before gridIndex is
	 * overwritten, so the mapping uses the same shift the grid was drawn with and the tapped cell
	 * is the one chosen. For example, in a six-week month with gridIndex 25 the grid starts at the
	 * second week, so position 3 maps to index 10. The list view and the title get a 1-based month
	 * because DiaryDay.month is 0-based.
	 */
	static void selectGridDay(MonthFragment fragment, int gridindex)
	{
		if (fragment.days != null)
		{
			int idx = fragment.adjustGridIndex(gridindex);
			
			DiaryDay d = fragment.days.get(idx);
			
			if (fragment.diaryListView != null)
			{		
				fragment.diaryListView.setDate(d.day, d.month + 1, d.year);
			}
			
			fragment.gridIndex = idx;
			fragment.monthHost.selectedDay = idx;
			
			fragment.updateTitle(true, d.day, d.month + 1, d.year);
							
			CalendarHolder cd = new CalendarHolder();
			// getCalendarForDate receives DiaryDay's 0-based month as stored, unlike the list view
			// and title calls above.
			cd.date = DiaryUtils.getCalendarForDate(d.day, d.month, d.year);
			
			MonthPagerFragment host = fragment.monthHost;
			// Emptying the host cache first leaves it holding only this one entry.
			host.monthDataCache.clear();
			// The single monthDataCache entry is keyed by the fragment's own day, month and year, not
			// by the selected day.
			String key = DiaryUtils.formatDate(fragment.day, fragment.month, fragment.year);
			host.monthDataCache.put(key, cd);
			host.currentMonthData = cd;
			
			fragment.dayAdapter.notifyDataSetChanged();
		}
		
		fragment.collapseSearch();
	}
	
	/**
	 * Builds the cells from dayList, which onCreateView passes as the same list it stores in days.
	 * The ArrayAdapter base is given no items, so the overridden getCount and getView alone decide
	 * what the grid shows.
	 */
	public class DayAdapter extends ArrayAdapter<DiaryDay>
	{
		private Context context;
		private LayoutInflater inflater;

		private ArrayList<DiaryDay> dayList;
		
		private int sundayBg;
		private int saturdayBg;
		private int weekdayBg;
		private int otherMonthBg;
	    private int selectedBg;
	    private int todayBg;
	    private int holidayBg;
	    private boolean moreShown = false;
	    /**
	     * Orientation is captured when the adapter is built in onCreateView, after appContext is
	     * set. Each new view gets a new adapter, so the value follows rotation.
	     */
	    private boolean portrait = DiaryUtils.isPortrait(appContext);
	    
		public DayAdapter(Context context, ArrayList<DiaryDay> dayList) 
	    {
	        super(context, 0);
	        
	        this.context = context;
	        this.dayList = dayList;
	        
	        todayIndex = -1;
	        
	        // Scans days, which is the same list as dayList here. It compares against the 1-based
	        // todayMonth, so d.month is shifted by one. The loop stops at the first match.
	        for (int i=0; i != days.size(); i++)
	        {
	        	DiaryDay d = days.get(i);
	        	
	        	if (d.day == todayDay && d.month + 1 == todayMonth && d.year == todayYear)
	        	{
	        		todayIndex = i;
	        		break;
	        	}
	        }
	        
	        sundayBg = getResources().getColor(R.color.calendar_box_sunday_pale_bg);
	        otherMonthBg = getResources().getColor(R.color.calendar_box_sunday_not_this_month_pale_bg);

	        if (AppSettings.isJapaneseLocale)
	        {
	        	saturdayBg = getResources().getColor(R.color.calendar_box_saturday_pale_bg_jp);
	        }
	        else
	        {
	        	saturdayBg = getResources().getColor(R.color.calendar_box_saturday_pale_bg);
	        }
	        
	        weekdayBg = getResources().getColor(R.color.calendar_box_weekday_pale_bg);
	        selectedBg = getResources().getColor(R.color.calendar_box_selected_pale_bg);
	        // Copies the static todayBgColor, which onCreateView sets before it constructs the
	        // adapter.
	        todayBg = todayBgColor;
	        holidayBg = getResources().getColor(R.color.calendar_box_regional_holiday_bg);
	    }

	    @Override
		public int getCount() 
	    {
	    	// A six-week month has 42 entries but only 35 cells are shown, and adjustGridIndex
	    	// picks which 35. A February that starts on a Sunday has 28 entries and shows four
	    	// rows.
	    	int x = (dayList != null ? dayList.size() : 0);
			
			// At most five weeks are shown
			if (dayList.size() >= 35) x = 35;
			
			return x;
	    }

	    @Override
		public View getView(int position, View convertView, ViewGroup parent) 
	    {
	       View cell;
	        
	       if (convertView == null)
	       {
	        	if (inflater == null)
	        	{
	            	inflater = ( (Activity)context ).getLayoutInflater();
	        	}

	        	cell = inflater.inflate(R.layout.calendar_day_item, parent, false);
	       }
	       else
	       {
	    	   cell = convertView;
	       }
	            
	        // Resets the per-pass arrow flag at the first cell. This depends on position 0 being
	        // bound before positions 6 and 34 in a drawing pass.
	        if (position == 0) moreShown = false;
	            
			// position is the grid cell and idx the index in dayList; gridIndex and todayIndex are
			// compared with idx, not position.
			int idx = adjustGridIndex(position);
			
			DiaryDay entry = dayList.get(idx);
	        
	        TextView txtDay = (TextView)cell.findViewById(R.id.txtDay);
	        TextView txtEvent1 = (TextView)cell.findViewById(R.id.txtEvent1);
	        TextView txtEvent2 = (TextView)cell.findViewById(R.id.txtEvent2);
	        TextView txtEvent3 = (TextView)cell.findViewById(R.id.txtEvent3);
	        
	        ImageView topMoreImageButton = (ImageView)cell.findViewById(R.id.btnTopMore);
			ImageView bottomMoreImageButton = (ImageView)cell.findViewById(R.id.btnBottomMore);
			
			   // Cells are recycled, so both arrows are hidden on every bind and shown again only
			   // by the six-week check below.
			   if (topMoreImageButton != null)
			   {
				   topMoreImageButton.setVisibility(View.GONE);
			   }
			   
			   if (bottomMoreImageButton != null)
			   {	   
				   bottomMoreImageButton.setVisibility(View.GONE);
			   }
	        
			// One line of label text, two for Chinese, Japanese and Korean
			if (!AppSettings.isChineseLocale &&  !AppSettings.isJapaneseLocale && !AppSettings.isKoreanLocale)
			{
				txtEvent1.setMaxLines(1);
			}
			else
			{
				txtEvent1.setMaxLines(2);
			}
			
			txtEvent1.setEllipsize(TextUtils.TruncateAt.END);
	        
			ImageView image = (ImageView)cell.findViewById(R.id.image);
			ImageView imgDot = (ImageView)cell.findViewById(R.id.imageDot);
			
			// Weather wins over the face when both settings are on. With neither setting, a
			// half-transparent dot tinted with the theme colour marks days that have an entry.
			// Keys use the 1-based month to match eventsByDate.
			if (AppSettings.showWeatherOnCalendar && eventsByDate != null)
			{
				imgDot.setVisibility(View.GONE);
				
				String dt = entry.day + "/" + (entry.month + 1) + "/" + entry.year;
				
				if (eventsByDate.containsKey(dt))
				{
					DiaryEntry e = eventsByDate.get(dt);
					image.setImageResource(DiaryUtils.getWeatherIconId(appContext, (int)e.weatherIndexNum));
					
					// Icons for days outside the shown month are dimmed to alpha 100 out of 255.
					if (!entry.thisMonth)
					{
						image.setAlpha(100);
					}
					else
					{
						image.setAlpha(255);
					}
					
					image.setVisibility(View.VISIBLE);
				}
				else
				{
					image.setVisibility(View.GONE);
				}
			}
			else if (AppSettings.showFaceOnCalendar && eventsByDate != null)
			{
				imgDot.setVisibility(View.GONE);
				
				String dt = entry.day + "/" + (entry.month + 1) + "/" + entry.year;
				
				if (eventsByDate.containsKey(dt))
				{
					DiaryEntry e = eventsByDate.get(dt);
					image.setImageResource(DiaryUtils.getFaceDrawableId(appContext, (int)e.iconIndexNum));
					
					if (!entry.thisMonth)
					{
						image.setAlpha(100);
					}
					else
					{
						image.setAlpha(255);
					}
					
					image.setVisibility(View.VISIBLE);
				}
				else
				{
					image.setVisibility(View.GONE);
				}
			}
			else 
			{
				image.setVisibility(View.GONE);
				
				String dt = entry.day + "/" + (entry.month + 1) + "/" + entry.year;
				
				if (eventsByDate.containsKey(dt))
				{
					imgDot.setImageResource(R.drawable.dot);
					imgDot.setVisibility(View.VISIBLE);
					imgDot.setAlpha(0.5f);
					imgDot.setColorFilter(dotColor, PorterDuff.Mode.SRC_ATOP);
				}
				else
				{
					imgDot.setVisibility(View.GONE);
				}
			}
			
			FrameLayout holderLayout = (FrameLayout)cell.findViewById(R.id.holderLayout);
			
	        String line = String.valueOf(entry.label);
	        
	        // The second and third event lines are cleared and hidden on every bind, so only
	        // txtEvent1 carries a label.
	        txtEvent1.setBackgroundColor(Color.TRANSPARENT);
	        txtEvent2.setBackgroundColor(Color.TRANSPARENT);
	        txtEvent3.setBackgroundColor(Color.TRANSPARENT);
	        txtEvent2.setText("");
	        txtEvent3.setText("");
	        txtEvent2.setVisibility(View.GONE);
	        txtEvent3.setVisibility(View.GONE);
	        
	        if (entry.holiday)
	        {
	        	txtEvent1.setText(line);
	        }
	        else if (entry.hasInfo)
	        {
	        	txtEvent1.setText(line);
	        }
	        else
	        {
	        	// The plain label: the lunar date under a Chinese locale, empty elsewhere.
	        	txtEvent1.setText(line);
	        }
	        
	        // Label colours: holidays are red. For days with locale info, the entry colour is
	        // copied only when it is one of the Sunday or Saturday colours. Plain weekend labels
	        // take the entry colour, and other plain labels are gray, lighter outside the month.
	        if (entry.holiday)
	        {
	        	txtEvent1.setTextColor(sundayColor);
	        }
	        else if (entry.hasInfo)
	        {
	        	if (entry.color == sundayColor || entry.color == saturdayColor || entry.color == sundayBgColor)
	        	{
	        		txtEvent1.setTextColor(entry.color);
	        	}
	        }
	        else
	        {		        	
	        	if (entry.dayOfWeek == Calendar.SUNDAY || entry.dayOfWeek == Calendar.SATURDAY)
	        	{
	        		txtEvent1.setTextColor(entry.color);
	        	}
	        	else
	        	{
	        		if (entry.thisMonth)
	        		{
	        			txtEvent1.setTextColor(grayTextColor);
	        		}
		        	else
		        	{
	        			txtEvent1.setTextColor(otherMonthTextColor);
		        	}
	        	}
	        }
	        
	        txtDay.setText(String.valueOf(entry.day));
	        txtDay.setTextColor(entry.color);
	        
	        // Only other-month cells get this drawable. The colour steps below replace it unless
	        // the day is an other-month, non-holiday day that is neither selected nor today.
	        if (!entry.thisMonth)
	        {
	        	holderLayout.setBackgroundResource(R.drawable.calendar_day_box_not_this_month);
	        }
	        
	        // Text Size
	        txtDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dayTextSize);
	        
	        if (boldDay)
	        {
	        	txtDay.setTypeface(null, Typeface.BOLD);
	        }
	        
	        txtEvent1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, eventTextSize);
	        
	        txtEvent2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, eventTextSize);
	        
	        txtEvent3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, eventTextSize);
	        
	        // Space
	        txtEvent1.setLineSpacing(0, lineSpacing);
	        
	        // Select day
	        if (gridIndex == idx)
	        {
	        	// Background order is: selected first, then today, then this month's holiday or
	        	// weekday colour, then an other-month holiday. A selected holiday keeps a red day
	        	// number, translucent red outside the month.
	        	holderLayout.setBackgroundColor(selectedBg);
	        	
	        	if (entry.holiday)
	        	{
	        		if (entry.thisMonth)
	        		{
	        			txtDay.setTextColor(sundayColor);
	        		}
	        		else
	        		{
	        			txtDay.setTextColor(sundayBgColor);
	        		}
	        	}
	        }
	        else if (todayIndex == idx)
			{
	        	holderLayout.setBackgroundColor(todayBg);
			}
	        else if (entry.thisMonth) // This month
	        {
	        	if (entry.holiday)
		        {
	        		holderLayout.setBackgroundColor(sundayBg);
	        		txtDay.setTextColor(sundayColor);
	        	}
	        	else
	        	{
	        		// Sunday
	        		if (entry.dayOfWeek == Calendar.SUNDAY)
	        		{
	        			holderLayout.setBackgroundColor(sundayBg);
	        		}
	        		else if (entry.dayOfWeek == Calendar.SATURDAY) // Saturday
	        		{
	        			holderLayout.setBackgroundColor(saturdayBg);
	        		}
	        		else
	        		{
	        			holderLayout.setBackgroundColor(weekdayBg);
	        		}
	        	}
	        }
	        else if (entry.holiday)
		    {
	        	holderLayout.setBackgroundColor(otherMonthBg);
	        	txtDay.setTextColor(sundayBgColor);
		    }

	        // Public holiday background and day color
	        if (entry.holiday)
	        {
	        	// Holidays are coloured a second time so that a special day in a holiday region
	        	// gets the regional background and a red number, and a workShift day gets the
	        	// weekday background. Selection and today still come first. A workShift day's
	        	// number is black, or gray outside the month.
	        	if (gridIndex == idx)
	        	{
	        		holderLayout.setBackgroundColor(selectedBg);
	        	}
	        	else if (todayIndex == idx)
	        	{
	        		holderLayout.setBackgroundColor(todayBg);
	        	}
	        	else if (entry.specialDay && AppSettings.isHolidayRegion())
	        	{
	        		holderLayout.setBackgroundColor(holidayBg);
	        		txtDay.setTextColor(sundayColor);
	        	}
	        	else if (entry.workShift)
	        	{
	        		holderLayout.setBackgroundColor(weekdayBg);
	        	}
	        	else
	        	{
	        		holderLayout.setBackgroundColor(sundayBg);
	        	}
	        	
	        	if (entry.workShift)
	        	{
	        		if (entry.thisMonth)
	        		{
	        			txtDay.setTextColor(Color.BLACK);
	        		}
	        		else
	        		{
	        			txtDay.setTextColor(Color.GRAY);
	        		}
	        	}
	        }
	        
	        // The minimum height comes from cellWidthPx in landscape and cellHeightPx in portrait.
	        // Both are set in onCreateView after the adapter is attached, which works because this
	        // method reads them when the grid builds its cells.
	        if (!portrait)
	        {
	        	holderLayout.setMinimumHeight(cellWidthPx);
	        	txtDay.setMinHeight(cellWidthPx - dayLabelOffsetPx); 
	        }
	        else
	        {
	        	holderLayout.setMinimumHeight(cellHeightPx);
	        	txtDay.setMinHeight(cellHeightPx - dayLabelOffsetPx); 
	        }
	        
	        try
	        {
	        	// Six weeks in the month: mark the row next to the hidden week
	        	if (dayList.size() > 35)
	        	{
	        		// When the grid is shifted down one week (position 6 showing index 13), the
	        		// last cell of the top row shows the top arrow for the hidden first week.
	        		// Otherwise the last cell, position 34, shows the bottom arrow for the hidden
	        		// sixth week. moreShown keeps both arrows from showing in the same pass.
	        		if (position == 6 && idx != position && idx == 13)
	        		{
	        			moreShown = true;
	        			
	        			if (topMoreImageButton != null)
	        			{
	        				topMoreImageButton.setVisibility(View.VISIBLE);
	        			}
	        			
	        			if (bottomMoreImageButton != null)
	        			{
	        				bottomMoreImageButton.setVisibility(View.GONE);
	        			}
	        		}
	        		else if (!moreShown && position == 34 && (dayList.size() > 35 && position == 34))
	        		{
	        			if (topMoreImageButton != null)
	        			{
	        				topMoreImageButton.setVisibility(View.GONE);
	        			}
	        			
	        			if (bottomMoreImageButton != null)
	        			{
	        				bottomMoreImageButton.setVisibility(View.VISIBLE);
	        			}
	        		}
	        		else
	        		{
	        			if (topMoreImageButton != null)
	        			{
	        				topMoreImageButton.setVisibility(View.GONE);
	        			}
	        			
	        			if (bottomMoreImageButton != null)
	        			{
	        				bottomMoreImageButton.setVisibility(View.GONE);
	        			}
	        		}
	        	}
	        }
	        catch (Exception ex)
	        {
	        	ex.printStackTrace();
	        }
	        
	        return cell;
	    }
	}
	
	/**
	 * Appends one DiaryDay. month must be 0-based and dayOfWeek a Calendar constant, from 1 for
	 * Sunday to 7 for Saturday. The four trailing flags are stored in the order hasInfo, holiday,
	 * workShift, specialDay.
	 */
	private static void addDayItem(ArrayList<DiaryDay> days, int day, int dayOfWeek, int month, int year, String label, boolean thisMonth, int h, int color, boolean hasInfo, boolean holiday, boolean workShift, boolean specialDay)
	{
		DiaryDay entry = new DiaryDay();
		
		entry.day = day;
		entry.dayOfWeek = dayOfWeek;
		entry.month = month;
		entry.year = year;
		entry.color = color;
		entry.thisMonth = thisMonth;
		entry.label = label;
		entry.hasInfo = hasInfo;
		entry.holiday = holiday;
		entry.specialDay = specialDay;
		entry.workShift = workShift;
		
		days.add(entry);
	}
	
	/**
	 * Turns any exception from loadDayInfo into a null result. For example, getDayInfo(5, 0, 2024)
	 * looks up 5 January 2024 under the key "2024/1/5".
	 */
	public static TextPair getDayInfo(int day, int month, int year) // month is 0-based
	{
		TextPair tp = null;
		
		try
		{
			tp = loadDayInfo(year, month, day);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return tp;
	}
	
	/**
	 * Takes year, month, day, the reverse of getDayInfo's order. Only year, month and day are set
	 * on the calendar, so it keeps the current time of day.
	 */
	private static TextPair loadDayInfo(int y, int m, int d)
	{		
		String key = y + "/" + (m + 1) + "/" + d;
		
		if (dayInfoCache != null)
		{
			if (dayInfoCache.containsKey(key))
			{
				return dayInfoCache.get(key);
			}
		}
		
		Calendar c = Calendar.getInstance();
		
		c.set(java.util.Calendar.YEAR, y);
		c.set(java.util.Calendar.MONTH, m);
		c.set(java.util.Calendar.DAY_OF_MONTH, d);
		
		TextPair tp;
		
		try
		{
	        LunarCalendar lc = new LunarCalendar(c);
	        
	        String title = lc.getLunarDate();
	        String body = lc.getLunarLabel(y, m, d);
	        
	        tp = new TextPair();
	        tp.title = title;
	        tp.body = body;
		} 
		catch (Exception e) 
		{
			// A failed conversion still caches an empty pair, so the date is not retried and
			// callers get empty strings rather than null.
			e.printStackTrace();
			tp = new TextPair();
			tp.title = "";
			tp.body = "";
		}
        
      	dayInfoCache.put(key, tp);
        
        return tp;
	}
	
	/**
	 * month is 0-based. Without a public holiday set, or when no cached info exists for the date,
	 * the given line comes back as the text and this method sets no flag. A text starting with #
	 * after trimming marks a special day, and in a holiday region every # is removed from it.
	 */
	public static ToggleState buildDayLabel(String line, int day, int month, int year)
	{
		ToggleState state = new ToggleState();
		state.text = line;
		
		try
		{
			// Public Holiday Information
			if (AppSettings.publicHolidayIndex > 0)
			{
				if (LunarCalendar.dayInfoMap != null)
				{
					TextHolder info = DiaryUtils.getCachedDayInfo(day, month, year);
			
					if (info != null)
					{
						state.holiday = true;
						
						if (info.text.trim().startsWith("#"))
						{
							state.specialDay = true;
							
							if (AppSettings.isHolidayRegion())
							{
								info.text = info.text.replace("#", "");
							}
						}
						
						line = (info.text != null ? info.text : "");
						// Long words are shortened, so "Birthday party" becomes "B'day party" and
						// "Anniversary" becomes "Anniv".
						line = line.replace("Birthday", "B'day");
						
						line = line.replace("Anniversary", "Anniv");
						
						// This writes the shortened text into the TextHolder that getCachedDayInfo
						// made for this call; the cached text of the day stays as read.
						info.text = line;
						state.text = line;
						
						// workShift is decided from the shortened text, after the replacements
						// above.
						if (DiaryUtils.isWorkShift(state.text))
						{
							state.workShift = true;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return state;
	}
	
	/**
	 * month is 1-based, and gridindex is an index in days or -1 for no selected day. All four
	 * values are read back in onCreate.
	 */
	public static MonthFragment newInstance(int gridindex, int day, int month, int year) 
	{
		MonthFragment mf = new MonthFragment();
	 
		Bundle args = new Bundle();
		
		args.putInt("month", month);
		args.putInt("year", year);
		args.putInt("day", day);
		args.putInt("gridindex", gridindex);
		
		mf.setArguments(args);
	    
		return mf;
	}
	
	public void setHost(MonthPagerFragment host)
	{
		monthHost = host;
	}
	
	/**
	 * Only the toggle icon and the grid holder's visibility change here. Cell sizes are computed
	 * only when the view is created.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		updateToggleIcon();
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Without arguments the fragment shows the current month with no day (0) and no selection.
		if (getArguments() != null) 
		{
			month = getArguments().getInt("month");
			year = getArguments().getInt("year");
			day = getArguments().getInt("day");
			gridIndex = getArguments().getInt("gridindex");
		}
		else
		{
			Calendar now = Calendar.getInstance();
			
			month = now.get(Calendar.MONTH) + 1;
			year = now.get(Calendar.YEAR);
			day = 0;
			gridIndex = -1;
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) 
    {
		// appContext is assigned inside the condition, so it is set before isPortrait runs and
		// before anything below uses it.
		if (DiaryUtils.isPortrait(appContext = getActivity()))
	    {
			rootView =  inflater.inflate(R.layout.monthview, container, false);
	    }
	    else
	    {
	    	rootView =  inflater.inflate(R.layout.monthview_land, container, false);
	    }
    	
		 if (todayDrawable == null)
		 {
			 todayDrawable = new TodayIconDrawable(appContext);
		 }
		 
		 Calendar todayCalendar = Calendar.getInstance();
		 
		 // The today button's drawable shows today's day of the month, whatever month this page
		 // shows.
		 todayDrawable.setDayText(todayCalendar.get(Calendar.DATE));
		 
		 this.eventLoader = new DiaryDbHelper(appContext);
		 
         Calendar startCal, endCal;
         startCal = Calendar.getInstance();
         endCal = Calendar.getInstance();
         // The query range runs from the first day of the shown month at midnight to its last day
         // at midnight; for February 2024 that is 1 February 00:00 to 29 February 00:00.
         startCal.set(Calendar.MONTH, month - 1);
         startCal.set(Calendar.YEAR, year);
         startCal.set(Calendar.DAY_OF_MONTH, 1);
         startCal.set(Calendar.HOUR_OF_DAY, 0);
         startCal.set(Calendar.MINUTE, 0);
         startCal.set(Calendar.SECOND, 0);
         startCal.set(Calendar.MILLISECOND, 0);
         
         int lastDay = startCal.getActualMaximum(Calendar.DATE);
         
         endCal.set(Calendar.MONTH, month - 1);
         endCal.set(Calendar.YEAR, year);
         endCal.set(Calendar.DAY_OF_MONTH, lastDay);
         endCal.set(Calendar.HOUR_OF_DAY, 0);
         endCal.set(Calendar.MINUTE, 0);
         endCal.set(Calendar.SECOND, 0);
         endCal.set(Calendar.MILLISECOND, 0);
         
         events = this.eventLoader.getEntriesBetween(startCal, endCal);

         // First entry of each day, keyed by "d/m/yyyy"
         eventsByDate = new Hashtable<String, DiaryEntry>();
         
         // Entries whose recordDate cannot be parsed are printed and skipped. When a day has
         // several entries, the first one in the returned order is kept.
         for (int i=0;i!=events.size();i++)
         {
        	 DiaryEntry e = events.get(i);
        	 String p = e.recordDate;
        	 
        	 try
        	 {
        		Date diaryDateTime = DiaryUtils.parseDateTime(p);
        	    Calendar diaryDateCalendar = Calendar.getInstance();
        	    diaryDateCalendar.setTime(diaryDateTime);

        	    String k = diaryDateCalendar.get(Calendar.DATE) + "/" + 
        	    		   (diaryDateCalendar.get(Calendar.MONTH) + 1) + "/" + 
        	    		   diaryDateCalendar.get(Calendar.YEAR);
        	    
        	    if (!eventsByDate.containsKey(k)) eventsByDate.put(k, e);
        	 }
        	 catch (Exception ex)
        	 {
        		ex.printStackTrace(); 
        	 }
         }

		// Runs only while the static colours are unset, that is, once per process.
		if (sundayColor == 0)
		{
			// Sunday Public Holiday
			sundayColor = Color.RED;
			
	        // Sunday Box
			sundayBgColor = Color.argb(80, 255, 0, 0);
			
			// Saturday
			if (AppSettings.isJapaneseLocale)
			{
				saturdayColor = Color.parseColor("#0B41BE");
			}
			else
			{
				saturdayColor = Color.argb(255, 82, 167, 82);
			}
		    
			grayTextColor = Color.parseColor("#bdbdbd");
			
			otherMonthTextColor = Color.LTGRAY;
			
	        weekdayTextColor = Color.BLACK;
	        weekdayBgColor = Color.LTGRAY;
	        todayBgColor = Color.parseColor("#a2f78d");
	        
	        weekdayDescColor = appContext.getResources().getColor(R.color.weekday_desc_color);
		}

		// Read on every view creation, so the dot follows the current theme.
		dotColor = DiaryUtils.getThemeBgColor(appContext);
		
		weekdayBarLayout = (LinearLayout)rootView.findViewById(R.id.weekdayBarLayout);
		weekdayBarLayout.setVisibility(View.VISIBLE);
		
		weekdayBarLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));

		sundayLabel = (TextView)rootView.findViewById(R.id.txtDW1);
		mondayLabel = (TextView)rootView.findViewById(R.id.txtDW2); 
		tuesdayLabel = (TextView)rootView.findViewById(R.id.txtDW3); 
		wednesdayLabel = (TextView)rootView.findViewById(R.id.txtDW4); 
		thursdayLabel = (TextView)rootView.findViewById(R.id.txtDW5); 
		fridayLabel  = (TextView)rootView.findViewById(R.id.txtDW6); 
		saturdayLabel  = (TextView)rootView.findViewById(R.id.txtDW7);
		
		// The weekday bar and each of its seven labels get the same height from the orientation's
		// dimension resource.
		if (DiaryUtils.isPortrait(appContext)) 
		{
			float h = appContext.getResources().getDimension(R.dimen.main_weekbar_height);
			weekdayBarLayout.getLayoutParams().height = (int)h;
			
			sundayLabel.setHeight((int)h);
			mondayLabel.setHeight((int)h); 
			tuesdayLabel.setHeight((int)h); 
			wednesdayLabel.setHeight((int)h); 
			thursdayLabel.setHeight((int)h);
			fridayLabel.setHeight((int)h); 
			saturdayLabel.setHeight((int)h);
		}
		else
		{
			float h = appContext.getResources().getDimension(R.dimen.main_weekbar_height_land);
			weekdayBarLayout.getLayoutParams().height = (int)h;
			
			sundayLabel.setHeight((int)h);
			mondayLabel.setHeight((int)h); 
			tuesdayLabel.setHeight((int)h); 
			wednesdayLabel.setHeight((int)h); 
			thursdayLabel.setHeight((int)h);
			fridayLabel.setHeight((int)h); 
			saturdayLabel.setHeight((int)h);
		}
	    
	    this.calendar = Calendar.getInstance();

	    // The date is read from the arguments again. With no selection the page starts at the 1st
	    // of the month; with a selection it keeps the passed day. Without arguments it uses
	    // today's full date, replacing the 0 that onCreate stored.
	    if (getArguments() != null) 
	    {
	    	if (gridIndex == -1)
	    	{
	    		day = 1;
	    		month = getArguments().getInt("month");
	    		year = getArguments().getInt("year");
	    		
	    		calendar.set(Calendar.YEAR, year);
	    		calendar.set(Calendar.MONTH, month - 1);
	    		calendar.set(Calendar.DATE, day);
	    	}
	    	else
	    	{
	    		day = getArguments().getInt("day");
	    		month = getArguments().getInt("month");
	    		year = getArguments().getInt("year");
	    		
	    		calendar.set(Calendar.YEAR, year);
	    		calendar.set(Calendar.MONTH, month - 1);
	    		calendar.set(Calendar.DATE, day);
	    	}
		} 
	    else 
		{
			day = calendar.get(Calendar.DATE);
			month = calendar.get(Calendar.MONTH) + 1;
			year = calendar.get(Calendar.YEAR);
		}

		// Current Date
		Calendar todayCal = Calendar.getInstance();
		int nowDay = todayCal.get(Calendar.DAY_OF_MONTH);
		int nowMonth = todayCal.get(Calendar.MONTH) + 1;
		int nowYear = todayCal.get(Calendar.YEAR);

		// Today's date is kept 1-based for month, for comparison with DiaryDay.month + 1 in
		// DayAdapter.
		todayDay = nowDay;
		todayMonth = nowMonth;
		todayYear = nowYear;
		
		monthWeekLayout = (LinearLayout)rootView.findViewById(R.id.monthWeekLayout);
		
		sundayLabel = (TextView)rootView.findViewById(R.id.txtDW1);
		mondayLabel = (TextView)rootView.findViewById(R.id.txtDW2); 
		tuesdayLabel = (TextView)rootView.findViewById(R.id.txtDW3); 
		wednesdayLabel = (TextView)rootView.findViewById(R.id.txtDW4); 
		thursdayLabel = (TextView)rootView.findViewById(R.id.txtDW5); 
		fridayLabel  = (TextView)rootView.findViewById(R.id.txtDW6); 
		saturdayLabel  = (TextView)rootView.findViewById(R.id.txtDW7);
		
		Context context = appContext;
		
		DiaryUtils.scaleTextSize(context, sundayLabel, 1.0);
		DiaryUtils.scaleTextSize(context, mondayLabel, 1.0);
		DiaryUtils.scaleTextSize(context, tuesdayLabel, 1.0);
		DiaryUtils.scaleTextSize(context, wednesdayLabel, 1.0);
		DiaryUtils.scaleTextSize(context, thursdayLabel, 1.0);
		DiaryUtils.scaleTextSize(context, fridayLabel, 1.0);
		DiaryUtils.scaleTextSize(context, saturdayLabel, 1.0);

		gridView = (ExpandableHeightGridView)rootView.findViewById(R.id.gridview);
		
		gridView.setOnItemClickListener(new ItemClickListener(MonthFragment.this));
		gridView.setOnItemLongClickListener(new ItemLongClickListener(MonthFragment.this));
		
		// Cleared so that a rebuilt view does not keep keys from an earlier build of this
		// instance.
		this.dayIndexMap.clear();

		Context c = appContext;
		
		DateFormatHelper.initFormats(c, false);

        // Chinese locales take the weekday names from string resources, and other locales format
        // them from a calendar.
        boolean needDay = !AppSettings.isChineseLocale;

		// Weekday names from the locale
	    if (needDay == true)
	    {
			// The same calendar2 is passed to each call in turn and Saturday is formatted from it
			// afterwards, so these calls must stay in this order.
			Calendar calendar2 = Calendar.getInstance();
			calendar2.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			
			String sunday = MessageFormatter.formatAndSetCalendar(calendar2, DateFormatHelper.weekdayFormat, Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			String monday = MessageFormatter.formatAndSetCalendar(calendar2, DateFormatHelper.weekdayFormat, Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
			String tuesday = MessageFormatter.formatAndSetCalendar(calendar2, DateFormatHelper.weekdayFormat, Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
			String wednesday = MessageFormatter.formatAndSetCalendar(calendar2, DateFormatHelper.weekdayFormat, Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			String thursday = MessageFormatter.formatAndSetCalendar(calendar2, DateFormatHelper.weekdayFormat, Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			String friday = MessageFormatter.formatAndSetCalendar(calendar2, DateFormatHelper.weekdayFormat, Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

			String saturday = DateFormatHelper.weekdayFormat.format(calendar2.getTime());
			
			// English names are shortened to one letter
			if (sunday.equals("Sun") || monday.equals("Mon"))
			{
				sundayLabel.setText("S");
				mondayLabel.setText("M");
				tuesdayLabel.setText("T");
				wednesdayLabel.setText("W");
				thursdayLabel.setText("T");
				fridayLabel.setText("F");
				saturdayLabel.setText("S");
			}
			else
			{
				sundayLabel.setText(sunday);
				mondayLabel.setText(monday);
				tuesdayLabel.setText(tuesday);
				wednesdayLabel.setText(wednesday);
				thursdayLabel.setText(thursday);
				fridayLabel.setText(friday);
				saturdayLabel.setText(saturday);
			}
	    }
	    else
	    {
	    	sundayLabel.setText(c.getString(R.string.sun));
	    	mondayLabel.setText(c.getString(R.string.mon));
	    	tuesdayLabel.setText(c.getString(R.string.tue));
			wednesdayLabel.setText(c.getString(R.string.wed));
			thursdayLabel.setText(c.getString(R.string.thu));
			fridayLabel.setText(c.getString(R.string.fri));
			saturdayLabel.setText(c.getString(R.string.sat));
	    }
		
		// Header colours match the cells: Sunday red, Saturday in the locale's Saturday colour,
		// other days in the theme's weekday colour.
		sundayLabel.setTextColor(sundayColor);
		mondayLabel.setTextColor(weekdayDescColor);
		tuesdayLabel.setTextColor(weekdayDescColor);
		wednesdayLabel.setTextColor(weekdayDescColor);
		thursdayLabel.setTextColor(weekdayDescColor);
		fridayLabel.setTextColor(weekdayDescColor);
		saturdayLabel.setTextColor(saturdayColor);

		// This local list hides the days field until the build stores it.
		ArrayList<DiaryDay> days = new ArrayList<DiaryDay>();
		
		Calendar calendar2 = Calendar.getInstance();
		calendar2.set(Calendar.DATE, day);
		calendar2.set(Calendar.MONTH, month - 1);
		calendar2.set(Calendar.YEAR, year);
		calendar2.set(Calendar.HOUR_OF_DAY, 0);
		calendar2.set(Calendar.MINUTE, 0);
		calendar2.set(Calendar.SECOND, 0);

		// Loads the lunar data only when the year differs from the one this instance last loaded,
		// and skips the single year checked here.
		if (year != loadedYear)
		{
			if (year != 1931)
			{
				LunarCalendar.loadYear(year);
			}
		}

		loadedYear = year;

		if (AppSettings.isChineseLocale)
		{
			this.monthTitle = DateFormatHelper.yearMonthFormat.format(calendar2.getTime());
		}
		else
		{
			this.monthTitle = DateFormatHelper.monthYearFormat.format(calendar2.getTime());
		}
		
		monthTitleView = (TextView)rootView.findViewById(R.id.tvMonthTitle);
		monthTitleView.setText(monthTitle);

		calendar2.set(Calendar.DATE, 1);
		calendar2.set(Calendar.HOUR_OF_DAY, 0);
		calendar2.clear(Calendar.MINUTE);
		calendar2.clear(Calendar.SECOND);
		calendar2.clear(Calendar.MILLISECOND);

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		int weekDayFirstDate = calendar2.get(Calendar.DAY_OF_WEEK);
		int daysInMonth = calendar2.getActualMaximum(Calendar.DATE);
		
		// Sunday of the first week
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.setTime(calendar2.getTime());
		// Moving back weekDayFirstDate - 1 days lands on the Sunday on or before the 1st; a 1st on
		// a Wednesday (4) moves back 3 days. If the 1st is itself a Sunday, the check below moves
		// back another week.
		tempCalendar.add(Calendar.DATE, -(weekDayFirstDate) + 1);

		if (tempCalendar.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH))
		{
			tempCalendar.add(Calendar.DATE, -7);
		}
	
		if (weekDayFirstDate == 0) weekDayFirstDate = 7;
		
		// FROM
		int currentYear = tempCalendar.get(Calendar.YEAR);
		// Taken once from the start date, since every leading day falls in that one month.
		int currentMonth = tempCalendar.get(Calendar.MONTH) + 1;
		
		// TO
		int targetYear = calendar2.get(Calendar.YEAR);
		int targetMonth = calendar2.get(Calendar.MONTH) + 1;

		int weekday = 0; // 0-based column in the current week
		String line = "";
		
		// Days of the previous month in the first week
		for (int currentDayOfWeek = 1; currentDayOfWeek < weekDayFirstDate; currentDayOfWeek++)
		{
			// Runs weekDayFirstDate - 1 times: 3 leading days for a 1st on a Wednesday, none for a
			// 1st on a Sunday.
			int d1 = tempCalendar.get(Calendar.DATE);
			int dayOfWeek = tempCalendar.get(Calendar.DAY_OF_WEEK);
			// Only the first column, Sunday, gets the translucent red; the other leading days get
			// light gray.
			int weekdayColor = (weekday != 0) ? weekdayBgColor : sundayBgColor;
			boolean hasInfo;
			
			// Under a Chinese locale the label is the lunar label when it is not empty (hasInfo
			// true), otherwise the lunar date. Japanese locales show the Japanese holiday name,
			// and other locales show no label.
			if (AppSettings.isChineseLocale)
			{
			    TextPair tp = getDayInfo(d1, currentMonth - 1, currentYear);
			        
				if (tp != null)
				{
					if (tp.body != null)
					{
						if (!tp.body.equals(""))
						{
							line = tp.body;
							hasInfo = true;
						}
						else
						{
							line = tp.title;
							hasInfo = false;
						}
					}
					else
					{
						hasInfo = false;
					}
				}
				else
				{
					hasInfo = false;
				}
			}
			else if (AppSettings.isJapaneseLocale)
			{
				line = LunarCalendar.getJapaneseHoliday(currentYear, currentMonth - 1, d1);
				hasInfo = !line.equals("");
			}
			else
			{
				line = "";
				hasInfo = false;
			}
			
			int monthIndex = currentMonth - 1;
			
			// Public holiday text, when there is any, replaces the locale label and sets the
			// holiday flags.
			ToggleState diaryLabel = buildDayLabel(line, d1, monthIndex, currentYear);
			line = diaryLabel.text;

			// Argument order matters. hasInfo becomes DiaryDay.hasInfo, enabled becomes
			// holiday, pending becomes workShift, and dirty becomes specialDay.
			MonthFragment.addDayItem(days, d1, dayOfWeek, monthIndex, currentYear, line, false, 0, weekdayColor, hasInfo, diaryLabel.holiday, diaryLabel.workShift, diaryLabel.specialDay);

			// Passing the 1-based month and days.size() after the add makes putDayIndex store this
			// entry's index.
			this.putDayIndex(d1, currentMonth, currentYear, days.size());
			
			tempCalendar.add(Calendar.DATE, 1);
			weekday++;
		}
		
		// Days of the target month
		for (int currentDay = 1; currentDay <= daysInMonth; currentDay++)
		{
			// weekday counts 0 to 6 within a week and wraps at 7, carrying on from the leading
			// loop so that the 1st lands in its true column.
			if (weekday == 7)
			{
				weekday = 0;
			}
			
			String label;
			boolean hasInfo;
			
			if (AppSettings.isChineseLocale)
			{
				TextPair tp = getDayInfo(currentDay, targetMonth - 1, targetYear);
				
				if (tp.body.equals(""))
				{
					label = tp.title;
					hasInfo = false;
				}
				else
				{
					label = tp.body;
					hasInfo = true;
				}
			}
			else if (AppSettings.isJapaneseLocale)
			{
				label = LunarCalendar.getJapaneseHoliday(targetYear, targetMonth - 1, currentDay);
				hasInfo = !label.equals("");
			}
			else
			{
				label = "";
				hasInfo = false;
			}
			
			int monthIndex = targetMonth - 1;
			
			ToggleState diaryLabel = buildDayLabel(label, currentDay, monthIndex, targetYear);
			String text = diaryLabel.text;
			
			// The colour comes from the 0-based column before the increment: 0 gives Sunday red, 6
			// the Saturday colour, and anything else black.
			int dayColor = weekday != 0 ? (weekday != 6 ? weekdayTextColor : saturdayColor) : sundayColor;
			
			// After the increment, weekday is 1..7, matching Calendar.SUNDAY..SATURDAY. DayAdapter
			// compares dayOfWeek with Calendar.SUNDAY and SATURDAY, so the increment must stay
			// between the colour choice and addDayItem.
			weekday++;
			
			MonthFragment.addDayItem(days, currentDay, weekday, monthIndex, targetYear, text, true, 0, dayColor, hasInfo, diaryLabel.holiday, diaryLabel.workShift, diaryLabel.specialDay);
			
			this.putDayIndex(currentDay, targetMonth, targetYear, days.size());
		}
		
		// calendar2 is on the 1st, so adding a month gives the next month's 1st; December 2024
		// becomes January 2025, and nextYear follows.
		calendar2.add(Calendar.MONTH, 1);
		
		int nextMonthDays = calendar2.getActualMaximum(Calendar.DATE);
		int nextYear = calendar2.get(Calendar.YEAR);
		int nextMonth = calendar2.get(Calendar.MONTH) + 1;
		int nextDay = 1;
		
		// Days of the next month until the last week is full
		while (nextDay <= nextMonthDays)
		{
			// The loop ends once the last week is full. When the month ends on a Saturday, weekday
			// is already 7 and no days are added. A 31-day month starting on a Friday gets 5
			// leading, 31 own and 6 trailing days, 42 in all.
			if (weekday == 7)
			{
				Calendar lastCalendar = Calendar.getInstance();
				lastCalendar.set(Calendar.DATE, nextDay);
				lastCalendar.set(Calendar.MONTH, nextMonth - 1);
				lastCalendar.set(Calendar.YEAR, nextYear);
				lastCalendar.set(Calendar.HOUR_OF_DAY, 23);
				lastCalendar.set(Calendar.MINUTE, 59);
				lastCalendar.set(Calendar.SECOND, 59);
				// lastDayCalendar and lastCalendar are the same object, so stepping back a day
				// leaves lastDayCalendar on the last shown day at 23:59:59. For a month ending on
				// a Saturday, nextDay is 1 and this gives the shown month's last day.
				lastDayCalendar = lastCalendar;
				lastCalendar.add(Calendar.DATE, -1);
				break;
			}
			
			int weekdayColor = (weekday != 0) ? weekdayBgColor : sundayBgColor;
			String label;
			boolean hasInfo;
			
			if (AppSettings.isChineseLocale)
			{
				TextPair tp = getDayInfo(nextDay, nextMonth - 1, nextYear);
				
				if (tp.body.equals(""))
				{
					label = tp.title;
					hasInfo = false;
				}
				else
				{
					label = tp.body;
					hasInfo = true;
				}
			}
			else if (AppSettings.isJapaneseLocale)
			{
				label = LunarCalendar.getJapaneseHoliday(nextYear, nextMonth - 1, nextDay);
				hasInfo = !label.equals("");
			}
			else
			{
				label = "";
				hasInfo = false;
			}
			
			int monthIndex = nextMonth - 1;
			
			ToggleState diaryLabel = buildDayLabel(label, nextDay, monthIndex, nextYear);
			String text = diaryLabel.text;
			
			// After the increment weekday is a Calendar day-of-week value, as addDayItem expects.
			weekday++;
			
			MonthFragment.addDayItem(days, nextDay, weekday, monthIndex, nextYear, text, false, 0, weekdayColor, hasInfo, diaryLabel.holiday, diaryLabel.workShift, diaryLabel.specialDay);
			
			this.putDayIndex(nextDay, nextMonth, nextYear, days.size());
			
			nextDay++;
		}
		
		// The field is set before DayAdapter is constructed because the constructor scans days to
		// find todayIndex.
		this.days = days;

		dayAdapter = new DayAdapter(appContext, this.days);
		
		gridView.setAdapter(dayAdapter);
		
		gridView.expanded = false;

		// Each weekday header gets a listener that clears the selection.
		if (sundayLabel != null)
		{
			attachDayClickListener(sundayLabel);
			attachDayClickListener(mondayLabel);
			attachDayClickListener(tuesdayLabel);
			attachDayClickListener(wednesdayLabel);
			attachDayClickListener(thursdayLabel);
			attachDayClickListener(fridayLabel);
			attachDayClickListener(saturdayLabel);
		}
		
		monthWeekLayout.setVisibility(View.VISIBLE);

		monthHolderLayout = (LinearLayout)rootView.findViewById(R.id.monthHolderLayout);
		
		holidayBarLayout = (LinearLayout)rootView.findViewById(R.id.monthTitleBarLayout2);
		publicHolidayView = (TextView)rootView.findViewById(R.id.tvPublicHolidayWest);
		holidayBarLayout.setVisibility(View.GONE);
		
		todayButton = (ImageButton)rootView.findViewById(R.id.ivToday);
		todayButton.setImageDrawable(todayDrawable);
		thisMonthButton = (ImageButton)rootView.findViewById(R.id.ivThisMonth);
		toggleCalendarButton = (ImageButton)rootView.findViewById(R.id.ivToggleCalendar);
        
		todayButton.setOnClickListener(new GoToTodayClickListener(this));
        thisMonthButton.setOnClickListener(new ThisMonthClickListener(this));
        toggleCalendarButton.setOnClickListener(new CalendarRefreshClickListener(this));
		
		// The dimensions are read in pixels and divided by density to get dp, because getView sets
		// text sizes in dp. For example, 30 px at density 2 gives 15.
		this.dayTextSize = (int)(getResources().getDimension(R.dimen.calendar_day_text_size_dp) / getResources().getDisplayMetrics().density);
		this.eventTextSize = (int)(getResources().getDimension(R.dimen.event_text_size_dp) / getResources().getDisplayMetrics().density);
		
		this.lineSpacing = 1;
		
		// Nearly square screens get taller cells
		boolean specificHeight;
		FragmentActivity activity = getActivity();
		
		try
		{
			// A screen counts as nearly square when width over height is between 0.8 and 1.25.
			// Newer releases measure the largest window bounds in pixels; older ones use the
			// configuration's dp size and also require a width over 600 dp. Any failure counts as
			// not square.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
			{
		    	if (activity == null)
		    	{
		    		specificHeight = false;
		    	}
		    	else
		    	{
			    	Rect bounds = activity.getWindowManager().getMaximumWindowMetrics().getBounds();
			    	double deviceAspectRatio = (float)bounds.width() / bounds.height();
			        
			    	specificHeight = deviceAspectRatio >= 0.8 && deviceAspectRatio <= 1.25;
		    	}
			}
			else if (activity == null)
			{
				specificHeight = false;
			}
			else
			{
				int screenHeightDp = activity.getResources().getConfiguration().screenHeightDp;
				int screenWidthDp = activity.getResources().getConfiguration().screenWidthDp;
				
				double deviceAspectRatio = (float)screenWidthDp / screenHeightDp;
				
				specificHeight = deviceAspectRatio >= 0.8 && deviceAspectRatio <= 1.25 && screenWidthDp > 600;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			specificHeight = false;
		}
		
		if (DiaryUtils.isPortrait(appContext))
		{
			int screenWidth = DiaryUtils.getScreenWidthDp(appContext);
			int screenHeight = DiaryUtils.getScreenHeightDp(appContext);
			float aspectRatio = (float)screenHeight / screenWidth;
			
			if (specificHeight)
			{
				// Square screens get rows of one thirteenth of the screen height, so 780 dp gives
				// 60 dp. A tall screen, at least twice as high as it is wide, is checked
				// afterwards and wins with 55 dp rows, larger text and tighter line spacing.
				cellHeightDp = screenHeight / 13;
			}
			
			if (aspectRatio >= 2)
			{
				cellHeightDp = 55;
				dayTextSize = dayTextSize + 3;
				eventTextSize = eventTextSize + 1;
				
				lineSpacing = 0.9f;
			}
			
			cellHeightPx = (int)DiaryUtils.dpToPx(appContext, cellHeightDp);
		}
		else
		{
			int screenHeight = DiaryUtils.getScreenHeightDp(appContext);
			TypedValue tv = new TypedValue();
			int actionBarHeight = 0;
			
			if (appContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		    {        
			    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics()); 
		    }
			
			int actionBarDP = (int)(actionBarHeight / appContext.getResources().getDisplayMetrics().density); 
			// In landscape the rows share the screen height minus the action bar and 35 dp, split
			// into a little over five rows. For example, a 411 dp screen with a 56 dp bar leaves
			// 320 dp, and 320 / 5.1 gives rows of 62 dp.
			int height = screenHeight - actionBarDP - 35;
			float rowCount;

			if (screenHeight >= 330)
			{
				rowCount = 5.1f;
			}
			else
			{
				rowCount = 5.25f;
			}
			
			cellWidthDp = (int)(height / rowCount);
			cellWidthPx = (int)DiaryUtils.dpToPx(appContext, cellWidthDp);
		}
		
		// Recomputed here because the field starts as a fixed pixel value rather than the dp
		// conversion.
		dayLabelOffsetPx = (int)DiaryUtils.dpToPx(appContext, this.dayLabelOffsetDp);
		
		listLayout = (LinearLayout)rootView.findViewById(R.id.listLayout);
		stagLayout = (LinearLayout)rootView.findViewById(R.id.stagLayout);
		
		diaryListView = (DiaryListView)rootView.findViewById(R.id.diaryListView);
		diaryStagGridView = (DiaryStagGridView)rootView.findViewById(R.id.diaryStagGridview);
		
		// List View
		boolean showEntryDate = gridIndex == -1;
		
		diaryListView.setup(appContext, (MainActivity)getActivity(), day, month, year, showEntryDate);		
		listLayout.setVisibility(View.VISIBLE);
        stagLayout.setVisibility(View.GONE);
		
		// Runs last, after monthHolderLayout is known, so the holder's visibility matches the
		// saved setting from the start.
		updateToggleIcon();
		
		return rootView;
    }
    
    /**
     * When the page is hidden, it drops its selection in this fragment and in the host unless the
     * host is updating its adapter, so a page that comes back starts with no selection. When the
     * page becomes visible, the floating action button is hidden.
     */
    @Override
    public void setMenuVisibility(final boolean visible)
    {
    	super.setMenuVisibility(visible);
    	
        if (!visible)
        {
        	if (monthHost != null && !monthHost.adapterUpdating && gridIndex != -1)
    		{
        		gridIndex = -1;
        		monthHost.selectedDay = -1;
        		refresh();
    		}
        }
        else
    	{
        	MainActivity.setFabVisible(false, appContext);
    	}
    }
       
    // Maps a grid position to an index in days; a six-week month shows five weeks
    public int adjustGridIndex(int idx)
    {
		// Only months with more than 35 entries shift. A selection in the fourth week or later
		// (index 21 or more) shows weeks 2 to 6, so position 0 maps to index 7. A selection in the
		// first two weeks keeps weeks 1 to 5. With no selection, or a selection in the third week,
		// today's index decides in the same way.
		if (days.size() > 35)
		{
			if (gridIndex >= 21)
			{
				idx = idx + 7;
				return idx;
			}
			
			if (gridIndex != -1 && gridIndex <= 13)
			{
				return idx;
			}
			
			if (todayIndex >= 21)
			{
				idx = idx + 7;
			}
		}
		
		return idx;
    }
}
