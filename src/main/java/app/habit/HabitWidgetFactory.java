/*
 * Supplies the rows of a home-screen widget list, built from JSON kept in a shared preferences
 * file. onDataSetChanged reads this widget's visibility flags, the task, habit and recurring
 * lists, the categories, the language strings and the sorting options. It passes them with today's
 * date to TaskDayFilter.getDayReport and keeps the report's filtered items, or records a non-zero
 * state that leaves the list empty. getViewAt then builds one row per kept item: a themed
 * background, a category colour, a status badge and a progress label whose units come from the
 * loaded strings. The host must call onDataSetChanged before getCount and getViewAt return any
 * stored data.
 */
package app.habit;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.solridex.habit.tracker.R;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RemoteViewsFactory that provides widget items.
 * For list widgets, one RemoteViews per entry.
 * Also handles:
 * - Widget theming based on the stored "mode" preference
 * - Progress text for counters, checklists, timers and stopwatches
 * - Status indicators (completed/failed/pending)
 */
public class HabitWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Used to open the preferences file, to read the language assets and to give the package name
     * for every RemoteViews.
     */
    private final Context context;
    /**
     * Suffix of the per-widget preference keys; when the intent lacks the extra, the keys end with
     * INVALID_APPWIDGET_ID instead.
     */
    private final int widgetId;
    /**
     * Rows that survived filtering; positions passed to getViewAt and getItemId index into this
     * list, and onDataSetChanged rebuilds it.
     */
    private final List<JSONObject> items = new ArrayList<>();
    /**
     * Only the exact stored value "dark" turns darkMode on; any other string gives the light
     * drawables.
     */
    private String themeMode = "dark";
    private boolean darkMode = true;

    /**
     * Loaded in onDataSetChanged and searched by id in getViewAt to colour each row's strip and
     * labels.
     */
    private JSONArray categories = new JSONArray();
    /**
     * Language table read from assets; an empty object makes every lookup fall back to its key, so
     * the units come out as "h", "m" and "s".
     */
    private org.json.JSONObject strings = new org.json.JSONObject();
    /**
     * Any value other than 0 makes getCount return 0 and getViewAt return null.
     */
    private int state = 0; // 0=normal,1=not pro,2=all done,3=empty
    private String message = null;

    // Helper to append localized unit
    private String appendUnit(String timeVal, String unitStr) {
        // Example with default strings: ("30", "Minutes") gives "30m". The unit is matched
        // case-insensitively; a null or unknown unit falls back to the minutes suffix.
        if (timeVal == null || timeVal.isEmpty()) return "";
        String unit = strings.optString("m", "m");
        if (unitStr != null) {
            switch (unitStr.toLowerCase()) {
                case "hours": unit = strings.optString("h", "h"); break;
                case "minutes": unit = strings.optString("m", "m"); break;
                case "seconds": unit = strings.optString("s", "s"); break;
                default: unit = strings.optString("m", "m"); break;
            }
        }
        return timeVal + unit;
    }

    // Format milliseconds to localized duration string (e.g. 2h 15m 30s)
    private String formatDuration(int ms) {
        // Zero and negative input both give "0s". Example: 8130000 ms is 8130 s, which splits into
        // 2 h, 15 m and 30 s, giving "2h 15m 30s".
        if (ms <= 0) return "0" + strings.optString("s", "s");
        int totalSeconds = ms / 1000;
        int hours = totalSeconds / 3600;
        int remaining = totalSeconds % 3600;
        int minutes = remaining / 60;
        int seconds = remaining % 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) sb.append(hours).append(strings.optString("h", "h")).append(" ");
        if (minutes > 0) sb.append(minutes).append(strings.optString("m", "m")).append(" ");
        // Seconds are written when non-zero or when nothing came before, so 60000 gives "1m" and
        // 500 gives "0s".
        if (seconds > 0 || sb.length() == 0) sb.append(seconds).append(strings.optString("s", "s"));
        // trim removes the trailing space left when the seconds part is skipped.
        return sb.toString().trim();
    }

    // Parse timer/duration string into milliseconds
    private int parseMinutesToMillis(String minStr, String typeStr) {
        // Null, empty, "0" and non-numeric text all give 0, which callers read as "no target".
        // Example: ("90", "Minutes") gives 90 × 60000 = 5400000; a null or unknown unit is treated
        // as minutes.
        if (minStr == null || minStr.isEmpty() || minStr.equals("0")) return 0;
        try {
            int val = Integer.parseInt(minStr);
            if (typeStr == null) typeStr = "minutes";
            switch (typeStr.toLowerCase()) {
                case "hours": return val * 3600000;
                case "minutes": return val * 60000;
                case "seconds": return val * 1000;
                default: return val * 60000;
            }
        } catch (NumberFormatException e) { return 0; }
    }

    public HabitWidgetFactory(final Context context, final Intent intent) {
        this.context = context;
        this.widgetId = intent.getIntExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, android.appwidget.AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * Nothing to prepare here; all data is loaded in onDataSetChanged.
     */
    @Override
    public void onCreate() { }

    @Override
    public void onDataSetChanged() {
        // Reset first so that rows and state from an earlier load never survive into this one.
        items.clear();
        state = 0;
        message = null;
        // getViewAt opens the same file name to read the theme mode and first day of week.
        android.content.SharedPreferences preferences = context.getSharedPreferences("group.habit.tracker", android.content.Context.MODE_PRIVATE);

        // Each flag defaults to true; a hidden type is replaced by an empty array, so the report
        // never sees its entries.
        boolean showTasks = preferences.getBoolean("WIDGET_SHOW_TASKS_" + widgetId, true);
        boolean showHabits = preferences.getBoolean("WIDGET_SHOW_HABITS_" + widgetId, true);
        boolean showRecurring = preferences.getBoolean("WIDGET_SHOW_RECURRING_" + widgetId, true);
        
        // Get theme mode from SharedPreferences
        themeMode = preferences.getString("mode", "dark");
        darkMode = "dark".equals(themeMode);
        
        // Any exception here, such as malformed JSON or a missing report key, is only logged;
        // items keeps whatever was added before the throw and state stays as set.
        try {
            org.json.JSONArray taskList = showTasks ? new org.json.JSONArray(preferences.getString("TASKS", "[]")) : new org.json.JSONArray();
            org.json.JSONArray habitList = showHabits ? new org.json.JSONArray(preferences.getString("HABITS", "[]")) : new org.json.JSONArray();
            org.json.JSONArray recurringList = showRecurring ? new org.json.JSONArray(preferences.getString("RECURRINGTASK", "[]")) : new org.json.JSONArray();
            categories = new org.json.JSONArray(preferences.getString("CATEGORY", "[]"));
            strings = loadLanguage(preferences.getString("lang", "en"));
            int firstDayOfWeek = 0;
            // DAY_OF_WEEK is stored as a string; unparsable text leaves 0.
            try { firstDayOfWeek = Integer.parseInt(preferences.getString("DAY_OF_WEEK", "0")); } catch (Exception ignored) {}
            java.util.Set<String> completedFilter = null;
            java.util.Set<String> failedFilter = null;
            
            org.json.JSONArray customOrder = new org.json.JSONArray(preferences.getString("ACTIVITY_CUSTOM_ORDER", "[]"));
            org.json.JSONObject sortingOptions = new org.json.JSONObject(preferences.getString("ACTIVTY_SORTING_OPTIONS", "{}"));
            // Both flags are stored as strings; Boolean.parseBoolean is true only for "true",
            // ignoring case, so a missing or other value means false.
            boolean hideActivity = Boolean.parseBoolean(preferences.getString("HIDE_ACTIVITY", "false"));
            boolean isSubscribed = Boolean.parseBoolean(preferences.getString("isSubscribed", "false"));
            
            // The dd/MM/yyyy English-locale date is the key used to look up today's entry in
            // userActivity and is the date put into each click intent.
            java.time.format.DateTimeFormatter formatter = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy", java.util.Locale.ENGLISH);
            String todayStr = java.time.LocalDate.now().format(formatter);
            
            org.json.JSONObject report = TaskDayFilter.getDayReport(
                habitList, taskList, recurringList, 
                todayStr, firstDayOfWeek, 
                completedFilter, failedFilter, 
                sortingOptions, categories, strings, customOrder
            );
            
            org.json.JSONArray filteredList = report.getJSONArray("filteredList");
            org.json.JSONObject completedKeys = report.getJSONObject("completedKeys");
            
            // Without a subscription no rows are kept at all, whatever the report holds.
            if (!isSubscribed) {
                state = 1;
                message = "SolriDex Pro";
            } else {
                for (int i = 0; i < filteredList.length(); i++) {
                    org.json.JSONObject item = filteredList.getJSONObject(i);
                    String habitId = item.getString("id");
                    // An item is dropped only when hideActivity is on and completedKeys maps its
                    // id to 3. Example: with hideActivity on and completedKeys {"a":3,"b":1}, "a"
                    // is dropped and "b" is kept.
                    if (!hideActivity || !completedKeys.has(habitId) || completedKeys.getInt(habitId) != 3) {
                        items.add(item);
                    }
                }
                // State 2 means hiding removed every row; state 3 means the report itself was
                // empty, with or without hiding; otherwise state stays 0.
                if (isSubscribed && hideActivity && items.size() == 0 && filteredList.length() > 0) {
                    state = 2;
                    message = "You've completed everything for today! 🎉";
                } else if (isSubscribed && hideActivity && filteredList.length() == 0) {
                    state = 3;
                    message = "No activities found.";
                } else if (isSubscribed && !hideActivity && filteredList.length() == 0) {
                    state = 3;
                    message = "No activities found.";
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            SentryLogcatAdapter.e("WidgetFactory", "Error filtering habits: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Drops the rows once the factory is torn down.
        items.clear();
    }

    @Override
    public int getCount() {
        // A non-zero state shows no rows even if items holds entries.
        if (state != 0) return 0;
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        if (state != 0) return null;
        // Out-of-range positions give null rather than throwing.
        if (position < 0 || position >= items.size()) return null;
        JSONObject item = items.get(position);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_item);
        try {
            // Parse habit data
            android.content.SharedPreferences preferences = context.getSharedPreferences("group.habit.tracker", android.content.Context.MODE_PRIVATE);
            // The mode is read again for each row, so rows follow the stored value at the time
            // they are drawn.
            themeMode = preferences.getString("mode", "dark");
            darkMode = "dark".equals(themeMode);

            String name = item.optString("name", "");
            String habitId = item.optString("id", "");
            String type = item.optString("type", "");
            String categoryId = item.optString("categoryId", "");

            // Themed item background
            int bgRes = darkMode ? R.drawable.item_background_dark : R.drawable.item_background_light;
            rv.setInt(R.id.itemContainer, "setBackgroundResource", bgRes);

            // Title
            String uiTitle = name.isEmpty() ? "" : name.substring(0, 1).toUpperCase() + name.substring(1);
            rv.setTextViewText(R.id.titleText, uiTitle);
            rv.setTextColor(R.id.titleText, ThemeColors.titleTextColor(darkMode));

            // category color
            String catColor = "#007AFF"; 
            for (int i = 0; i < categories.length(); i++) {
                org.json.JSONObject cat = categories.getJSONObject(i);
                if (categoryId.equals(cat.optString("id"))) {
                    String hex = cat.optString("color", null);
                    if (hex != null) { String p = ColorParser.toHexColor(hex); if (p != null) catColor = p; }
                    break;
                }
            }
            rv.setInt(R.id.categoryStrip, "setBackgroundColor", android.graphics.Color.parseColor(catColor));

            // period text
            String periodKey = type.equals("habit") ? "Habit" : type.equals("task") ? "Task" : "Periodic task";
            String periodText = strings.optString(periodKey, periodKey);
            rv.setTextViewText(R.id.typeLabel, periodText);
            rv.setTextColor(R.id.typeLabel, android.graphics.Color.parseColor(catColor));
            int labelBgRes = darkMode ? R.drawable.label_background_dark : R.drawable.label_background_light;
            rv.setInt(R.id.typeLabel, "setBackgroundResource", labelBgRes);

            // Status
            java.time.format.DateTimeFormatter formatter = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy", java.util.Locale.ENGLISH);
            String todayStr = java.time.LocalDate.now().format(formatter);
            int firstDayOfWeek = 0;
            try { firstDayOfWeek = Integer.parseInt(preferences.getString("DAY_OF_WEEK", "0")); } catch (Exception ignored) {}
            String status;
            // A task is "completed" when flagged, "pending" when it has recorded values, and
            // "current" otherwise; other types get their style from HabitUtils with today as both
            // dates.
            if (type.equals("task")) {
                boolean completed = item.optBoolean("completed", false);
                org.json.JSONArray values = item.optJSONArray("values");
                status = completed ? "completed" : (values != null && values.length() > 0 ? "pending" : "current");
            } else {
                status = HabitUtils.getFilteredStyle(item, todayStr, todayStr, firstDayOfWeek);
            }
            // A null status is mapped to "", which gets the "current" background and no icon.
            int statusBg = statusBackground(status != null ? status : "", darkMode);
            rv.setInt(R.id.statusBadge, "setBackgroundResource", statusBg);
            int iconRes = statusIcon(status != null ? status : "");
            // statusIcon returns 0 for "current" and for unknown statuses, so the icon view is
            // hidden for those.
            if (iconRes != 0) {
                rv.setViewVisibility(R.id.statusIconView, android.view.View.VISIBLE);
                rv.setImageViewResource(R.id.statusIconView, iconRes);
                int filter = ThemeColors.statusColor(status != null ? status : "", darkMode);
                rv.setInt(R.id.statusIconView, "setColorFilter", filter);
            } else {
                rv.setViewVisibility(R.id.statusIconView, android.view.View.GONE);
            }

            // Progress/%
            String progress = progressText(item, type, todayStr);
            // A null or empty progress text hides the label, so tasks without a checklist show
            // none.
            if (progress != null && !progress.isEmpty()) {
                rv.setViewVisibility(R.id.progressLabel, android.view.View.VISIBLE);
                rv.setTextViewText(R.id.progressLabel, progress);
                rv.setTextColor(R.id.progressLabel, android.graphics.Color.parseColor(catColor));
                rv.setInt(R.id.progressLabel, "setBackgroundResource", labelBgRes);
            } else { rv.setViewVisibility(R.id.progressLabel, android.view.View.GONE); }

            // Fill-in intent
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("id", habitId);
            fillInIntent.putExtra("date", todayStr);
            fillInIntent.putExtra("type", type);
            rv.setOnClickFillInIntent(R.id.itemContainer, fillInIntent);

        } catch (Exception e) {
            // On an exception the partly filled row is still returned.
            e.printStackTrace();
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // A blank row with no icon is shown while real rows are being built.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_item);
        rv.setTextViewText(R.id.titleText, "");
        rv.setViewVisibility(R.id.statusIconView, android.view.View.GONE);
        return rv;
    }

    @Override
    public int getViewTypeCount() {
        // Every row, including the loading row, uses the single widget_item layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= items.size()) return 0;
        JSONObject item = items.get(position);
        // The id's hash serves as the stable id; out-of-range positions give 0.
        return item.optString("id", "").hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
    /**
     * The blur variants share their base status's drawables; "current", "" and any other value
     * fall to the current drawables.
     */
    private int statusBackground(String status, boolean dark) {
        switch (status) {
            case "completed":
                return dark ? R.drawable.completed_dark : R.drawable.completed_light;
            case "pending":
            case "pending_blur":
                return dark ? R.drawable.pending_dark : R.drawable.pending_light;
            case "failed":
            case "failed_blur":
                return dark ? R.drawable.failed_dark : R.drawable.failed_light;
            case "current":
            case "current_blur":
            default:
                return dark ? R.drawable.current_dark : R.drawable.current_light;
        }
    }

    /**
     * Adds the "timestamp" field of each session object in one day's map; non-object values are
     * skipped. Example: {"s1":{"timestamp":60000},"s2":{"timestamp":30000}} gives 90000.
     */
    private int totalSessionTime(org.json.JSONObject dayData) {
        if (dayData == null) return 0;
        int total = 0;
        try {
            java.util.Iterator<String> keys = dayData.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                org.json.JSONObject s = dayData.optJSONObject(k);
                if (s != null) {
                    total += s.optInt("timestamp", 0);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        return total;
    }

    /**
     * Reads assets/lang/<lang in lower case>.json; if the asset is missing or fails to parse, an
     * empty object is returned, so lookups fall back to their keys.
     */
    public org.json.JSONObject loadLanguage(String lang) {
        try {
            java.io.InputStream is = context.getAssets().open("lang/" + lang.toLowerCase() + ".json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer); is.close();
            String json = new String(buffer, "UTF-8");
            return new org.json.JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return new org.json.JSONObject();
        }
    }

    /**
     * Returns the row's progress label, or null when there is nothing to show; any exception
     * inside also gives null.
     */
    private String progressText(org.json.JSONObject habit, String type, String todayStr) {
        try {
            int progressType = habit.optInt("progressType", 0);
            // Tasks show recorded values against checklist size, for example "2/5", and show
            // nothing without a checklist.
            if (type.equals("task")) {
                org.json.JSONArray checkList = habit.optJSONArray("checkList");
                org.json.JSONArray values = habit.optJSONArray("values");
                if (checkList != null && checkList.length() > 0) {
                    int valuesLength = (values != null) ? values.length() : 0;
                    return valuesLength + "/" + checkList.length();
                }
                return null;
            }
            org.json.JSONObject userActivity = habit.optJSONObject("userActivity");
            // Counters show today's number against the goal, for example "3/8 km"; a day with no
            // entry counts as 0.
            if (progressType == 1) {
                int goal = habit.optInt("goal", 0);
                String unit = habit.optString("unit", "");
                int val = 0;
                if (userActivity != null && userActivity.has(todayStr)) val = userActivity.optInt(todayStr, 0);
                return val + "/" + goal + (unit.isEmpty() ? "" : " " + unit);
            } else if (progressType == 2) {
                org.json.JSONArray checkList = habit.optJSONArray("checkList");
                if (checkList != null && checkList.length() > 0) {
                    int completed = 0;
                    if (userActivity != null && userActivity.has(todayStr)) {
                        org.json.JSONArray completedArr = userActivity.optJSONArray(todayStr);
                        if (completedArr != null) completed = completedArr.length();
                    }
                    String checkListGoalStr = habit.optString("checkListGoal", "");
                    int goal = checkList.length();
                    if (!checkListGoalStr.isEmpty() && !checkListGoalStr.equals("0")) {
                        try { goal = Integer.parseInt(checkListGoalStr); } catch (NumberFormatException e) {}
                    }
                    int progressPercent = goal > 0 ? Math.min(100, (completed * 100) / goal) : 0;
                    return progressPercent + "% • " + completed + "/" + goal;
                }
                return null;
            } else if (progressType == 3) {
                // Timers read today's "value" in milliseconds. Example: 900000 ms against
                // timerGoal "30" Minutes gives a target of 1800000 and "50% • 15m/30m".
                int ms = 0;
                if (userActivity != null && userActivity.has(todayStr)) {
                    org.json.JSONObject mapVal = userActivity.optJSONObject(todayStr);
                    if (mapVal != null) ms = mapVal.optInt("value", 0);
                }
                String minStr = habit.optString("timerGoal", "");
                boolean isTimerGoal = !minStr.isEmpty() && !minStr.equals("0");
                // With no timerGoal, timeDuration and its unit serve as the target instead.
                if (!isTimerGoal) minStr = habit.optString("timeDuration", "0");
                String typeStr = isTimerGoal ? habit.optString("timerGoalType", "Minutes") : habit.optString("timeDurationType", "Minutes");
                int targetMs = parseMinutesToMillis(minStr, typeStr);
                if (targetMs > 0) {
                    // The long cast keeps ms × 100 from overflowing int before the division.
                    int progressPercent = Math.min(100, (int) ((long) ms * 100 / targetMs));
                    return progressPercent + "% • " + formatDuration(ms) + "/" + appendUnit(minStr, typeStr);
                } else if (ms > 0) return formatDuration(ms);
                return null;
            } else if (progressType == 4) {
                // Stopwatches count each entry in today's session map as one session and measure
                // either against a session count or against a time limit.
                String mode = habit.optString("stopwatchTrackingMode", "time");
                org.json.JSONObject daySessions = null;
                if (userActivity != null && userActivity.has(todayStr)) daySessions = userActivity.optJSONObject(todayStr);
                int totalMs = totalSessionTime(daySessions);
                int sessionCount = daySessions != null ? daySessions.length() : 0;
                if (mode.equals("sessions")) {
                    String goalStr = habit.optString("sessionCountGoal", "");
                    // Without a session goal, only the count is shown, for example "2 Sessions",
                    // or nothing when there are no sessions.
                    if (goalStr.isEmpty() || goalStr.equals("0")) {
                        if (sessionCount > 0) {
                            String sessionWord = sessionCount > 1 ? "Sessions" : "Session";
                            String label = strings.optString(sessionWord, sessionWord);
                            return sessionCount + " " + label;
                        }
                        return null;
                    }
                    int goal = 0;
                    // Non-numeric goal text leaves goal 0, giving 0%, while goalStr is still shown
                    // as written; here singular or plural follows the goal, not the count.
                    try { goal = Integer.parseInt(goalStr); } catch (NumberFormatException ignored) {}
                    int progressPercent = goal > 0 ? Math.min(100, (sessionCount * 100) / goal) : 0;
                    String sessionWord = goal > 1 ? "Sessions" : "Session";
                    String label = strings.optString(sessionWord, sessionWord);
                    return progressPercent + "% • " + sessionCount + "/" + goalStr + " " + label;
                } else {
                    String timeLimit = habit.optString("timeDuration", "");
                    // The literal text "null" also counts as no limit.
                    boolean hasLimit = !timeLimit.isEmpty() && !timeLimit.equals("0") && !timeLimit.equals("null");
                    if (hasLimit) {
                        String unitStr = habit.optString("timeDurationType", "Minutes");
                        int goalMs = parseMinutesToMillis(timeLimit, unitStr);
                        // Example: 45 minutes over 2 sessions against a limit of "60" Minutes
                        // gives "75% • 45m/60m • 2 Sessions".
                        int progressPercent = goalMs > 0 ? Math.min(100, (int) ((long) totalMs * 100 / goalMs)) : 0;
                        String timeStr = formatDuration(totalMs);
                        String capStr = appendUnit(timeLimit, unitStr);
                        String sessionLabel = sessionCount > 1 ? "Sessions" : "Session";
                        String sessionLabelStr = strings.optString(sessionLabel, sessionLabel);
                        return progressPercent + "% • " + timeStr + "/" + capStr + (sessionCount > 0 ? " • " + sessionCount + " " + sessionLabelStr : "");
                    } else if (totalMs > 0 || sessionCount > 0) {
                        // Without a limit, total time and the session count are shown once either
                        // is non-zero.
                        String sessionLabel = sessionCount > 1 ? "Sessions" : "Session";
                        String sessionLabelStr = strings.optString(sessionLabel, sessionLabel);
                        return formatDuration(totalMs) + (sessionCount > 0 ? " • " + sessionCount + " " + sessionLabelStr : "");
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    private int statusIcon(String status) {
        // Only the completed, failed and pending statuses, plus their blur variants for failed and
        // pending, get an icon; all others get 0.
        switch (status) {
            case "completed": return R.drawable.icon_completed;
            case "failed": case "failed_blur": return R.drawable.icon_failed;
            case "pending": case "pending_blur": return R.drawable.icon_pending;
            default: return 0;
        }
    }
}
