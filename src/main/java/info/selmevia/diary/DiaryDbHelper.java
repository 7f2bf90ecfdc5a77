/*
 * Stores diary entries in one SQLite table and converts between its rows and DiaryEntry objects.
 * Every public method opens the database through SQLiteOpenHelper, does a single insert, update,
 * delete, count or query, and closes it again before returning, so no connection is held between
 * calls. Record dates are kept as text and compared as text: getEntriesBetween and searchEntries
 * compare recordDate with strings from DiaryUtils.formatDateTime and order by it.
 * AppSettings.sortingIndex picks ascending or descending order. Create and modify times are
 * written with the shared dateFormat pattern at insert and update time.
 */
package info.selmevia.diary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DiaryDbHelper extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on an existing
	 * database, which here only logs and leaves the table as it is.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "diary";

	private String TAG = DiaryDbHelper.class.getName();

	// Diary table name
	private static final String TABLE_DIARY = "diary";

	// Diary Table Columns names
	private static final String COLUMN_IDPK = "idpk";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_TYPEIDFK = "typeIdfk";
	private static final String COLUMN_CONDITIONIDFK = "conditionIdfk";
	private static final String COLUMN_ICONINDEXNUM = "iconIndexNum";
	private static final String COLUMN_WEATHERINDEXNUM = "weatherIndexNum";
	private static final String COLUMN_STARNUM = "starNum";
	private static final String COLUMN_CONTENT = "content";
	private static final String COLUMN_MEMO = "memo";
	private static final String COLUMN_TAG = "tag";
	private static final String COLUMN_LINK = "link";
	private static final String COLUMN_LOCATION = "location";
	private static final String COLUMN_RECORDDATE = "recordDate";
	private static final String COLUMN_CREATEDATE = "createDate";
	private static final String COLUMN_MODIFYDATE = "modifyDate";

	/**
	 * Pattern for createDate and modifyDate. It is fixed-width with the most significant field
	 * first, so text order matches time order. It formats in the device's default time zone.
	 */
	final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public DiaryDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps SQLite from handing out the ids of deleted rows again. The
		// createDate default applies only when an insert leaves that column out, and insertEntry
		// always supplies it.
		String CREATE_DIARY_TABLE = "CREATE TABLE " + TABLE_DIARY + " (" +
				COLUMN_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COLUMN_TITLE + " TEXT, " +
				COLUMN_TYPEIDFK + " INTEGER, " +
				COLUMN_CONDITIONIDFK + " INTEGER, " +
				COLUMN_ICONINDEXNUM + " INTEGER, " +
				COLUMN_WEATHERINDEXNUM + " INTEGER, " +
				COLUMN_STARNUM + " INTEGER, " +
				COLUMN_CONTENT + " TEXT, " +
				COLUMN_MEMO + " TEXT, " +
				COLUMN_TAG + " TEXT, " +
				COLUMN_LINK + " TEXT, " +
				COLUMN_LOCATION + " TEXT, " +
				COLUMN_RECORDDATE + " TIMESTAMP, " +
				COLUMN_CREATEDATE + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
				COLUMN_MODIFYDATE + " TIMESTAMP " +
				");";
		db.execSQL(CREATE_DIARY_TABLE);
		Log.d(TAG, "Creating DB...");
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs the version pair; the table is not changed, and onCreate is not run again for
		// an existing database.
		Log.d(TAG, "Upgrade DB from v" + oldVersion + " to v" + newVersion);
	}

	/**** CRUD Operations ****/

	// Create an entry
	public long insertEntry(DiaryEntry entry) {
		// One timestamp is taken, so createDate and modifyDate of a new row are identical.
		Date now = new Date();

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		// idpk is not put, so SQLite assigns the next id, which insert returns below.
		values.put(COLUMN_TITLE, entry.title);
		values.put(COLUMN_TYPEIDFK, entry.typeIdfk);
		values.put(COLUMN_CONDITIONIDFK, entry.conditionIdfk);
		values.put(COLUMN_ICONINDEXNUM, entry.iconIndexNum);
		values.put(COLUMN_WEATHERINDEXNUM, entry.weatherIndexNum);
		values.put(COLUMN_STARNUM, entry.starNum);
		values.put(COLUMN_CONTENT, entry.content);
		values.put(COLUMN_MEMO, entry.memo);
		values.put(COLUMN_TAG, entry.tag);
		values.put(COLUMN_LINK, entry.link);
		values.put(COLUMN_LOCATION, entry.location);
		// Stored as given. Range queries compare it as text with DiaryUtils.formatDateTime output,
		// so it must follow that layout for those queries to find the row.
		values.put(COLUMN_RECORDDATE, entry.recordDate);

		values.put(COLUMN_MODIFYDATE, dateFormat.format(now));
		values.put(COLUMN_CREATEDATE, dateFormat.format(now));

		// 3. insert
		long newId = db.insert(TABLE_DIARY, // table
				null, // nullColumnHack
				values); // key/value -> keys = column names/ values = column
							// values

		// 4. close
		db.close();

		// The new row id from SQLiteDatabase.insert, or -1 if the insert failed.
		return newId;
	}

	// Deleting single entry
	public void deleteEntry(DiaryEntry entry) {

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. delete
		db.delete(TABLE_DIARY, //table name
				COLUMN_IDPK + "=?", // where id=?
				new String[] { String.valueOf(entry.idpk) }); // selections arg

		// 3. close
		db.close();

	}

	// Get entries between two days, ordered by record date
	public List<DiaryEntry> getEntriesBetween(Calendar cal1, Calendar cal2) {
		// The caller's Calendar objects are changed in place: cal1 moves to the first millisecond
		// of its day and cal2 to 23:59:59 of its day, so the range covers both whole days.
		cal1.set(Calendar.HOUR_OF_DAY, 0);
		cal1.set(Calendar.MINUTE, 0);
		cal1.set(Calendar.SECOND, 0);
		cal1.set(Calendar.MILLISECOND, 0);
		Date rangeStartDate = cal1.getTime();

		cal2.set(Calendar.HOUR_OF_DAY, 23);
		cal2.set(Calendar.MINUTE, 59);
		cal2.set(Calendar.SECOND, 59);
		Date rangeEndDate = cal2.getTime();

		List<DiaryEntry> entryList = new ArrayList<DiaryEntry>();

		// 1. build the query
		String orderBy = "";
		// sortingIndex 0 gives oldest first; every other value gives newest first.
		if (AppSettings.sortingIndex == 0) { // from old to new
			orderBy = " ASC";
		} else {
			orderBy = " DESC";
		}

		// The WHERE clause comes from buildDateRangeClause with the dates already in the SQL text,
		// so rawQuery below takes no arguments.
		String queryStr = "SELECT * FROM " + TABLE_DIARY
				+ " WHERE "
				+ buildDateRangeClause(rangeStartDate, rangeEndDate) + " ORDER BY "
				+ COLUMN_RECORDDATE + orderBy;

		// 2. get reference to readable DB
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(queryStr, null);

		// 3. go over each row, build entry and add it to list
		if (cursor.moveToFirst()) {
			do {
				int idpkIndex = cursor.getColumnIndex(COLUMN_IDPK);
				int titleIndex = cursor.getColumnIndex(COLUMN_TITLE);
				int typeIndex = cursor.getColumnIndex(COLUMN_TYPEIDFK);
				int conditionIndex = cursor.getColumnIndex(COLUMN_CONDITIONIDFK);
				int iconIndex = cursor.getColumnIndex(COLUMN_ICONINDEXNUM);
				int weatherIndex = cursor.getColumnIndex(COLUMN_WEATHERINDEXNUM);
				int starIndex = cursor.getColumnIndex(COLUMN_STARNUM);
				int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
				int memoIndex = cursor.getColumnIndex(COLUMN_MEMO);
				int tagIndex = cursor.getColumnIndex(COLUMN_TAG);
				int linkIndex = cursor.getColumnIndex(COLUMN_LINK);
				int locationIndex = cursor.getColumnIndex(COLUMN_LOCATION);
				int recordDateIndex = cursor.getColumnIndex(COLUMN_RECORDDATE);
				int createDateIndex = cursor.getColumnIndex(COLUMN_CREATEDATE);

				// Numeric columns are read as text and parsed, so each of them must hold a number
				// for parsing to succeed.
				int idpk = Integer.parseInt(cursor.getString(idpkIndex));
				String title = cursor.getString(titleIndex);
				long typeidfk = Long.parseLong(cursor.getString(typeIndex));
				long conditionidfk = Long.parseLong(cursor.getString(conditionIndex));
				long iconIndexNum = Long.parseLong(cursor.getString(iconIndex));
				long weatherIndexNum = Long.parseLong(cursor.getString(weatherIndex));
				long starNum = Long.parseLong(cursor.getString(starIndex));
				String content = cursor.getString(contentIndex);
				String memo = cursor.getString(memoIndex);
				String tag = cursor.getString(tagIndex);
				String link = cursor.getString(linkIndex);
				String location = cursor.getString(locationIndex);
				String recordDate = cursor.getString(recordDateIndex);
				String createDate = cursor.getString(createDateIndex);

				// Unlike cursorToEntry, NULL text columns stay null here, and modifyDate is not
				// read.
				DiaryEntry entry = new DiaryEntry();
				entry.idpk = idpk;
				entry.title = title;
				entry.typeIdfk = typeidfk;
				entry.conditionIdfk = conditionidfk;
				entry.iconIndexNum = iconIndexNum;
				entry.weatherIndexNum = weatherIndexNum;
				entry.starNum = starNum;
				entry.content = content;
				entry.memo = memo;
				entry.tag = tag;
				entry.link = link;
				entry.location = location;
				entry.recordDate = recordDate;
				entry.createDate = createDate;
				entryList.add(entry);
			} while (cursor.moveToNext());
		}
		// The cursor reads through the database connection, so it is closed first.
		cursor.close();
		// 5. close
		db.close();

		return entryList;

	}
	/**
	 * Builds an inclusive BETWEEN condition on recordDate, padded with spaces so it can be spliced
	 * between other SQL words. Both ends are formatted by DiaryUtils.formatDateTime and wrapped in
	 * single quotes as text literals.
	 */
	public String buildDateRangeClause(Date rangeStart, Date rangeEnd) {

		String queryStr = " " + COLUMN_RECORDDATE + " BETWEEN '"

				+ DiaryUtils.formatDateTime(rangeStart) + "' AND '"

				+ DiaryUtils.formatDateTime(rangeEnd) + "' ";

		return queryStr;

	}
	// Get entries between two times whose title or content holds the text, ordered by record date
	public List<DiaryEntry> searchEntries(String text, Date rangeStart, Date rangeEnd) {
		// Two placeholders take the LIKE pattern and two take the date bounds, bound in that order
		// by the argument array below. The bounds are used exactly as given, with no widening to
		// whole days.
		String queryStr = "SELECT * FROM " + TABLE_DIARY + " WHERE (" + COLUMN_TITLE + " LIKE ? OR "
				+ COLUMN_CONTENT + " LIKE ?) AND " + COLUMN_RECORDDATE + " BETWEEN ? AND ? ORDER BY "
				+ COLUMN_RECORDDATE + (AppSettings.sortingIndex == 0 ? " ASC" : " DESC");
		// Wrapping the text in % lets it match anywhere, and any % or _ inside it act as LIKE
		// wildcards. An empty text matches every non-null title or content. SQLite's LIKE ignores
		// case only for ASCII letters.
		String like = "%" + text + "%";

		List<DiaryEntry> entryList = new ArrayList<DiaryEntry>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(queryStr, new String[] { like, like,
				DiaryUtils.formatDateTime(rangeStart), DiaryUtils.formatDateTime(rangeEnd) });
		// A fresh cursor sits before the first row, so moveToNext alone visits every row, and the
		// loop does nothing on an empty result.
		while (cursor.moveToNext()) {
			entryList.add(cursorToEntry(cursor));
		}
		cursor.close();
		db.close();
		return entryList;
	}
	// Get Single Entry by ID
	public DiaryEntry getEntry(int id) {

		// 1. get reference to readable DB
		SQLiteDatabase db = this.getReadableDatabase();

		// 2. build query
		Cursor cursor =
				db.query(TABLE_DIARY,  // a. table
						new String[] {  
								COLUMN_IDPK, 
								COLUMN_TITLE,
								COLUMN_TYPEIDFK,
								COLUMN_CONDITIONIDFK,
								COLUMN_ICONINDEXNUM,
								COLUMN_WEATHERINDEXNUM, 
								COLUMN_STARNUM,
								COLUMN_CONTENT, 
								COLUMN_MEMO, 
								COLUMN_TAG, 
								COLUMN_LINK, 
								COLUMN_LOCATION,
								COLUMN_RECORDDATE,
								COLUMN_CREATEDATE,
								COLUMN_MODIFYDATE }, // b. column names
								COLUMN_IDPK + "=?",  // c. selections
								new String[] { String.valueOf(id) }, // d. selections args
								null, // e. group by
								null, // f. having
								null, // g. order by
								null); // h. limit

		// 3. if we got results get the first one
		if (cursor != null) {
			// With no row for the id, moveToFirst is false and null is returned after closing both
			// cursor and database.
			if(!cursor.moveToFirst()) {
				cursor.close();
				db.close();
				return null;
			}

			int idpkIndex = cursor.getColumnIndex(COLUMN_IDPK);
			int titleIndex = cursor.getColumnIndex(COLUMN_TITLE);
			int typeIndex = cursor.getColumnIndex(COLUMN_TYPEIDFK);
			int conditionIndex = cursor.getColumnIndex(COLUMN_CONDITIONIDFK);
			int iconIndex = cursor.getColumnIndex(COLUMN_ICONINDEXNUM);
			int weatherIndex = cursor.getColumnIndex(COLUMN_WEATHERINDEXNUM);
			int starIndex = cursor.getColumnIndex(COLUMN_STARNUM);
			int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
			int memoIndex = cursor.getColumnIndex(COLUMN_MEMO);
			int tagIndex = cursor.getColumnIndex(COLUMN_TAG);
			int linkIndex = cursor.getColumnIndex(COLUMN_LINK);
			int locationIndex = cursor.getColumnIndex(COLUMN_LOCATION);
			int recordDateIndex = cursor.getColumnIndex(COLUMN_RECORDDATE);
			int createDateIndex = cursor.getColumnIndex(COLUMN_CREATEDATE);
			int modifyDateIndex = cursor.getColumnIndex(COLUMN_MODIFYDATE);

			int idpk = Integer.parseInt(cursor.getString(idpkIndex));
			String title = cursor.getString(titleIndex);
			long typeidfk = Long.parseLong(cursor.getString(typeIndex));
			long conditionidfk = Long.parseLong(cursor.getString(conditionIndex));
			long iconIndexNum = Long.parseLong(cursor.getString(iconIndex));
			long weatherIndexNum = Long.parseLong(cursor.getString(weatherIndex));
			long starNum = Long.parseLong(cursor.getString(starIndex));
			String content = cursor.getString(contentIndex);
			String memo = cursor.getString(memoIndex);
			String tag = cursor.getString(tagIndex);
			String link = cursor.getString(linkIndex);
			String location = cursor.getString(locationIndex);
			String recordDate = cursor.getString(recordDateIndex);
			String createDate = cursor.getString(createDateIndex);
			String modifyDate = cursor.getString(modifyDateIndex);

			// Built through the full constructor, so modifyDate is filled here, unlike in
			// getEntriesBetween.
			DiaryEntry entry = new DiaryEntry(idpk, title,
					typeidfk, 
					conditionidfk, 
					iconIndexNum,
					weatherIndexNum,
					starNum,
					content, memo, tag, link, location, recordDate,
					createDate, modifyDate);

			// 5. return entry
			cursor.close();
			db.close();
			return entry;
		}
		// Reached only when the query returned no cursor.
		db.close();
		return null;
	}
	/**
	 * Converts the row the cursor currently points at; the caller positions the cursor and closes
	 * it. The cursor must hold every column named here, since getColumnIndex gives -1 for a
	 * missing one.
	 */
	public static DiaryEntry cursorToEntry(Cursor cursor) {
		int idpkIndex = cursor.getColumnIndex(COLUMN_IDPK);
		int titleIndex = cursor.getColumnIndex(COLUMN_TITLE);
		int typeIndex = cursor.getColumnIndex(COLUMN_TYPEIDFK);
		int conditionIndex = cursor.getColumnIndex(COLUMN_CONDITIONIDFK);
		int iconIndex = cursor.getColumnIndex(COLUMN_ICONINDEXNUM);
		int weatherIndex = cursor.getColumnIndex(COLUMN_WEATHERINDEXNUM);
		int starIndex = cursor.getColumnIndex(COLUMN_STARNUM);
		int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
		int memoIndex = cursor.getColumnIndex(COLUMN_MEMO);
		int tagIndex = cursor.getColumnIndex(COLUMN_TAG);
		int linkIndex = cursor.getColumnIndex(COLUMN_LINK);
		int locationIndex = cursor.getColumnIndex(COLUMN_LOCATION);
		int recordDateIndex = cursor.getColumnIndex(COLUMN_RECORDDATE);
		int createDateIndex = cursor.getColumnIndex(COLUMN_CREATEDATE);
		int modifyDateIndex = cursor.getColumnIndex(COLUMN_MODIFYDATE);

		int idpk = Integer.parseInt(cursor.getString(idpkIndex));
		String title = cursor.getString(titleIndex);
		long typeidfk = Long.parseLong(cursor.getString(typeIndex));
		long conditionidfk = Long.parseLong(cursor.getString(conditionIndex));
		long iconIndexNum = Long.parseLong(cursor.getString(iconIndex));
		long weatherIndexNum = Long.parseLong(cursor.getString(weatherIndex));
		long starNum = Long.parseLong(cursor.getString(starIndex));
		String content = cursor.getString(contentIndex);
		String memo = cursor.getString(memoIndex);
		String tag = cursor.getString(tagIndex);
		String link = cursor.getString(linkIndex);
		String location = cursor.getString(locationIndex);
		String recordDate = cursor.getString(recordDateIndex);
		String createDate = cursor.getString(createDateIndex);
		String modifyDate = cursor.getString(modifyDateIndex);

		DiaryEntry entry = new DiaryEntry();
		entry.idpk = idpk;
		entry.title = title;
		entry.typeIdfk = typeidfk;
		entry.conditionIdfk = conditionidfk;
		entry.iconIndexNum = iconIndexNum;
		entry.weatherIndexNum = weatherIndexNum;
		entry.starNum = starNum;
		entry.content = content;
		entry.memo = memo;
		entry.tag = tag;
		entry.link = link;
		entry.location = location;
		entry.recordDate = recordDate;
		entry.createDate = createDate;

		// Only title, content and location get an empty-string default for NULL; memo, tag and
		// link keep null.
		if (entry.title == null)
			entry.title = "";
		if (entry.content == null)
			entry.content = "";
		if (entry.location == null)
			entry.location = "";

		return entry;
	}

	// Get Entries Count
	public int getEntryCount() {
		// Counts rows by running a full select and taking the cursor's row count; an empty table
		// gives 0.
		String countQuery = "SELECT * FROM " + TABLE_DIARY;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);

		int count = cursor.getCount();
		cursor.close();
		db.close();

		return count;
	}

	// Update Single Entry
	public int updateEntry(DiaryEntry entry) {
		Date now = new Date();

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		values.put(COLUMN_TITLE, entry.title);
		values.put(COLUMN_TYPEIDFK, entry.typeIdfk);
		values.put(COLUMN_CONDITIONIDFK, entry.conditionIdfk);
		values.put(COLUMN_ICONINDEXNUM, entry.iconIndexNum);
		values.put(COLUMN_WEATHERINDEXNUM, entry.weatherIndexNum);
		values.put(COLUMN_STARNUM, entry.starNum);
		values.put(COLUMN_CONTENT, entry.content);
		values.put(COLUMN_MEMO, entry.memo);
		values.put(COLUMN_TAG, entry.tag);
		values.put(COLUMN_LINK, entry.link);
		values.put(COLUMN_LOCATION, entry.location);
		values.put(COLUMN_RECORDDATE, entry.recordDate);
		// modifyDate is refreshed on every update. createDate is not in values, so the stored
		// creation time is kept.
		values.put(COLUMN_MODIFYDATE, dateFormat.format(now));

		// 3. updating row        
		int i = db.update(TABLE_DIARY, //table
				values,  // column/value
				COLUMN_IDPK + "=?",   // selections
				new String[] { String.valueOf(entry.idpk) }); //selection args

		// 4. close
		db.close();

		// Number of rows changed: 1 when a row has entry.idpk, 0 when none does, since idpk is the
		// primary key.
		return i;
	}
}
