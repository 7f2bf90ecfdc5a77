package info.selmevia.diary;

import java.io.Serializable;

/**
 * Diary record that is Serializable. The defaults describe an empty, unflagged, non-deleted entry.
 */
public class DiaryDay implements Serializable{
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public String content = "";
	public boolean favorite = false;
	public boolean alarmSet = false;
	public boolean encrypted = false;
	public boolean reminderEnabled = false;
	public boolean deleted = false;

	/** As a cell of the month grid: the weekday (Calendar.SUNDAY..SATURDAY), text colour, label and marks. */
	public int dayOfWeek;
	public int color;
	public boolean thisMonth;
	public String label;
	public boolean hasInfo;
	public boolean holiday;
	public boolean specialDay;
	public boolean workShift;

}
