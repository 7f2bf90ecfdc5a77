/*
 * Shows diary entries for one month or one day as a scrolling list inside this LinearLayout. Each
 * row has a date badge, a title, optional mood and weather icons and up to three image thumbnails.
 * setup must run first: it stores the context, date and mode, inflates the layout, loads entries
 * through DiaryDbHelper into the shared diaries field and attaches DiaryListAdapter. setDate,
 * showMonthView and reloadList then reload that field and redraw. Thumbnails are decoded off the
 * main thread by ImageLoadTask, tracked through an AsyncDrawable placeholder and through the
 * ImageView tag that holds the expected path. Row taps, long presses, refreshes and dialog buttons
 * go to listener objects built with this view.
 */
package info.selmevia.diary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.messages.MessageFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DiaryListView extends LinearLayout {

    /**Handles the row popup menu for one list position.*/
    private class MyOnMenuItemClickListener implements
            PopupMenu.OnMenuItemClickListener {
        /**
         * Adapter position the menu acts on; it is passed to confirmDelete when Delete is chosen.
         */
        private int pos;

        public MyOnMenuItemClickListener(int index, int pos) {
            this.pos = pos;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the Delete item is handled. Returning false for any other item leaves that
            // click to the default menu handling.
            switch (item.getItemId()) {
                case R.id.delete:
                    try {
                        confirmDelete(pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
            }
            return false;
        }
    }

    /**
     * Set by setup, not by the constructor. loadDiaries, getView and the dialogs all use it, so
     * setup has to run before any of them.
     */
    Context context;
    private TextView emptyView;
    //List of DiaryEntry
    List<DiaryEntry> diaries = new ArrayList<DiaryEntry>();
    /**
     * month is 1-based here, and loadDiaries subtracts 1 for Calendar. day is used only in day
     * mode.
     */
    private int day, month, year;
    //Day view OR Month view
    private boolean monthMode = true;
    /**
     * Stays null until setup. While it is null, openDiary and openImage do nothing and
     * refreshDiaries just stops the spinner.
     */
    MainActivity mainActivity = null;
    /**
     * Target thumbnail width in pixels: setup sets it to 64dp times the screen density, e.g. 128
     * at density 2.0. ImageLoadTask scales every decoded image to this width.
     */
    private int thumbnailWidth = 0;
    /**
     * Title text size in pixels, chosen in setup from AppSettings.listFontSizeIndex. It is applied
     * with COMPLEX_UNIT_PX, and only when a row is first inflated.
     */
    private float fontSize = 16;

    //Adapter for Diary List View
    private DiaryListAdapter adapter;

    private LayoutInflater inflater;
    private View rootView;
    private PopupMenu popupMenu;
    ListView listView;
    /**
     * Recreated by every loadDiaries call, and the delete callback uses whichever helper the last
     * load created.
     */
    DiaryDbHelper dbHelper;
    int lastFirstVisiblePosition = 0;

    /**
     * monthRefresh is the layout the list's scroll listener enables and disables. updateEmptyState
     * shows exactly one of the two layouts.
     */
    SwipeRefreshLayout monthRefresh;
    SwipeRefreshLayout emptyRefresh;

    /**Helper class to store each row's View.*/
    static class DiaryRowHolder {
        private RelativeLayout iconLayout;
        private LinearLayout contentLayout;
        public TextView contentView;
        public TextView timeView;
        private TextView dateView;
        private TextView weekView;
        private TextView dayView;
        private LinearLayout imagePreviewLayout;
        private ImageView imgPreview1;
        private ImageView imgPreview2;
        private ImageView imgPreview3;
        private ImageView imgPreview4;
        private ImageView feelingIcon;
        private ImageView weatherIcon;
        private ImageButton btnMore;

        /**
         * Looks up each row view once by id. getView uses the four preview views and
         * imagePreviewLayout without null checks, so the row layout must contain them; only
         * btnMore is checked for null.
         */
        public DiaryRowHolder(View row) {
            imagePreviewLayout = (LinearLayout) row.findViewById(R.id.imagePreviewLayout);
            imgPreview1 = (ImageView) row.findViewById(R.id.imgPreview1);
            imgPreview2 = (ImageView) row.findViewById(R.id.imgPreview2);
            imgPreview3 = (ImageView) row.findViewById(R.id.imgPreview3);
            imgPreview4 = (ImageView) row.findViewById(R.id.imgPreview4);
            contentView = (TextView) row.findViewById(R.id.txtContent);
            timeView = (TextView) row.findViewById(R.id.txtTime);
            dateView = (TextView) row.findViewById(R.id.txtDate);
            weekView = (TextView) row.findViewById(R.id.tvIconWeek);
            dayView = (TextView) row.findViewById(R.id.tvIconDay);
            iconLayout = (RelativeLayout) row.findViewById(R.id.iconLayout);
            contentLayout = (LinearLayout) row.findViewById(R.id.contentLayout);
            weatherIcon = (ImageView) row.findViewById(R.id.ivWeather);
            feelingIcon = (ImageView) row.findViewById(R.id.ivFeeling);
            btnMore = (ImageButton) row.findViewById(R.id.btnMore);
        }
    }

    /**
     * Layout-inflation constructor only; nothing is built until setup runs.
     */
    public DiaryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**Adapter for Diary List View. Loading diary header to the diary list view.*/
    class DiaryListAdapter extends ArrayAdapter<DiaryEntry> {

        /**
         * Reused by every getView call to read the weekday of the row's date.
         */
        private Calendar calendar = Calendar.getInstance();
        Context context;

        /**
         * Hands ArrayAdapter the diaries list as it is at construction. loadDiaries later assigns
         * a new list to the field, so the overridden getCount and getView read the field rather
         * than the adapter's own copy.
         */
        public DiaryListAdapter(Context context, int resource,
                                int textViewResourceId) {
            super(context, resource, textViewResourceId, diaries);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Counts the current diaries field, so a reload followed by notifyDataSetChanged shows
            // the new size. A null list gives 0 rows.
            int count = 0;
            if (diaries != null) {
                count = diaries.size();
            }

            return count;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A non-null convertView was built here earlier and carries its DiaryRowHolder as its
            // tag. Only new rows are inflated and given the font size.
            View row = convertView;
            DiaryRowHolder holder = null;
            String dateTime;
            Date d = null;
            String date;
            String time;

            //If it is a new row
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(parent
                        .getContext());
                row = inflater.inflate(R.layout.diary_list_row_no_splitter, null);
                holder = new DiaryRowHolder(row);
                row.setTag(holder);
                holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }
            else {
                holder = (DiaryRowHolder) row.getTag();
            }
            DiaryEntry entry = diaries.get(position);

            String title = entry.title;

            // A null or empty title shows the no_title string instead.
            if (title != null && !title.equals("")) {
                holder.contentView.setText(title);
            }
            else {
                holder.contentView.setText(context.getString(R.string.no_title));
            }

            if (holder.btnMore != null) {
                // The position is stored as the tag each time the row is bound, so a recycled
                // button opens the menu for its current row. The click handler parses it back from
                // the tag's text.
                holder.btnMore.setTag(position);

                holder.btnMore
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String tag = v.getTag()
                                            .toString();
                                    int pos = Integer.parseInt(tag);
                                    showPopupMenu(v, pos);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }

            try {
                dateTime = entry.recordDate;
                // When parsing gives null, the raw text is split into date and time here; the
                // catch below then shows it whole as the date.
                d = DiaryUtils.parseDateTime(dateTime);

                // With a parsed Date, time and date are formatted for the device locale, the date
                // with abbreviated month and weekday.
                if (d != null) {
                    holder.timeView.setText(DateUtils.formatDateTime(context, d.getTime(), DateUtils.FORMAT_SHOW_TIME));
                    holder.dateView.setText(DateUtils.formatDateTime(context, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                }
                else {
                    // Text without a space makes tokens[1] throw ArrayIndexOutOfBoundsException,
                    // which the RuntimeException catch also handles.
                    String[] tokens = dateTime.split(" ");
                    date = tokens[0];
                    time = tokens[1];

                    holder.timeView.setText(time);
                    holder.dateView.setText(date);
                }

                // The badge shows the day of the month and the abbreviated weekday name.
                holder.dayView.setText(String.valueOf(d.getDate()));
                String s = DateUtils.formatDateTime(context, d.getTime(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);
                holder.weekView.setText(s);

                if (AppSettings.showFaceOnList) {
                    int drawableId = DiaryUtils.getFaceDrawableId(context, (int) entry.iconIndexNum);
                    holder.feelingIcon.setImageResource(drawableId);
                    holder.feelingIcon.setVisibility(VISIBLE);
                }
                else {
                    holder.feelingIcon.setVisibility(GONE);
                }

                if (AppSettings.showWeatherOnList) {
                    int drawableId = DiaryUtils.getWeatherIconId(context, (int) entry.weatherIndexNum);
                    holder.weatherIcon.setImageResource(drawableId);
                    holder.weatherIcon.setVisibility(VISIBLE);
                }
                else {
                    holder.weatherIcon.setVisibility(GONE);
                }

                // Calendar.MONTH is zero-based and is passed to LunarCalendar unchanged. An empty
                // result leaves the plain time. Only month mode adds this suffix, and a holiday
                // found below overwrites it.
                if (AppSettings.isJapaneseLocale && monthMode) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    int currMonth = c.get(Calendar.MONTH);
                    int currYear = c.get(Calendar.YEAR);
                    int currDay = c.get(Calendar.DAY_OF_MONTH);
                    String lunarCalendar = LunarCalendar.getLunarDate(currYear, currMonth, currDay);
                    if (!lunarCalendar.equals("")) {
                        holder.timeView.setText(DateUtils.formatDateTime(context, d.getTime(), DateUtils.FORMAT_SHOW_TIME) + " / " + lunarCalendar);
                        holder.timeView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }

                boolean isHoliday = false;
                boolean isRegionalHoliday = false;
                boolean isWorkShiftDay = false;

                // Runs only when a public holiday set is chosen (index above 0) and
                // LunarCalendar.dayInfoMap exists. getCachedDayInfo takes the day, the zero-based
                // month and the year, in that order.
                if (AppSettings.publicHolidayIndex > 0 && LunarCalendar.dayInfoMap != null) {
                    final Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTime(d);
                    TextHolder dayInfo = DiaryUtils.getCachedDayInfo(calendar2.get(Calendar.DAY_OF_MONTH), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.YEAR));
                    if (dayInfo != null) {
                        // A leading "#" marks a regional holiday
                        if (dayInfo.text.trim().startsWith("#")) {
                            isRegionalHoliday = true;
                            if (AppSettings.isHolidayRegion()) {
                                // In a holiday region the '#' is removed from dayInfo.text before
                                // display; elsewhere the text keeps it.
                                dayInfo.text = dayInfo.text.replace("#", "");
                            }
                        }
                        // The text as MonthFragment shows it. It is shown and passed to the
                        // work-shift check.
                        String holidayText = dayInfo.text;

                        if (monthMode) {
                            holder.timeView.setText(DateUtils.formatDateTime(context, d.getTime(), DateUtils.FORMAT_SHOW_TIME) + " / " + holidayText);
                            holder.timeView.setEllipsize(TextUtils.TruncateAt.END);
                        }

                        // Any day with day info counts as a holiday, regional ones included, and
                        // this decides the badge colour below.
                        isHoliday = true;
                        isWorkShiftDay = DiaryUtils.isWorkShift(holidayText);
                    }
                }

                // Badge colour, first match wins: a work-shift day is grey, and a regional holiday
                // in a holiday region gets list_day_box_regional_holiday_bg. Sunday or any holiday
                // is red; Saturday is blue in the Japanese locale and green otherwise; every other
                // day is plain grey. Example: a Saturday regional holiday outside a holiday region
                // is red, because isHoliday is set.
                calendar.setTime(d);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                if (isWorkShiftDay) {
                    holder.iconLayout.setBackgroundResource(R.drawable.rounded_date_grey);
                }
                else if (isRegionalHoliday == true && AppSettings.isHolidayRegion()) {
                    Drawable imgBack = ContextCompat.getDrawable(context, R.drawable.rounded_date_grey);
                    int bgColor = getResources().getColor(R.color.list_day_box_regional_holiday_bg);
                    if (imgBack != null) {
                        imgBack.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
                    }
                    holder.iconLayout.setBackground(imgBack);
                }
                else if (dayOfWeek == Calendar.SUNDAY || isHoliday == true) {
                    Drawable imgBack = ContextCompat.getDrawable(context, R.drawable.rounded_date_grey);
                    if (imgBack != null) {
                        imgBack.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                    }
                    holder.iconLayout.setBackground(imgBack);
                }
                else if (dayOfWeek == Calendar.SATURDAY) {
                    Drawable imgBack = ContextCompat.getDrawable(context, R.drawable.rounded_date_grey);
                    if (imgBack != null) {
                        if (AppSettings.isJapaneseLocale) {
                            imgBack.setColorFilter(ColorUtils.getPrimaryBlue(), PorterDuff.Mode.SRC_IN);
                        }
                        else {
                            imgBack.setColorFilter(Color.parseColor("#47CF38"), PorterDuff.Mode.SRC_IN);
                        }
                    }
                    holder.iconLayout.setBackground(imgBack);
                }
                else {
                    holder.iconLayout.setBackgroundResource(R.drawable.rounded_date_grey);
                }

                holder.contentLayout
                        .setBackgroundResource(R.drawable.not_important_background);

                if (AppSettings.showImgOnList == true) {
                    // Up to ten candidate files are checked each time a row is bound, but only the
                    // first three paths get a preview view.
                    ArrayList<String> fileNames = findPreviewImages(entry.idpk);

                    int countImage = 0;
                    if (fileNames.size() == 0) {
                        holder.imagePreviewLayout.setVisibility(View.GONE);
                    }
                    else {
                        holder.imagePreviewLayout.setVisibility(View.VISIBLE);

                        // Stops at the number of files or at three views, whichever comes first;
                        // e.g. five files fill views 0 to 2.
                        while (countImage != fileNames.size() &&
                               countImage < 3) {
                            ImageView imagePreview = null;
                            try {
                                imagePreview = getPreviewView(holder, countImage);

                                imagePreview.clearAnimation();
                                String path = fileNames.get(countImage);
                                String prevPath = "";

                                if (imagePreview.getTag() != null) {
                                    prevPath = imagePreview.getTag().toString();
                                }

                                // A view already tagged with this path keeps showing its bitmap
                                // while loadThumbnail reuses the running task. A different path
                                // hides the view until ImageLoadTask posts the new bitmap.
                                if (!prevPath.equals(path)) {
                                    imagePreview.setVisibility(GONE);
                                }

                                loadThumbnail(path, imagePreview);

                                // onPostExecute compares this tag with its own path. A view
                                // rebound to another image before the decode ends therefore drops
                                // the stale result.
                                imagePreview.setTag(path);
                                //Expand the thumbnail image
                                imagePreview
                                        .setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // show image
                                                if (v.getTag() != null) {
                                                    String path = v
                                                            .getTag().toString();
                                                    openImage(path);
                                                }
                                            }
                                        });

                            } catch (Exception e) {
                                e.printStackTrace();

                                // An untagged view is hidden by onPostExecute, so a decode that
                                // finishes later is not shown in it.
                                if (imagePreview != null) {
                                    imagePreview.clearAnimation();
                                    imagePreview.setVisibility(GONE);
                                    imagePreview.setTag(null);
                                }
                            }
                            countImage++;
                        } //end while

                        // Clear remaining unused ImageView
                        int size = fileNames.size();
                        // Hides views from index size up to 3; e.g. one file clears views 1 to 3,
                        // so a recycled row loses the images of its previous entry.
                        for (int i = size; i <= 3; i++) {
                            ImageView imagePreview = getPreviewView(holder, i);
                            imagePreview.clearAnimation();
                            imagePreview.setVisibility(GONE);
                            imagePreview.setTag(null);
                        }

                    } // end if

                } //end if
                else {
                    // With previews turned off, views 0 to 2 and the whole preview layout are
                    // hidden.
                    int countImage = 0;
                    while (countImage != 3) {
                        ImageView imagePreview = getPreviewView(holder, countImage);
                        imagePreview.setVisibility(View.GONE);
                        imagePreview.setTag(null);
                        countImage++;
                    }
                    holder.imagePreviewLayout.setVisibility(View.GONE);
                }
            }
            catch (RuntimeException e) {
                // Also reached by a recordDate that doesn't parse: it is shown as it is stored.
                e.printStackTrace();

                // Fallback row: grey badge, empty time and the stored recordDate text as the date.
                holder.iconLayout.setBackgroundColor(Color.GRAY);
                holder.timeView.setText("");
                holder.dateView.setText(entry.recordDate);

            } //end try-catch

            return row;
        }

        /**
         * Maps index 0 to 3 onto the four preview views; any other index gives null.
         */
        private ImageView getPreviewView(DiaryRowHolder holder, int index) {
            ImageView imagePreview = null;

            if (index == 0) {
                imagePreview = holder.imgPreview1;
            }
            else if (index == 1) {
                imagePreview = holder.imgPreview2;
            }
            else if (index == 2) {
                imagePreview = holder.imgPreview3;
            }
            else if (index == 3) {
                imagePreview = holder.imgPreview4;
            }
            return imagePreview;
        }
    }

    //Cached Placeholder color for ImageView while loading
    public static int placeholderColor = Color.WHITE;
    /**ColorDrawable for ImageView as a placeholder when loading*/
    static class AsyncDrawable extends ColorDrawable {
        /**
         * The weak reference lets a finished task be collected while its placeholder stays in the
         * view. getTask then returns null, and loadThumbnail starts a new task.
         */
        private final WeakReference<ImageLoadTask> taskRef;

        public AsyncDrawable(ImageLoadTask task) {
            // Uses the shared placeholderColor. setup replaces its white default with a parsed
            // colour for every later placeholder.
            super(placeholderColor);
            taskRef = new WeakReference<ImageLoadTask>(task);
        }

        public ImageLoadTask getTask() {
            return taskRef.get();
        }
    }

    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Weak, so a pending decode does not keep a discarded row view alive.
         */
        private final WeakReference<ImageView> imageViewRef;
        /**
         * Read by loadThumbnail to decide whether this running task already serves the requested
         * file. It is set when doInBackground starts, not at construction.
         */
        private String path = "";

        public ImageLoadTask(ImageView imageView) {
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... sPath) {
            Bitmap b = null;
            try {
                path = sPath[0];
                // Scales to thumbnailWidth while keeping the aspect ratio: a 1024x768 image with
                // thumbnailWidth 128 gives scale 0.125 and height 96. An undecodable file yields a
                // null bitmap; getWidth then throws, and the catch returns null.
                b = BitmapFactory.decodeFile(path);
                int imageWidth = b.getWidth();
                int imageHeight = b.getHeight();
                float scale = (float)thumbnailWidth / imageWidth;
                // The compound assignment truncates the float product back to int; e.g. 767 *
                // 0.125 = 95.875 becomes 95.
                imageHeight *= scale;

                b = Bitmap.createScaledBitmap(b, thumbnailWidth, imageHeight, false);
            } catch (Exception e) {
                e.printStackTrace();
                b = null;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Bitmap bitmap = result;
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewRef != null) {
                ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    // A null tag means the row gave up on this view, so it stays hidden. A tag
                    // with another path means the view was rebound, so this result is dropped and
                    // the view stays hidden until its own task finishes.
                    if (imageView.getTag() == null) {
                        imageView.setVisibility(View.GONE);
                    }
                    else {
                        String imagePath = imageView.getTag().toString();

                        if (path.equals(imagePath)) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setBackgroundResource(0);
                            imageView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the running task through the AsyncDrawable the view currently shows. The same path
     * keeps that task; another path cancels it. With no task or a new path, a fresh placeholder
     * and task are installed, then executed.
     */
    public void loadThumbnail(String path, ImageView imageView) {
        boolean lbRequestNewThumbnail = true;
        Drawable drawable = imageView.getDrawable();

        ImageLoadTask task = null;

        if (drawable instanceof  AsyncDrawable) {
            AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
            task = asyncDrawable.getTask();
        }

        if (task != null) {
            String runningPath = task.path;
            if (runningPath != null && runningPath.equals(path)) {
                lbRequestNewThumbnail = false;
            }
            else {
                task.cancel(true);
            }
        }

        if (lbRequestNewThumbnail) {
            task = new ImageLoadTask(imageView);
            drawable = new AsyncDrawable(task);
            imageView.setImageDrawable(drawable);

            task.execute(path);
        }
    }

    /**
     * Switches to day mode. Before setup the adapter is null, so nothing reloads, and setup later
     * overwrites these fields with its own arguments.
     */
    public void setDate(int day, int month, int year) {
        this.monthMode = false;
        this.month = month;
        this.year = year;
        this.day = day;

        if (adapter != null) {
            loadDiaries();
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    /**
     * Month mode keeps the stored month and year and ignores day.
     */
    public void showMonthView() {
        this.monthMode = true;
        if (adapter != null) {
            loadDiaries();
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    /*Loads the Diary records of the selected month or day into the diary list.*/
    private void loadDiaries() {
        dbHelper = new DiaryDbHelper(context);
        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();

        // Month mode spans midnight of day 1 to midnight of the last day. For February in a leap
        // year it ends on day 29, because getActualMaximum reads the month just set. month is
        // 1-based, hence month-1.
        if (monthMode) {
            calStart.set(Calendar.MONTH, month-1);
            calStart.set(Calendar.YEAR, year);
            calStart.set(Calendar.DAY_OF_MONTH, 1);
            calStart.set(Calendar.HOUR_OF_DAY, 0);
            calStart.set(Calendar.MINUTE, 0);
            calStart.set(Calendar.SECOND, 0);
            calStart.set(Calendar.MILLISECOND, 0);

            int maxDate = calStart.getActualMaximum(Calendar.DAY_OF_MONTH);

            calEnd.set(Calendar.MONTH, month-1);
            calEnd.set(Calendar.YEAR, year);
            calEnd.set(Calendar.DAY_OF_MONTH, maxDate);
            calEnd.set(Calendar.HOUR_OF_DAY, 0);
            calEnd.set(Calendar.MINUTE, 0);
            calEnd.set(Calendar.SECOND, 0);
            calEnd.set(Calendar.MILLISECOND, 0);
        }
        else {
            // Day mode makes start and end the same instant: midnight of the chosen day.
            calStart.set(Calendar.MONTH, month - 1);
            calStart.set(Calendar.YEAR, year);
            calStart.set(Calendar.DAY_OF_MONTH, day);
            calStart.set(Calendar.HOUR_OF_DAY, 0);
            calStart.set(Calendar.MINUTE, 0);
            calStart.set(Calendar.SECOND, 0);
            calStart.set(Calendar.MILLISECOND, 0);

            calEnd.setTime(calStart.getTime());
        }

        // Replaces the list object instead of filling it; the adapter keeps up only because
        // getCount and getView read this field.
        diaries = dbHelper.getEntriesBetween(calStart, calEnd);
    }

    /**Find all images related to diary for preview in the list view (named id-1.jpg to id-10.jpg).*/
    private ArrayList<String> findPreviewImages(int diaryId) {
        // Returns full paths in index order, so previews show the lowest-numbered images first. If
        // ensureDiaryDataDir or the folder check fails, the list is empty and the row hides its
        // previews.
        ArrayList<String> fileNames = new ArrayList<String>();

        if (DiaryUtils.ensureDiaryDataDir(true, context)) {
            String root = DiaryUtils.getStorageRoot(context).getAbsolutePath();
            root = MessageFormatter.concatStrings(root, "/diary-data");

            boolean isExist = MessageFormatter.fileExists(root);
            if (isExist == true) {
                int startingIndex = 1;
                while (startingIndex != 11) {
                    String imgName = diaryId + "-" + startingIndex + ".jpg";
                    boolean isFileExist = MessageFormatter.matchesConcatenated(root, "/", imgName);
                    if (isFileExist == true) {
                        String filename = root + "/" + imgName;
                        fileNames.add(filename);
                    }

                    startingIndex++;
                }
            }
        }

        return fileNames;
    }

    /**Setup method to set several different parameter to this diary list view.*/
    public void setup(Context context, MainActivity mainActivity, int day, int month, int year, boolean monthMode) {
        // Fields, thumbnail width, placeholder colour and font size are set before inflation.
        // diaries is loaded before the adapter is built, so the first bind already has the
        // entries. The view tree is attached last.
        this.context = context;
        this.day = day;
        this.month = month;
        this.year = year;
        this.mainActivity = mainActivity;
        this.monthMode = monthMode;
        float width = 64.0f * context.getResources().getDisplayMetrics().density;
        thumbnailWidth = (int) width;

        placeholderColor = Color.parseColor("#11000000");

        // Init font size for adapter
        if (AppSettings.listFontSizeIndex == 0) {
            fontSize = context.getResources().getDimensionPixelSize(R.dimen.diary_list_font_size_sp);
        }
        else if (AppSettings.listFontSizeIndex == 1) {
            fontSize = context.getResources().getDimensionPixelSize(R.dimen.diary_list_font_size_2_sp);
        }
        else if (AppSettings.listFontSizeIndex == 2) {
            fontSize = context.getResources().getDimensionPixelSize(R.dimen.diary_list_font_size_3_sp);
        }
        else if (AppSettings.listFontSizeIndex == 3) {
            fontSize = context.getResources().getDimensionPixelSize(R.dimen.diary_list_font_size_4_sp);
        }
        else if (AppSettings.listFontSizeIndex == 4) {
            fontSize = context.getResources().getDimensionPixelSize(R.dimen.diary_list_font_size_5_sp);
        }
        else {
            // Any index outside 0 to 4 falls back to the first size.
            fontSize = context.getResources().getDimensionPixelSize(R.dimen.diary_list_font_size_sp);
        }

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = this.inflater.inflate(R.layout.fragment_diary_list, null);

        loadDiaries();

        emptyView = (TextView) rootView.findViewById(R.id.emptyView);
        emptyRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayoutEmpty);
        monthRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayoutMain);

        emptyRefresh.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        monthRefresh.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        emptyRefresh.setOnRefreshListener(new DiaryListRefreshListener(this));
        monthRefresh.setOnRefreshListener(new DiaryListAltRefreshListener(this));

        listView = (ListView) rootView.findViewById(R.id.lvDiary);

        listView.setEmptyView(emptyView);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View footerView= mInflater.inflate(R.layout.listview_footer, null);
        // Added as a non-selectable footer before setAdapter; the ListView then reports one more
        // item than the adapter.
        listView.addFooterView(footerView, null, false);

        // Pull-to-refresh only while the list is scrolled to the top; the action button follows
        // the scroll direction.
        final DiaryListScrollListener fabScrollListener = new DiaryListScrollListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The action-button listener sees every scroll first. Refresh is enabled when the
                // first child's top edge is at or below the list top, or when the first visible
                // item is position 0; e.g. top -12 with firstVisibleItem 3 disables it. No visible
                // items also disables it.
                fabScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (visibleItemCount == 0) {
                    monthRefresh.setEnabled(false);
                }
                else {
                    int topRowVerticalPosition =
                            (listView == null || listView.getChildCount() == 0) ?
                                    0 : listView.getChildAt(0).getTop();
                    monthRefresh.setEnabled(topRowVerticalPosition >= 0);

                    if (firstVisibleItem == 0) {
                        monthRefresh.setEnabled(true);
                    }
                }
            }
        });

        emptyView.setOnClickListener(new DiaryListClickListener(this));

        // Resource ids of 0 work because getView inflates its own row layout and never uses
        // ArrayAdapter's default one.
        adapter = new DiaryListAdapter(context, 0, 0);
        listView.setAdapter(adapter);
        // Shows the empty layout right away when the load found nothing.
        updateEmptyState();

        //Open the selected diary; a long press shows the row's popup menu.
        listView.setOnItemClickListener(new DiaryItemClickListener(this));
        listView.setOnItemLongClickListener(new DiaryItemLongClickListener(this));

        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Does nothing until setup has created both refresh layouts. After that, exactly one of them
     * is visible, depending on whether diaries is empty.
     */
    private void updateEmptyState() {
        if (diaries != null && monthRefresh != null && emptyRefresh != null) {
            if (diaries.size() > 0) {
                monthRefresh.setVisibility(VISIBLE);
                emptyRefresh.setVisibility(GONE);
            }
            else {
                monthRefresh.setVisibility(GONE);
                emptyRefresh.setVisibility(VISIBLE);
            }
        }


    }

    /**
     * The position indexes diaries directly, and an out-of-range position throws inside the try
     * and is only logged. The entry id goes out under "diaryId" with request code 0, so the result
     * returns to MainActivity.
     */
    private void openDiary(final int position) {
        try {
            if (mainActivity != null) {
                Intent editDiaryIntent = new Intent();

                editDiaryIntent.setClass(context, AddDiaryActivity.class);

                DiaryEntry entry = diaries.get(position);
                editDiaryIntent.putExtra("diaryId", entry.idpk);

                mainActivity.startActivityForResult(editDiaryIntent, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**Pop-up menu for a row of the Diary List View.*/
    private void showPopupMenu(View view, final int pos) {
        // Dismisses any menu still open, so only one row menu is shown and the field holds the
        // menu that confirmDelete closes.
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }

        popupMenu = new PopupMenu(context, view);

        MenuInflater menuInfl = popupMenu.getMenuInflater();
        menuInfl.inflate(R.menu.popup, popupMenu.getMenu());

        MenuItemListener menuItemListener = new MenuItemListener(this, pos, pos);

        popupMenu.setOnMenuItemClickListener(menuItemListener);

        popupMenu.show();
    }

    /**Browse the exist image files into the image viewer.*/
    protected void openImage(String path) {
        // Hands the file path to SingleImageViewerActivity under "filename"; nothing starts while
        // mainActivity is null.
        Intent intent = new Intent();
        intent.setClass(context, SingleImageViewerActivity.class);

        intent.putExtra("filename", path);
        if (mainActivity != null) {
            mainActivity.startActivity(intent);
        }
    }

    /**
     * When run, stops the spinner of the layout it was built with.
     */
    private class SwipeRefreshStopper implements Runnable {
        private SwipeRefreshLayout refreshLayout;
        public SwipeRefreshStopper(SwipeRefreshLayout refreshLayout) {
            this.refreshLayout = refreshLayout;
        }
        @Override
        public void run() {
            refreshLayout.setRefreshing(false);
        }
    }

    /**Sort List View Dialog for choosing a sorting index.*/
    void showSortDialog() {
        // Options come from sortOptionArray, with the current AppSettings.sortingIndex
        // pre-checked. The buttons are handled by separate listener objects given this view.
        String dialogTitle = context.getString(R.string.dialog_sort_title);
        String okButtonText = context.getString(R.string.ok);
        String cancelText = context.getString(R.string.cancel);

        info.selmevia.diary.DiaryListCheckedClickListener okListener = new info.selmevia.diary.DiaryListCheckedClickListener(this);
        DiaryListNoOpClickListener cancelListener = new DiaryListNoOpClickListener(this);

        String [] list = this.getResources().getStringArray(R.array.sortOptionArray);

        int defaultChecked = AppSettings.sortingIndex;

        DiaryUtils.showSingleChoiceDialog(context, dialogTitle, okButtonText, cancelText,
                okListener, cancelListener, list, defaultChecked);
    }

    /**
     * Asks MainActivity to refresh and stops the spinner after a fixed delay, not on completion:
     * 1000 ms, or 3000 ms when wallpaperIndex is anything other than 0, 1 or 2. Without an
     * activity, or on an exception, the spinner stops at once.
     */
    private void refreshDiaries(SwipeRefreshLayout refreshLayout) {
        try {
            if (mainActivity != null) {
                mainActivity.refresh();
                int delay = 1000;
                if (AppSettings.wallpaperIndex != 0 && AppSettings.wallpaperIndex != 1 && AppSettings.wallpaperIndex != 2) {
                    delay = 3000;
                }

                // new Handler() binds to the calling thread's looper, so this must be called from
                // the main thread, where refresh callbacks arrive.
                new Handler().postDelayed(new info.selmevia.diary.SwipeRefreshStopper(this, refreshLayout), delay);
            }
            else {
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Closes the row menu first, then shows the entry's content below the description text. A bad
     * position throws at diaries.get and is only logged, so no dialog appears. The delete listener
     * receives the position, not the entry.
     */
    private void confirmDelete(final int position) {
        try {
            if (popupMenu != null) {
                popupMenu.dismiss();
            }

            DiaryEntry e = diaries.get(position);

            String title = context.getString(R.string.delete_confirm_title);

            String delMessage = context.getString(R.string.delete_confirm_desc)
                    + "\n" + e.content;

            String buttonDelete = context.getString(R.string.ok); // Delete
            String buttonCancel = context.getString(R.string.cancel);

            info.selmevia.diary.DeleteRecordClickListener deleteRecord = new info.selmevia.diary.DeleteRecordClickListener(this, position);
            info.selmevia.diary.DiaryListDismissListener onDismiss = new info.selmevia.diary.DiaryListDismissListener(this);

            DiaryUtils.showConfirmDialog(context, title, delMessage, buttonDelete, buttonCancel, deleteRecord, onDismiss);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the month pager so its pages reflect the change; it is skipped while MainActivity or
     * its pager is null.
     */
    private void refreshMonthFragment() {
        try {
            if (mainActivity != null && mainActivity.monthPager != null) {
                mainActivity.monthPager.refreshPagerGuarded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**Callback class: Deletes the chosen entry when the dialog is confirmed.*/
    class DeleteRecordClickListener implements DialogInterface.OnClickListener {

        private int index;
        public DeleteRecordClickListener(int index) {
            this.index = index;
        }

        /**
         * Deletes through the helper created by the last loadDiaries, then updates visibility and
         * refreshes the month pager; diaries itself is not reloaded here.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DiaryEntry e = diaries.get(this.index);
            dbHelper.deleteEntry(e);
            updateEmptyState();
            refreshMonthFragment();
        }
    }

    /**Callback class: Nothing to do when the dialog is dismissed.*/
    class DiaryListDismissListener implements
            DialogInterface.OnDismissListener {
        public void onDismiss(DialogInterface dialog) {

        }
    }

    /**Callback class: Nothing to do when the dialog is cancelled.*/
    class NoOpClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    /**Callback class: When clicking the OK button, the selected button in Sort List view will be loaded.*/
    private class DiaryListCheckedClickListener implements DialogInterface.OnClickListener {

        /**
         * The cast expects an appcompat AlertDialog with a choice list. The checked position is
         * saved through AppSettings before the reload.
         */
        public void onClick(DialogInterface dialog, int which) {
            int selectedIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            AppSettings.getInstance(context).setSortingIndex(selectedIndex);

            //Reload the List View.
            loadDiaries();
            adapter.notifyDataSetChanged();

            updateEmptyState();
        }
    }

    /** Static forms called by the split-out listeners; each runs the list's own method. */
    static void openDiary(DiaryListView listView, int position) {
        listView.openDiary(position);
    }

    static void refreshDiaries(DiaryListView listView, SwipeRefreshLayout refreshLayout) {
        listView.refreshDiaries(refreshLayout);
    }

    static void showPopupMenu(DiaryListView listView, View anchor, int position) {
        listView.showPopupMenu(anchor, position);
    }

    static void confirmDelete(DiaryListView listView, int position) {
        listView.confirmDelete(position);
    }

    static void showSortDialog(DiaryListView listView) {
        listView.showSortDialog();
    }

    /** Loads the entries again and redraws the rows. */
    static void reloadList(DiaryListView listView) {
        // Must follow setup, because adapter is null before it.
        listView.loadDiaries();
        listView.adapter.notifyDataSetChanged();
        listView.updateEmptyState();
    }
}
