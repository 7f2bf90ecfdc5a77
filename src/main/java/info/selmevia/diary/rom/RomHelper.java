/*
 * Detects the device's custom ROM by reading system properties, and offers helpers that open
 * vendor power-management screens or show a dialog of brand-specific permission shortcuts. isRom
 * probes the properties once and caches the result in static fields, so isMiui and isEmui cost
 * only a string comparison after the first call. showSpecialPermissionDialog fills a list of
 * SpecialPermissionItem entries for the detected ROM and attaches a PermissionItemClickListener
 * over the same list. Tapping an entry leads back to openProtectedAppSettings, which checks the
 * target activity with canHandleIntent before launching it through startActivityLogged.
 */
package info.selmevia.diary.rom;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

import info.selmevia.diary.R;
import info.selmevia.diary.DiaryUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RomHelper {
    /**
     * Cached ROM label. It is null until the first isRom call, after which detection never runs
     * again.
     */
    private static String romName;
    /**
     * Raw property value behind romName, or "unknown" when the name came from the manufacturer.
     */
    private static String romValue;

    /**
     * Probes properties in a fixed order and stops at the first non-empty one; each assignment
     * inside a condition overwrites romValue. TextUtils.isEmpty treats both a null result (a
     * failed read) and an empty line as absent. If nothing matches, a build display string
     * containing FLYME in any letter case wins. Otherwise the uppercased manufacturer becomes the
     * name, so "acme" gives "ACME" and isRom("EMUI") is false. The comparison with checkRomName is
     * exact and case-sensitive.
     */
    public static boolean isRom(String checkRomName) {
        if (romName != null) {
            return romName.equals(checkRomName);
        }
        if (!TextUtils.isEmpty(romValue = getSystemProperty("ro.miui.ui.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(romValue = getSystemProperty("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(romValue = getSystemProperty("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(romValue = getSystemProperty("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else if (!TextUtils.isEmpty(romValue = getSystemProperty("ro.smartisan.version"))) {
            romName = "SMARTISAN";
        } else {
            romValue = android.os.Build.DISPLAY;
            if (romValue.toUpperCase().contains("FLYME")) {
                romName = "FLYME";
            } else {
                romValue = "unknown";
                romName = android.os.Build.MANUFACTURER.toUpperCase();
            }
        }
        return romName.equals(checkRomName);
    }

    /**
     * Runs the getprop shell command and returns the first line of its output. It returns null if
     * the command cannot be started or read, and readLine also yields null when nothing is
     * printed. The finally block closes the reader again, which covers the path where readLine
     * throws before the explicit close.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (Exception ex) {
            Log.e("Rom", "Unable to read prop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }


    /**
     * True when at least one activity matches under MATCH_DEFAULT_ONLY. Checking first keeps
     * startActivity from throwing ActivityNotFoundException on devices that lack the vendor
     * component.
     */
    private static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return infos.size() > 0;
    }

    public static boolean isEmui() {
        return isRom("EMUI");
    }

    public static boolean isMiui() {
        return isRom("MIUI");
    }

    /**
     * Does nothing for a null context, on other ROMs, or when the vendor activity is absent. Only
     * the isMiui intent carries extras: this app's package name and its label from
     * DiaryUtils.getAppLabel.
     */
    public static void openProtectedAppSettings(Context context) {
        if (context != null) {
            String packageName = context.getPackageName();
            String packageLabel = DiaryUtils.getAppLabel(context, packageName);
            if (isMiui()) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                intent.putExtra("package_name", packageName);
                intent.putExtra("package_label", packageLabel);

                if (canHandleIntent(context, intent)) {
                    startActivityLogged(context, intent);
                }
            }
            //huawei protected apps
            else if (isEmui()) {
                Intent intent = new Intent();
                intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");

                if (canHandleIntent(context, intent)) {
                    startActivityLogged(context, intent);
                }
            }
        }
    }

    /**
     * When isMiui or isEmui holds, builds two entries (autostart and protected process) and
     * appends the brand name to the title; only the isMiui entries carry subtitles. On any other
     * ROM the list stays empty, so the ListView shows emptyView instead. The dialog cannot be
     * dismissed by back or outside taps, and its single OK button uses NoOpClickListener. Any
     * failure while building is printed and swallowed, and then no dialog appears.
     */
    public static void showSpecialPermissionDialog(Context context) {
        if (context == null) return;
        try {

            ArrayList<SpecialPermissionItem> list = new ArrayList<SpecialPermissionItem>();
            String title = context.getString(R.string.special_permission);

            if (isMiui()) {
                title = title + " (" + context.getString(R.string.brand_xiaomi) + ")";

                SpecialPermissionItem spi1 = new SpecialPermissionItem();
                spi1.title = context.getString(R.string.special_autostart);
                spi1.type = "autostart";
                spi1.brand = "xiaomi";
                spi1.subtitle = context.getString(R.string.special_autostart_subtitle_xiaomi);
                list.add(spi1);

                SpecialPermissionItem spi2 = new SpecialPermissionItem();
                spi2.title = context.getString(R.string.special_protected_process);
                spi2.type = "protected";
                spi2.brand = "xiaomi";
                spi2.subtitle = context.getString(R.string.special_protected_subtitle_xiaomi);
                list.add(spi2);
            } else if (isEmui()) {
                title = title + " (" + context.getString(R.string.brand_huawei) + ")";

                SpecialPermissionItem spi1 = new SpecialPermissionItem();
                spi1.title = context.getString(R.string.special_autostart);
                spi1.type = "autostart";
                spi1.brand = "huawei";
                list.add(spi1);


                SpecialPermissionItem spi2 = new SpecialPermissionItem();
                spi2.title = context.getString(R.string.special_protected_process);
                spi2.type = "protected";
                spi2.brand = "huawei";
                list.add(spi2);

            }

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.special_permission_dialog, null);
            ListView lvPermission = (ListView) view.findViewById(R.id.lvPermission);
            TextView emptyView = (TextView) view.findViewById(R.id.emptyView);
            lvPermission.setEmptyView(emptyView);
            SpecialPermissionItem.SpecialPermissionAdapter permissionAdapter = new SpecialPermissionItem.SpecialPermissionAdapter(context, R.layout.special_permission_list_row, list);
            lvPermission.setAdapter(permissionAdapter);
            lvPermission.setOnItemClickListener(new PermissionItemClickListener(context, list));


            String okString = context.getString(R.string.ok);
            String cancelString = context.getString(R.string.cancel);


            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setTitle(title);
            alertBuilder.setView(view);
            alertBuilder.setCancelable(false);
            NoOpClickListener clickListener = new NoOpClickListener();
            alertBuilder.setPositiveButton(okString, clickListener);
            AlertDialog alert = alertBuilder.show();
            // The content is supplied through setView with no message, so this lookup can come
            // back null. The resulting exception is caught here, and the dialog already shown
            // stays up.
            try {
                TextView tvMessage = (TextView) alert.findViewById(android.R.id.message);
                tvMessage.setTextSize(16f);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Logs the call, ignores a null intent and otherwise starts the activity with the given
     * context. Exceptions from startActivity propagate to the caller.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            if (intent == null){
                return;
            }
            context.startActivity(intent);
    }



}
