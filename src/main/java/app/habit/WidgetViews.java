/*
 * Builds the RemoteViews row for one habit in a home-screen widget: the capitalised name, a
 * category colour strip, an optional divider and seven day cells running from six days ago to
 * today. For each cell, the result of HabitUtils.verifyHabit becomes the clickable flag, and only
 * clickable cells ask getFilteredStyle for a style string. dayBackground and ThemeColors then turn
 * that style into a drawable and a text colour. Each cell carries a broadcast PendingIntent to
 * HabitList with the habit id, name, date and clickable flag. parseLocale stands apart and turns a
 * language tag into a Locale.
 */
package app.habit;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.solridex.habit.tracker.HabitList;
import com.solridex.habit.tracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WidgetViews {
    public static RemoteViews buildWidgetViews(
            Context context,
            JSONObject habit,
            String theme,
            String today,
            int startDay,
            JSONArray categories,
            boolean hideBg
    ) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.habit_row);
        boolean isDark = theme.equals("dark");
        String name = habit.optString("name", "Unnamed");
        String id = habit.optString("id", "");
        String categoryId = habit.optString("categoryId", "");
        // hideBg removes the divider; otherwise it gets white or black at alpha 0x1F, depending on
        // the theme.
        if (hideBg) {
            views.setViewVisibility(R.id.divider, View.GONE);
        } else {
            views.setViewVisibility(R.id.divider, View.VISIBLE);
            int bgColor = isDark ? Color.parseColor("#1FFFFFFF") : Color.parseColor("#1F000000");
            views.setInt(R.id.divider, "setBackgroundColor", bgColor);
        }
        // Only the first character is uppercased; an empty stored name stays empty, because
        // "Unnamed" applies only when the key is missing.
        String habitName = name.isEmpty() ? "" : name.substring(0, 1).toUpperCase() + name.substring(1);
        views.setTextViewText(R.id.habitNameText, habitName);
        views.setTextColor(R.id.habitNameText, ThemeColors.titleTextColor(isDark));
        // Cleared before the cells are added, so rebuilding the row does not stack a second set of
        // cells.
        views.removeAllViews(R.id.daysContainer);
        // Kept when no category matches, the match has no color, or ColorParser.toHexColor returns
        // null; the loop stops at the first matching id, and exceptions are logged with the
        // default kept.
        String categoryColor = "#007AFF";
        try {
            for (int i = 0; i < categories.length(); i++) {
                JSONObject cat = categories.getJSONObject(i);
                if (categoryId.equals(cat.optString("id"))) {
                    String colorValue = cat.optString("color", null);
                    if (colorValue != null) {
                        String parsed = ColorParser.toHexColor(colorValue);
                        if (parsed != null) categoryColor = parsed;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        views.setInt(R.id.categoryIndicator, "setBackgroundColor", Color.parseColor(categoryColor));
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd", Locale.ENGLISH);
        SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        // The seven cell dates come from the device clock; the today string is only passed through
        // to HabitUtils.
        Calendar todayCal = Calendar.getInstance();
        for (int offset = -6; offset <= 0; offset++) {
            Calendar day = (Calendar) todayCal.clone();
            day.add(Calendar.DATE, offset);
            String displayDay = shortDateFormat.format(day.getTime());
            String fullDate = fullDateFormat.format(day.getTime());
            boolean clickable = HabitUtils.verifyHabit(habit, today, fullDate, true);
            String completion = null;
            if (clickable) {
                completion = HabitUtils.getFilteredStyle(habit, fullDate, today, startDay);
            }
            RemoteViews dayView = new RemoteViews(context.getPackageName(), R.layout.day_cell);
            dayView.setTextViewText(R.id.dayLabel, displayDay);
            int bgRes = dayBackground(completion, isDark, clickable);
            // Non-clickable cells use the "disabled" key; clickable cells use their style, or ""
            // when none was returned.
            int textColor = ThemeColors.textColor(clickable ? (completion != null ? completion : "") : "disabled", isDark);
            dayView.setInt(R.id.dayLabel, "setBackgroundResource", bgRes);
            dayView.setTextColor(R.id.dayLabel, textColor);
            Intent intent = new Intent(context, HabitList.class);
            intent.setAction("com.solridex.habit.tracker.CLICK_DAY");
            intent.putExtra("habit_id", id);
            intent.putExtra("habit_name", name);
            intent.putExtra("day", fullDate);
            intent.putExtra("clickable", clickable);
            // From API level S on, a PendingIntent must declare its mutability explicitly, so
            // FLAG_MUTABLE is added there.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            // The request code is hashed from id plus date so that each cell gets its own
            // PendingIntent; cells sharing a code would have their extras overwritten under
            // FLAG_UPDATE_CURRENT.
            PendingIntent pending = PendingIntent.getBroadcast(context, (id + fullDate).hashCode(), intent, flags);
            dayView.setOnClickPendingIntent(R.id.dayLabel, pending);
            views.addView(R.id.daysContainer, dayView);
        }
        return views;
    }

    /**
     * A cell that is not enabled always gets the disabled drawable; a null, empty or unknown style
     * gets the empty drawable.
     */
    private static int dayBackground(String completion, boolean isDark, boolean enabled) {
        if (!enabled) {
            return isDark ? R.drawable.disabled_dark : R.drawable.disabled_light;
        }
        if (completion == null || completion.isEmpty()) {
            return isDark ? R.drawable.empty_dark : R.drawable.empty_light;
        }
        switch (completion) {
            case "current_blur":
                return isDark ? R.drawable.current_blur_dark : R.drawable.current_blur_light;
            case "current":
                return isDark ? R.drawable.current_dark : R.drawable.current_light;
            case "completed":
                return isDark ? R.drawable.completed_dark : R.drawable.completed_light;
            case "pending_blur":
                return isDark ? R.drawable.pending_blur_dark : R.drawable.pending_blur_light;
            case "failed_blur":
                return isDark ? R.drawable.failed_blur_dark : R.drawable.failed_blur_light;
            case "failed":
                return isDark ? R.drawable.failed_dark : R.drawable.failed_light;
            case "pending":
                return isDark ? R.drawable.pending_dark : R.drawable.pending_light;
            case "disabled":
                return isDark ? R.drawable.disabled_dark : R.drawable.disabled_light;
            default:
                return isDark ? R.drawable.empty_dark : R.drawable.empty_light;
        }
    }

    /**
     * Splits on "-" or "_": "en-US" becomes language en with country US, and a third part becomes
     * the variant. A blank input or more than three parts gives the default Locale.
     */
    public static Locale parseLocale(String localeStr) {
        if (localeStr == null || localeStr.trim().isEmpty()) {
            return Locale.getDefault();
        }
        String[] parts = localeStr.split("[-_]");
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        } else if (parts.length == 3) {
            return new Locale(parts[0], parts[1], parts[2]);
        }
        return Locale.getDefault();
    }
}
