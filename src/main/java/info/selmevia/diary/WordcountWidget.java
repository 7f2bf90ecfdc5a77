/*
 * Home-screen widget that draws diary statistics as a bitmap. sendUpdate broadcasts to this
 * provider, and onReceive turns any broadcast into an onUpdate call while widgets exist. onUpdate
 * loads settings and caches the AppWidgetManager in a static field and the PowerManager in an
 * instance field. When the screen is on, it inflates a stats layout offscreen and fills it from
 * the database with the total entry count plus the last three months' word total, average and
 * cumulative graph. It captures the layout through the drawing cache and pushes it, with a tap
 * action that opens MainActivity, to every widget instance.
 */
package info.selmevia.diary;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.lock.LockUtils;
import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;

import java.util.Calendar;
import java.util.List;

public class WordcountWidget extends AppWidgetProvider {
    private PowerManager powerManager;
    /**
     * Static so later provider instances reuse it; only onUpdate assigns it, so onUpdate must run
     * before any other use.
     */
    private static AppWidgetManager appWidgetManager;

    /**
     * The explicit intent has no action; onReceive handles it anyway because it refreshes on every
     * broadcast.
     */
    public static void sendUpdate(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WordcountWidget.class);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive already calls onUpdate for the standard update action, so that action
        // draws twice; other broadcasts draw only through the call below.
        super.onReceive(context, intent);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, WordcountWidget.class));
        if (appWidgetIds.length > 0) {
            onUpdate(context, manager, appWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        if (context != null) {
            final AppSettings appSettings = AppSettings.getInstance(context);
            appSettings.loadSettings();

            if (WordcountWidget.appWidgetManager == null) {
                WordcountWidget.appWidgetManager = AppWidgetManager.getInstance(context);
            }
            // Cached per provider instance and needed below for the screen check.
            if (this.powerManager == null) {
                this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            }

            // The background service is started only on systems without notification channels, and
            // only while its appContext is still null.
            if (!DiaryUtils.supportsNotificationChannels() && BGService.appContext == null) {
                BGService.startBgService(context);
            }
        }

        if (context != null) {
            ComponentName comp = new ComponentName(context, WordcountWidget.class);

            // The ids passed in are replaced with all current instances of this provider.
            appWidgetIds = WordcountWidget.appWidgetManager.getAppWidgetIds(comp);
            // hasWidget and the screen state together gate drawing; with the screen off nothing is
            // drawn until a later broadcast.
            boolean hasWidget = appWidgetIds.length > 0;

            // Only works when device screen is on
            if (this.powerManager.isScreenOn() && hasWidget) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.wordcount_widget);

                // Inflated with no parent, so it is never attached to a window; the drawing cache
                // lets the laid-out view be read back as a bitmap.
                View view = LayoutInflater.from(context).inflate(R.layout.dynamic_wordcount_widget, null);
                view.setDrawingCacheEnabled(true);

                TextView tvPostCountDesc = (TextView)view.findViewById(R.id.tvTotalDiaryPostCount);
                TextView tvCurMonthWordCount = (TextView)view.findViewById(R.id.tvWordCountDesc);
                TextView tvCurMonthWordCountAvg = (TextView)view.findViewById(R.id.tvWordCountAvgDesc);
                LinearLayout comeBackLaterLayout = (LinearLayout)view.findViewById(R.id.comeBackLaterLayout);
                LinearLayout statLayout = (LinearLayout)view.findViewById(R.id.statLayout);

                int totalEntriesCount = 0;

                // The helper stays open through the queries and is closed after the bitmap is
                // captured.
                DiaryDbHelper dbHelper = new DiaryDbHelper(context);
                {
                    totalEntriesCount = dbHelper.getEntryCount();
                }

                if (totalEntriesCount != 0) {
                    comeBackLaterLayout.setVisibility(View.GONE);
                    statLayout.setVisibility(View.VISIBLE);

                    tvPostCountDesc.setText(context.getString(R.string.total_rec) + ": " + totalEntriesCount);

                    // The window ends at 23:59:59.000 today and starts three calendar months
                    // before that same moment.
                    Calendar startDate = Calendar.getInstance();
                    startDate.set(Calendar.HOUR_OF_DAY, 23);
                    startDate.set(Calendar.MINUTE, 59);
                    startDate.set(Calendar.SECOND, 59);
                    startDate.clear(Calendar.MILLISECOND);

                    Calendar endDate = Calendar.getInstance();
                    endDate.setTime(startDate.getTime());

                    startDate.add(Calendar.MONTH, -3);

                    List<DiaryEntry> diariesByDate = dbHelper.getEntriesBetween(startDate, endDate);

                    Line line = new Line();

                    int[] weatherCountArr = {0, 0, 0, 0, 0, 0};
                    int wordCount = 0;

                    for (int i = 0; i != diariesByDate.size(); i++) {
                        DiaryEntry entry = diariesByDate.get(i);

                        LinePoint point = new LinePoint();
                        point.setX(i);

                        int entryWordCount = 0;
                        // Under a Chinese, Japanese or Korean locale setting, characters are
                        // counted instead of words.
                        if (!AppSettings.isChineseLocale && !AppSettings.isJapaneseLocale && !AppSettings.isKoreanLocale) {
                            entryWordCount = DiaryUtils.countWords(entry.content);
                        } else {
                            //count characters:
                            entryWordCount = DiaryUtils.countChars(entry.content);
                        }

                        // weather values are grouped in pairs: 1-2, 3-4, 5-6, 7-8, 9-10
                        int weatherTypeIndex = 0;
                        // Values outside 0 to 10 also land in bucket 0, because weatherTypeIndex
                        // starts at 0.
                        if (entry.weatherIndexNum == 0L) {
                            weatherTypeIndex = 0;
                        } else if (entry.weatherIndexNum == 1L || entry.weatherIndexNum == 2L) {
                            weatherTypeIndex = 1;
                        } else if (entry.weatherIndexNum == 3L || entry.weatherIndexNum == 4L) {
                            weatherTypeIndex = 2;
                        } else if (entry.weatherIndexNum == 5L || entry.weatherIndexNum == 6L) {
                            weatherTypeIndex = 3;
                        } else if (entry.weatherIndexNum == 7L || entry.weatherIndexNum == 8L) {
                            weatherTypeIndex = 4;
                        } else if (entry.weatherIndexNum == 9L || entry.weatherIndexNum == 10L) {
                            weatherTypeIndex = 5;
                        }

                        weatherCountArr[weatherTypeIndex]++;
                        wordCount += entryWordCount;

                        // Y is the running total so far, so the line climbs cumulatively instead
                        // of showing each entry's own count.
                        point.setY(wordCount);

                        // Thins the points for long ranges. Over 30 entries it keeps indices 0, 3,
                        // 6 and so on; 21 to 30 entries keep even indices; fewer entries keep all.
                        // With 31 entries that plots 11 points; with 32 the last index, 31, is
                        // skipped, so the final total is not plotted.
                        if (diariesByDate.size() > 30) {
                            if (i % 3 == 0) {
                                line.addPoint(point);
                            }
                        } else if (diariesByDate.size() > 20) {
                            if (i % 2 == 0) {
                                line.addPoint(point);
                            }
                        } else {
                            line.addPoint(point);
                        }
                    }

                    line.setColor(Color.parseColor("#90CAF9"));

                    tvCurMonthWordCount.setText(context.getString(R.string.word_count_long_3_month) + ": " + wordCount);
                    if (diariesByDate.size() > 0) {
                        // Average per entry with one decimal: 900 words over 4 entries prints
                        // 225.0, using the default locale's decimal separator. The else branch
                        // avoids dividing by zero.
                        tvCurMonthWordCountAvg.setText(context.getString(R.string.word_count_avg_3_month) + ": " + String.format("%.01f", (float)wordCount / (float)diariesByDate.size()));
                    }
                    else {
                        tvCurMonthWordCountAvg.setText(context.getString(R.string.word_count_avg_3_month) + ": 0");
                    }

                    LineGraph graph = (LineGraph)view.findViewById(R.id.linegraph);
                    graph.addLine(line);
                    // The top of the Y range is 10% above the final total, so 1000 words gives
                    // 1100.
                    graph.setRangeY(0, wordCount*1.1f);
                    graph.setGridColor(Color.TRANSPARENT);

                    graph.setOnPointClickedListener(new EmptyGraphListener(this));

                    // A line needs at least two points, so the graph is hidden for zero or one
                    // entry.
                    if (diariesByDate.size() <= 1) {
                        graph.setVisibility(View.GONE);
                    } else {
                        graph.setVisibility(View.VISIBLE);
                    }
                } else {
                    comeBackLaterLayout.setVisibility(View.VISIBLE);
                    statLayout.setVisibility(View.GONE);
                }

                int viewWidth;
                int viewHeight;
                // Fallback bitmap size in pixels, used when 80% of the screen is not wider than
                // 512.
                int defViewWidth = 512;
                int defViewHeight = 336;

                Resources res = context.getResources();
                // Example: screen_width_dp 360 at density 3 gives 1080 px, scaled to 864. That
                // exceeds 512, so the view is 864 by 864 / 1.523 = 567 pixels.
                int screenWidthDpInt = res.getInteger(R.integer.screen_width_dp);
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                float density = metrics.density;
                float screenWidth = screenWidthDpInt * density;
                float scaledWidth = screenWidth * 0.80f;
                if (scaledWidth > defViewWidth) {
                    viewWidth = (int)(scaledWidth);
                    viewHeight = (int)(viewWidth / 1.523f);
                } else {
                    viewWidth = defViewWidth;
                    viewHeight = defViewHeight;
                }

                // The view has no window to measure and lay it out, so both are done by hand with
                // EXACTLY; otherwise it would have zero size when the cache is drawn.
                view.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

                remoteViews.setImageViewBitmap(R.id.ivImage, view.getDrawingCache());

                // Closed only after all queries and the bitmap capture are done.
                dbHelper.close();
                dbHelper = null;

                Intent touchIntent = new Intent(context, MainActivity.class);
                // Tapping the widget's main holder opens MainActivity; FLAG_UPDATE_CURRENT reuses
                // a matching pending intent and refreshes its extras.
                PendingIntent pendingIntent = LockUtils.createActivityPendingIntent(
                        context, 0, touchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.mainFragmentHolder, pendingIntent);

                // Updating by component sets the same views on every instance of this widget.
                WordcountWidget.appWidgetManager.updateAppWidget(comp, remoteViews);
            }
        }
    }
}
