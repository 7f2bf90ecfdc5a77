/*
 * Holds the helpers every test class builds on. freshInstall must run first in each test: it
 * mounts storage, makes AsyncTask work run at once, and sets the mutable statics of AppSettings,
 * AppLockManager and GdprConsentHelper back to a snapshot taken on its first call. The screen
 * helpers call idle after each action to drain the main looper. That way views, dialogs and
 * started intents are in place when the next step looks for them.
 */
package info.selmevia.diary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.android.lock.AppLockManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/** Steps the tests share: a fresh install, the main looper, the main screen, dialogs and the settings. */
public final class Steps {
    /** The statics of AppSettings, AppLockManager and GdprConsentHelper as a new process has them. */
    private static Map<Field, Object> initial;

    /**
     * A fresh install with mounted storage whose background tasks run at once. The settings, lock
     * and consent state kept in statics outlives a test: it goes back to a new process's values.
     * Every test class calls this first, so the first call sees the values untouched.
     */
    public static void freshInstall() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask bodies run on the calling thread as soon as they are executed, so database and
        // file work is finished before a test reads the result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (initial == null) {
            initial = new HashMap<>();
            for (Class<?> holder : new Class<?>[] {AppSettings.class, AppLockManager.class, GdprConsentHelper.class}) {
                for (Field field : holder.getDeclaredFields()) {
                    // Final statics are skipped; only the fields that can be written back are
                    // recorded.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        initial.put(field, ReflectionHelpers.getStaticField(field));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> field : initial.entrySet()) {
            // Every recorded field is written back on each call, including the first, where this
            // changes nothing.
            ReflectionHelpers.setStaticField(field.getKey(), field.getValue());
        }
    }

    /** Stores an entry of the content at the date (yyyy-MM-dd HH:mm:ss) and returns its id. */
    public static int store(String content, String recordDate) {
        DiaryEntry entry = new DiaryEntry();
        entry.content = content;
        entry.recordDate = recordDate;
        // The long row id is narrowed to int, as DiaryEntry ids are.
        return (int) new DiaryDbHelper(RuntimeEnvironment.getApplication()).insertEntry(entry);
    }

    /** Writes the bytes as the entry's attachment [storage root]/diary-data/[id]-[name], as the app names it. */
    public static File attachment(int id, String name, byte[] bytes) throws IOException {
        File file = new File(DiaryUtils.getStorageRoot(RuntimeEnvironment.getApplication()), "diary-data/" + id + "-" + name);
        // Creates diary-data under the storage root when it is missing. An existing file of the
        // same name is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Opens the entry in the editor, taps the view and starts the screen it asks for. */
    public static <T extends Activity> T openFromEditor(int id, int viewId, Class<T> screen) {
        AddDiaryActivity editor = AddDiaryActivityTest.open(id);
        editor.findViewById(viewId).performClick();
        // The editor's intent is not delivered on its own, so the target screen is built from the
        // intent the tap started.
        return Robolectric.buildActivity(screen, shadowOf(editor).getNextStartedActivity()).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the main screen posts while starting, so its lists and dialogs exist
        // before the caller looks.
        idle();
        return main;
    }

    /** Answers the latest dialog with its positive button. */
    public static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the settings from the main screen's menu. */
    public static AppPreferenceActivity openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        AppPreferenceActivity settings = Robolectric.buildActivity(AppPreferenceActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        return settings;
    }

    /** Taps the settings row of the preference. */
    public static void tap(AppPreferenceActivity settings, String key) {
        RecyclerView list = ((AppPreferenceActivity.PreferenceHandler)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
        // The adapter maps the preference key to the row's position in the list.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // A row off screen has no view holder, so the list scrolls to it and the looper lays it
        // out before the lookup.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
