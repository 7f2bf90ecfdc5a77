/*
 * Builds a statistics screen from the diary database. It shows a come-back-later panel when there
 * are no entries and the stats panel otherwise. It then loads the entries from the last three
 * months and walks them once. That pass counts each entry's words into a cumulative line graph and
 * tallies star ratings into six buckets, which become a bar graph of each bucket's share. The
 * total count, three-month word total and average go into text views. Resuming the screen asks the
 * main activity to show the lock if needed.
 */
package info.selmevia.diary;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;
import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReportActivity extends AppCompatActivity
{
	private Context context = ReportActivity.this;

	private DiaryDbHelper db;
	private LinearLayout comeBackLaterLayout;
	private LinearLayout statLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DiaryUtils.applyActionBarTheme(context, this);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		this.setTitle(context.getString(R.string.action_statistics));

		setContentView(R.layout.activity_report);
		comeBackLaterLayout = (LinearLayout) findViewById(R.id.comeBackLaterLayout);
		statLayout = (LinearLayout) findViewById(R.id.statLayout);

		if (db == null) {
			db = new DiaryDbHelper(context);
		}
		// The panel choice uses the count of all entries, not just the three-month window. Stats
		// can therefore show with an empty window, in which case every bar reads 0 and the average
		// reads 0.
		int count = db.getEntryCount();
		if (count == 0) {
			comeBackLaterLayout.setVisibility(View.VISIBLE);
			statLayout.setVisibility(View.GONE);
		} else {
			comeBackLaterLayout.setVisibility(View.GONE);
			statLayout.setVisibility(View.VISIBLE);
		}

		if (db == null)
			db = new DiaryDbHelper(context);

		tvTotalDiaryPostCount = (TextView) findViewById(R.id.tvTotalDiaryPostCount);
		wordCountDesc2 = (TextView) findViewById(R.id.tvWordCountDesc);
		wordCountAvgDesc2 = (TextView) findViewById(R.id.tvWordCountAvgDesc);
		tvLifeQuality = (TextView) findViewById(R.id.tvLifeQuality);

		int totalCount = db.getEntryCount();
		tvTotalDiaryPostCount.setText(context.getString(R.string.total_rec) + ": " + totalCount);

		// cal2 is set to 23:59:59.000 today before it is copied. The window therefore ends at the
		// end of today and starts at that same time of day three months earlier.
		Calendar cal2 = Calendar.getInstance();
		cal2.set(Calendar.HOUR_OF_DAY, 23);
		cal2.set(Calendar.MINUTE, 59);
		cal2.set(Calendar.SECOND, 59);
		cal2.clear(Calendar.MILLISECOND);

		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(cal2.getTime());
		cal2.add(Calendar.MONTH, -3);

		// Called with the earlier bound (cal2) first and the later bound (cal1) second.
		List<DiaryEntry> entries = db.getEntriesBetween(cal2, cal1);

		//setData
		Line line = new Line();

		int[] starCountArr = new int[]{0, 0, 0, 0, 0, 0};
		int wordCountTotal = 0;
		for (int i=0; i<entries.size(); i++)
		{
			DiaryEntry entry = entries.get(i);
			LinePoint point = new LinePoint();

			// X is the entry's index in the list, not its date, so points are evenly spaced
			// whatever the gaps between entries.
			point.setX(i);

			int wordCount = 0;
			// These scripts are written largely without spaces between words, so for those locales
			// characters are counted instead of words.
			if ( (AppSettings.isChineseLocale == true) ||
					(AppSettings.isJapaneseLocale == true) ||
					(AppSettings.isKoreanLocale == true))
				wordCount = DiaryUtils.countChars(entry.content);
			else
				wordCount = DiaryUtils.countWords(entry.content);

			// Group the 0-10 star rating into six bars
			int barItemPos = 0;
			// A rating outside 1 to 10, including 0, lands in bucket 0. For example, starNum 7
			// goes to bucket 4 and starNum 10 goes to bucket 5.
			if (entry.starNum != 0)
			{
				if ((entry.starNum == 1) || (entry.starNum == 2))
				{
					barItemPos = 1;
				}
				else if( (entry.starNum == 3) || (entry.starNum == 4) )
				{
					barItemPos = 2;
				}
				else if( (entry.starNum == 5) || (entry.starNum == 6) )
				{
					barItemPos = 3;
				}
				else if( (entry.starNum == 7) || (entry.starNum == 8) )
				{
					barItemPos = 4;
				}
				else if ((entry.starNum == 9) || (entry.starNum == 10))
				{
					barItemPos = 5;
				}
				else
				{
					barItemPos = 0;
				}
			}
			else
			{
				barItemPos = 0;
			}

			starCountArr[barItemPos]++;
			wordCountTotal += wordCount;
			// Y is the running total, so the line never falls: entries of 100, 50 and 30 words
			// plot 100, 150 and 180.
			point.setY(wordCountTotal);

			// Thinning limits the number of points, while the totals still count every entry. With
			// 25 entries, indexes 0, 2, …, 24 are plotted (13 points); with 40 entries, indexes 0,
			// 3, …, 39 are plotted (14 points). The final entry can be skipped, so the line may
			// end below the total.
			if (entries.size() > 30)
			{
				if ((i % 3) == 0)
					line.addPoint(point);
			}
			else if (entries.size() > 20)
			{
				if ((i % 2) == 0)
					line.addPoint(point);
			}
			else
			{
				line.addPoint(point);
			}
		}

		line.setColor(Color.parseColor("#90CAF9"));
		wordCountDesc2.setText(context.getString(R.string.word_count_long_3_month) + ": " + wordCountTotal);

		float wordAvg = 0;
		if (entries.size() > 0) {
			// For example, 1200 words over 8 entries gives 150.0, and the format rounds the result
			// to one decimal.
			wordAvg = ((float)wordCountTotal / entries.size());
			wordCountAvgDesc2.setText(context.getString(R.string.word_count_avg_3_month) + ": "
					+ String.format("%.01f", wordAvg));
		}
		else {
			wordCountAvgDesc2.setText(context.getString(R.string.word_count_avg_3_month) + ": 0");
		}

		LineGraph lineGraph = (LineGraph)findViewById(R.id.linegraph);
		lineGraph.addLine(line);
		// The Y range tops out 10% above the final total so the highest point stays below the
		// edge. With zero words the range is 0 to 0.
		lineGraph.setRangeY(0, (float) wordCountTotal * 1.1f);
		lineGraph.setGridColor(Color.TRANSPARENT);
		lineGraph.setOnPointClickedListener(new ReportLineListener(ReportActivity.this));

		// A line needs at least two entries in the window, so one entry or none hides the graph.
		if (entries.size() > 1) {
			lineGraph.setVisibility(View.VISIBLE);
		}
		else {
			lineGraph.setVisibility(View.GONE);
		}

		// Each entry adds one to exactly one bucket, so this sum equals the number of entries in
		// the window.
		int totalAllStar = 0;
		for (int i=0; i!=starCountArr.length; i++)
			totalAllStar += starCountArr[i];

		// At least 1, so with no entry in the range every share is 0 rather than 0 / 0.
		float totalAllStarF = (float)Math.max(totalAllStar, 1);


		// Each bar's value is its bucket's share of the window, from 0 to 1; for example, 3 of 12
		// entries in a bucket gives 0.25. Bars are added in bucket order, 0 to 5.
		ArrayList<Bar> bars = new ArrayList<Bar>();
		Bar bar0 = new Bar();
		bar0.setColor(Color.parseColor("#81C784"));
		bar0.setName(context.getString(R.string.star0));
		bar0.setValue((float) starCountArr[0] / totalAllStarF);

		Bar bar1 = new Bar();
		bar1.setColor(Color.parseColor("#66BB6A"));
		bar1.setName(context.getString(R.string.star1));
		bar1.setValue((float) starCountArr[1] / totalAllStarF);

		Bar bar2 = new Bar();
		bar2.setColor(Color.parseColor("#4CAF50"));
		bar2.setName(context.getString(R.string.star2));
		bar2.setValue((float) starCountArr[2] / totalAllStarF);

		Bar bar3 = new Bar();
		bar3.setColor(Color.parseColor("#43A047"));
		bar3.setName(context.getString(R.string.star3));
		bar3.setValue((float) starCountArr[3] / totalAllStarF);

		Bar bar4 = new Bar();
		bar4.setColor(Color.parseColor("#388E3C"));
		bar4.setName(context.getString(R.string.star4));
		bar4.setValue((float) starCountArr[4] / totalAllStarF);

		Bar bar5 = new Bar();
		bar5.setColor(Color.parseColor("#2E7D32"));
		bar5.setName(context.getString(R.string.star5));
		bar5.setValue((float) starCountArr[5] / totalAllStarF);

		bars.add(bar0);
		bars.add(bar1);
		bars.add(bar2);
		bars.add(bar3);
		bars.add(bar4);
		bars.add(bar5);

		// The bar graph is configured only when the layout contains it.
		BarGraph barGraph = (BarGraph) findViewById(R.id.bargraph);
		if (barGraph != null)
		{
			barGraph.setShowBarText(true);
			barGraph.setTextSize(DiaryUtils.dpToPx(context, 18));
			barGraph.setUnit(" ");
			barGraph.appendUnit(true);
			barGraph.setBars(bars);
			barGraph.setOnBarClickedListener(new ReportBarListener(ReportActivity.this));
		}
	}

	/**
	 * These text views are declared after onCreate but are assigned there before they are used.
	 */
	private TextView tvTotalDiaryPostCount;
	private TextView wordCountDesc2;
	private TextView wordCountAvgDesc2;
	private TextView tvLifeQuality;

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
	@Override
	protected void onResume()
	{
		super.onResume();
		// This runs on every resume, so coming back to this screen goes through the main
		// activity's lock check again.
		MainActivity.showLockIfNeeded(context);
	}
}
