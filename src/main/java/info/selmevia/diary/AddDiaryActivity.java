/*
 * An editor screen for one diary entry. onCreate loads an existing entry by id or starts a blank
 * one, wires every control to its listener class, and shows either the editable form or the
 * read-only text. State is shared through package fields that those listener classes read and set,
 * such as diaryId, editing, dataChanged, modified and the icon indexes. storeEntry is the single
 * place that writes to the database and gives a new entry its id, so every path that names
 * attachment files calls it first while the id is still -999. Leaving while editing saves only
 * when something differs from what was loaded or last stored.
 */
package info.selmevia.diary;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Writes a new diary entry, or shows a saved one (extra "diaryId"; -999 or none means new) that
 * the toggle button turns editable, and saves it through DiaryDbHelper. Attachments are
 * <storage root>/diary-data/<id>-<n>.jpg / .3gp, so a new entry is stored, and so gets its id,
 * before the first one is named.
 */
public class AddDiaryActivity extends AppCompatActivity {

    /** Needed to pick an image from the gallery. */
    static final String[] GALLERY_PERMISSIONS = DiaryUtils.isAndroid13OrLater()
            ? new String[] { Manifest.permission.READ_MEDIA_IMAGES }
            : new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
    /** Needed to record a voice attachment into the storage root (app storage from Android 10). */
    static final String[] STORAGE_PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? new String[] { Manifest.permission.RECORD_AUDIO }
            : new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Request codes for startActivityForResult; onActivityResult acts only on the map and image
     * results, but every result refreshes the attachment counts.
     */
    static final int REQUEST_MAP = 1;
    static final int REQUEST_PICK_IMAGE = 2;
    static final int REQUEST_ATTACHMENTS = 3;

    /** True while an editor is resumed. */
    private static boolean onTop = false;

    Context context = this;
    /** Record date and time of the entry. */
    Calendar calendar = Calendar.getInstance();
    /** Id of the stored entry, -999 until it is stored. */
    int diaryId = -999;
    /** The entry as last read or stored; null for a new one. */
    private DiaryEntry entry;
    /** Title and text as last read or stored; the text watcher compares against it. */
    DiaryRecord originalRecord;
    /**
     * Set by enterEditMode; onBackPressed saves only while it is true, so an entry that is merely
     * viewed is not rewritten on leaving.
     */
    boolean editing = false;
    /** Set when the text differs from the stored one. */
    boolean dataChanged = false;
    /** Set by the icon, rating, date, location and attachment controls. */
    boolean modified = false;
    /**
     * Index of the mood face, stored as iconIndexNum and turned into a drawable by refreshIcon;
     * weatherIconIndex works the same way for the weather icon.
     */
    int iconIndex = 0;
    int weatherIconIndex = 0;
    /** Path of the entry's first image, null without one; the image viewer starts there. */
    String firstImage;

    ScrollView scrollView;
    /** Title field. */
    EditText titleText;
    /** Text editor. */
    EditText inputText;
    /** The input that last gained focus, null before any. */
    EditText inputView;
    /** The text as shown while viewing. */
    TextView displayText;
    private TextView dateLabel;
    private TextView timeLabel;
    private ImageView faceIcon;
    private ImageView weatherIcon;
    private RatingBar ratingBar;
    /** Checked for a bookmarked entry (conditionIdfk 1). */
    private CheckBox bookmarkBox;
    private AutoCompleteTextView locationText;
    private Button toggleButton;
    private Button saveButton;
    private TextView imageCount;
    private TextView voiceCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DiaryUtils.applyActionBarTheme(context, this);
        setContentView(R.layout.activity_add_diary);
        DiaryUtils.setupHomeAsUp(getSupportActionBar());

        scrollView = findViewById(R.id.scrollView);
        titleText = findViewById(R.id.etTitle);
        inputText = findViewById(R.id.etContent);
        displayText = findViewById(R.id.tvContent);
        dateLabel = findViewById(R.id.tvDate);
        timeLabel = findViewById(R.id.tvTime);
        faceIcon = findViewById(R.id.ivFace);
        weatherIcon = findViewById(R.id.ivWeather);
        ratingBar = findViewById(R.id.ratingBar);
        bookmarkBox = findViewById(R.id.cbBookmark);
        locationText = findViewById(R.id.etLocation);
        toggleButton = findViewById(R.id.btnToggle);
        saveButton = findViewById(R.id.btnSave);
        imageCount = findViewById(R.id.tvImageCount);
        voiceCount = findViewById(R.id.tvVoiceCount);

