/*
 * Robolectric tests that open AddDiaryActivity with a diaryId extra, act on its views and dialogs,
 * and check the result in DiaryDbHelper, in files under DiaryUtils.getStorageRoot, or in the
 * intents the editor starts. Entries to edit are stored beforehand with Steps.store, and
 * attachments with Steps.attachment. Robolectric does not run the activities the editor starts, so
 * the tests read them with getNextStartedActivity and then answer with receiveResult or build them
 * by hand.
 */
package info.selmevia.diary;

import static info.selmevia.diary.Steps.idle;
import static info.selmevia.diary.Steps.launch;
import static info.selmevia.diary.Steps.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import places.PlacesServer;

/** The diary editor, opened as the list opens it. */
@RunWith(RobolectricTestRunner.class)
public class AddDiaryActivityTest {

    @Before
    public void freshInstall() {
        Steps.freshInstall();
    }

    /**
     * setup takes the editor through create, start and resume with only the diaryId extra; the
     * tests pass -999 to open a new entry that is not yet stored.
     */
    static AddDiaryActivity open(int diaryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDiaryActivity.class);
        intent.putExtra("diaryId", diaryId);
        return Robolectric.buildActivity(AddDiaryActivity.class, intent).setup().get();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the icon at position in the picker the face button opened. */
    private IconPickerDialog tapFace(AddDiaryActivity activity, int position) {
        activity.findViewById(R.id.ivFace).performClick();
        idle();
        IconPickerDialog picker = (IconPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("icon");
        GridView grid = (GridView) picker.getDialog().findViewById(R.id.gridview);
        // The view for the position is built through the adapter, and its image is clicked rather
        // than the grid cell.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.image).performClick();
        idle();
        return picker;
    }

    @Test
    public void newEntryTypedDatedAndSavedIsListedOnItsDay() {
        AddDiaryActivity activity = open(-999);
        type(activity, R.id.etTitle, "Picnic");
        type(activity, R.id.etContent, "Sandwiches by the river");
        activity.findViewById(R.id.tvDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The day is set on the dialog and confirmed with its positive button, which is what hands
        // it to the editor.
        picker.updateDate(2024, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // On a new entry, btnToggle saves, and the editor finishes with RESULT_OK.
        activity.findViewById(R.id.btnToggle).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Calendar day = new GregorianCalendar(2024, Calendar.MARCH, 5);
        // A one-day range, from the day to a copy of itself, finds exactly the saved entry.
        List<DiaryEntry> listed = new DiaryDbHelper(activity).getEntriesBetween(day, (Calendar) day.clone());
        assertEquals(1, listed.size());
        assertEquals("Picnic", listed.get(0).title);
        assertEquals("Sandwiches by the river", listed.get(0).content);
    }

    @Test
    public void entryBookmarkedInTheEditorIsStoredAsABookmark() {
        AddDiaryActivity activity = open(-999);
        type(activity, R.id.etContent, "Worth keeping");
        activity.findViewById(R.id.cbBookmark).performClick();
        activity.findViewById(R.id.btnToggle).performClick();

        // The bookmark is stored as conditionIdfk 1.
        assertEquals(1, new DiaryDbHelper(activity).getEntry(activity.diaryId).conditionIdfk);
    }

    @Test
    public void imageCountOpensTheViewerOnTheEntrysFirstImage() throws Exception {
        int id = store("with images", "2024-03-05 10:00:00");
        // Slot 1 is empty, so slot 2 holds the first image.
        File first = Steps.attachment(id, "2.jpg", new byte[0]);
        Steps.attachment(id, "3.jpg", new byte[0]);

        AddDiaryActivity activity = open(id);
        activity.findViewById(R.id.tvImageCount).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The viewer is given the absolute path of the first existing image, the one in slot 2, as
        // filename.
        assertEquals(first.getAbsolutePath(), started.getStringExtra("filename"));
        Activity viewer = Robolectric.buildActivity(SingleImageLoopViewerActivity.class, started).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewer);
        // Two attachments give two pages, and the viewer opens on index 0, the file it was given.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void leavingAnUntouchedNewEntryStoresNothing() {
        AddDiaryActivity activity = open(-999);
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(0, new DiaryDbHelper(activity).getEntryCount());
    }

    @Test
    public void editorSettingsOpenedFromTheMenuKeepTheSavedStyleAndColourForTheEditor() throws Exception {
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        // The style index is given as a Typeface style constant, and the editor's typeface style
        // is later compared with that same constant.
        settings.setEditorFontSizeStyleIndex(Typeface.ITALIC);
        settings.setEditorFontColor("#1B5E20");
        // A font the user put in the app's storage.
        File font = new File(DiaryUtils.getStorageRoot(RuntimeEnvironment.getApplication()), "fonts/Mine.ttf");
        font.getParentFile().mkdirs();
        // An empty file is created so that the font list has a Mine.ttf entry to pick.
        font.createNewFile();
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_editor);
        idle();
        // After the menu item is clicked, the editor settings dialog is found as a fragment with
        // the tag editor_config.
        EditorConfigDialog config = (EditorConfigDialog) main.getSupportFragmentManager().findFragmentByTag("editor_config");
        Spinner fonts = config.getDialog().findViewById(R.id.spinnerFontName);
        // The spinner is moved to the adapter position of Mine.ttf. No button is clicked, so the
        // choice must be kept on selection alone.
        fonts.setSelection(((ArrayAdapter<String>) fonts.getAdapter()).getPosition("Mine.ttf"));
        idle();

        // A fresh editor opened after the change must read the kept colour, style and font.
        EditText text = (EditText) open(-999).findViewById(R.id.etContent);
        assertEquals(Color.parseColor("#1B5E20"), text.getCurrentTextColor());
        assertEquals(Typeface.ITALIC, text.getTypeface().getStyle());
        assertEquals("Mine.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void editedTextMoodFaceAndRatingOfAnEntryAreSaved() {
        int id = store("Old text", "2024-03-05 10:00:00");

        AddDiaryActivity activity = open(id);
        // An existing entry opens with the text field hidden; the first btnToggle switches to
        // editing and the second one saves.
        assertEquals(View.GONE, activity.findViewById(R.id.etContent).getVisibility());
        activity.findViewById(R.id.btnToggle).performClick();
        type(activity, R.id.etContent, "New text");
        // Icon 3 is accepted on a fresh install, unlike icon 22 in the next test.
        tapFace(activity, 3);
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(5);
        // A rating of 5 is saved as starNum 10, and recordDate keeps the entry's original value.
        activity.findViewById(R.id.btnToggle).performClick();

        DiaryEntry saved = new DiaryDbHelper(activity).getEntry(id);
        assertEquals("New text", saved.content);
        assertEquals(3, saved.iconIndexNum);
        assertEquals(10, saved.starNum);
        assertEquals("2024-03-05 10:00:00", saved.recordDate);
    }

    @Test
    public void lockedIconIsRefusedAndOffersTheUpgradeWhileUnpaid() {
        AddDiaryActivity activity = open(-999);
        // While unpaid, icon 22 is refused: iconIndex stays 0, and the picker stays open with a
        // buy button that starts UpgradeActivity.
        IconPickerDialog picker = tapFace(activity, 22);

        assertEquals(0, activity.iconIndex);
        assertTrue(picker.isAdded());
        picker.getDialog().findViewById(R.id.btnBuy).performClick();
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationChosenOnTheMapIsStoredAndOfferedToTheNextEntry() {
        launch();
        AddDiaryActivity activity = open(-999);
        activity.findViewById(R.id.btnMap).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map's answer is faked with a name, latitude and longitude; the name's trailing space
        // is gone once stored.
        Intent place = new Intent().putExtra("name", "Stanley, Hong Kong ")
                .putExtra("latitude", 22.218).putExtra("longitude", 114.213);
        shadowOf(activity).receiveResult(map, Activity.RESULT_OK, place);
        activity.findViewById(R.id.btnToggle).performClick();

        assertEquals("Stanley, Hong Kong", new DiaryDbHelper(activity).getEntry(activity.diaryId).location);
        // A second new editor fills its location field with the last stored place.
        assertEquals("Stanley, Hong Kong", ((EditText) open(-999).findViewById(R.id.etLocation)).getText().toString());
    }

    /** A device whose geocoder finds no address: it answers null. */
    @Implements(Geocoder.class)
    public static class NoAddress {
        /**
         * Replaces Geocoder.getFromLocation for tests that use this shadow, so every lookup
         * returns null.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return null;
        }
    }

    @Test
    @Config(shadows = NoAddress.class)
    public void placeWithoutAnAddressIsReturnedAsItsCoordinates() {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.25);
        here.setLongitude(114.25);
        // Gives the location manager a last known network location for the map to start from.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        MapActivity map = Steps.openFromEditor(-999, R.id.btnMap, MapActivity.class);
        idle();
        // When no address is found, saving names the place by its latitude and longitude joined
        // with a space.
        shadowOf(map).clickMenuItem(R.id.action_save);

        assertEquals("22.25 114.25", shadowOf(map).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void attachedImageOfANewEntryLandsAsItsIdDash1Jpg() throws Exception {
        // Granted first so that the attach button goes straight to the gallery pick instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AddDiaryActivity.GALLERY_PERMISSIONS);
        AddDiaryActivity activity = open(-999);
        type(activity, R.id.etContent, "With a photo");
        activity.findViewById(R.id.btnAttachImage).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(activity.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // An 8x8 PNG written to the cache serves as the picked image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Returning the pick stores the new entry at once, before any save, and writes the image
        // as diaryId-1.jpg in diary-data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertNotNull(new DiaryDbHelper(activity).getEntry(activity.diaryId));
        assertTrue(new File(DiaryUtils.getStorageRoot(activity), "diary-data/" + activity.diaryId + "-1.jpg").exists());
    }

    @Test
    public void typedPlaceIsCompletedFromThePlacesService() throws Exception {
        PlacesServer server = PlacesServer.start(0);
        String google = PlacesApi.baseUrl;
        // A local server answers the places queries; baseUrl points at it and is restored in
        // finally so that later tests use the old address.
        PlacesApi.baseUrl = server.url();
        try {
            AddDiaryActivity activity = open(-999);
            AutoCompleteTextView location = (AutoCompleteTextView) activity.findViewById(R.id.etLocation);
            location.requestFocus();
            location.setText("kowloon to");
            ListAdapter places = location.getAdapter();
            // The suggestions arrive later, so the adapter is polled up to 100 times, about 5
            // seconds, with idle run between tries.
            for (int i = 0; i < 100 && places.getCount() == 0; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(1, places.getCount());
            assertEquals("Kowloon Tong, Kowloon, Hong Kong", places.getItem(0));
        } finally {
            PlacesApi.baseUrl = google;
            server.stop();
        }
    }
}
