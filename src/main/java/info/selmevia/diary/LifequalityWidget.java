/*
 * Draws the home-screen widget that summarises diary ratings over roughly the last three months. A
 * broadcast, such as the one requestUpdate sends, reaches onReceive, which calls onUpdate with
 * every placed widget id. onUpdate reloads AppSettings and may start BGService. While the screen
 * is on, it inflates a detached layout and fills it from DiaryDbHelper with either an empty-table
 * notice or a bar graph of rating groups. It then renders that layout into a bitmap and pushes it
 * through RemoteViews together with a click intent for MainActivity.
 */
package info.selmevia.diary;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;
import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LinePoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.android.lock.LockUtils;

public class LifequalityWidget extends AppWidgetProvider {
	/**
	 * Static, so one manager is shared by every instance of this provider and filled on first use
	 * in onUpdate. There the parameter of the same name shadows it, which is why the code reaches
	 * it through this.
	 */
	private static AppWidgetManager appWidgetManager;
	private PowerManager powerManager;

	/**
	 * Sends an explicit broadcast to this provider with no action; onReceive then redraws every
	 * placed widget.
	 */
	public static void requestUpdate(Context context) {
		Intent i = new Intent();
		i.setClass(context, LifequalityWidget.class);
		context.sendBroadcast(i);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// Whatever the broadcast's action, it ends in a full redraw when at least one widget is
		// placed; with none placed, nothing is drawn.
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] allWidgetIds = manager.getAppWidgetIds(new ComponentName(context, LifequalityWidget.class));
		if (allWidgetIds.length > 0) {
			onUpdate(context, manager, allWidgetIds);
		}

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		if (context == null)

			return;
		else {
			AppSettings.getInstance(context).loadSettings();

			if (this.appWidgetManager == null) { // initialization
				this.appWidgetManager = AppWidgetManager.getInstance(context);
			}
			if (this.powerManager == null) {
				this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			}

			// BGService is started here only when DiaryUtils.supportsNotificationChannels is false
			// and BGService.appContext is still null.
			if (!DiaryUtils.supportsNotificationChannels()) {
				if ( BGService.appContext == null ) {
					Intent i = new Intent();
					i.setClass(context, BGService.class);
					context.startService(i);
				}
			}
		}

