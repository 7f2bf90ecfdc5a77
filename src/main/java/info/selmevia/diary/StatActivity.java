/*
 * Lists every diary entry in record-date order, showing each entry's date and text. onCreate reads
 * all rows of the diary table with a raw query, copies each row into a DiaryEntry, and closes the
 * cursor and database. It keeps the result in the entries field, and the action bar subtitle shows
 * the count. An inner ArrayAdapter renders that field into the list view. Taps on a row go to a
 * separate click listener that receives the activity.
 */
package info.selmevia.diary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class StatActivity  extends AppCompatActivity
{
	private ListView listView;
	private TextView emptyView;
	private StatAdapter adapter;
	Context context = this;

	/**
	 * Shared with StatAdapter, which reads this field directly for its row count and rows.
	 */
	List<DiaryEntry> entries = new ArrayList<DiaryEntry>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DiaryUtils.applyActionBarTheme(context, this);
		setContentView(R.layout.activity_stat);

		SQLiteOpenHelper dbHelper = new DiaryDbHelper(context);

		ArrayList<DiaryEntry> loadedEntries = new ArrayList<DiaryEntry>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// The whole table is read on the main thread before the list is shown, so load time grows
		// with the number of entries.
		Cursor cursor = db.rawQuery("SELECT * FROM diary ORDER BY recordDate", null);

		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				int idIndex;
				int titleIndex;
				int typeIndex;
				int conditionIndex;
				int iconIndex;
				int weatherIndex;
				int starIndex;
				int contentIndex;
				int memoIndex;
				int tagIndex;
				int linkIndex;
				int locationIndex;
				int recordDateIndex;
				int createIndex;

				// Column positions are looked up by name for every row; getColumnIndex returns -1
				// for a column the table lacks.
				idIndex = cursor.getColumnIndex("idpk");
				titleIndex = cursor.getColumnIndex("title");
				typeIndex = cursor.getColumnIndex("typeIdfk");
				conditionIndex = cursor.getColumnIndex("conditionIdfk");

				iconIndex = cursor.getColumnIndex("iconIndexNum");
				weatherIndex = cursor.getColumnIndex("weatherIndexNum");
				starIndex = cursor.getColumnIndex("starNum");

				contentIndex = cursor.getColumnIndex("content");
				memoIndex = cursor.getColumnIndex("memo");
				tagIndex = cursor.getColumnIndex("tag");
				linkIndex = cursor.getColumnIndex("link");
				locationIndex = cursor.getColumnIndex("location");

				recordDateIndex = cursor.getColumnIndex("recordDate");
				createIndex = cursor.getColumnIndex("createDate");


				// These columns are read as text and then parsed. A null or non-numeric value
				// makes parseInt or parseLong throw NumberFormatException, which onCreate does not
				// catch.
				int id = Integer.parseInt(cursor.getString(idIndex));
				String title = cursor.getString(titleIndex);
				long typeId = Long.parseLong(cursor.getString(typeIndex));
				long conditionId = Long.parseLong(cursor.getString(conditionIndex));
				long iconIndexNum = Long.parseLong(cursor.getString(iconIndex));
				long weatherIndexNum = Long.parseLong(cursor.getString(weatherIndex));
				long starNum = Long.parseLong(cursor.getString(starIndex));
				String content = cursor.getString(contentIndex);

				String memo = cursor.getString(memoIndex);
				String tag = cursor.getString(tagIndex);
				String link = cursor.getString(linkIndex);
				String location = cursor.getString(locationIndex);

				String recordDate = cursor.getString(recordDateIndex);
				String createDate = cursor.getString(createIndex);


				DiaryEntry entry = new DiaryEntry();

				entry.idpk = id;
				entry.title = title;

				entry.typeIdfk = typeId;
				entry.conditionIdfk = conditionId;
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

				loadedEntries.add(entry);

				cursor.moveToNext();
			}
		}
		// Every value is already copied into DiaryEntry objects, so the cursor and database can
		// close before the list is built.
		cursor.close();
		db.close();

		entries = loadedEntries;
		dbHelper.close();

		emptyView = (TextView) findViewById(R.id.emptyView);
		listView = (ListView) findViewById(R.id.lvMain);
		// The empty view replaces the list whenever the adapter reports zero rows.
		listView.setEmptyView(emptyView);

		// Built after entries is assigned, so the base adapter receives the loaded list.
		adapter = new StatAdapter(context, R.layout.stat_diary_list_row);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new StatItemClickListener(StatActivity.this));
		// A failure in action bar setup is printed and does not stop the screen. The subtitle
		// formats the entry count into the num_record string.
		try
		{
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
			{
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getString(R.string.stat));
				actionBar.setSubtitle(getString(R.string.num_record, entries.size()));
            }
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				finish();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * getCount and getView read the outer entries field rather than the list given to the base
	 * class, so rows follow whatever that field refers to.
	 */
	class StatAdapter extends ArrayAdapter<DiaryEntry>
	{

		int layoutResId;

		public StatAdapter (Context context, int layoutResId)
		{
			super(context, layoutResId, entries);
			this.layoutResId = layoutResId;
		}
		@Override
		public int getCount()
		{
			// A null field yields an empty list rather than a NullPointerException.
			if (entries == null)
			{
				return 0;
			}
			return entries.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			EntryViewHolder holder;


			// A new row is inflated and its holder stored as the tag. A recycled row reuses that
			// holder, so findViewById is not repeated.
			if (convertView == null)
			{
				convertView = View.inflate(getContext(), layoutResId, null);
				holder = new EntryViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (EntryViewHolder) convertView.getTag();
			}

			DiaryEntry entry = entries.get(position);

			holder.dateView.setText(entry.recordDate);
			holder.nameView.setText(entry.content);
			return convertView;
		}
	}

	/**
	 * Caches a row's date and text views, found once when the row is inflated.
	 */
	static class EntryViewHolder
	{
		public TextView dateView;
		public TextView nameView;

		public EntryViewHolder(View view)
		{
			this.dateView = (TextView) view.findViewById(R.id.tvDate);
			this.nameView = (TextView) view.findViewById(R.id.tvName);

		}
	}
}
