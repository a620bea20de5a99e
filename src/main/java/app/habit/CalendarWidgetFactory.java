/*
 * Builds the grid for a calendar widget that shows one habit's current month. loadData reads the
 * habit list, theme, language and week-start setting from shared preferences and picks the habit
 * assigned to this widget id. It then caches two lists: seven localized weekday labels, and the
 * month's dd/MM/yyyy dates padded with leading blanks. The host calls onCreate or
 * onDataSetChanged, and getViewAt then renders from these cached lists: positions 0–6 are labels
 * and the rest index into the day cells.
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
 * Factory for the Calendar widget: 7 weekday labels followed by the day cells of the current month.
 */
public class CalendarWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    /**
     * Widget id from the launching intent, 0 when the extra is missing; it forms the preference
     * key that selects which habit this widget shows.
     */
    private final int appWidgetId;
    /**
     * Shared by loadData and getViewAt: the day-cell strings, today, and the parse back to a Date
     * all use this one pattern, so date.equals(today) works as a same-day test.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.ENGLISH);

    /**
     * The selected habit, or null when no id is stored for this widget, no habit has that id, or
     * the match is archived; null makes every day render as disabled.
     */
    private JSONObject habit;
    private boolean darkMode;
    /**
     * First day of the week, 0–6 with 0 meaning Sunday, because the label loop maps index n to
     * Calendar DAY_OF_WEEK value n + 1.
     */
    private int dayOfWeek = 0;
    private String today;

    /**
     * Seven entries after each load; getViewAt treats the first seven positions as labels.
     */
    private final List<String> weekdayLabels = new ArrayList<>();
    /**
     * Empty strings pad the start of the month; every other entry is a dd/MM/yyyy date.
     */
    private final List<String> dayCells = new ArrayList<>();

    private static final int mutedColor = Color.parseColor("#8E8E93");

    public CalendarWidgetFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    /**
     * Maps a status word to its light or dark drawable; null, empty and unknown statuses all fall
     * back to the plain empty drawable.
     */
    private int statusBackground(String status, boolean darkMode) {
        if (status == null || status.isEmpty()) {
            return darkMode ? R.drawable.empty_dark : R.drawable.empty_light;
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

    /**
     * Rebuilds all cached state from preferences. Any exception is caught and logged, so a failure
     * partway leaves fields and lists from the previous load, or only partly rebuilt.
     */
    private void loadData() {
        try {
            SharedPreferences prefs = context.getSharedPreferences("group.habit.tracker", Context.MODE_PRIVATE);
            String habitsString = prefs.getString("HABITS", "[]");
            // Any stored mode other than exactly "dark" selects light; a missing value counts as
            // dark.
            darkMode = prefs.getString("mode", "dark").equals("dark");
            // A non-numeric value falls back to 0, so Sunday comes first.
            try { dayOfWeek = Integer.parseInt(prefs.getString("DAY_OF_WEEK", "0")); } catch (Exception e) { dayOfWeek = 0; }

            String habitId = prefs.getString("CALENDAR_WIDGET_HABIT_ID_" + appWidgetId, null);
            Calendar cal = Calendar.getInstance();
            today = dateFormat.format(cal.getTime());

            habit = null;
            JSONArray habitsArray = new JSONArray(habitsString);
            for (int i = 0; i < habitsArray.length(); i++) {
                JSONObject h = habitsArray.getJSONObject(i);
                // Archived habits are skipped even when their id matches, so an archived selection
                // leaves habit null.
                if (h.optBoolean("isArchived", false)) continue;
                if (habitId != null && habitId.equals(h.optString("id"))) {
                    habit = h;
                    break;
                }
            }
            weekdayLabels.clear();
            String lang = prefs.getString("lang", "en");
            Locale locale = WidgetViews.parseLocale(lang);
            SimpleDateFormat wf = new SimpleDateFormat("EEE", locale);
            Calendar wc = Calendar.getInstance();
            // Only the weekday name is used, so moving within the current week is enough. For
            // example, dayOfWeek 1 yields indexes 1..6 then 0, which are Mon through Sun in
            // English.
            wc.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            for (int i = 0; i < 7; i++) {
                int dayIdx = (dayOfWeek + i) % 7;
                wc.set(Calendar.DAY_OF_WEEK, dayIdx + 1);
                weekdayLabels.add(wf.format(wc.getTime()));
            }

            dayCells.clear();
            Calendar firstDay = Calendar.getInstance();
            firstDay.set(Calendar.DAY_OF_MONTH, 1);
            // 0-based weekday of the 1st, with Sunday as 0, on the same scale as dayOfWeek.
            int firstDayOfWeek = firstDay.get(Calendar.DAY_OF_WEEK) - 1;
            int daysInMonth = firstDay.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Blank cells before the 1st so it lines up under its weekday label
            int adjustedFirstDayIndex = (firstDayOfWeek - dayOfWeek + 7) % 7;
            // Example: a month starting on Wednesday gives firstDayOfWeek 3. With Monday first
            // (dayOfWeek 1) that is (3 - 1 + 7) % 7 = 2 blanks; with Sunday first it is 3 blanks.
            // Adding 7 keeps the value non-negative before the modulo.
            for (int i = 0; i < adjustedFirstDayIndex; i++) dayCells.add("");
            // Reuses firstDay, already in the current month, to emit every date from the 1st to
            // the last, e.g. 30 cells for a 30-day month.
            for (int d = 1; d <= daysInMonth; d++) {
                firstDay.set(Calendar.DAY_OF_MONTH, d);
                dayCells.add(dateFormat.format(firstDay.getTime()));
            }
        } catch (Exception e) {
            // Logged and swallowed, so the widget still renders whatever state exists.
            SentryLogcatAdapter.f("CalendarFactory", "loadData", e);
        }
    }

    @Override
    public void onCreate() { loadData(); }

    @Override
    public void onDataSetChanged() { loadData(); }

    @Override
    public void onDestroy() {}

    @Override
    public int getCount() { return weekdayLabels.size() + dayCells.size(); }

    @Override
    public RemoteViews getViewAt(int position) {
        try {
            // Label cells always use the muted color, whatever the theme.
            if (position < 7) {
                RemoteViews label = new RemoteViews(context.getPackageName(), R.layout.calendar_weekday_item);
                label.setTextViewText(R.id.calendarWeekday, weekdayLabels.get(position));
                label.setTextColor(R.id.calendarWeekday, mutedColor);
                return label;
            }

            // Shifts past the seven labels into dayCells.
            String date = dayCells.get(position - 7);
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.calendar_day_item);

            // Padding cell: no text, a transparent background and no click fill-in intent.
            if (date.isEmpty()) {
                view.setTextViewText(R.id.calendarDay, "");
                view.setInt(R.id.calendarDay, "setBackgroundColor", 0);
                return view;
            }

            Calendar dayCal = Calendar.getInstance();
            // Round-trips the string through dateFormat to get the day number without a leading
            // zero, so day "05" is shown as "5".
            dayCal.setTime(dateFormat.parse(date));
            String dayNumber = dayFormat.format(dayCal.getTime());
            view.setTextViewText(R.id.calendarDay, dayNumber);

            // HabitUtils.verifyHabitForCalendar decides, with today as reference, whether the
            // habit applies on this date; without a habit the answer is false.
            boolean shouldShow = habit != null && HabitUtils.verifyHabitForCalendar(habit, today, date);

            SimpleDateFormat datePatternFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            // Both strings parse to midnight, so after and before compare whole days rather than
            // times of day.
            Calendar calDate = Calendar.getInstance(); calDate.setTime(datePatternFormat.parse(date));
            Calendar calToday = Calendar.getInstance(); calToday.setTime(datePatternFormat.parse(today));
            boolean isToday = date.equals(today);
            boolean isFuture = calDate.after(calToday);
            boolean isPast = calDate.before(calToday);
            // A cell is marked clickable only when the habit applies and the day is today or
            // earlier.
            boolean isClickable = shouldShow && !isFuture;

            // Order matters: a day the habit doesn't apply to shows disabled even when it lies in
            // the future.
            if (!shouldShow) {
                int bgRes = statusBackground("disabled", darkMode);
                int textColor = ThemeColors.textColor("disabled", darkMode);
                view.setInt(R.id.calendarDay, "setBackgroundResource", bgRes);
                view.setTextColor(R.id.calendarDay, textColor);
            } else if (isFuture) {
                int bgRes = statusBackground("empty_blur", darkMode);
                int textColor = ThemeColors.textColor("empty_blur", darkMode);
                view.setInt(R.id.calendarDay, "setBackgroundResource", bgRes);
                view.setTextColor(R.id.calendarDay, textColor);
            } else {
                int dow = 0;
                // The week-start setting is read again from preferences here rather than taken
                // from the cached field; a parse failure keeps 0.
                try { dow = Integer.parseInt(context.getSharedPreferences("group.habit.tracker", Context.MODE_PRIVATE).getString("DAY_OF_WEEK", "0")); } catch (Exception ignored) {}
                // For a past or current day the habit applies to, the style comes from
                // HabitUtils.getFilteredStyle, and a null result falls back to the empty style.
                String effective = HabitUtils.getFilteredStyle(habit, date, today, dow);
                if (effective != null) {
                    int bgRes = statusBackground(effective, darkMode);
                    int textColor = ThemeColors.textColor(effective, darkMode);
                    view.setInt(R.id.calendarDay, "setBackgroundResource", bgRes);
                    view.setTextColor(R.id.calendarDay, textColor);
                } else {
                    int bgRes = statusBackground("empty", darkMode);
                    int textColor = ThemeColors.textColor("empty", darkMode);
                    view.setInt(R.id.calendarDay, "setBackgroundResource", bgRes);
                    view.setTextColor(R.id.calendarDay, textColor);
                }
            }

            // Every dated cell gets a fill-in intent, even non-clickable ones: the clickable extra
            // carries that decision, and habit_id is null when no habit is selected.
            Intent fill = new Intent();
            fill.putExtra("habit_id", habit != null ? habit.optString("id") : null);
            fill.putExtra("day", date);
            fill.putExtra("clickable", isClickable);
            view.setOnClickFillInIntent(R.id.calendarDay, fill);

            return view;
        } catch (Exception e) { SentryLogcatAdapter.f("CalendarView","getViewAt", e); return null; }
    }

    @Override
    public RemoteViews getLoadingView() {
        // An empty, transparent day cell shown while a real view is produced.
        RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.calendar_day_item);
        v.setTextViewText(R.id.calendarDay, "");
        v.setInt(R.id.calendarDay, "setBackgroundColor", 0);
        return v;
    }

    @Override
    public int getViewTypeCount() { return 2; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public boolean hasStableIds() { return true; }
}