		if (context != null) {
			ComponentName componentName = new ComponentName(context, LifequalityWidget.class);
			// Get all ids
			int[] allWidgetIds = this.appWidgetManager.getAppWidgetIds(componentName);

			// With the screen off nothing is rendered, and the widget keeps its previous image
			// until a later broadcast.
			if (powerManager.isScreenOn()) {
				if (allWidgetIds.length > 0) {

					// The widget itself shows only an image. The real layout is inflated below as
					// a detached view and later drawn into a bitmap for this RemoteViews
					// ImageView.
					RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.lifequality_widget);

					LayoutInflater li = LayoutInflater.from(context);
					View widgetView = li.inflate(R.layout.dynamic_lifequality_widget, null);
					widgetView.setDrawingCacheEnabled(true);

					LinearLayout comeBackLaterLayout = (LinearLayout) widgetView.findViewById(R.id.comeBackLaterLayout);
					LinearLayout statLayout = (LinearLayout) widgetView.findViewById(R.id.statLayout);

					DiaryDbHelper db = new DiaryDbHelper(context);
					// An empty table shows the come-back-later layout instead of statistics; the
					// bitmap is still drawn and pushed below.
					if (db.getEntryCount() == 0) {
						comeBackLaterLayout.setVisibility(View.VISIBLE);
						statLayout.setVisibility(View.GONE);
					} else {
						comeBackLaterLayout.setVisibility(View.GONE);
						statLayout.setVisibility(View.VISIBLE);

						
						// 1. set dates
						Calendar cal1 = Calendar.getInstance();

						// cal2 ends as 23:59:59 today and cal1 as the same moment three months
						// earlier. getEntriesBetween then moves cal1 to the start of its day, so
						// the range runs from midnight three months back through the end of today.
						cal1.set(Calendar.HOUR_OF_DAY, 23);
						cal1.set(Calendar.MINUTE, 59);
						cal1.set(Calendar.SECOND, 59);
						cal1.clear(Calendar.MILLISECOND);
						Calendar cal2 = Calendar.getInstance();
						cal2.setTime(cal1.getTime());

						cal1.add(Calendar.MONTH, -3);

						// 2. get entries from db
						List<DiaryEntry> entries = db.getEntriesBetween(cal1, cal2);

						Line line = new Line();
						
						int star0 = 0;
						int star1 = 0;
						int star2 = 0;
						int star3 = 0;
						int star4 = 0;
						int star5 = 0;
						
						int sum = 0;
						
						for (int i = 0; i != entries.size(); i++) {
							DiaryEntry entry = entries.get(i);
						
							LinePoint point = new LinePoint();
							point.setX(i);
						
							int count = 0;
							if (AppSettings.isChineseLocale || AppSettings.isJapaneseLocale || AppSettings.isKoreanLocale) {
								count = DiaryUtils.countChars(entry.content);
							} else {
								count = DiaryUtils.countWords(entry.content);
							}
						
							// two star values make up one rating group
							int starIndex = 0;
							
							// Values 1 to 10 map in pairs to groups 1 to 5, so 7 or 8 goes to
							// group 4. A value of 0, or any value outside 1 to 10, leaves
							// starIndex 0 and is counted in star0.
							if (entry.starNum != 0L) {
								if (entry.starNum == 1L || entry.starNum == 2L) {
									starIndex = 1;
								} else if (entry.starNum == 3L || entry.starNum == 4L) {
									starIndex = 2;
								} else if (entry.starNum == 5L || entry.starNum == 6L) {
									starIndex = 3;
								} else if (entry.starNum == 7L || entry.starNum == 8L) {
									starIndex = 4;
								} else if (entry.starNum == 9L || entry.starNum == 10L) {
									starIndex = 5;
								}
							}
						
							if (starIndex == 1) {
								star1++;
							} else if (starIndex == 2) {
								star2++;
							} else if (starIndex == 3) {
								star3++;
							} else if (starIndex == 4) {
								star4++;
							} else if (starIndex == 5) {
								star5++;
							} else {
								star0++;
							}

							sum += count;
							point.setY(sum);
						
							if (entries.size() > 30) { // too much data
								if (i % 3 == 0) {
									line.addPoint(point);
								}
							} else if (entries.size() > 20) { // reduce data
								if (i % 2 == 0) {
									line.addPoint(point);
								}
							} else {
								line.addPoint(point);
							}
						}
						
						// The number of entries in the range, at least 1. Being a float, the
						// divisions below give fractions, e.g. 2 of 8 gives 0.25; with no entry in
						// the range every ratio is 0.
						float totalCount = Math.max(star0 + star1 + star2 + star3 + star4 + star5, 1);
						
						// Six bars in fixed order, group 0 to 5, each holding its group's share of
						// the entries. With 10 entries of which 3 are in group 4, bar4 gets 0.3,
						// and when there are entries the six shares add up to 1.
						ArrayList<Bar> bars = new ArrayList<Bar>();
						
						Bar bar0 = new Bar();
						bar0.setColor(Color.parseColor("#81C784"));
						bar0.setName(context.getString(R.string.star0));
						bar0.setValue(star0 / totalCount);
						
						Bar bar1 = new Bar();
						bar1.setColor(Color.parseColor("#66BB6A"));
						bar1.setName(context.getString(R.string.star1));
						bar1.setValue(star1 / totalCount);
						
						Bar bar2 = new Bar();
						bar2.setColor(Color.parseColor("#4CAF50"));
						bar2.setName(context.getString(R.string.star2));
						bar2.setValue(star2 / totalCount);
						
						Bar bar3 = new Bar();
						bar3.setColor(Color.parseColor("#43A047"));
						bar3.setName(context.getString(R.string.star3));
						bar3.setValue(star3 / totalCount);
						
						Bar bar4 = new Bar();
						bar4.setColor(Color.parseColor("#388E3C"));
						bar4.setName(context.getString(R.string.star4));
						bar4.setValue(star4 / totalCount);
						
						Bar bar5 = new Bar();
						bar5.setColor(Color.parseColor("#2E7D32"));
						bar5.setName(context.getString(R.string.star5));
						bar5.setValue(star5 / totalCount);
						
						bars.add(bar0);
						bars.add(bar1);
						bars.add(bar2);
						bars.add(bar3);
						bars.add(bar4);
						bars.add(bar5);
						
						// If the layout has no graph view, the bars are not shown. The text size
						// of 18 is multiplied by density to get pixels.
						BarGraph graph = (BarGraph) widgetView.findViewById(R.id.bargraph);
						if (graph != null) {
							graph.setShowBarText(true);
							float density = context.getResources().getDisplayMetrics().density;
							graph.setTextSize(18 * density);
							graph.setUnit(" ");
							graph.appendUnit(true);
							graph.setBars(bars);
							graph.setOnBarClickedListener(new BarGraphListener(this));
						}
					}

					// draw the view into a bitmap and set it to the widget view
					Bitmap bitmap = null;

					// The bitmap is 512 by 336 pixels unless 80% of the configured screen width in
					// pixels is larger. For example, screen_width_dp 400 at density 2 gives 800
					// px, and 0.8 of that is 640, which exceeds 512. The width becomes 640 and the
					// height 640 / 1.523, truncated to 420. The default 512 by 336 has about the
					// same aspect ratio.
					float density = context.getResources().getDisplayMetrics().density;
					float screenWidthPx = context.getResources().getInteger(R.integer.screen_width_dp)
							* density;
					int width = 512;
					int height = 336;

					float ratio = 0.80f;
					float newWidth = ratio * screenWidthPx;

					if (newWidth > width) {
						width = (int) newWidth;
						height = (int) (width / 1.523f);
					}
					// The view is measured at exactly that size and laid out at the origin. A
					// detached view has no size until then, so both steps must come before the
					// drawing cache is read.
					widgetView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
					widgetView.layout(0, 0, widgetView.getMeasuredWidth(), widgetView.getMeasuredHeight());
				
					// get bitmap
					bitmap = widgetView.getDrawingCache();
					
					view.setImageViewBitmap(R.id.ivImage, bitmap);

					// Each helper method already closed its own connection; this closes any
					// database the helper still has open.
					db.close();

					// Launch MainActivity upon widget click
					Intent intent = new Intent(context, MainActivity.class);
					PendingIntent pendingIntent = LockUtils.createActivityPendingIntent(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					// Attach an on-click listener to the widget
					view.setOnClickPendingIntent(R.id.mainFragmentHolder, pendingIntent);
					
					// Tell the AppWidgetManager to perform an update on the current app widget
					this.appWidgetManager.updateAppWidget(componentName, view);
					
				} // if
			}
		}
	}
}
