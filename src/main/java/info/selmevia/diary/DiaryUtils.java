/*
 * Static helpers for a diary app. They cover date and text counting, theme colors and icons looked
 * up through resource arrays, files kept in a diary-data folder, reminder alarms and
 * notifications, dialogs, fonts and device checks. getStorageRoot picks the base folder on which
 * ensureDiaryDataDir, the attachment savers, deleteDiaryAttachments and the font helpers build
 * their paths. refreshReminder loads AppSettings and hands off to scheduleReminderAlarm, whose
 * broadcast targets AlarmOnReceiver. showReminderNotification and showBackupNotification post on
 * channel ids that createNotificationChannels registers on Android 8.0 and later. Several static
 * fields are filled lazily on first use and kept for the life of the process, and theme color
 * reads expect AppSettings to be loaded first.
 */
package info.selmevia.diary;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.android.lock.LockUtils;

import info.selmevia.diary.charconv.ChineseConverter;
import info.selmevia.diary.util.Security;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds only static members; the lazily cached arrays and formatters below are filled once and not
 * cleared afterwards.
 */
public class DiaryUtils {

    /**
     * Shared PackageManager. getDeviceInfo overwrites it on each call with a non-null context, and
     * getAppLabel fills it only while it is still null, so either method can supply it for the
     * other.
     */
    private static PackageManager packageManager;

    /**
     * Lazily built formatter used by formatDateTime. One instance serves every call and
     * SimpleDateFormat keeps working state, so calls from several threads at once must be avoided.
     */
    private static SimpleDateFormat dateTimeFormat;
    /**
     * Separate lazily built parser for parseDateTime with the same pattern, so parsing does not
     * share state with formatting.
     */
    private static SimpleDateFormat dateTimeParser;

    /**
     * Resource string arrays read on first use; they keep the values first read and are not
     * reloaded.
     */
    private static String[] themeBgColors;
    private static String[] faceNames;
    private static String[] weatherNames;

    /**
     * Channel objects built by createNotificationChannels; each call of that method replaces them,
     * and they stay null below Android 8.0 or until it runs.
     */
    private static NotificationChannel defaultChannel;
    private static NotificationChannel reminderChannel;
    private static NotificationChannel backupChannel;

