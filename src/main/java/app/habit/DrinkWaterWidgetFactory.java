/*
 * Builds the seven-day strip of a habit widget. loadData reads preferences, finds the habit
 * assigned to this widget id, and caches the dates and localized short weekday names of the
 * current week, starting from the configured first day. getViewAt turns each cached date into a
 * row with its label, the day number, a status background chosen from the habit's state, and a
 * click fill-in intent. The list content comes only from loadData, which the host triggers through
 * onCreate and onDataSetChanged.
 */
package app.habit;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.solridex.habit.tracker.R;

import io.sentry.android.core.SentryLogcatAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Factory for the Drink Water widget: the seven days of the current week, starting on the configured first day.
 */
public class DrinkWaterWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private final int appWidgetId;

    private final List<String> dates = new ArrayList<>();
    private final List<String> dayLabels = new ArrayList<>();

    private JSONObject habit;
    private boolean darkMode;
    private int dayOfWeek = 0;
    private String today;

    private static final int mutedColor = Color.parseColor("#8E8E93");

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.ENGLISH);

    /**
     * Replaced by the preference value on each load, which may be null; it is also sent as the
     * habit_id extra.
     */
    private String habitId = "";
    /**
     * Falls back to "Habit" when the matched habit has no name, and stays empty when nothing
     * matches.
     */
    private String habitName = "";

    public DrinkWaterWidgetFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    /**
     * The clickable flag matters only for a null or empty status: clickable days get the empty
     * drawable, others the disabled one. Any other unknown status maps to empty.
     */
    private int statusBackground(String status, boolean darkMode, boolean clickable) {
        if (status == null || status.isEmpty()) {
            return clickable ? (darkMode ? R.drawable.empty_dark : R.drawable.empty_light) : (darkMode ? R.drawable.disabled_dark : R.drawable.disabled_light);
        }
        switch (status) {
            case "empty": return darkMode ? R.drawable.empty_dark : R.drawable.empty_light;
            case "completed": return darkMode ? R.drawable.completed_dark : R.drawable.completed_light;
            case "failed": return darkMode ? R.drawable.failed_dark : R.drawable.failed_light;
            case "pending": return darkMode ? R.drawable.pending_dark : R.drawable.pending_light;
            case "current": return darkMode ? R.drawable.current_dark : R.drawable.current_light;
            case "empty_blur": return darkMode ? R.drawable.empty_blur_dark : R.drawable.empty_blur_light;
            case "failed_blur": return darkMode ? R.drawable.failed_blur_dark : R.drawable.failed_blur_light;
            case "pending_blur": return darkMode ? R.drawable.pending_blur_dark : R.drawable.pending_blur_light;
            case "current_blur": return darkMode ? R.drawable.current_blur_dark : R.drawable.current_blur_light;
            case "disabled": return darkMode ? R.drawable.disabled_dark : R.drawable.disabled_light;
            default: return darkMode ? R.drawable.empty_dark : R.drawable.empty_light;
        }
    }

    private void loadData() {
        try {
            SharedPreferences prefs = context.getSharedPreferences("group.habit.tracker", Context.MODE_PRIVATE);
            String habitsString = prefs.getString("HABITS", "[]");
            String mode = prefs.getString("mode", "dark");
            darkMode = mode.equals("dark");
            // Uses its own per-widget key prefix, separate from the calendar widget's key.
            habitId = prefs.getString("WIDGET_HABIT_ID_" + appWidgetId, null);

            Calendar cal = Calendar.getInstance();
            today = dateFormat.format(cal.getTime());

            try {
                dayOfWeek = Integer.parseInt(prefs.getString("DAY_OF_WEEK", "0"));
            } catch (Exception e) {
                dayOfWeek = 0;
            }

            habit = null;
            habitName = "";
            JSONArray habits = new JSONArray(habitsString);
            for (int i = 0; i < habits.length(); i++) {
                JSONObject h = habits.getJSONObject(i);
                // Archived habits never match, which leaves habit null and every day disabled.
                if (h.optBoolean("isArchived", false)) continue;
                if (habitId != null && habitId.equals(h.optString("id"))) {
                    habit = h;
                    habitName = h.optString("name", "Habit");
                    break;
                }
            }

            dates.clear();
            dayLabels.clear();

            // Step back to the configured first day of the current week
            Calendar weekCal = Calendar.getInstance();
            // Example: on a Thursday DAY_OF_WEEK is 5, so currentDayIndex is 4. With Monday first
            // (dayOfWeek 1), diff is (4 - 1 + 7) % 7 = 3 and the calendar moves back to Monday;
            // with Sunday first it moves back 4 days.
            int currentDayIndex = weekCal.get(Calendar.DAY_OF_WEEK) - 1;
            int diff = (currentDayIndex - dayOfWeek + 7) % 7;
            weekCal.add(Calendar.DAY_OF_MONTH, -diff);

            Locale locale = WidgetViews.parseLocale(prefs.getString("lang", "en"));
            SimpleDateFormat wf = new SimpleDateFormat("EEE", locale);
            // Seven consecutive days from the week start, so the strip can span two months; the
            // label and date lists stay index-aligned.
            for (int i = 0; i < 7; i++) {
                String dateStr = dateFormat.format(weekCal.getTime());
                dates.add(dateStr);
                dayLabels.add(wf.format(weekCal.getTime()));
                weekCal.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed; if parsing fails before the lists are cleared, the
            // previous week stays cached.
            SentryLogcatAdapter.f("DrinkWaterWidget", "loadData error", e);
        }
    }

    @Override
    public void onCreate() { loadData(); }

    @Override
    public void onDataSetChanged() { loadData(); }

    @Override
    public void onDestroy() {}

    @Override
    public int getCount() { return dates.size(); }

    @Override
    public RemoteViews getViewAt(int position) {
        try {
            String date = dates.get(position);
            String dayLabel = dayLabels.get(position);
            // Day of the month without a leading zero, for the number view.
            String dayNum = dayFormat.format(dateFormat.parse(date));

            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.water_day_item);
            row.setTextViewText(R.id.waterDayLabel, dayLabel);
            row.setTextColor(R.id.waterDayLabel, mutedColor);
            row.setTextViewText(R.id.waterDayNumber, dayNum);

            // Without a selected habit every day is disabled.
            boolean shouldShow = habit != null && HabitUtils.verifyHabitForCalendar(habit, today, date);

            Calendar calDate = Calendar.getInstance();
            calDate.setTime(dateFormat.parse(date));
            Calendar calToday = Calendar.getInstance();
            calToday.setTime(dateFormat.parse(today));
            // Parsed dates sit at midnight, so this compares whole days.
            boolean isFuture = calDate.after(calToday);
            boolean isToday = date.equals(today);
            boolean isClickable = shouldShow && !isFuture;

            int bgRes;
            int textColor;
            // A day outside the habit's schedule shows disabled even if it is in the future;
            // future days the habit applies to get the blurred empty style.
            if (!shouldShow) {
                bgRes = statusBackground("disabled", darkMode, false);
                textColor = ThemeColors.textColor("disabled", darkMode);
            } else if (isFuture) {
                bgRes = statusBackground("empty_blur", darkMode, true);
                textColor = ThemeColors.textColor("empty_blur", darkMode);
            } else {
                int dow = 0;
                try { dow = Integer.parseInt(context.getSharedPreferences("group.habit.tracker", Context.MODE_PRIVATE).getString("DAY_OF_WEEK", "0")); } catch (Exception ignored) {}
                // A null style reaches statusBackground with clickable true and so becomes the
                // empty drawable, while the text color lookup receives an empty string.
                String effective = HabitUtils.getFilteredStyle(habit, date, today, dow);
                bgRes = statusBackground(effective, darkMode, true);
                textColor = ThemeColors.textColor(effective != null ? effective : "", darkMode);
            }

            // Background and text color are set only on the number view; the label keeps the muted
            // color.
            row.setInt(R.id.waterDayNumber, "setBackgroundResource", bgRes);
            row.setTextColor(R.id.waterDayNumber, textColor);

            // Without a habit, no fill-in intent is set on the number.
            if (habit != null) {
                Intent fill = new Intent();
                fill.putExtra("habit_id", habitId);
                fill.putExtra("habit_name", habitName);
                fill.putExtra("day", date);
                fill.putExtra("clickable", isClickable);
                row.setOnClickFillInIntent(R.id.waterDayNumber, fill);
            }

            return row;
        } catch (Exception e) {
            // Failures are logged and this position gets null.
            SentryLogcatAdapter.f("DrinkWaterWidget", "getViewAt error", e);
            return null;
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        // A blank row with a transparent number background, shown until the real row is ready.
        RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.water_day_item);
        v.setTextViewText(R.id.waterDayLabel, "");
        v.setTextViewText(R.id.waterDayNumber, "");
        v.setInt(R.id.waterDayNumber, "setBackgroundColor", 0);
        return v;
    }

    @Override
    public int getViewTypeCount() { return 1; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public boolean hasStableIds() { return true; }
}
