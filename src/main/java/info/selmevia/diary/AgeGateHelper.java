/*
 * Collects and checks a birth date in a bottom sheet, and offers helpers for runtime permissions.
 * showAgeGateDialog wires the month, day and year fields so that focus moves forward once a part
 * looks complete. When the keyboard's Done is pressed, it fills a missing day and month and
 * expands two-digit years. On OK it runs validateBirthDateInput, which shows an error or defers to
 * isValidBirthDate; a valid date is saved through AppSettings with the region flag before the
 * callback runs and the sheet closes. isOlderThanYears later reads that saved timestamp, and
 * requestPermissions either runs its task at once or shows a rationale dialog.
 */
package info.selmevia.diary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AgeGateHelper{

    /**
     * Returns true unless some permission is denied. Below API 23, or with a null context or a
     * null array, nothing is checked and the result is true; an empty array also yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks in order. If all three fields are empty, it only focuses the month field and opens
     * the keyboard, with no error. A missing day or month, a year under four characters, or any
     * non-digit text shows an error. Otherwise isValidBirthDate decides. Returns true only when
     * that last check passes; a null view or any exception gives false.
     */
    public static boolean validateBirthDateInput(Context context, TextView tvErrorMessage,
                                                 TextInputEditText txtMonthView, TextInputEditText txtDayView, TextInputEditText txtYearView) {
        boolean isValid = false;
        try {
            if (tvErrorMessage != null && txtDayView != null && txtMonthView != null && txtYearView != null) {
                // Cleared first, so an error from an earlier attempt does not stay visible when
                // this call passes or only refocuses.
                tvErrorMessage.setVisibility(View.GONE);

                String txtYear = getTextOrEmpty(txtYearView);
                String txtMonth = getTextOrEmpty(txtMonthView);
                String txtDay = getTextOrEmpty(txtDayView);

                if (txtDay.length() == 0 && txtMonth.length() == 0 && txtYear.length() == 0) {
                    txtMonthView.requestFocus();
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Runs ShowKeyboardRunnable on the main thread 300 ms later, after this call
                    // has returned.
                    handler.postDelayed(new ShowKeyboardRunnable(context), 300);
                } else if (txtDay.length() == 0 || txtMonth.length() == 0) {
                    tvErrorMessage.setVisibility(View.VISIBLE);
                    tvErrorMessage.setText(context.getString(R.string.please_enter_valid_date));
                } else if (txtYear.length() < 4) {
                    // Selects the short year so the next digits replace it. For example, "85"
                    // lands here when OK is tapped without pressing Done first, since only Done
                    // expands it.
                    txtYearView.selectAll();
                    tvErrorMessage.setVisibility(View.VISIBLE);
                    tvErrorMessage.setText(context.getString(R.string.year_error));
                } else if (TextUtils.isDigitsOnly(txtMonth) && TextUtils.isDigitsOnly(txtDay) && TextUtils.isDigitsOnly(txtYear)) {
                    if (!isValidBirthDate(txtDay, txtMonth, txtYear)) {
                        tvErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText(context.getString(R.string.please_enter_your_real_birthday));
                    } else {
                        tvErrorMessage.setVisibility(View.GONE);
                        isValid = true;
                    }
                } else {
                    tvErrorMessage.setVisibility(View.VISIBLE);
                    tvErrorMessage.setText(context.getString(R.string.please_enter_valid_date));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Accepts a date only if it parses strictly as MM/dd/yyyy, its year differs from the current
     * year, it is not after today, and it lies from 1095 up to 70000 days before now. 70000 days
     * is roughly 191 years.
     */
    private static boolean isValidBirthDate(String sday, String smonth, String syear) {

        boolean isValid = false;

        if (TextUtils.isEmpty(sday) || TextUtils.isEmpty(smonth) || TextUtils.isEmpty(syear)) {

            isValid = false;

        } else {

            // Strict parsing rejects impossible dates such as 02/30/2001 instead of rolling them
            // forward into March.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            sdf.setLenient(false);
            try {
                // Joins the parts in the month, day, year order that the pattern expects.
                String dateTime = DiaryUtils.padTwoDigits(smonth) + "/" + DiaryUtils.padTwoDigits(sday) + "/" + syear;

                sdf.parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
                isValid = false;
                return isValid;
            }

            boolean error = false;

            int day = Integer.parseInt(sday);
            int month = Integer.parseInt(smonth);
            int year = Integer.parseInt(syear);


            // Today at local midnight. The birth date is also set to midnight, so a birth date
            // equal to today is not after this.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            int currentYear = cal.get(Calendar.YEAR);
            int currentMonth = cal.get(Calendar.MONTH) + 1;
            int currentDay = cal.get(Calendar.DATE);

            // Any date in the current year fails here, whatever its day and month.
            if (year == currentYear) {
                error = true;
            } else if (month > 12) {
                error = true;
            } else {
                Calendar birthDate = Calendar.getInstance();
                birthDate.set(Calendar.YEAR, year);
                birthDate.set(Calendar.MONTH, month - 1);
                birthDate.set(Calendar.DATE, day);
                birthDate.set(Calendar.HOUR_OF_DAY, 0);
                birthDate.set(Calendar.MINUTE, 0);
                birthDate.set(Calendar.SECOND, 0);
                birthDate.set(Calendar.MILLISECOND, 0);

                if (birthDate.after(cal)) {
                    error = true;
                } else {
                    // Measured against the current time rather than midnight, then truncated to
                    // whole days.
                    long diffInDays = AgeGateHelper.daysBetween(birthDate, Calendar.getInstance());

                    // 365 * 3 = 1095. A birth date 1094 days back fails and one 1095 days back
                    // passes.
                    if (diffInDays < (365 * 3)) {
                        error = true;
                    } else if (diffInDays > 70000L) {
                        error = true;
                    }
                }
            }

            if (error) {
                isValid = false;
            } else {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Absolute difference in whole days, truncated, so the argument order does not matter. For
     * example, 1.9 days apart gives 1.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        long end = endDate.getTimeInMillis();
        long start = startDate.getTimeInMillis();
        return TimeUnit.MILLISECONDS.toDays(Math.abs(end - start));
    }

    /**
     * Returns "" for a null Editable. A null field throws a NullPointerException, which the catch
     * also turns into "".
     */
    private static String getTextOrEmpty(TextInputEditText field) {
        try {
            if (field.getText() != null) {
                return field.getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * When the saved timestamp equals Long.MAX_VALUE, the check is skipped and the result is
     * false. Otherwise it uses 365-day years with a strict greater-than: for years = 18, the birth
     * date must lie more than 6570 days back. Leap days are not counted, so this can turn true a
     * few days before the calendar birthday.
     */
    public static boolean isOlderThanYears(int years) {

        if (AppSettings.ageCheckBirthdateTimestamp != Long.MAX_VALUE) {
            Calendar now = Calendar.getInstance();
            Calendar birthdate = Calendar.getInstance();
            birthdate.setTimeInMillis(AppSettings.ageCheckBirthdateTimestamp);

            long diffInDays = AgeGateHelper.daysBetween(birthdate, now);
            if (diffInDays > (years * 365)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The sheet is not cancelable, so back and outside taps do not close it; only a valid OK
     * dismisses it. If any field, the error text or the button is missing from the layout, no
     * listeners are attached but the sheet is still shown.
     */
    public static void showAgeGateDialog(Context context, final Runnable resultCallback, boolean isOutsideEEA) {
        if (context != null) {
            final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
            dialog.setContentView(R.layout.bottom_sheet_age_gate_dialog);

            dialog.setCancelable(false);

            final Toolbar toolbar = dialog.findViewById(R.id.toolbar);

            final Button btnAgeGateOk = dialog.findViewById(R.id.btnAgeOk);

            final TextInputEditText txtMonth = dialog.findViewById(R.id.txtMonth);
            final TextInputEditText txtDay = dialog.findViewById(R.id.txtDay);
            final TextInputEditText txtYear = dialog.findViewById(R.id.txtYear);

            final TextView tvErrorMessage = dialog.findViewById(R.id.tvErrorMessage);

            // Last seen text of the month and day fields, keyed by field name. Each watcher uses
            // it to tell deletion (shorter text) from typing.
            final Hashtable fieldHashtable = new Hashtable();

            fieldHashtable.put("txtMonth", "");
            fieldHashtable.put("txtDay", "");

            // Raised while the Done handler writes "01" into empty fields, so the watchers ignore
            // those changes and do not move focus.
            final FlagHolder flagHolder = new FlagHolder();

            if (txtDay == null || txtMonth == null || txtYear == null || tvErrorMessage == null || btnAgeGateOk == null) {

            } else {


                txtMonth.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            if (flagHolder.flag) {
                                return;
                            }

                            // A missing entry reads as empty text, though both keys are seeded
                            // with "" before the watchers are added.
                            String previousText = (String) fieldHashtable.get("txtMonth");

                            if (previousText == null) previousText = "";

                            String currentText = s.toString();

                            // On deletion only the stored text is updated, so backspacing never
                            // pushes focus forward.
                            if (previousText.length() > currentText.length()) {

                                fieldHashtable.put("txtMonth", s.toString());

                            } else {
                                // Focus moves to the day field on two characters, or on a single
                                // digit 2 to 9, which cannot start a month. A lone 0 or 1 waits
                                // for a second digit, such as 12.
                                if (currentText.length() == 2) {
                                    txtDay.requestFocus();
                                } else if (currentText.length() == 1 && TextUtils.isDigitsOnly(s)) {
                                    int month = Integer.parseInt(s.toString());
                                    if (month > 1) {
                                        txtDay.requestFocus();
                                    }
                                }

                                fieldHashtable.put("txtMonth", s.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                txtDay.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            if (flagHolder.flag) {
                                return;
                            }
                            String previousText = (String) fieldHashtable.get("txtDay");

                            if (previousText == null) previousText = "";

                            String currentText = s.toString();

                            if (previousText.length() > currentText.length()) {

                                fieldHashtable.put("txtDay", s.toString());

                            } else {
                                // Same rule for days: a single digit 4 to 9 cannot start a valid
                                // day, so focus jumps to the year at once, while 0 to 3 wait.
                                if (s.length() == 2) {
                                    txtYear.requestFocus();
                                } else if (s.length() == 1 && TextUtils.isDigitsOnly(s)) {
                                    int day = Integer.parseInt(s.toString());
                                    if (day > 3) {
                                        txtYear.requestFocus();
                                    }
                                }

                                fieldHashtable.put("txtDay", s.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                // The error text is hidden on every editor action, but the rest runs only for
                // Done. Returning false lets the default Done handling continue.
                txtYear.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        tvErrorMessage.setVisibility(View.GONE);

                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            try {
                                String txtDayValue = txtDay.getText().toString().trim();
                                String txtMonthValue = txtMonth.getText().toString().trim();
                                String txtYearValue = v.getText().toString().trim();


                                // Day and month are filled with "01" only when a year is present,
                                // so a year alone counts as January 1 of that year.
                                if (!android.text.TextUtils.isEmpty(txtYearValue)) {
                                    flagHolder.flag = true;
                                    if (android.text.TextUtils.isEmpty(txtDayValue)) {
                                        txtDay.setText("01");
                                    }
                                    if (android.text.TextUtils.isEmpty(txtMonthValue)) {
                                        txtMonth.setText("01");
                                    }
                                    flagHolder.flag = false;
                                }

                                // isDigitsOnly is true for "", so the length test keeps parseInt
                                // from seeing an empty string.
                                if (TextUtils.isDigitsOnly(txtYearValue) && txtYearValue.length() > 0) {
                                    int yearValue = Integer.parseInt(txtYearValue);

                                    // 50 to 99 become 1950 to 1999, and 0 to 14 become 2000 to
                                    // 2014 (for example, "05" gives 2005). 15 to 49 stay as typed
                                    // and later fail the four-digit check.
                                    if (yearValue >= 50 && yearValue < 100) {
                                        txtYearValue = "19" + txtYearValue;
                                        txtYear.setText(txtYearValue);
                                        txtYear.setSelection(txtYear.getText().length());
                                        btnAgeGateOk.requestFocus();
                                    } else if (yearValue >= 0 && yearValue < 15) {
                                        txtYearValue = (yearValue + 2000) + "";
                                        txtYear.setText(txtYearValue);
                                        txtYear.setSelection(txtYear.getText().length());
                                        btnAgeGateOk.requestFocus();
                                    }
                                }

                                // The result is ignored here. This call only shows or clears the
                                // error text; saving waits for the OK button.
                                AgeGateHelper.validateBirthDateInput(context, tvErrorMessage, txtMonth, txtDay, txtYear);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }
                });

                btnAgeGateOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            if (!DiaryUtils.isPortrait(context)) {
                                toolbar.setVisibility(View.GONE);
                            } else {
                                toolbar.setVisibility(View.VISIBLE);
                            }

                            tvErrorMessage.setVisibility(View.GONE);

                            // Validation runs again on click, because the fields may have changed
                            // since the last Done.
                            boolean isValid = validateBirthDateInput(context, tvErrorMessage, txtMonth, txtDay, txtYear);

                            if (isValid) {

                                String txtDayValue = txtDay.getText().toString().trim();
                                String txtMonthValue = txtMonth.getText().toString().trim();
                                String txtYearValue = txtYear.getText().toString().trim();

                                // Time of day is cleared first. Calendar resolves its fields only
                                // at getTimeInMillis, so setting the day before the month and year
                                // still gives the typed date; for example, 31 with month 1 gives
                                // January 31.
                                Calendar birthdateCalendar = Calendar.getInstance();
                                birthdateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                                birthdateCalendar.set(Calendar.MINUTE, 0);
                                birthdateCalendar.set(Calendar.SECOND, 0);
                                birthdateCalendar.set(Calendar.MILLISECOND, 0);

                                birthdateCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(txtDayValue));
                                birthdateCalendar.set(Calendar.MONTH, Integer.parseInt(txtMonthValue) - 1);
                                birthdateCalendar.set(Calendar.YEAR, Integer.parseInt(txtYearValue));

                                long timestamp = birthdateCalendar.getTimeInMillis();

                                if (context != null) {
                                    try {
                                        // Storage errors are printed and swallowed, so the
                                        // callback and dismiss below still run.
                                        AppSettings.getInstance(context).setAgeCheckBirthdate(timestamp);
                                        AppSettings.getInstance(context).setOutsideEea(isOutsideEEA);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The callback is skipped when the context is not an
                                // AppCompatActivity or is finishing. The sheet is dismissed either
                                // way.
                                if (context != null && context instanceof AppCompatActivity && !((AppCompatActivity) context).isFinishing()) {
                                    if (resultCallback != null) {
                                        resultCallback.run();
                                    }
                                }

                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            dialog.show();
        }
    }

    /**
     * Positive button runs the given listener; Cancel only closes the dialog.
     */
    public static void showRationaleDialog(Context context, String rationale, DialogInterface.OnClickListener onPositiveButton)
    {
        // The context must be non-null, because it supplies both the builder and the button
        // labels.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(rationale)
                .setPositiveButton(context.getString(R.string.grant), onPositiveButton)
                .setNegativeButton(context.getString(R.string.cancel), new NoOpDialogClickListener())
                .create()
                .show();
    }

    /**
     * An empty permissions array counts as granted, so permissions[0] is read only when something
     * is missing, and it alone picks the dialog. shouldShowRequestPermissionRationale is false
     * both before the first request and after a permanent denial, so both cases reach the
     * OpenSettingsListener branch.
     */
    public static void requestPermissions(final Activity activity, Runnable executeWhenGranted, String rationale, int requestCode, final String... permissions)
    {
        if (AgeGateHelper.hasPermissions(activity, permissions))
        {
            executeWhenGranted.run();
        }
        else
        {
            boolean show = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);

            if (show)
            {
                try {
                    AgeGateHelper.showRationaleDialog(activity, rationale, new PermissionClickListener(activity, permissions, requestCode));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                AgeGateHelper.showRationaleDialog(activity, rationale, new OpenSettingsListener(activity));
            }
        }
    }
}
