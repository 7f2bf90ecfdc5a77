/*
 * Groups stateless static helpers. They turn a date into a day of the year and a running day
 * number, handling the 1582 calendar switch. They wrap PendingIntent and activity launches, and
 * open an auto-start settings screen chosen per ROM. They also encode a lock pattern as the string
 * LockPatternFragment hashes, and read or write backup zip archives through content URIs. The
 * methods share no state, so no call order is needed.
 */
package com.android.lock;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.safedk.android.utils.Logger;

import info.selmevia.diary.DiaryUtils;
import info.selmevia.diary.rom.RomHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class LockUtils {

    /**
     * Dates from 15 October 1582 on use Gregorian leap rules, and earlier dates use the
     * every-fourth-year rule. 5 to 14 October 1582 throws because those days do not exist. iMonth
     * is 1-based and must be 1 to 12, or the table lookup goes out of range.
     */
    public static int dayOfYear(int iYear, int iMonth, int iDay) throws Exception {
        boolean gregorian = false;

        if (iYear > 1582) {
            gregorian = true;
        } else if (iYear == 1582) {
            if (iMonth > 10) gregorian = true;
            else if (iMonth == 10) {
                if (iDay > 14) gregorian = true;
                else if (iDay >= 5 && iDay <= 14) {
                    // invalid date
                    throw new Exception("Gregorian - days removed");
                }
            }
        }


        //setup array for days per month
        int dayTable[] = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

        if (gregorian) {
            //Calendar is the one currently used
            if ((iYear % 100 != 0) && (iYear % 4 == 0) || (iYear % 400 == 0)) {
                //Leap years
                dayTable[2]++;
            }
        } else if (iYear % 4 == 0) {
            //Correction added for dates before Gregorian calendar start
            //this condition gets all years divisible by 4
            dayTable[2]++;   //February is 29 days in leap year
        }

        //now simply add days from table for previous months
        int dayOfYear = 0;
        // dayTable[0] is 0, so the loop adds the lengths of the months before iMonth. For example,
        // 1 March 2000 gives 0+31+29, plus 1, which is 61.
        for (int i = 0; i <= iMonth-1; i++) {
            dayOfYear += dayTable[i];
        }

        dayOfYear += iDay;  //finally add days in current month

        // Gregorian dates in 1582 drop the ten removed days. For 15 October 1582: January to
        // September is 273 days, plus 15 gives 288, minus 10 gives 278.
        if ((iYear == 1582) && (gregorian)) {
            dayOfYear -= 10;    //subtract missing days
        }

        return dayOfYear;
    }

    //returns the running day number of the given date, floating type
    public static double julianDayNumber(int iYear, int iMonth, int iDay) throws Exception {
        double jdn;

        // (iYear-1)/4 is integer division, so Math.floor only widens an already whole int.
        // Example: 1 January 2000 gives 1999*365 + 499 + 1 - 2, which is 730133.
        jdn = (iYear-1) * 365              //days in previous years, excluding leap days
                + Math.floor((iYear-1) / 4) //add a leap day every 4 years
                + dayOfYear(iYear, iMonth, iDay)  //add the days in current year
                - 2;


        // After 1582 the skipped century leap days are removed. Continuing 1 January 2000: -19 + 4
        // + 2 = -13, so the result is 730120.
        if (iYear > 1582) {
            //must correct for missing days
            jdn += -Math.floor((iYear-1)/100)   //subtract centurial leap years
                    + Math.floor((iYear-1)/400)  //add quad-centurial leap years
                    + 2;
        }

        return jdn;
    }

    /**
     * From Android 12 (S) a PendingIntent must state its mutability. FLAG_MUTABLE is added to the
     * caller's flags there, and older versions get the flags unchanged.
     */
    public static PendingIntent createActivityPendingIntent(Context context, int requestCode, Intent intent, int flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, requestCode, intent, flag | PendingIntent.FLAG_MUTABLE, null);
        }else{
            return PendingIntent.getActivity(context, requestCode, intent, flag, null);
        }
    }

    /**
     * Does nothing below API 23. The screen opened depends on which RomHelper check matches first.
     * A named component that is missing makes startActivity throw, and the catch then opens the
     * general settings screen.
     */
    public static void openAutoStartSettings(Context context){
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        Intent intent = new Intent();
        if (RomHelper.isEmui()) {
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        } else if (RomHelper.isMiui()) {
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        } else if (RomHelper.isRom("OPPO")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"));
            } else {
                intent.setComponent(new ComponentName("com.color.safecenter", "com.color.safecenter.permission.startup.StartupAppListActivity"));
            }
        } else if (RomHelper.isRom("VIVO")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity"));
            } else {
                intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity"));
            }
        } else if (RomHelper.isRom("FLYME")) {
            intent.setComponent(ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity"));
        } else { //Android原生
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            intent = new Intent(Settings.ACTION_SETTINGS);
        }

        try{
            startActivitySafely(context, intent);
        }catch (Exception ex){
            startActivitySafely(context, new Intent(Settings.ACTION_SETTINGS)); //default setting
        }
    }

    /**
     * Writes a fixed debug log line and ignores a null intent. Exceptions from startActivity reach
     * the caller, and openAutoStartSettings depends on that for its fallback.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent==null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Each cell becomes one byte, row*3+column, so a 3x3 grid gives 0 to 8. For example, cells
     * (0,0),(1,1),(2,2) give bytes 0,4,8. A null list gives "", which LockPatternFragment treats
     * like a short pattern.
     */
    public static String patternToString(List<LockPatternView.PatternCell> pattern) {
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.PatternCell cell = pattern.get(i);
            res[i] = (byte) (cell.row * 3 + cell.column);
        }
        return new String(res);
    }

    /**
     * Extracts every entry into the diary-data folder under the storage root, except the entry
     * named "diary", which is written to targetDataFile. Returns true only if that entry was seen
     * and nothing threw. Any exception inside is logged and gives false, leaving whatever was
     * already written.
     */
    public static boolean unzipBackup(Context context, Uri input, String targetDataFile) throws IOException {
        int BUFFER_SIZE = 4096;
        boolean isSuccess = false;
        String extractFolder = null;

        try{
            String storagePath = DiaryUtils.getStorageRoot(context).getAbsolutePath();

            String dataFolderName = "diary-data";
            extractFolder = storagePath + "/" + dataFolderName;

            File file = new File(extractFolder);
            if(!file.exists()) {
                file.mkdir();
            }

            InputStream inputStream = context.getContentResolver().openInputStream(input);
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry;

            byte[] buffer = new byte[BUFFER_SIZE];
            int length;

            // Canonical paths resolve ".." and links. Comparing against the folder plus a
            // separator skips entries that land outside it, including a sibling such as
            // diary-data2 that shares the prefix.
            String canonicalExtractFolder = file.getCanonicalPath();

            try{
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    String currentPath = extractFolder + "/" + zipEntry.getName();

                    // skip entries that would be extracted outside the extract folder
                    File destinationFile = new File(extractFolder, zipEntry.getName());
                    String destinationPath = destinationFile.getCanonicalPath();
                    if (! destinationPath.equals(canonicalExtractFolder)
                            && ! destinationPath.startsWith(canonicalExtractFolder + File.separator)) {
                        continue;
                    }

                    // the "diary" entry is written to the target data file
                    if( zipEntry.getName().equals("diary") ){
                        currentPath = targetDataFile;
                        isSuccess = true;
                    }

                    if (zipEntry.isDirectory()) {
                        // if the entry is a directory, make the directory
                        File dir = new File(currentPath);
                        if (!dir.isDirectory()) {
                            dir.mkdirs();
                        }
                    } else {
                        // if the entry is a file, extract it
                        boolean append = false;
                        // append is false, so an existing file, including targetDataFile, is
                        // truncated and overwritten.
                        FileOutputStream fileOutputStream = new FileOutputStream(currentPath, append);

                        try {
                            while ((length = zipInputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, length);
                            }
                            zipInputStream.closeEntry();
                        } finally {
                            fileOutputStream.close();
                        }
                    }
                }
            }finally{
                zipInputStream.close();
            }

        } catch (Exception ex) {
            Log.d("mydiary", "Unzip exception", ex);
            return false;
        }

        return isSuccess;
    }

    /**
     * Stores each file uncompressed under its name after the last '/'. Two inputs with the same
     * base name make putNextEntry throw a ZipException for the duplicate entry. IOExceptions reach
     * the caller, and the finally block still closes the archive stream.
     */
    public static boolean zipFiles(Context context, ArrayList<String> files, Uri zipFile) throws IOException {
        OutputStream outputStream = context.getContentResolver().openOutputStream(zipFile);
        final int BUFFER_SIZE = 4096;
        int count = 0;

        BufferedInputStream origin = null;
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                outputStream));

        try {
            out.setLevel(Deflater.NO_COMPRESSION);
            byte data[] = new byte[BUFFER_SIZE];

            for (int i = 0; i < files.size(); i++) {

                String filePath = files.get(i);
                FileInputStream fi = new FileInputStream(filePath);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);

                try {
                    ZipEntry entry = new ZipEntry(filePath.substring(filePath.lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
            // count is reused. After the loop the last read left it at -1, so it is set to the
            // file count, and an empty list returns false.
            count = files.size();
        } finally {
            out.close();
        }

        return (count > 0);
    }
}
