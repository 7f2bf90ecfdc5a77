/*
 * Shows a dialog for setting the reminder time. onCreateDialog seeds the static calendar with the
 * hour and minute stored in AppSettings and shows that time on the static button.
 * TimePickerFragment opens at the calendar's time and writes the picked time back into the
 * calendar, then refreshes the button. onCreateDialog must therefore run before either is used.
 */
package info.selmevia.diary;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ReminderDialogFragment extends DialogFragment {
	private View view;
	private ImageView imageView;
	
	/**
	 * H:mm gives a 24-hour time with no leading zero on the hour, e.g. 7:05 or 21:30.
	 */
	static private SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
	 static Calendar calendar;
	private static Button timeButton;
	
	Context context = null;


	
	static void updateTimeButton() {
	    timeButton.setText(timeFormat.format(calendar.getTime()));
	}
	
	public void onActivityBound(final MainActivity mainActivity) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		// Kept for onCreateDialog, which reads the cancel label through it; onCreate runs before
		// onCreateDialog.
		context = getActivity();

		AppSettings appSettings = AppSettings.getInstance(context);
		appSettings.loadSettings();

		if (getActivity() == null) {
			dismiss();
		}
	}


	@Override
	@NonNull
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.reminder_set)).setPositiveButton(getString(R.string.ok), 
				new TimeSetClickListener(this))
			.setNegativeButton(context.getString(R.string.cancel),
					new DialogDismissListener(this));

		view = getActivity().getLayoutInflater().inflate(R.layout.reminder_config, null);

		setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);

		timeButton = (Button) view.findViewById(R.id.btnTimeWest);
		timeButton.setOnClickListener(new TimePickerClickListener(this));
		
		imageView = (ImageView) view.findViewById(R.id.ivTimeWest);
		imageView.setOnClickListener(new TimePickerClickListener(this));
	
		calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, AppSettings.getInstance(context).getOnHourValue());
		calendar.set(Calendar.MINUTE, AppSettings.getInstance(context).getOnMinValue());
		 timeButton.setText(timeFormat.format(calendar.getTime()));
		 
		builder.setView(view);
		return builder.create();
	}
	
	static public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		@Override
		@NonNull
		public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			// true selects the 24-hour picker, matching the H:mm label.
			return new TimePickerDialog(getActivity(), this, hour, minute, true);
		}

		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			// Only hour and minute change; the calendar's date stays as set in onCreateDialog.
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			updateTimeButton();
		}
	}
}