        // A missing extra gives -999, the same value as a new entry.
        diaryId = getIntent().getIntExtra("diaryId", -999);
        // An id for which the database returns null is treated as new, and diaryId is reset to
        // -999 below so that a later store inserts rather than updates.
        entry = diaryId == -999 ? null : new DiaryDbHelper(context).getEntry(diaryId);
        if (entry == null) {
            diaryId = -999;
            // A new entry can start with the location remembered by an earlier saveDiary.
            if (AppSettings.useLastLocation) {
                locationText.setText(AppSettings.lastLocation);
            }
        } else {
            titleText.setText(entry.title);
            inputText.setText(entry.content);
            displayText.setText(entry.content);
            locationText.setText(entry.location);
            // Numeric columns come back as longs and are narrowed to int indexes.
            iconIndex = (int) entry.iconIndexNum;
            weatherIconIndex = (int) entry.weatherIndexNum;
            // starNum is 0-10: half stars.
            ratingBar.setRating(entry.starNum / 2f);
            // storeEntry writes back 1 or 0, so any other stored value becomes 0 on the next save.
            bookmarkBox.setChecked(entry.conditionIdfk == 1);
            Date recordDate = DiaryUtils.parseDateTime(entry.recordDate);
            // An unparsable date leaves the calendar at the current time, and that time is what
            // the next save stores.
            if (recordDate != null) {
                calendar.setTime(recordDate);
            }
            // The original is taken from the fields just filled, so the change watcher and
            // onBackPressed compare against exactly what is shown.
            originalRecord = new DiaryRecord();
            originalRecord.title = titleText.getText().toString();
            originalRecord.content = inputText.getText().toString();
        }

