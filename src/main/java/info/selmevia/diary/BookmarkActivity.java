/*
 * Shows a list of diary entries whose conditionIdfk is 1, read from the diary table, and lets the
 * user open one for editing or tap an image preview to view it. onCreate reads settings for sort
 * order, font size and thumbnail width, then reloadCursor queries the database and attaches a
 * BookmarkCursorAdapter. bindView fills each recycled row and calls loadPreviewImages, which
 * starts a ThumbnailLoadTask per preview slot through loadThumbnail. Each ImageView's tag holds
 * the file path it should show, and a ThumbnailDrawable placeholder holds its running task; these
 * two let a late or stale load be dropped. The activity owns the cursor and closes it in finish or
 * onDestroy.
 */
package info.selmevia.diary;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import app.util.messages.MessageFormatter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BookmarkActivity extends AppCompatActivity {
    private Context context = this;
    private ListView listView;
    private LinearLayout emptyLayout;
    private Cursor cursor;
    /**
     * Created only when a query returns at least one row; it wraps the activity's cursor.
     */
    private BookmarkCursorAdapter adapter = null;
    /**
     * Taken from the App object in onCreate; it may be null, so every use checks it first.
     */
    private MainActivity mainActivity = null;

    /**
     * Target thumbnail width in pixels; doInBackground scales every preview to it.
     */
    private int thumbnailWidth = 0;

    /**
     * Static, so it is shared by all instances; onCreate overwrites it before any
     * ThumbnailDrawable is built from it.
     */
    public static int highlightColor = Color.WHITE;

    /**
     * Holds a pixel size, not sp, because getDimensionPixelSize returns pixels; bindView applies
     * it with COMPLEX_UNIT_PX.
     */
    private float fontSize = 16.0f;

    // Opens the clicked bookmark's diary entry for editing.
    static void openDiary(BookmarkActivity activity, int position, View view)
    {
        // bindView stores the row's DiaryEntry as the view's tag, so the tag gives the clicked
        // entry's idpk.
        DiaryEntry anEntry = (DiaryEntry) view.getTag();
        Intent i = new Intent();
        i.setClass(activity.context, AddDiaryActivity.class);
        i.putExtra("diaryId", anEntry.idpk);
        // Request code 0 is what onActivityResult checks to forward the result to the main
        // activity.
        activity.startActivityForResult(i, 0);
    }

    /**
     * Replaces the activity's cursor with a fresh query result, closing the old one first so no
     * cursor is left open.
     */
    private void reloadCursor()
    {
        try
        {
            if(cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // The helper is created on each reload; only the cursor is kept after this method returns.
        DiaryDbHelper dbHelper = new DiaryDbHelper(context);

        Cursor newCursor = null;

        try
        {
            SQLiteDatabase aDiaryDb = dbHelper.getReadableDatabase();
            // idpk is aliased to _id because CursorAdapter requires a column with that name.
            String theQuery = "SELECT idpk as _id, * FROM diary WHERE conditionIdfk=1 ORDER BY recordDate";

            // sortingIndex 0 sorts oldest recordDate first; any other value sorts newest first.
            if(AppSettings.sortingIndex == 0)
                theQuery += " ASC";
            else
                theQuery += " DESC";

            newCursor = aDiaryDb.rawQuery(theQuery, new String[] {} );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Stays null if the query threw, and no adapter is created in that case.
        cursor = newCursor;

        // moveToNext only tests that at least one row exists; moveToFirst then rewinds so the
        // adapter starts at row 0. An empty result leaves the adapter unset.
        if (cursor != null && cursor.moveToNext())
        {
            cursor.moveToFirst();
            adapter = new BookmarkCursorAdapter(context, cursor);
            this.listView.setAdapter(adapter);
        }
    }

    /**
     * Closes the cursor before finishing and nulls it, so onDestroy does not close it a second
     * time.
     */
    @Override
    public void finish()
    {
        try
        {
            if(cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        super.finish();
    }

    /** Closes the cursor of a screen that is destroyed without finish, e.g. on rotation. */
    @Override
    protected void onDestroy()
    {
        if(cursor != null)
            cursor.close();
        super.onDestroy();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results of the editor started by openDiary are forwarded, always with request code
        // 0.
        if(requestCode == 0)
        {
            if(mainActivity != null)
                mainActivity.onActivityResult(0, resultCode, data);
        }

        // Reloads for every result, so edits made in the editor show up in the list.
        reloadCursor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DiaryUtils.applyActionBarTheme(this.context, this);

        // The App subclass keeps the main activity; later code starts the image viewer from it.
        this.mainActivity = ((App) getApplicationContext()).getMainActivity();

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        this.setTitle(this.context.getString(R.string.bookmark));

        // Set before any ThumbnailDrawable is created, since each placeholder reads this color in
        // its constructor.
        highlightColor = Color.parseColor("#11000000");
        // 64 dp converted to pixels for this screen, used as the fixed width of every preview.
        thumbnailWidth = (int) DiaryUtils.dpToPx(this.context, 64.0f);

        // Indexes 0 to 4 pick one of five list font dimensions; any other value falls back to the
        // index 0 size.
        if(AppSettings.listFontSizeIndex == 0)
        {
            fontSize = this.context.getResources().getDimensionPixelSize(R.dimen.diary_list_font_size_sp);
        }
        else if(AppSettings.listFontSizeIndex == 1)
        {
            fontSize = this.context.getResources().getDimensionPixelSize(R.dimen.diary_list_font_size_2_sp);
        }
        else if(AppSettings.listFontSizeIndex == 2)
        {
            fontSize = this.context.getResources().getDimensionPixelSize(R.dimen.diary_list_font_size_3_sp);
        }
        else if(AppSettings.listFontSizeIndex == 3)
        {
            fontSize = this.context.getResources().getDimensionPixelSize(R.dimen.diary_list_font_size_4_sp);
        }
        else if(AppSettings.listFontSizeIndex == 4)
        {
            fontSize = this.context.getResources().getDimensionPixelSize(R.dimen.diary_list_font_size_5_sp);
        }
        else
        {
            fontSize = this.context.getResources().getDimensionPixelSize(R.dimen.diary_list_font_size_sp);
        }

        setContentView(R.layout.activity_bookmark);
        this.listView = (ListView) this.findViewById(R.id.lvDiary);
        // The empty layout is shown by the ListView whenever it has no adapter or the adapter is
        // empty.
        this.listView.setEmptyView(this.emptyLayout = (LinearLayout) this.findViewById(R.id.emptyLayout));
        this.listView.setOnItemClickListener(new BookmarkItemClickListener(this));
        this.reloadCursor();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up button goes through finish so the cursor is closed there.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onPause()
    {
        // Clears the shared foreground flag so other code can tell the app is in the background.
        MainActivity.appInForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MainActivity.appInForeground = true;

        // Sets the flag before notifying the main activity that the app came back to the front.
        MainActivity.onAppResumed(this.context);
    }

    // Starts loading the image unless the view is already loading the same file.
    public void loadThumbnail(String filename, ImageView imageView)
    {
        // Returns quickly for a view already loading the same file; otherwise any load in progress
        // for that view is cancelled and a new one starts.
        boolean doLoad = true;

        Drawable dr = imageView.getDrawable();

        // While a load runs, the view's drawable is a ThumbnailDrawable that points to its task;
        // after the bitmap is set it is not, so a finished view gives null here and is loaded
        // again.
        ThumbnailLoadTask existingTask = (dr instanceof ThumbnailDrawable) ? ((ThumbnailDrawable)dr).getTask() : null;

        if (null != existingTask)
        {

            String existingFilename = existingTask.path;

            if(existingFilename != null && existingFilename.equals(filename))
            {
                doLoad = false;
            }
            else
            {
                // Cancels the load of a different file so its result cannot land on a view now
                // meant for another image.
                existingTask.cancel(true);
            }
        }

        if (doLoad)
        {
             ThumbnailLoadTask task = new ThumbnailLoadTask(imageView);
             // The placeholder is installed before execute so a call arriving during this load
             // finds the task.
             imageView.setImageDrawable(new ThumbnailDrawable(task));
             task.execute(filename);
        }
    }


    /**
     * Loads and scales one image off the main thread, then shows it only if its ImageView still
     * asks for the same path.
     */
    class ThumbnailLoadTask extends AsyncTask<String, Void, Bitmap>
    {
        /**
         * Set in doInBackground and compared with the view's tag in onPostExecute.
         */
        private String path = "";
        /**
         * Weak, so a running load does not keep a recycled or destroyed row view alive.
         */
        private final WeakReference<ImageView> viewRef;

        public ThumbnailLoadTask(ImageView imageView)
        {
            viewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... filenames)
        {
            Bitmap originalImg = null;

            try
            {
                path = filenames[0];
                // If the file cannot be decoded the bitmap is null, getWidth throws, and the catch
                // returns null.
                originalImg = BitmapFactory.decodeFile(path);

                int wPx = originalImg.getWidth();
                int hPx = originalImg.getHeight();

                // Keeps the aspect ratio: a 1000x750 image with a 128 px target gives ratio 0.128
                // and a 128x96 thumbnail.
                float ratio = ((float) thumbnailWidth) / wPx;
                originalImg = Bitmap.createScaledBitmap(originalImg, thumbnailWidth, (int) (hPx * ratio), false);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                originalImg = null;
            }

            return originalImg;
        }

        @Override
        protected void onPostExecute(Bitmap bm)
        {
            // A cancelled load shows nothing rather than a stale bitmap.
            if (this.isCancelled())
            {
                bm = null;
            }

            if (viewRef != null)
            {
                final ImageView imageView = viewRef.get();

                if(imageView != null)
                {
                    String p = "";

                    // A view with no tag was reset by loadPreviewImages, so it is hidden whatever
                    // the result.
                    if(imageView.getTag() == null)
                    {
                        imageView.setVisibility(View.GONE);

                    }
                    else
                    {
                        p = imageView.getTag().toString();

                        // Only show the bitmap if the view still points at this file.
                        if(path.equals(p))
                        {
                            imageView.setImageBitmap(bm);
                            imageView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // The view was rebound to another file since this load started, so the
                            // result is dropped and the view hidden.
                            imageView.setBackgroundResource(0);
                            imageView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }


    /**
     * Binds each cursor row to a reused list row; rows are recycled, so every visible part of a
     * row is set or reset on each bind.
     */
    public class BookmarkCursorAdapter extends CursorAdapter
    {
        private LayoutInflater inflater;
        /**
         * One Calendar per adapter, reused by every bindView call to find the weekday.
         */
        private Calendar calendar = Calendar.getInstance();

        public BookmarkCursorAdapter(Context context, Cursor c)
        {
            super(context, c);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            // Inflated without a parent; the ListView attaches it.
            return inflater.inflate(R.layout.diary_list_row_no_splitter, null);
        }



        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            TextView txtContent = (TextView) view.findViewById(R.id.txtContent);
            TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
            TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
            TextView tvWeek = (TextView) view.findViewById(R.id.tvIconWeek);
            TextView tvDate = (TextView) view.findViewById(R.id.tvIconDay);
            RelativeLayout iconLayout = (RelativeLayout) view.findViewById(R.id.iconLayout);
            LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);

            ImageView ivWeather = (ImageView) view.findViewById(R.id.ivWeather);
            ImageView ivFace = (ImageView) view.findViewById(R.id.ivFeeling);

            final LinearLayout imagePreviewLayout = (LinearLayout) view.findViewById(R.id.imagePreviewLayout);
            ImageView imgPreview1 = (ImageView) view.findViewById(R.id.imgPreview1);
            ImageView imgPreview2 = (ImageView) view.findViewById(R.id.imgPreview2);
            ImageView imgPreview3 = (ImageView) view.findViewById(R.id.imgPreview3);
            ImageView imgPreview4 = (ImageView) view.findViewById(R.id.imgPreview4);
            final ImageButton ibMore = (ImageButton) view.findViewById(R.id.btnMore);

            final DiaryEntry anEntry = DiaryDbHelper.cursorToEntry(cursor);
            // openDiary reads this tag to find which entry was clicked.
            view.setTag(anEntry);

            String weekdayText = "";
            String dayText = "";

            if(ibMore != null)
            {
                // The extra button is hidden in every row of this list.
                ibMore.setVisibility(View.GONE);
            }

            // A null or empty title shows the no-title string instead.
            if(anEntry.title == null || anEntry.title.equals(""))
            {
                txtContent.setText(context.getString(R.string.no_title));
            }
            else
            {
                txtContent.setText(anEntry.title);
            }

            txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            try
            {
                String theDateTime = anEntry.recordDate;

                // When parsing fails the stored text is split by hand below.
                Date theDate = DiaryUtils.parseDateTime(theDateTime);

                if(theDate != null)
                {
                    String time = DateUtils.formatDateTime(context,
                            theDate.getTime(), DateUtils.FORMAT_SHOW_TIME);
                    txtTime.setText(time);

                    String date = DateUtils.formatDateTime(
                            context,
                            theDate.getTime(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    txtDate.setText(date);

                }
                else
                {
                    // Expects the date and time separated by a space; the first part goes to the
                    // date field and the second to the time field.
                    String[] diaryDateTimeArray = theDateTime.split(" ");
                    String theDateStr = diaryDateTimeArray[0];
                    String theTime = diaryDateTimeArray[1];

                    txtTime.setText(theTime);
                    txtDate.setText(theDateStr);
                }

                // The day and weekday stay empty for an unparsed date.
                if(theDate != null)
                {
                    // Day of month, from the deprecated Date.getDate, in local time.
                    int dateInt = theDate.getDate();
                    dayText = String.valueOf(dateInt);

                    weekdayText = DateUtils.formatDateTime(
                            context,
                            theDate.getTime(),
                            DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL);
                }
                tvDate.setText(dayText);
                tvWeek.setText(weekdayText);

                boolean showFace = AppSettings.showFaceOnList;
                boolean showWeather = AppSettings.showWeatherOnList;

                if(showFace)
                {
                    // Face and weather icons are drawn only when their list settings are on;
                    // otherwise the view is hidden so a recycled row shows none.
                    int fr = DiaryUtils.getFaceDrawableId(context, (int)anEntry.iconIndexNum);
                    ivFace.setImageResource(fr);
                    ivFace.setVisibility(View.VISIBLE);
                }
                else
                {
                    ivFace.setVisibility(View.GONE);
                }

                if(showWeather)
                {
                    int wr = DiaryUtils.getWeatherIconId(context, (int)anEntry.weatherIndexNum);
                    ivWeather.setImageResource(wr);
                    ivWeather.setVisibility(View.VISIBLE);
                }
                else
                {
                    ivWeather.setVisibility(View.GONE);
                }

                // An unparsed date has no weekday (0), so its icon stays plain grey.
                int day = 0;
                if(theDate != null)
                {
                    // The weekday is read through the reused calendar; Calendar.SUNDAY and
                    // SATURDAY select the tinted backgrounds below.
                    calendar.setTime(theDate);
                    day = calendar.get(Calendar.DAY_OF_WEEK);
                }

                // Sunday tints the grey date background red with SRC_IN, which keeps the shape and
                // replaces its color.
                if(day == Calendar.SUNDAY)
                {
                    Drawable background = ContextCompat.getDrawable(context, R.drawable.rounded_date_grey);

                    if(background != null)
                        background.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

                    iconLayout.setBackground(background);
                }
                else if(day == Calendar.SATURDAY)
                {
                    // Saturday is tinted with the primary blue in a Japanese locale and with a
                    // fixed parsed color otherwise.
                    Drawable background = ContextCompat.getDrawable(context, R.drawable.rounded_date_grey);

                    if(background != null)
                    {
                        if (AppSettings.isJapaneseLocale)
                            background.setColorFilter(ColorUtils.getPrimaryBlue(), PorterDuff.Mode.SRC_IN);
                        else
                            background.setColorFilter(Color.parseColor("#47CF38"), PorterDuff.Mode.SRC_IN);
                    }

                    iconLayout.setBackground(background);
                }
                else
                {
                    // Weekdays and unparsed dates get the untinted grey background, which also
                    // clears a tint left by a recycled row.
                    iconLayout.setBackgroundResource(R.drawable.rounded_date_grey);
                }

                // Reset on each bind because the row may have been used for another entry.
                contentLayout.setBackgroundResource(R.drawable.not_important_background);

                loadPreviewImages(imagePreviewLayout, imgPreview1, imgPreview2, imgPreview3, imgPreview4, anEntry);
            }
            catch (RuntimeException e)
            {
                // Also reached by a recordDate with no time after its date: it is shown as stored.
                e.printStackTrace();
                // Reached for any RuntimeException above, including from preview loading outside
                // its own try; the row then shows a gray icon, no time and the raw recordDate.
                iconLayout.setBackgroundColor(Color.GRAY);
                txtTime.setText("");
                txtDate.setText(anEntry.recordDate);
            }
        }



        // Shows up to three thumbnails of the entry's attached images ("<id>-<n>.jpg").
        private void loadPreviewImages(
                LinearLayout imagePreviewLayout,
                ImageView imgPreview1,
                ImageView imgPreview2,
                ImageView imgPreview3,
                ImageView imgPreview4,
                DiaryEntry anEntry)
        {
            if(AppSettings.showImgOnList)
            {
                int anEntryId = anEntry.idpk;
                ArrayList<String> imgFilenames = new ArrayList<String>();

                // Candidates are looked for only when ensureDiaryDataDir reports success for the
                // storage root's diary-data folder.
                if(DiaryUtils.ensureDiaryDataDir(true, BookmarkActivity.this))
                {
                    File folder = DiaryUtils.getStorageRoot(BookmarkActivity.this);
                    String dirPath = MessageFormatter.concatStrings(folder.getAbsolutePath(), "/diary-data");

                    if(MessageFormatter.fileExists(dirPath))
                    {
                        // Checks ten candidate names, so entry 42 gives "42-1.jpg" through
                        // "42-10.jpg" in that order; each passing name is kept as a full path.
                        for(int i = 1; i != 11; ++i)
                        {
                            String imgFilename = anEntryId + "-" + i + ".jpg";

                            if(MessageFormatter.matchesConcatenated(dirPath, "/", imgFilename))
                            {
                                imgFilenames.add(dirPath + "/" + imgFilename);
                            }
                        }
                    }
                }

                // With no images the whole preview strip is hidden.
                if(imgFilenames.size() == 0)
                {
                    imagePreviewLayout.setVisibility(View.GONE);
                }
                else
                {
                    imagePreviewLayout.setVisibility(View.VISIBLE);

                    // Fills at most three slots, stopping early when fewer images exist.
                    for(int sampleIndex = 0; sampleIndex != imgFilenames.size() && sampleIndex < 3; ++sampleIndex)
                    {
                        ImageView imageView = null;

                        try
                        {
                            imageView = pickPreviewView(imgPreview1, imgPreview2, imgPreview3, imgPreview4, sampleIndex);

                            // Cancels any animation left on a recycled view before it is shown
                            // again.
                            imageView.clearAnimation();

                            String path = imgFilenames.get(sampleIndex);

                            String p = "";
                            if(imageView.getTag() != null)
                                p = imageView.getTag().toString();

                            // A slot that showed another file is hidden until its new thumbnail
                            // arrives, so the old picture does not flash.
                            if(!p.equals(path))
                            {
                                imageView.setVisibility(View.GONE);
                            }

                            loadThumbnail(path, imageView);

                            // The tag is set after loadThumbnail started; onPostExecute runs later
                            // on the main thread and compares its path with this tag.
                            imageView.setTag(path);

                            // The click reads the tag at click time, so it opens the file the slot
                            // shows now; nothing opens when mainActivity is null.
                            imageView.setOnClickListener(new View.OnClickListener()
                             {
                                 @Override
                                 public void onClick(View view)
                                 {
                                     if(view.getTag() != null)
                                     {
                                         String filename = view.getTag().toString();
                                         Intent i = new Intent();
                                         i.setClass(context, SingleImageViewerActivity.class);
                                         i.putExtra("filename", filename);

                                         if(mainActivity != null)
                                             mainActivity.startActivity(i);
                                     }
                                 }
                             }
                            );
                        }
                        catch(Exception e)
                        {
                            // A failing slot is hidden and untagged, so a late load for it hides
                            // the view instead of drawing.
                            e.printStackTrace();

                            if(imageView != null)
                            {
                                imageView.clearAnimation();
                                imageView.setVisibility(View.GONE);
                                imageView.setTag(null);
                            }
                        }
                    }

                    // Hides and untags the slots from the image count through index 3; with two
                    // images, slots 2 and 3 are cleared.
                    for(int sampleIndex = imgFilenames.size(); sampleIndex <= 3; ++sampleIndex)
                    {
                        ImageView imageView = null;
                        imageView = pickPreviewView(imgPreview1, imgPreview2, imgPreview3, imgPreview4, sampleIndex);
                        imageView.clearAnimation();
                        imageView.setVisibility(View.GONE);
                        imageView.setTag(null);
                    }
                }
            }
            else
            {
                // With previews turned off, the first three slots are hidden and untagged along
                // with the strip.
                for(int sampleIndex = 0; sampleIndex != 3; ++sampleIndex)
                {
                    ImageView imageView = null;
                    imageView = pickPreviewView(imgPreview1, imgPreview2, imgPreview3, imgPreview4, sampleIndex);
                    imageView.setVisibility(View.GONE);
                    imageView.setTag(null);
                }

                imagePreviewLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Maps index 0 to 3 to the four preview views; any other index returns null.
         */
        private ImageView pickPreviewView(ImageView imgPreview1,
                                          ImageView imgPreview2,
                                          ImageView imgPreview3,
                                          ImageView imgPreview4,
                                          int i)
        {
            ImageView imageView = null;

            if(i == 0)
            {
                imageView = imgPreview1;
            }
            else if(i == 1)
            {
                imageView = imgPreview2;
            }
            else if(i == 2)
            {
                imageView = imgPreview3;
            }
            else if(i == 3)
            {
                imageView = imgPreview4;
            }

            return imageView;
        }

    }


    // Placeholder drawable that remembers the task loading the view's image.
    static class ThumbnailDrawable extends ColorDrawable
    {
        /**
         * Weak, so the placeholder does not keep a finished task alive; getTask then returns null.
         */
        private final WeakReference<ThumbnailLoadTask> taskRef;
        public ThumbnailDrawable(ThumbnailLoadTask task)
        {
            // The placeholder color comes from the static highlightColor as it is when the
            // drawable is built.
            super(highlightColor);
            taskRef = new WeakReference<ThumbnailLoadTask>(task);
        }
        public ThumbnailLoadTask getTask()
        {
            return taskRef.get();
        }
    }

}