    /**
     * Divides the millisecond gap by one day before taking the absolute value, so partial days are
     * dropped and argument order does not matter. A gap of 36 hours gives 1 either way, and 23
     * hours gives 0.
     */
    public static long daysBetween(Date startDate, Date endDate) {
        return Math.abs((endDate.getTime() - startDate.getTime()) / DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Maps a face index to a drawable id through the name at that position in faceNameArray. An
     * input of -1 returns -1, and an index past the array's end throws
     * ArrayIndexOutOfBoundsException rather than returning -1.
     */
    public static int getFaceDrawableId(Context c, int imageIndex) {
        if(imageIndex == -1) {
            return -1;
        }

        String packageName = c.getPackageName();

        int drawableId = -1;

        if( faceNames == null ) {
            faceNames = c.getResources().getStringArray(R.array.faceNameArray);
        }

        drawableId = c.getResources().getIdentifier(faceNames[imageIndex], "drawable", packageName);

        // getIdentifier returns 0 when no drawable has that name, so the result is turned into the
        // same -1 sentinel the caller gets for index -1.
        if(drawableId == 0) { // invalid index
            drawableId = -1;
        }

        return drawableId;
    }


    /**
     * Streams the file in 1024-byte chunks into an MD5 digest and returns 32 lowercase hex
     * characters; a missing file throws before any reading starts.
     */
    public static String fileMd5(String fname) throws Exception {
        InputStream is = new FileInputStream(fname);
        byte[] buffer = new byte[1024];

        MessageDigest md = MessageDigest.getInstance("MD5");
        int read = 0;
        while ((read = is.read(buffer)) != -1) {
            if (read > 0) {
                md.update(buffer, 0, read);
            }
        }
        is.close();

        byte[] md5 = md.digest();
        String result = "";
        // Masking with 0xff turns negative Java bytes into 0 to 255, and adding 0x100 forces a
        // three-digit hex string whose leading 1 is then cut. Byte 0x0a becomes 0x10a, then "10a",
        // then "0a"; byte 0xff becomes "1ff", then "ff".
        for (int i=0; i < md5.length; i++) {
            result = result +
                    Integer.toString( ( md5[i] & 0xff ) + 0x100, 16).substring( 1 );
        }

        return result;
    }

    /**
     * Builds three lines: the storage model, "Device: " with the running SDK level, and "Target: "
     * with the app's target SDK. The last line stays empty if the context is null or the lookup
     * fails. As a side effect it stores the PackageManager in the shared static field.
     */
    public static String getDeviceInfo(Context c) {
        String strTarget = "";
        if( c != null ) {
            packageManager = c.getPackageManager();
            if( packageManager != null ) {
                try {
                    ApplicationInfo appInfo = null;
                    try {
                        appInfo = packageManager.getApplicationInfo(c.getPackageName(), 0);
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }


                    if( appInfo != null ) {
                        strTarget = "Target: " + appInfo.targetSdkVersion;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String deviceVersionInfo = "Device: " + Build.VERSION.SDK_INT;

        boolean usesScopedStorage = false;
        // isExternalStorageLegacy exists only from Android 10 (Q), so older releases are reported
        // as legacy without calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            usesScopedStorage = !Environment.isExternalStorageLegacy();
        }

        if (usesScopedStorage) {
            deviceVersionInfo = "Storage Model = SCOPED" + "\n" + deviceVersionInfo + "\n" + strTarget;
        } else {
            deviceVersionInfo = "Storage Model = Lagacy" + "\n" + deviceVersionInfo + "\n" + strTarget;
        }

        return deviceVersionInfo;
    }

    /**
     * Reads the current configuration, so the value reflects rotation and window size at the
     * moment of the call.
     */
    public static int getScreenHeightDp(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.screenHeightDp;
    }

    /**
     * Same source as getScreenHeightDp, so it too changes with rotation.
     */
    public static int getScreenWidthDp(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.screenWidthDp;
    }

    /**
     * Returns the four built-in names first, then .ttf or .otf files from the fonts folder under
     * the storage root, then those in /system/fonts. loadTypeface maps these same strings back to
     * typefaces, so the first four names must stay in step with it.
     */
    public static String[] getFontNames(Context context) {
        ArrayList<String> fonts = new ArrayList<>();

        fonts.add("Default");
        fonts.add("Serif");
        fonts.add("San Serif");
        fonts.add("Default Bold");

        {
            String path = getStorageRoot(context).getAbsolutePath() + "/fonts";
            File fontDir = new File(path);

            if (fontDir.exists() && fontDir.isDirectory() && fontDir.canRead()) {
                for (File f : fontDir.listFiles()) {
                    if (f.isFile()) {
                        if (f.toString().endsWith(".ttf") || f.toString().endsWith(".otf")) {

                            fonts.add(f.getName());
                        }
                    }
                    // The limit counts the four built-ins too, so at most six fonts come from the
                    // storage folder. The check runs after every entry, including skipped
                    // directories, and the /system/fonts loop below has no such limit.
                    if (fonts.size() >= 10) {
                        break;
                    }
                }
            }
        }

        {
            File fontDir = new File("/system/fonts");
            if (fontDir.exists() && fontDir.isDirectory() && fontDir.canRead()) {
                for (File f : fontDir.listFiles()) {
                    if (f.isFile()) {
                        if (f.toString().endsWith(".ttf") || f.toString().endsWith(".otf")) {
                            fonts.add(f.getName());
                        }
                    }
                }
            }
        }

        return fonts.toArray(new String[fonts.size()]);
    }

    /**
     * Returns the theme color at AppSettings.themeIndex, treating -1 as the first entry. It reads
     * the static index as it stands, so settings must already be loaded; an index outside the
     * array throws.
     */
    public static int getThemeBgColor(Context c) {
        if( themeBgColors == null ) {
            themeBgColors = c.getResources().getStringArray(R.array.themeBgColorArray);
        }

        int index = AppSettings.themeIndex;
        if( index == -1 ) {
            index = 0;
        }
        return Color.parseColor(themeBgColors[index]);
    }

    /**
     * Same lookup as getThemeBgColor, with the result passed through ColorUtils.brighten at factor
     * 0.8.
     */
    public static int getThemeBgColorLight(Context c) {
        if( themeBgColors == null ) {
            themeBgColors = c.getResources().getStringArray(R.array.themeBgColorArray);
        }

        int index = AppSettings.themeIndex;
        if( index == -1 ) {
            index = 0;
        }

        int color = Color.parseColor(themeBgColors[index]);
        int brighterColor = ColorUtils.brighten(color, 0.8f);
        return brighterColor;
    }

    /**
     * Same lookup scheme as getFaceDrawableId but over weatherNameArray, with -1 returned for
     * index -1 or an unknown drawable name.
     */
    public static int getWeatherIconId(Context c, int imageIndex) {
        if(imageIndex == -1) {
            return -1;
        }

        String packageName = c.getPackageName();

        int drawableId = -1;

        if( weatherNames == null ) {
            weatherNames = c.getResources().getStringArray(R.array.weatherNameArray);
        }

        drawableId = c.getResources().getIdentifier(weatherNames[imageIndex], "drawable", packageName);

        if(drawableId == 0) { // invalid index
            drawableId = -1;
        }

        return drawableId;
    }

    /**
     * Counts characters after trimming outer whitespace, so inner spaces and line breaks still
     * count. "  ab c " gives 4, and null or all-blank text gives 0.
     */
    public static int countChars(String s) {
        if( s == null ) {
            return 0;
        }
        s = s.trim();
        if (!s.isEmpty()) {

            return s.length();
        }

        return 0;
    }

    /**
     * Splits the trimmed text on runs of whitespace, so "  a  b\tc " trims to "a  b\tc" and yields
     * 3. The isEmpty check matters because splitting an empty string returns one empty element,
     * which would count as 1.
     */
    public static int countWords(String s) {

        if( s == null ) {
            return 0;
        }

        int wordCount = 0;

        s = s.trim();
        if (!s.isEmpty()) {
            wordCount = s.split("\\s+").length; //separate string around spaces
        }

        return wordCount;
    }

    /**
     * The POST_NOTIFICATIONS runtime permission is checked through AgeGateHelper only on Android
     * 13 and later. Older releases, and any exception during the check, report true.
     */
    public static boolean canPostNotifications(Context context) {
        try {
            if ( isAndroid13OrLater() ) { // android 13 or later
                if( !AgeGateHelper.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS) ) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Fetches the input method service from the application context and hides the keyboard for the
     * window holding editText. HIDE_NOT_ALWAYS keeps it open if it was shown with SHOW_FORCED.
     */
    public static void hideKeyboard(Context c, EditText editText) {
        Context oc = c.getApplicationContext();
        InputMethodManager imm = (InputMethodManager)oc.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returns true if the lower-cased Build.BRAND or Build.MANUFACTURER contains any of the listed
     * substrings. Brand is checked before manufacturer, null or empty values are skipped, and any
     * exception yields false.
     */
    public static boolean isHuaweiDevice() {
        String brand="";
        String manufacturer="";
        try {

            // BRAND
            brand = Build.BRAND;
            if( brand != null && !brand.equals("") ) {
                brand = brand.toLowerCase(Locale.US);

                if( brand.contains("huawei") ) { // huawei
                    return true;
                } else if( brand.contains("emotion") ) { // HUAWEI emotion
                    return true;
                } else if( brand.contains("emotion ui") ) { // HUAWEI emotion UI
                    return true;
                } else if( brand.contains("emotionui") ) { // HUAWEI emotionUI
                    return true;
                } else if( brand.contains("emui") ) { // HUAWEI EMUI
                    return true;
                }
            }


            // Manufacturer
            manufacturer = Build.MANUFACTURER;
            if( manufacturer != null && !manufacturer.equals("") ) {
                manufacturer = manufacturer.toLowerCase(Locale.US);

                if( manufacturer.contains("huawei") ) { // huawei
                    return true;
                } else if( manufacturer.contains("emotion") ) { // HUAWEI emotion
                    return true;
                } else if( manufacturer.contains("emotion ui") ) { // HUAWEI emotion UI
                    return true;
                } else if( manufacturer.contains("emotionui") ) { // HUAWEI emotionUI
                    return true;
                } else if( manufacturer.contains("emui") ) { // HUAWEI EMUI
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks ConnectivityManager for the active network and reports whether it is connected or
     * connecting. A missing service, no active network, or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if( cm == null ) {
                return false;
            }
            if( cm.getActiveNetworkInfo() != null ) {
                return cm.getActiveNetworkInfo().isConnectedOrConnecting();
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prefixes "0" only to one-character strings: "7" becomes "07", while "" and "123" come back
     * unchanged; null throws NullPointerException.
     */
    public static final String padTwoDigits(String string) {
        if (string.length() == 1) {
            return "0" + string;
        }
        return string;
    }

    /**
     * Reads the whole stream as UTF-8 one char at a time and parses it as a JSON array; malformed
     * text throws JSONException. The stream is closed on every path, so callers must not use it
     * afterwards.
     */
    public static JSONArray readJsonArray(InputStream stream) throws IOException, JSONException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(stream, Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            int cp;
            while ((cp = reader.read()) != -1) {
                builder.append((char) cp);
            }
            return new JSONArray(builder.toString());
        } finally {
            // Errors while closing are printed, not thrown, so they do not replace the parsed
            // result or an exception already in flight.
            try {
                if (stream != null)
                    stream.close();
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads settings first so that alarmReminder and the hour and minute read by
     * scheduleReminderAlarm are current. It then sets or cancels the alarm with actualTime false,
     * so a reminder time still ahead today fires today.
     */
    public static void refreshReminder(Context context) {
        if( context == null ) {
            return;
        }

        AppSettings settings = AppSettings.getInstance(context);
        settings.loadSettings();

        if ( AppSettings.alarmReminder ) {
            scheduleReminderAlarm(context, true, false);
        } else {
            scheduleReminderAlarm(context, false, false);
        }
    }

    /**
     * Saves a bitmap as the next free attachment for a diary index under diary-data, as JPEG at
     * quality 68, and toasts the outcome. Write errors are only printed.
     */
    public static void saveImageAttachment(Context ctx,
                                           Bitmap bitmap,
                                           int diaryIndex) {

        boolean proceed = false;
        proceed = ensureDiaryDataDir(true, ctx);

        if (!proceed || bitmap == null || ctx == null) {
            Toast.makeText(ctx, ctx.getString(R.string.sdcard_not_ready), Toast.LENGTH_SHORT).show();
            return;
        }

        String savePath = getStorageRoot(ctx).getAbsolutePath() + "/diary-data";

        if (!new File(savePath).exists()) {
            return;
        }
        String diaryPhotoFileName = "";

        // Tries index-1.jpg through index-10.jpg and keeps the first name that does not exist. For
        // index 12 with 12-1.jpg and 12-2.jpg present, it picks 12-3.jpg. If all ten exist, the
        // name is cleared at i 10 so the limit message is shown.
        for (int i = 1; i < 11; i++) {
            diaryPhotoFileName = diaryIndex + "-" + i + ".jpg";
            if (!new File(savePath + "/" + diaryPhotoFileName).exists()) {
                break;
            }
            if (i == 10) {
                diaryPhotoFileName = "";
            }
        }

        if (diaryPhotoFileName.equals("")) {
            Toast.makeText(ctx, ctx.getString(R.string.attach_image_reach_max_limit), Toast.LENGTH_SHORT).show();
        } else {

            try {
                File diaryPhotoFile = new File(savePath + "/" + diaryPhotoFileName);
                // Checks existence again just before writing, so an existing attachment is not
                // overwritten.
                if (!diaryPhotoFile.exists()) {
                    FileOutputStream fos = new FileOutputStream(diaryPhotoFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 68, fos);
                    fos.flush();
                    fos.close();

                    Toast.makeText(ctx, ctx.getString(R.string.image_attached), Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the single list-background-image.jpg in diary-data and writes the given bitmap there
     * at full JPEG quality. The success toast reuses the attachment message.
     */
    public static void saveListBackground(Context ctx,
                                           Bitmap bitmap) {
        boolean proceed = false;
        proceed = ensureDiaryDataDir(true, ctx);

        if (!proceed || bitmap == null || ctx == null) {
            Toast.makeText(ctx, ctx.getString(R.string.sdcard_not_ready), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            String savePath = getStorageRoot(ctx).getAbsolutePath() + "/diary-data";

            // delete old file
            File diaryPhotoFile = new File(savePath, "list-background-image.jpg");
            if (diaryPhotoFile.exists()) {
                diaryPhotoFile.delete();
            }

            // save it again
            diaryPhotoFile = new File(savePath, "list-background-image.jpg");
            if (!diaryPhotoFile.exists()) {
                FileOutputStream fos = new FileOutputStream(diaryPhotoFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
            Toast.makeText(ctx, ctx.getString(R.string.image_attached), Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the activity that App reports as current and sends its task to the back. With false,
     * moveTaskToBack acts only when that activity is the task's root. A context whose application
     * is not App throws ClassCastException, which is caught and printed.
     */
    public static void moveAppToBack(Context context) {
        try {
            App app = (App) context.getApplicationContext();
            if( app == null ) {
                return;
            }
            final Activity a = app.getCurrentActivity();
            if (a != null) {
                a.moveTaskToBack(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds today's calendar at the stored hour and minute with zero seconds. With actualTime
     * false, a time already past moves to tomorrow: at 22:15 with a 21:00 reminder it goes to
     * 21:00 the next day, while at 20:00 it stays today. With actualTime true it is moved one day
     * ahead unconditionally.
     */
    public static void scheduleReminderAlarm(Context context, boolean schedule, boolean actualTime) {
        int hour = AppSettings.onHourValue;
        int min = AppSettings.onMinValue;
        Calendar cal = Calendar.getInstance();
        Calendar nowTime = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        if (!actualTime) {
            if (cal.before(nowTime)) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // The intent, request code 0 and flags are the same on each call, so the PendingIntent
        // matches one made by an earlier call, and cancel removes that earlier alarm.
        Intent intent = new Intent(context, AlarmOnReceiver.class);

        PendingIntent pendingIntent;
        // From Android 12 (S), a PendingIntent must declare its mutability, so FLAG_MUTABLE is
        // added there; older releases do not need it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);

        try {
            if (schedule) {
                // Cancelling before setting leaves at most one pending reminder from this intent.
                am.cancel(pendingIntent);

                // Exact alarms on Android 12 and later need permission. When
                // canScheduleExactAlarms is false, set is used, which lets the system defer
                // delivery instead of throwing SecurityException.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (am.canScheduleExactAlarms()) {
                        am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                    } else {
                        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                    }
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                }
            } else {
                am.cancel(pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scales the view's current text size and applies the result as sp, since setTextSize(float)
     * takes sp units. A scale of 1 leaves the size unchanged, values above 1.2 are clamped to 1.2,
     * and the result is floored at 10.
     */
    public static void scaleTextSize(Context context,
                                     TextView textView,
                                     double scale) {
        if (scale == 1) {
            return;
        }

        if (scale > 1.2) {
            scale = 1.2;
        }

        float textSizePx = textView.getTextSize();
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 42 px at density 3.0 with scale 1.5 is clamped to 1.2, giving 14 × 1.2 = 16.8,
        // which is truncated to 16.
        int textSizeDp = (int) (textSizePx / density * scale);
        if (textSizeDp < 10) {
            textSizeDp = 10;
        }
        textView.setTextSize(textSizeDp);
    }

    /**
     * Sets up shared date formats, known files and, only while DateFormatHelper.dayNames is still
     * null, the day name array and LunarCalendar. It then colors the action bar and status bar
     * from the theme. Settings are loaded before getThemeBgColor so that it reads a current
     * AppSettings.themeIndex.
     */
    public static void applyActionBarTheme(final Context context, AppCompatActivity act) {

        DateFormatHelper.initFormats(context, false);
        KnownDataFiles.populateKnownFiles();

        if (DateFormatHelper.dayNames == null) {
            DateFormatHelper.dayNames = context.getResources().getStringArray(
                    R.array.season24Array);
            LunarCalendar.initialize(context);
        }

        AppSettings settings = AppSettings.getInstance(context);
        settings.loadSettings();

        int color = getThemeBgColor(context);

        try {
            ActionBar actionBar = act.getSupportActionBar();
            if(actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The status bar is colored only on Android 6.0 (M) and later.
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added first because setStatusBarColor takes
            // effect only when the window draws the bar background. ColorUtils.deepenColor derives
            // the bar color from the action bar color.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if( act.getWindow() != null ) {
                    act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    int statusColor = ColorUtils.deepenColor(color);
                    act.getWindow().setStatusBarColor(statusColor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the up arrow and makes the home button clickable while hiding the app icon.
     */
    public static void setupHomeAsUp(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    /**
     * Produces "yyyy-MM-dd HH:mm:ss" with Locale.US digits in the default time zone, which is the
     * pattern parseDateTime reads back.
     */
    public static String formatDateTime(Date date) {
        if( dateTimeFormat == null ) {
            dateTimeFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
        }
        return dateTimeFormat.format(date);
    }

    /**
     * Posts the diary reminder with id 2, unless today already has an entry or the reminder is
     * off. In either of those cases it clears all of the app's notifications and returns.
     * AppSettings.alarmReminder is read without reloading settings here.
     */
    public static void showReminderNotification(Context context) {

        DiaryDbHelper dao = new DiaryDbHelper(context);

        Calendar today = Calendar.getInstance();
        // Uses today as both ends of the range.
        ArrayList<?> diaryEntries = (ArrayList<?>) dao.getEntriesBetween(today, today);
        if (diaryEntries.size() > 0) {
            NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(context);
            mNotifyMgr.cancelAll();
            return;
        } else if (!AppSettings.alarmReminder) {
            NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(context);
            mNotifyMgr.cancelAll();
            return;
        }

        Calendar now = Calendar.getInstance();

        String lunarDate = "";
        // The lunar suffix is built only for Chinese locales. A holiday name replaces the lunar
        // date when getHolidayName returns non-empty, and any failure leaves the suffix empty so
        // the notification still posts.
        if( AppSettings.isChineseLocale ) {
            try {
                int year = now.get(Calendar.YEAR);
                final int month = now.get(Calendar.MONTH) + 1;
                final int day = now.get(Calendar.DATE);

                LunarCalendar.prepareYear(year);
                LunarCalendar lc = new LunarCalendar(now);
                String lunarYearLetters = lc.getLunarDateText();
                String lunarHoliday = lc.getHolidayName(year,
                        month - 1, day);

                if (!lunarHoliday.equals("")) { // holiday
                    lunarDate = " / " + lunarHoliday;
                } else {
                    lunarDate = " / " +
                            context.getString(R.string.lunar_name) + " "
                            + lunarYearLetters;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Construct a pending intent that launches MainActivity
        PendingIntent tapPendingIntent = LockUtils.createActivityPendingIntent(
                context, 1, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // cancelAll clears every notification the app is showing, including the backup one with id
        // 3, before the reminder is posted.
        NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(context);
        mNotifyMgr.cancelAll();

        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
        Resources res = context.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String dateTimeLine = DateUtils.formatDateTime(context, now.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE);

        int color = getThemeBgColor(context);

        builder.setContentIntent(tapPendingIntent)
                .setSmallIcon(R.drawable.ic_reminder)
                .setLights(color, 2000, 2000)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
                .setTicker(res.getString(R.string.time_to_write_diary)) //Status bar Notification Text
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(res.getString(R.string.time_to_write_diary))
                .setContentText(dateTimeLine + " " + lunarDate);

        // "reminder" must match the id registered in createNotificationChannels. On Android 8.0
        // and later the channel, which has no sound, decides the sound, so the setSound below
        // matters on older releases.
        if( supportsNotificationChannels() ) {
            builder.setChannelId("reminder");
        }

        // The notification stays silent when AddDiaryActivity reports itself on top.
        if( !AddDiaryActivity.isActivityOnTop(context) ) {
            builder.setSound(sound);
        }

        Notification n = builder.build();
        mNotificationManager.notify(2, n);
    }

    /**
     * On Android 10 and later with scoped storage, the root is the app-specific external files
     * directory. With legacy storage, a null context, or older releases, it is the shared external
     * storage directory. Every diary-data and fonts path in this class is built on it.
     */
    public static File getStorageRoot(Context context) {
        File root = null;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            if (Environment.isExternalStorageLegacy() || context == null) {
                root = Environment.getExternalStorageDirectory();
            } else { // if scoped storage
                root = context.getExternalFilesDir(null);
            }
        } else { // <Q
            root = Environment.getExternalStorageDirectory();
        }

        return root;
    }

    /**
     * Posts the caller's text as a notification with id 3 on the "backup" channel, opening
     * DriveRESTBackupActivity on tap. It first clears all of the app's notifications, including a
     * reminder that is showing.
     */
    public static void showBackupNotification(Context context, String text) {
        if (context == null) {
            return;
        }

        /* Invoking the default notification service */
        PendingIntent tapPendingIntent = LockUtils.createActivityPendingIntent(
                context, 4, new Intent(context, DriveRESTBackupActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManagerCompat mNotifyMgr =
                NotificationManagerCompat.from(context);
        mNotifyMgr.cancelAll();

        NotificationManagerCompat mNotificationManager =
                NotificationManagerCompat.from(context);
        Resources res = context.getResources();

        NotificationCompat.Builder bd = new NotificationCompat.Builder(context);

        int color = getThemeBgColor(context);

        bd.setContentIntent(tapPendingIntent);
        bd.setSmallIcon(R.drawable.ic_action_ok)
                .setColor(color)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
                .setTicker(res.getString(R.string.autobackup))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
        ;

        String contentTitle = "Work Test";

        bd.setContentTitle(contentTitle)
                .setContentText(text);

        if( supportsNotificationChannels() ) {
            bd.setChannelId("backup");
        }

        Notification n = bd.build();
        mNotificationManager.notify(3, n);

    }

    /**
     * Truncates the millisecond difference to whole seconds before the strict comparison. A gap of
     * 2999 ms gives 2, so isWithinSeconds(t, t + 2999, 3) is true, while 3000 ms gives 3 and
     * false. Null arguments throw on unboxing.
     */
    public static boolean isWithinSeconds(Long time, Long now, int second) {
        Long diff = time - now;
        long diffSeconds = diff / 1000;
        return Math.abs(diffSeconds) < second;
    }

    /**
     * Builds and shows a two-button dialog; a null listener leaves its button simply dismissing
     * the dialog.
     */
    public static void showConfirmDialog(Context context,
                                         String title,
                                         String message,
                                         String yesLabel,
                                         String noLabel,
                                         DialogInterface.OnClickListener yesListener,
                                         DialogInterface.OnClickListener noListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(noLabel, noListener);
        builder.setPositiveButton(yesLabel, yesListener);
        builder.show();
    }

    /**
     * True from Android 13 (TIRAMISU) onward; canPostNotifications uses it to decide whether the
     * runtime permission applies.
     */
    public static boolean isAndroid13OrLater() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // android 13 or later
            return true;
        }

        return false;
    }

    /**
     * Shows a single-choice list with defaultIndex preselected, and -1 preselects nothing.
     * Selection changes have no listener, so yesListener has to read the choice from the dialog,
     * for example through getListView().getCheckedItemPosition().
     */
    public static void showSingleChoiceDialog(Context context,
                                              String title,
                                              String yesLabel,
                                              String noLabel,
                                              DialogInterface.OnClickListener yesListener,
                                              DialogInterface.OnClickListener noListener,
                                              String[] choices,
                                              final int defaultIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setNegativeButton(noLabel, noListener);
        builder.setPositiveButton(yesLabel, yesListener);
        builder.setSingleChoiceItems(choices, defaultIndex, null);
        builder.show();
    }

    /**
     * Also accepts a build whose codename is "O", covering preview builds whose SDK_INT was still
     * below O. If reading the codename throws, SDK_INT alone decides.
     */
    public static boolean supportsNotificationChannels() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    || "O".equals(Build.VERSION.CODENAME)) { // Android 8.0
                return true;
            }
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0
                return true;
            }
        }
        return false;
    }

    /**
     * One-button variant of showConfirmDialog.
     */
    public static void showMessageDialog(Context context,
                                         String title,
                                         String message,
                                         String yesLabel,
                                         DialogInterface.OnClickListener yesListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(yesLabel, yesListener);
        builder.show();
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or removed storage gives false.
     */
    public static boolean isExternalStorageMounted() {
        String state = android.os.Environment.getExternalStorageState();
        if(state.equals(android.os.Environment.MEDIA_MOUNTED))  {
            return true;
        }
        return false;
    }

    /**
     * Parses a date in yyyy-MM-dd HH:mm:ss format.
     */
    public static Date parseDateTime(String entryDate) {
        if( dateTimeParser == null ) {
            dateTimeParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }
        // Returns null when the text does not match the pattern, and a null string throws
        // NullPointerException. parse(String) stops once the pattern is matched, so trailing text
        // is ignored.
        try {
            return dateTimeParser.parse(entryDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false when external storage is not mounted. When createIfNotExists is true, it
     * creates diary-data with any missing parents and returns true based on the mount state. When
     * it is false, it reports whether the folder already exists.
     */
    public static boolean ensureDiaryDataDir(boolean createIfNotExists, Context ctx) {

        String finalPath = getStorageRoot(ctx).getAbsolutePath();

        String state = Environment.getExternalStorageState();

        if (!state.equals(Environment.MEDIA_MOUNTED))  {
            return false;
        }

        String newPath = finalPath + "/diary-data";

        File imageDir = new File(newPath);
        if( createIfNotExists ) {
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            return true;
        } else {
            return imageDir.exists();
        }
    }

    /**
     * Converts the text with ChineseConverter: to traditional for zh-TW and zh-HK, and to
     * simplified for every other default locale, non-Chinese ones included. Null input, or a
     * failure, returns the text as it stood before the failing step.
     */
    public static String getLocalizedString(Context context, String s) {
        try {
            if( context != null && s != null ) {
                String lang = Locale.getDefault().getLanguage();
                String country = Locale.getDefault().getCountry();

                if( country != null && lang != null ) {

                    if( lang.equals("zh") && country.equals("TW") ) { // Chinese && Taiwan
                        s = ChineseConverter.toTraditional(context, s);
                    } else if( lang.equals("zh") && country.equals("HK") ) { // Chinese && Hong Kong
                        s = ChineseConverter.toTraditional(context, s);
                    } else { // convert to simplified chinese
                        s = ChineseConverter.toSimplified(context, s);
                    }
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * True only for an existing path that is not a directory.
     */
    public static boolean isExistingFile(String filePath) {
        File file = new File(filePath);
        if( file.exists() && !file.isDirectory()) {
            return true;
        }
        return false;
    }

    /**
     * Rejects null data and null or empty signatures before calling Security, logging the reason
     * under the "diary" tag. Otherwise the answer is whatever Security.verify returns for the key
     * built from publicKey.
     */
    public static boolean verifySignature(String publicKey, String signedData, String signature) {
        if (signedData == null) {
            Log.e("diary", "data is null");
            return false;
        }

        if( TextUtils.isEmpty(signature) ) {
            Log.w("diary", "Signature is empty.");
            return false;
        }

        boolean verified = Security.verify(Security.generatePublicKey(publicKey), signedData, signature);

        if (!verified) {
            Log.w("diary", "Signature verification failed.");
            return false;
        }

        return true;
    }

    /**
     * Checks only existence, so a regular file at the path also yields true.
     */
    public static boolean isDirectoryExists(String path) {
        return new File(path).exists();
    }

    /**
     * Base64-decodes the input, XORs each byte with key bytes in turn, and builds a String in the
     * default charset. The modulus is key length minus one, so the last key byte is never used; a
     * four-byte key cycles bytes 0, 1, 2. The key needs at least two bytes, since one byte makes
     * the modulus zero and throws ArithmeticException.
     */
    public static String xorDecodeBase64(String decryptMe, String key) {
        byte[] xord = Base64.decode(decryptMe, Base64.DEFAULT);
        int xordLength = xord.length;
        byte[] keyArray = key.getBytes();
        int keyLength = keyArray.length - 1;

        byte[] result = new byte[xordLength];

        for (int i = 0; i < xordLength; ++i) {
            result[i] = (byte) (xord[i] ^ keyArray[i % keyLength]);
        }
        return new String(result);
    }

    /**
     * True only when GoogleApiAvailability reports SUCCESS. A missing, outdated or disabled Play
     * services install, a null context, or an exception gives false.
     */
    public static boolean isGooglePlayServicesAvailable2(Context context) {
        if( context != null ) {
            try {
                GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                int result = googleAPI.isGooglePlayServicesAvailable(context);
                if( result == ConnectionResult.SUCCESS ) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * A null context, or a landscape or undefined orientation, gives false.
     */
    public static boolean isPortrait(Context context) {
        if( context != null ) {
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test without the null guard, so a null context throws NullPointerException.
     */
    public static boolean isPortraitStrict(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }

        return false;
    }

    /**
     * Scoped storage applies from Android 10 unless the app still runs in legacy mode. A null
     * context gives false even on those releases.
     */
    public static boolean usesScopedStorage(Context context) {
        boolean usesScopedStorage = false;
        if (context!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            usesScopedStorage = !Environment.isExternalStorageLegacy();
        }
        return usesScopedStorage;
    }

    /**
     * Matches the English "(Work)" marker or any of three other fixed markers by plain substring
     * search; null gives false.
     */
    public static boolean isWorkShift(String text) {
        if( text != null ) {
            return ( text.contains("(Work)") ||
                    text.contains("(上班)") ||
                    text.contains("(补上班)") ||
                    text.contains("(補上班)") );
        }

        return false;
    }

    /**
     * Looks up LunarCalendar.dayInfoMap with a key of day, one-based month and year joined by "/";
     * day 5 with month index 0 uses "5/1/" followed by the year. Returns null when the map is
     * unset, the key is missing, or the lookup throws.
     */
    public static TextHolder getCachedDayInfo(int day, int month, int year) {
        try {
            if (LunarCalendar.dayInfoMap != null) {
                String key = day + "/" + (month+1) + "/" + year;
                boolean has = LunarCalendar.dayInfoMap.containsKey(key);
                if( has ) {
                    TextHolder info = new TextHolder();
                    info.text = LunarCalendar.dayInfoMap.get(key);
                    return info;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies the file byte for byte in 1024-byte chunks, creating or truncating outFile. A missing
     * source throws FileNotFoundException before the destination is opened.
     */
    public static void copyFile(String inFile, String outFile) throws IOException {
        File source = new File(inFile);
        File destination = new File(outFile);

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(destination);

            byte[] buffer = new byte[1024];

            int length = 0;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Registers three channels on Android 8.0 and later, with ids "default", "reminder" and
     * "backup" that the notification builders above must match. Registering an existing id again
     * only updates its name and description; importance, sound and other settings stay as first
     * created or as the user changed them.
     */
    public static void createNotificationChannels(Context context) {

        if (context == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        String appName = context.getString(R.string.app_name);

        // Low importance, with no sound, lights, vibration or badge; it also asks to bypass Do Not
        // Disturb.
        String id = "default";
        CharSequence name = context.getString(R.string.notification_channel_default_name);
        int importance = NotificationManager.IMPORTANCE_LOW;
        defaultChannel = new NotificationChannel(id, name, importance);
        defaultChannel.setDescription(appName);
        defaultChannel.setSound(null, null);
        defaultChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        defaultChannel.enableLights(false);
        defaultChannel.enableVibration(false);
        defaultChannel.setBypassDnd(true); // Allow this channel to bypass Do Not Disturb mode
        defaultChannel.setShowBadge(false);

        // Default importance with lights, vibration and a badge but no sound, so reminders on
        // these releases arrive without sound whatever the builder sets.
        String idReminder = "reminder";
        CharSequence nameReminder = context.getString(R.string.notification_channel_reminder_name);
        int importanceReminder = NotificationManager.IMPORTANCE_DEFAULT;
        reminderChannel = new NotificationChannel(idReminder, nameReminder, importanceReminder);
        reminderChannel.setDescription(appName);
        reminderChannel.setSound(null, null);
        reminderChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        reminderChannel.enableLights(true);
        reminderChannel.enableVibration(true);
        reminderChannel.setBypassDnd(false);
        reminderChannel.setShowBadge(true);

        // Same settings as the reminder channel, except that it shows no badge.
        String idBackup = "backup";
        CharSequence nameBackup = context.getString(R.string.notification_channel_backup_name);
        int importanceBackup = NotificationManager.IMPORTANCE_DEFAULT;
        backupChannel = new NotificationChannel(idBackup, nameBackup, importanceBackup);
        backupChannel.setDescription(appName);
        backupChannel.setSound(null, null);
        backupChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        backupChannel.enableLights(true);
        backupChannel.enableVibration(true);
        backupChannel.setBypassDnd(false);
        backupChannel.setShowBadge(false);

        // All three are created in one try block, so a failure on one skips the channels after it.
        try {
            notificationManager.createNotificationChannel(defaultChannel);
            notificationManager.createNotificationChannel(reminderChannel);
            notificationManager.createNotificationChannel(backupChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins the numbers with "/" without padding or month adjustment, so (Y, 3, 7) gives "Y/3/7".
     */
    public static String formatDate(int year, int month, int day) {
        return year + "/" + month + "/" + day;
    }

    /* Delete photo or video assets (attachments) of the given diary index */
    public static void deleteDiaryAttachments(int diaryIndex, Context ctx) {
        // Creates diary-data if it is missing, then deletes that index's attachment files ending
        // in .jpg or .3gp.
        boolean proceed = ensureDiaryDataDir(true, ctx);

        if (proceed) {
            String savePath = getStorageRoot(ctx).getAbsolutePath() + "/diary-data";

            /* delete all pictures belong to this diary entity */
            File dataDir = new File(savePath);
            if (dataDir.isDirectory() && dataDir.exists()) {
                File[] children = dataDir.listFiles();
                try {
                    for (File photo : children) {
                        // The dash in the prefix keeps other indexes out: for index 1, "1-2.jpg"
                        // is deleted but "11-2.jpg" is not. Failed deletes are ignored.
                        if (photo.isFile() &&
                                ((photo.getName().startsWith(diaryIndex + "-")
                                        && photo.getName().endsWith(".jpg"))
                                ||
                                (photo.getName().startsWith(diaryIndex + "-")
                                        && photo.getName().endsWith(".3gp")))
                        ) {
                            photo.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Multiplies by the display density without rounding, so 16 dp at density 2.625 gives 42.0 px.
     */
    public static float dpToPx(Context context, float dp) {
        return context.getResources().getDisplayMetrics().density * dp;
    }

    /**
     * Returns the install time in milliseconds since the epoch, or -1 if the app's own package
     * cannot be found.
     */
    public static long getFirstInstallTime(Context context) {
        long result = -1;
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .firstInstallTime;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the package's label, or the package name itself if it is not installed; it reuses or
     * fills the shared packageManager.
     */
    public static String getAppLabel(Context context, String packageName) {

        CharSequence appName = packageName;

        if (packageManager == null) {
            packageManager = context.getPackageManager();
        }

        ApplicationInfo ai;
        try {
            ai = packageManager.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        final CharSequence appLabel = (ai != null) ? packageManager.getApplicationLabel(ai) : appName;
        return (String) appLabel;
    }

    /**
     * Resolves the absolute path of the "diary" database in the app's private database directory.
     */
    public static String getDiaryDatabasePath(Context context) {
        return context.getDatabasePath("diary").getAbsolutePath();
    }

    /**
     * Opens a readable database through the helper, counts the rows of diary whose conditionIdfk
     * is 1, and closes the cursor and database. Any error gives 0.
     */
    public static int countDiaryEntries(Context context) {
        try {
            DiaryDbHelper dbh = new DiaryDbHelper(context);
            SQLiteDatabase db = dbh.getReadableDatabase();
            Cursor c = db.rawQuery("SELECT * FROM diary WHERE conditionIdfk=1", null);
            int count = c.getCount();
            c.close();
            db.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * m is zero-based, as Calendar.MONTH expects. Time fields are zeroed so the result is the
     * start of that day in the default time zone, and out-of-range values roll over because
     * Calendar is lenient by default.
     */
    public static Calendar getCalendarForDate(int d, int m, int y) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, d);
        cal.set(Calendar.MONTH, m);
        cal.set(Calendar.YEAR, y);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Null, empty or "Default" returns null, leaving the caller's default. The other three
     * built-in names from getFontNames map to platform typefaces, and any exception, such as a bad
     * font file, gives SANS_SERIF.
     */
    public static Typeface loadTypeface(Context context, String fontName) {
        Typeface tf = null;

        try {
            if (fontName != null && !fontName.equals("Default") && !fontName.equals("")) {

                if (fontName.equals("Default Bold")) {
                    tf = Typeface.DEFAULT_BOLD;
                } else if (fontName.equals("San Serif")) {
                    tf = Typeface.SANS_SERIF;
                } else if (fontName.equals("Serif")) {
                    tf = Typeface.SERIF;
                } else {
                    // Lookup order: /system/fonts, then "fonts" under the storage root that
                    // getFontNames lists, then the first file in the app's private files dir, then
                    // SANS_SERIF.
                    File file = new File("/system/fonts/" + fontName);
                    if (file.exists()) {
                        tf = Typeface.createFromFile("/system/fonts/" + fontName);
                    } else {
                        String path = getStorageRoot(context).getAbsolutePath();
                        File fileDownload = new File(path + "/fonts/" + fontName);

                        if (fileDownload.exists()) {
                            tf = Typeface.createFromFile(path + "/fonts/" + fontName);
                        } else {
                            String[] fileList = context.fileList();

                            int fLength = fileList.length;
                            if (fLength > 0) {
                                File file2 = new File(context.getFilesDir() + "/" + fileList[0]);
                                if (file2.exists()) {
                                    tf = Typeface.createFromFile(file2);
                                }
                            }

                            // tf is still null here only when the private files list is empty or
                            // its first entry no longer exists.
                            if (tf == null) {
                                tf = Typeface.SANS_SERIF;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            tf = Typeface.SANS_SERIF;
        }

        return tf;
    }
}