        // The editor's font, size, style and colours from the editor settings.
        Typeface typeface = DiaryUtils.loadTypeface(context, AppSettings.editorFontName);
        // The editor and the read-only text get the same look, so switching modes does not change
        // how the text appears.
        for (TextView view : new TextView[] { inputText, displayText }) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.editorFontSizeValue);
            view.setTypeface(typeface, AppSettings.editorFontSizeStyleIndex);
            view.setTextColor(Color.parseColor(AppSettings.editorFontColor));
        }
        scrollView.setBackgroundColor(Color.parseColor(AppSettings.editorBgColor));

        // Suggestions come from the PlacesApi adapter, and a picked suggestion goes to
        // AddDiaryItemClickListener.
        locationText.setAdapter(new PlacesApi().new PlacesAutoCompleteAdapter(context,
                android.R.layout.simple_dropdown_item_1line));
        locationText.setOnItemClickListener(new AddDiaryItemClickListener(this));

        dateLabel.setOnClickListener(new AddDiaryDatePickerClickListener(this, new AddDiaryDateSetListener(this)));
        timeLabel.setOnClickListener(new AddDiaryTimePickerClickListener(this, new AddDiaryTimeSetListener(this)));
        faceIcon.setOnClickListener(new IconClickListener(this));
        weatherIcon.setOnClickListener(new WeatherIconClickListener(this));
        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
        titleText.setOnFocusChangeListener(new AddDiaryFocusListener(this));
        inputText.setOnFocusChangeListener(new AddDiaryEditorFocusListener(this));
        inputText.addTextChangedListener(new AddDiaryTextWatcher(this));
        // The watchers are added after the text was set above, so loading an entry neither updates
        // the character count nor sets dataChanged.
        inputText.addTextChangedListener(new AddDiaryChangeWatcher(this));
        toggleButton.setOnClickListener(new AddDiaryToggleClickListener(this));
        saveButton.setOnClickListener(new AddDiarySaveClickListener(this));
        findViewById(R.id.btnAttachImage).setOnClickListener(new GalleryPermissionClickListener(this));
        findViewById(R.id.btnRecordVoice).setOnClickListener(new StoragePermissionClickListener(this));
        // One listener serves the map button, the gallery button and both counters; openScreen
        // tells them apart by view id.
        AddDiaryOpenClickListener openListener = new AddDiaryOpenClickListener(this);
        findViewById(R.id.btnMap).setOnClickListener(openListener);
        findViewById(R.id.btnImageGallery).setOnClickListener(openListener);
        imageCount.setOnClickListener(openListener);
        voiceCount.setOnClickListener(openListener);

        // updateDateLabel and updateTimeLabel also set modified, which is why it is cleared once
        // the screen is filled.
        updateDateLabel();
        updateTimeLabel();
        refreshIcon(this);
        refreshWeatherIcon(this);
        refreshAttachments();
        // A new entry opens ready to type; a stored one opens read-only until the toggle button is
        // used.
        if (entry == null) {
            enterEditMode(this);
        } else {
            setEditable(this, false);
        }
        // Filling the labels above is no change of the entry.
        modified = false;
        // Posted to the scroll view's queue, so it runs after the layout pass that follows
        // onCreate.
        scrollView.post(new ScrollToTopRunnable(this));
    }

    /** Makes the entry editable and puts the cursor at the end of its text. */
    static void enterEditMode(AddDiaryActivity activity) {
        activity.editing = true;
        setEditable(activity, true);
        // Taking focus also makes AddDiaryEditorFocusListener record the editor as inputView, and
        // the selection at length() puts the cursor after the last character.
        activity.inputText.requestFocus();
        activity.inputText.setSelection(activity.inputText.length());
    }

    /** Enables the entry's controls and shows the editor (or disables them and shows the text). */
    static void setEditable(AddDiaryActivity activity, boolean on) {
        // Every control that changes the entry follows the mode; the gallery button and the
        // counters are not listed, so attachments can be opened while only viewing.
        int[] ids = { R.id.tvDate, R.id.tvTime, R.id.ivFace, R.id.ivWeather, R.id.ratingBar, R.id.cbBookmark,
                R.id.etLocation, R.id.btnMap, R.id.etTitle, R.id.btnAttachImage, R.id.btnRecordVoice };
        for (int id : ids) {
            activity.findViewById(id).setEnabled(on);
        }
        activity.inputText.setVisibility(on ? View.VISIBLE : View.GONE);
        activity.displayText.setVisibility(on ? View.GONE : View.VISIBLE);
        activity.saveButton.setVisibility(on ? View.VISIBLE : View.GONE);
        // The label names the action the button offers next.
        activity.toggleButton.setText(on ? R.string.editor_save : R.string.editor_edit);
    }

    /** Stores the entry, remembers its location as the last one, and closes with RESULT_OK. */
    static void saveDiary(AddDiaryActivity activity) {
        storeEntry(activity);
        String location = activity.locationText.getText().toString();
        // A blank location does not overwrite the remembered one.
        if (!location.trim().isEmpty()) {
            AppSettings.getInstance(activity.context).setLastLocation(location);
        }
        // storeEntry has already set RESULT_OK, so the caller sees a successful result when this
        // finishes.
        activity.finish();
    }

    /**
     * Inserts the entry (a new one then takes its id) or updates it, with every numeric column
     * set, and keeps what was stored as the original.
     */
    static void storeEntry(AddDiaryActivity activity) {
        // An existing entry object is reused, so its idpk stays set for the update.
        DiaryEntry e = activity.entry != null ? activity.entry : new DiaryEntry();
        e.title = activity.titleText.getText().toString();
        e.content = activity.inputText.getText().toString();
        e.location = activity.locationText.getText().toString();
        e.iconIndexNum = activity.iconIndex;
        e.weatherIndexNum = activity.weatherIconIndex;
        // A rating in half stars becomes 0 to 10: 3.5 stars gives 7.
        e.starNum = (long) (activity.ratingBar.getRating() * 2);
        e.conditionIdfk = activity.bookmarkBox.isChecked() ? 1 : 0;
        e.recordDate = DiaryUtils.formatDateTime(activity.calendar.getTime());

        DiaryDbHelper db = new DiaryDbHelper(activity.context);
        // The id, not entry, decides between insert and update. After an insert the new id is
        // kept, so repeated calls update the same row, for example storing before an attachment
        // and again on save.
        if (activity.diaryId == -999) {
            e.idpk = (int) db.insertEntry(e);
            activity.diaryId = e.idpk;
        } else {
            db.updateEntry(e);
        }
        activity.entry = e;
        // A fresh original means the next comparison by the change watcher and onBackPressed
        // starts from what was just written.
        activity.originalRecord = new DiaryRecord();
        activity.originalRecord.title = e.title;
        activity.originalRecord.content = e.content;
        activity.setResult(RESULT_OK);
    }

    /** Shows the number of characters of the text being edited. */
    static void onTextEdited(AddDiaryActivity activity, CharSequence text) {
        if (activity.getSupportActionBar() != null) {
            // Without an action bar the count is not shown.
            activity.getSupportActionBar().setSubtitle(activity.getString(R.string.editor_char_count,
                    DiaryUtils.countChars(text.toString())));
        }
    }

    /** The title field took the focus. */
    void onTitleFocused() {
        inputView = titleText;
    }

    /** The text editor took the focus. */
    void onEditorFocused() {
        inputView = inputText;
    }

    /** Shows the chosen mood face. */
    static void refreshIcon(AddDiaryActivity activity) {
        activity.faceIcon.setImageResource(DiaryUtils.getFaceDrawableId(activity.context, activity.iconIndex));
    }

    /** Shows the chosen weather or activity icon. */
    static void refreshWeatherIcon(AddDiaryActivity activity) {
        activity.weatherIcon.setImageResource(DiaryUtils.getWeatherIconId(activity.context, activity.weatherIconIndex));
    }

    /** Shows the entry's date (a changed date marks the entry modified). */
    void updateDateLabel() {
        Date date = calendar.getTime();
        dateLabel.setText(DateFormatHelper.dateFormat.format(date) + " " + DateFormatHelper.weekdayFormat.format(date));
        modified = true;
    }

    /** Shows the entry's time (a changed time marks the entry modified). */
    void updateTimeLabel() {
        // Shows the time of day only, without the date.
        timeLabel.setText(DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
        modified = true;
    }

    /** Shows how many images and recordings the entry has, and notes its first image. */
    void refreshAttachments() {
        int images = 0;
        int voices = 0;
        firstImage = null;
        // A new entry has no files yet, so both counts stay 0 and firstImage stays null.
        if (diaryId != -999) {
            String prefix = DiaryUtils.getStorageRoot(context).getAbsolutePath() + "/diary-data/" + diaryId + "-";
            // Slots 1 to 10 are checked for both kinds, and a gap does not stop the scan: images
            // in slots 1 and 3 give a count of 2.
            for (int i = 1; i != 11; i++) {
                // && skips the count when the file is absent, and the post-increment compares the
                // count before raising it, so only the first existing image sets firstImage.
                if (new File(prefix + i + ".jpg").exists() && images++ == 0) {
                    firstImage = prefix + i + ".jpg";
                }
                voices += new File(prefix + i + ".3gp").exists() ? 1 : 0;
            }
        }
        imageCount.setText(getString(R.string.editor_image_count, images));
        voiceCount.setText(getString(R.string.editor_voice_count, voices));
    }

    /** Asks the gallery for an image to attach; it arrives in onActivityResult. */
    static void onGalleryPermissionGranted(AddDiaryActivity activity) {
        // The picked image comes back under REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /** Records a voice attachment for the entry, storing a new entry first. */
    static void onStoragePermissionGranted(AddDiaryActivity activity) {
        // The recording is named by the entry id, so a new entry is inserted first.
        if (activity.diaryId == -999) {
            storeEntry(activity);
        }
        VoiceRecordDialog recordDialog = new VoiceRecordDialog();
        Bundle args = new Bundle();
        args.putInt("diaryId", activity.diaryId);
        recordDialog.setArguments(args);
        recordDialog.show(activity.getSupportFragmentManager(), "voice");
        recordDialog.setRecordStopListener(new AddDiaryDoneListener(activity));
    }

    /** Saves the picked image in the entry's next free slot, storing a new entry first. */
    static void attachImage(AddDiaryActivity activity, Uri uri) {
        try {
            // The stream is opened before the entry is stored, so a URI that cannot be opened
            // throws before a new entry is inserted. Any exception is printed and the attachment
            // skipped, and onActivityResult still sets modified.
            InputStream in = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (activity.diaryId == -999) {
                storeEntry(activity);
            }
            DiaryUtils.saveImageAttachment(activity.context, bitmap, activity.diaryId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the map (for a location) or the entry's images or recordings (storing a new entry
     * first, as they are named by its id).
     */
    static void openScreen(AddDiaryActivity activity, int viewId) {
        if (viewId == R.id.btnMap) {
            // The map's answer comes back to onActivityResult as a place name or coordinates.
            activity.startActivityForResult(new Intent(activity.context, MapActivity.class), REQUEST_MAP);
            return;
        }
        // The voice gallery is the default for any view id not matched below, which here is the
        // voice counter.
        Class<?> screen = VoiceGalleryActivity.class;
        if (viewId == R.id.tvImageCount) {
            // Tapping the image counter with no image does nothing, and a new entry is not stored
            // in that case.
            if (activity.firstImage == null) {
                return;
            }
            screen = SingleImageLoopViewerActivity.class;
        } else if (viewId == R.id.btnImageGallery) {
            screen = ImageGalleryActivity.class;
        }
        if (activity.diaryId == -999) {
            storeEntry(activity);
        }
        Intent intent = new Intent(activity.context, screen);
        intent.putExtra("diaryId", activity.diaryId);
        // firstImage goes to every screen and may be null, for example for the gallery of an entry
        // with no images.
        intent.putExtra("filename", activity.firstImage);
        activity.startActivityForResult(intent, REQUEST_ATTACHMENTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_MAP && data != null) {
            // The place name, or its coordinates when the map found none.
            String name = data.getStringExtra("name");
            if (name == null || name.trim().isEmpty()) {
                // getDoubleExtra falls back to 0, so missing coordinates read "0.0 0.0".
                name = data.getDoubleExtra("latitude", 0) + " " + data.getDoubleExtra("longitude", 0);
            }
            // The false argument sets the text without filtering, so the suggestion dropdown does
            // not open.
            locationText.setText(name.trim(), false);
            modified = true;
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_IMAGE && data != null && data.getData() != null) {
            attachImage(this, data.getData());
            modified = true;
        }
        // Counts are refreshed after every result, including returns from the attachment screens,
        // whose changes show up only as files.
        refreshAttachments();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as refused, and one refused permission refuses the whole
        // request.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted) {
            DiaryUtils.showMessageDialog(context, getString(R.string.editor_permission_title),
                    getString(R.string.editor_permission_desc), getString(R.string.ok),
                    new AddDiaryDialogClickListener(this));
        } else if (requestCode == 10011) {
            onGalleryPermissionGranted(this);
        } else if (requestCode == 10010) {
            onStoragePermissionGranted(this);
        }
    }

    /** Leaving while editing saves a changed entry. */
    @Override
    public void onBackPressed() {
        String title = originalRecord == null ? "" : originalRecord.title;
        boolean marked = entry != null && entry.conditionIdfk == 1;
        // A save is due when the text, any control, the bookmark or the title differs. A new entry
        // compares its title against an empty string and its bookmark against unchecked.
        if (editing && (dataChanged || modified || bookmarkBox.isChecked() != marked
                || !titleText.getText().toString().equals(title))) {
            // saveDiary finishes the activity itself, so super.onBackPressed is not called as
            // well.
            saveDiary(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves exactly like back, including the save on leaving.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        onTop = false;
        // The shared foreground flag is cleared here and set again in onResume.
        MainActivity.inForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        onTop = true;
        MainActivity.inForeground = true;
        super.onResume();
        // Called after the flags are set, so it sees this screen as in front.
        MainActivity.onAppResumed(this);
    }

    /** True while an editor is in front, e.g. so a reminder stays silent. */
    static boolean isActivityOnTop(Context context) {
        // The context is not used; the answer comes only from the static flag.
        return onTop;
    }
}
