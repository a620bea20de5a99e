/*
 * Builds the list of tasks and habits to show for one calendar day, along with a progress code per
 * item and a count of finished items. Everything is read from org.json objects whose per-day
 * entries are keyed by "dd/MM/yyyy" date text. getDayReport is the entry point: it filters one-off
 * tasks with isTaskVisibleOn and habits and recurring tasks with isScheduledOn. For today or past
 * dates it scores each shown item through getDayStatus, then hands the list to sortAndGroup. The
 * scoring, schedule and visibility helpers catch their own exceptions and return a neutral result,
 * so one malformed item drops out, scores 0 or compares as equal instead of aborting the report.
 */
package app.habit;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class is used without an instance.
 */
public abstract class TaskDayFilter {
    /**
     * Parses stored reminder times such as "7:05 PM"; the English locale keeps the AM/PM marker
     * readable whatever the device language.
     */
    private static final DateTimeFormatter REMINDER_TIME_FORMAT = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH);

    /**
     * Returns a progress code for one item on one date. It gives 0 when the date has no entry or
     * the entry cannot be read, 3 when the day's goal is met, and otherwise 1 or 2 depending on
     * the progress type and on whether dateStr is today. Any exception, such as non-numeric text
     * in a numeric entry, also yields 0.
     */
    private static int getDayStatus(JSONObject item, String dateStr, LocalDate date) {
        try {
            int progressType = item.optInt("progressType", 0);
            JSONObject userActivity = item.optJSONObject("userActivity");

            // An item with no activity map, or no key for this exact date text, has nothing
            // recorded, so it scores 0 before any type-specific rule runs.
            if (userActivity == null || !userActivity.has(dateStr)) return 0;

            Object raw = userActivity.get(dateStr);
            DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
            // The today checks below compare text, so dateStr must use this same zero-padded
            // "dd/MM/yyyy" form; "1/2/2024" would never match today.
            String todayStr = LocalDate.now().format(fmt);

            switch (progressType) {
                case 0: { // Check option: 0 means completed
                    // A non-integer entry counts as 1. An entry of 0 scores 3, 1 scores 2 and any
                    // other integer scores 1; this type does not look at whether dateStr is today.
                    int val = (raw instanceof Integer) ? (int) raw : 1;
                    if (val == 0) return 3;
                    if (val == 1) return 2;
                    return 1;
                }
                case 1: { // Numeric
                    // Text entries are parsed, and non-numeric text throws into the catch and
                    // gives 0. Example for "at_least" with goal 5: a total of 5 gives 3, 3
                    // recorded today gives 1, and 3 recorded on a past day gives 2.
                    int total = (raw instanceof Integer) ? (int) raw : Integer.parseInt(raw.toString());
                    int goal = item.optInt("goal", 0);
                    String goalCondition = item.optString("goalCondition", "");
                    if (goalCondition.equals("at_least")) {
                        if (total >= goal) return 3;
                        if (dateStr.equals(todayStr)) return 1;
                        return 2;
                    }
                    if (goalCondition.equals("less_than")) {
                        if (total < goal) return 3;
                        if (dateStr.equals(todayStr)) return 1;
                        return 2;
                    }
                    if (goalCondition.equals("exactly")) {
                        if (total == goal) return 3;
                        if (dateStr.equals(todayStr)) return 1;
                        return 2;
                    }
                    // A missing or unrecognised goalCondition can never reach 3 and scores 1 even
                    // on past days.
                    return 1;
                }
                case 2: { // Checklist
                    JSONArray values = (raw instanceof JSONArray) ? (JSONArray) raw : null;
                    JSONArray checkList = item.optJSONArray("checkList");
                    if (values == null || checkList == null) return 0;
                    // The day's entry lists the checked items, so its length is the completed
                    // count. A goal of "" or "0" needs every checklist item checked. Otherwise
                    // "exactly" needs an equal count and any other condition needs at least that
                    // many. Example: goal "3", at_least, with 4 checked gives 3.
                    int completed = values.length();
                    String checkListGoalStr = item.optString("checkListGoal", "");
                    if (!checkListGoalStr.isEmpty() && !checkListGoalStr.equals("0")) {
                        // A non-numeric checkListGoal throws here and the item scores 0.
                        int goal = Integer.parseInt(checkListGoalStr);
                        String goalCondition = item.optString("goalCondition", "at_least");
                        boolean achieved = goalCondition.equals("exactly") ? completed == goal : completed >= goal;
                        if (achieved) return 3;
                    } else {
                        if (completed == checkList.length()) return 3;
                    }
                    // An unmet checklist scores 1 today only when something is checked and 0 when
                    // nothing is; on any other day it scores 2.
                    if (dateStr.equals(todayStr)) return completed > 0 ? 1 : 0;
                    return 2;
                }
                case 3: { // Timer
                    JSONObject timerObj = (raw instanceof JSONObject) ? (JSONObject) raw : null;
                    // Only the "value" field is read; a timer entry without it counts as no
                    // record.
                    if (timerObj == null || !timerObj.has("value")) return 0;
                    long value = timerObj.optLong("value", 0L);
                    if (isTimerGoalMet(item, value)) return 3;
                    // Today with nothing run scores 2, the same as a missed past day.
                    if (dateStr.equals(todayStr) && value > 0) return 1;
                    return 2;
                }
                case 4: { // Stopwatch
                    JSONObject swObj = (raw instanceof JSONObject) ? (JSONObject) raw : null;
                    if (swObj == null) return 0;
                    long totalTime = sumTimestamps(swObj);
                    // In sessions mode each key of the day's object is one session, so the key
                    // count decides whether the habit has started. In the default time mode the
                    // summed timestamps decide.
                    int totalSessions = swObj.length();
                    boolean isStarted = "sessions".equals(item.optString("stopwatchTrackingMode", "time"))
                            ? (totalSessions > 0) : (totalTime > 0);
                    if (isStopwatchGoalMet(item, swObj)) return 3;
                    if (dateStr.equals(todayStr) && isStarted) return 1;
                    // An unstarted stopwatch today scores 2. A past day scores 2 only when a goal
                    // exists and something was logged; otherwise it scores 0.
                    if (dateStr.equals(todayStr)) return 2;
                    if (hasGoal(item) && isStarted) return 2;
                    return 0;
                }
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Builds the per-group comparator used by the "grouped" sort type. It handles Name, Time,
     * Category and Progress; any other field compares all items as equal, so the stable sort keeps
     * their input order. Descending order is produced by negating the result.
     */
    private static Comparator<JSONObject> createSortComparator(
            String sortBy,
            Map<String, String> categoryMap,
            JSONObject completedKeys,
            boolean ascending) {

        return (JSONObject a, JSONObject b) -> {
            try {
                int result;
                switch (sortBy) {
                    case "Name":
                        result = a.optString("name", "").compareToIgnoreCase(b.optString("name", ""));
                        break;
                    case "Time":
                        // Times compare as text after getReminderTime turns them into "HH:mm", so
                        // "09:30" sorts before "14:00".
                        result = getReminderTime(a).compareTo(getReminderTime(b));
                        break;
                    case "Category":
                        // Items whose categoryId is not in categoryMap get an empty name, which
                        // sorts before any named category when ascending.
                        String catA = categoryMap.getOrDefault(a.optString("categoryId", ""), "");
                        String catB = categoryMap.getOrDefault(b.optString("categoryId", ""), "");
                        result = catA.compareToIgnoreCase(catB);
                        break;
                    case "Progress":
                        // Progress sorts by the codes stored in completedKeys. Ids without an
                        // entry count as 0, which covers every item on a future date, since no
                        // codes are recorded then.
                        int progA = completedKeys.optInt(a.optString("id", ""), 0);
                        int progB = completedKeys.optInt(b.optString("id", ""), 0);
                        result = Integer.compare(progA, progB);
                        break;
                    default:
                        result = 0;
                        break;
                }
                return ascending ? result : -result;
            } catch (Exception e) {
                return 0;
            }
        };
    }

    /**
     * Converts "timeDuration" into milliseconds using "timeDurationType"; for example, 1.5 with
     * "minutes" gives 1.5 × 60 × 1000 = 90000. A missing or null duration, or an unrecognised
     * unit, gives 0, and fractions of a millisecond are truncated.
     */
    private static long getTimeDurationMillis(JSONObject item) {
        try {
            if (!item.has("timeDuration") || item.isNull("timeDuration")) return 0L;
            double duration = item.optDouble("timeDuration", 0);
            String type = item.optString("timeDurationType", "");
            switch (type) {
                case "seconds": return (long)(duration * 1000);
                case "minutes": return (long)(duration * 60 * 1000);
                case "hours":   return (long)(duration * 60 * 60 * 1000);
                default: return 0L;
            }
        } catch (Exception e) { return 0L; }
    }

    /**
     * Stopwatch goals in time mode are stored in the same timeDuration fields, so this delegates.
     */
    private static long getStopwatchGoalMillis(JSONObject item) {
        return getTimeDurationMillis(item);
    }

    /**
     * Returns the timer goal in milliseconds. A "timerGoal" of "", "0" or non-numeric text falls
     * back to the timeDuration fields. Otherwise the unit comes from "timerGoalType", matched
     * case-insensitively and treated as minutes when missing or unknown. Example: "2" with "Hours"
     * gives 2 × 60 × 60 × 1000 = 7200000.
     */
    private static long getTimerGoalMillis(JSONObject item) {
        try {
            String goalStr = item.optString("timerGoal", "");
            if (goalStr == null || goalStr.isEmpty() || goalStr.equals("0")) {
                return getTimeDurationMillis(item);
            }
            double goalValue;
            try { goalValue = Double.parseDouble(goalStr); }
            catch (NumberFormatException e) { return getTimeDurationMillis(item); }
            String goalType = item.optString("timerGoalType", "minutes").toLowerCase();
            switch (goalType) {
                case "seconds": break;
                case "hours":   goalValue *= 60; goalValue *= 60; break;
                default:        goalValue *= 60; break; // minutes and unknown types
            }
            return (long)(goalValue * 1000);
        } catch (Exception e) {
            return getTimeDurationMillis(item);
        }
    }

    /**
     * Tells whether a stopwatch item has any goal in its current tracking mode. getDayStatus uses
     * it so that a past day with logged but unmet progress scores 2 rather than 0. Empty text, "0"
     * and, in time mode, the text "null" all count as no goal.
     */
    private static boolean hasGoal(JSONObject item) {
        String mode = item.optString("stopwatchTrackingMode", "time");
        if ("sessions".equals(mode)) {
            String s = item.optString("sessionCountGoal", "");
            return s != null && !s.isEmpty() && !s.equals("0");
        }
        String timeDur = item.optString("timeDuration", "");
        return timeDur != null && !timeDur.isEmpty() && !timeDur.equals("null") && !timeDur.equals("0");
    }

    /**
     * Reports whether the item's goal was met on dateKey, using the same per-type rules as
     * getDayStatus but reading the entry from the given userActivity map. isDoneForPeriod calls it
     * for each day of a week, month or year. Missing entries, unknown progress types and any
     * exception give false.
     */
    public static boolean isCompletedOn(JSONObject item, JSONObject userActivity, String dateKey) {
        try {
            int progressType = item.optInt("progressType", 0);
            switch (progressType) {
                case 0: // Check option: 0 means completed
                    // A missing check entry defaults to 1, so only an explicit 0 counts as done.
                    return userActivity.optInt(dateKey, 1) == 0;
                case 1: { // Numeric
                    int goal = item.optInt("goal", 0);
                    String condition = item.optString("goalCondition", "");
                    // Reading the entry as text accepts both numbers and numeric strings. An empty
                    // string counts as 0, and other non-numeric text throws into the catch.
                    String lastValStr = userActivity.optString(dateKey, "0");
                    int lastVal = lastValStr.isEmpty() ? 0 : Integer.parseInt(lastValStr);
                    switch (condition) {
                        case "at_least": return lastVal >= goal;
                        case "less_than": return lastVal < goal;
                        case "exactly": return lastVal == goal;
                        default: return false;
                    }
                }
                case 2: { // Checklist
                    JSONArray lastVal = userActivity.optJSONArray(dateKey);
                    JSONArray checklist = item.optJSONArray("checkList");
                    if (lastVal == null || checklist == null) return false;
                    String checkListGoalStr = item.optString("checkListGoal", "");
                    if (!checkListGoalStr.isEmpty() && !checkListGoalStr.equals("0")) {
                        int goal = Integer.parseInt(checkListGoalStr);
                        String goalCondition = item.optString("goalCondition", "at_least");
                        return goalCondition.equals("exactly") ? lastVal.length() == goal : lastVal.length() >= goal;
                    } else {
                        return lastVal.length() == checklist.length();
                    }
                }
                case 3: { // Timer
                    JSONObject timerObj = userActivity.optJSONObject(dateKey);
                    if (timerObj == null || !timerObj.has("value")) return false;
                    // The recorded value is compared with the goal in milliseconds by
                    // isTimerGoalMet.
                    int value = timerObj.optInt("value", -1);
                    return isTimerGoalMet(item, value);
                }
                case 4: { // Stopwatch
                    JSONObject lastVal = userActivity.optJSONObject(dateKey);
                    if (lastVal == null) return false;
                    return isStopwatchGoalMet(item, lastVal);
                }
                default:
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decides whether a stopwatch day entry meets the goal. In sessions mode the number of keys is
     * compared with "sessionCountGoal" using "sessionCountCondition"; with no goal, or a
     * non-numeric one, a single session is enough. In time mode the summed timestamps are compared
     * with the timeDuration goal using "stopwatchGoalCondition"; with no duration set, any logged
     * time is enough. Example: a 10-minute at_least goal needs at least 600000 summed.
     */
    private static boolean isStopwatchGoalMet(JSONObject item, JSONObject lastVal) {
        try {
            String sessionStoredStr = item.optString("stopwatchTrackingMode", "time");
            int totalSessions = lastVal.length();
            long totalTime = sumTimestamps(lastVal);
            if ("sessions".equals(sessionStoredStr)) {
                String sessionCountGoal = item.optString("sessionCountGoal", "");
                if (sessionCountGoal != null && !sessionCountGoal.isEmpty() && !sessionCountGoal.equals("0")) {
                    try {
                        int reqSessionsGoal = Integer.parseInt(sessionCountGoal);
                        String condition = item.optString("sessionCountCondition", "at_least");
                        return "exactly".equals(condition) ? totalSessions == reqSessionsGoal : totalSessions >= reqSessionsGoal;
                    } catch (NumberFormatException e) { return totalSessions > 0; }
                } else { return totalSessions > 0; }
            } else {
                String condition = item.optString("stopwatchGoalCondition", "at_least");
                String timeDur = item.optString("timeDuration", "");
                if (timeDur == null || timeDur.isEmpty() || timeDur.equals("0") || timeDur.equals("null")) {
                    return totalTime > 0;
                } else {
                    long goal = getStopwatchGoalMillis(item);
                    // "exactly" needs the summed time to equal the goal to the millisecond; any
                    // other condition text means at least.
                    return "exactly".equals(condition) ? totalTime == goal : totalTime >= goal;
                }
            }
        } catch (Exception e) { return false; }
    }

    /**
     * With no "timerGoal", the run must equal the timeDuration length exactly, so a partial
     * countdown never counts. With a goal set, "timerGoalCondition" chooses exact or at-least
     * against getTimerGoalMillis. Example: timerGoal "5" in minutes with at_least is met by a
     * value of 300000 or more.
     */
    private static boolean isTimerGoalMet(JSONObject item, long value) {
        try {
            String goalStr = item.optString("timerGoal", "");
            if (goalStr == null || goalStr.isEmpty() || goalStr.equals("0")) {
                long duration = getTimeDurationMillis(item);
                return value == duration;
            } else {
                String condition = item.optString("timerGoalCondition", "at_least");
                long goal = getTimerGoalMillis(item);
                return "exactly".equals(condition) ? value == goal : value >= goal;
            }
        } catch (Exception e) { return false; }
    }

    /**
     * Adds up the "timestamp" of each session object in a stopwatch day entry. Non-object entries
     * and sessions without a timestamp are skipped, and each timestamp is truncated before adding.
     * Example: sessions of 30000.7 and 45000 sum to 75000.
     */
    private static long sumTimestamps(JSONObject swObj) {
        try {
            long total = 0;
            Iterator<String> keys = swObj.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                JSONObject sessionObj = swObj.optJSONObject(k);
                if (sessionObj != null && sessionObj.has("timestamp") && !sessionObj.isNull("timestamp")) {
                    total += (long) sessionObj.optDouble("timestamp", 0);
                }
            }
            return total;
        } catch (Exception e) { return 0L; }
    }

    /**
     * True when the whole days from the start date to currentDate are a multiple of repeatEvery.
     * For example, starting on 1 March with repeatEvery 3, 4 March (3 days) is due and 5 March is
     * not. A repeatEvery of 0 throws ArithmeticException, which isScheduledOn turns into false.
     */
    private static boolean isRepeatDue(LocalDate habitStartDate, LocalDate currentDate, int repeatEvery) {
        return Duration.between(habitStartDate.atStartOfDay(), currentDate.atStartOfDay()).toDays() % repeatEvery == 0;
    }

    /**
     * Returns true, meaning the habit is shown on baseDate, while fewer than "repeatDays" days of
     * the current week, month or year are completed. It also returns true when baseDate itself was
     * completed, so a finished day stays listed after the quota is reached. Example: with
     * repeatDays 3 and completions on Monday and Tuesday, Wednesday shows. After a third
     * completion on Wednesday, Thursday is hidden but Wednesday still shows.
     */
    private static boolean isDoneForPeriod(JSONObject habit, LocalDate baseDate, int firstDayOfWeek) {
        try {
            DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
            String todayKey = baseDate.format(fmt);
            int targetNumberOfDays = habit.optInt("repeatDays", 0);
            String repeatPeriod = habit.optString("repeatPeriod", "");
            JSONObject userActivity = habit.optJSONObject("userActivity");
            // A zero or negative target, an empty or unknown period, or a missing activity map
            // means this rule never shows the habit.
            if (targetNumberOfDays <= 0 || repeatPeriod.isEmpty() || userActivity == null) return false;
            int uniqueDaysDone = 0;
            boolean todayDone = false;
            switch (repeatPeriod) {
                case "week":
                    // All seven days from the configured week start are checked, including days
                    // after baseDate, so completions later in the same week also count toward the
                    // quota.
                    LocalDate weekStart = getWeekStart(baseDate, firstDayOfWeek);
                    for (int i = 0; i < 7; i++) {
                        String key = weekStart.plusDays(i).format(fmt);
                        if (userActivity.has(key) && isCompletedOn(habit, userActivity, key)) {
                            uniqueDaysDone++;
                            if (key.equals(todayKey)) todayDone = true;
                        }
                    }
                    return uniqueDaysDone < targetNumberOfDays || todayDone;
                case "month": {
                    // The month and year scans visit every calendar day of the period, checking
                    // each day's key in userActivity.
                    LocalDate firstOfMonth = baseDate.withDayOfMonth(1);
                    LocalDate lastOfMonth = baseDate.withDayOfMonth(baseDate.lengthOfMonth());
                    while (!firstOfMonth.isAfter(lastOfMonth)) {
                        String key = firstOfMonth.format(fmt);
                        if (userActivity.has(key) && isCompletedOn(habit, userActivity, key)) {
                            uniqueDaysDone++;
                            if (key.equals(todayKey)) todayDone = true;
                        }
                        firstOfMonth = firstOfMonth.plusDays(1);
                    }
                    return uniqueDaysDone < targetNumberOfDays || todayDone;
                }
                case "year": {
                    LocalDate firstOfYear = baseDate.withDayOfYear(1);
                    LocalDate lastOfYear = baseDate.withDayOfYear(baseDate.lengthOfYear());
                    while (!firstOfYear.isAfter(lastOfYear)) {
                        String key = firstOfYear.format(fmt);
                        if (userActivity.has(key) && isCompletedOn(habit, userActivity, key)) {
                            uniqueDaysDone++;
                            if (key.equals(todayKey)) todayDone = true;
                        }
                        firstOfYear = firstOfYear.plusDays(1);
                    }
                    return uniqueDaysDone < targetNumberOfDays || todayDone;
                }
                default:
                    return false;
            }
        } catch (Exception e) { return false; }
    }

    /**
     * Returns the latest day on or before baseDate that falls on firstDayOfWeek, where Sunday is 0
     * and Saturday is 6. Example: a Sunday baseDate with firstDayOfWeek 1 normalises to 0, is
     * raised to 7 and gives offset 6, which is the preceding Monday. A Wednesday with
     * firstDayOfWeek 0 gives offset 3.
     */
    public static LocalDate getWeekStart(LocalDate baseDate, int firstDayOfWeek) {
        int today = baseDate.getDayOfWeek().getValue(); // Mon=1...Sun=7
        int normalizedToday = (today == 7) ? 0 : today; // Sun=0, Mon=1...Sat=6
        // Adding 7 keeps the offset between 0 and 6 for any firstDayOfWeek from 0 to 6.
        if (normalizedToday < firstDayOfWeek) normalizedToday += 7;
        int offset = normalizedToday - firstDayOfWeek;
        return baseDate.minusDays(offset);
    }

    /**
     * Only the first reminder is used, and callers compare the result as plain text. An "h:mm a"
     * time becomes "HH:mm", so that text order is clock order; other text is kept as stored.
     */
    private static String getReminderTime(JSONObject item) {
        try {
            JSONArray reminders = item.optJSONArray("reminders");
            if (reminders != null && reminders.length() > 0) {
                JSONObject reminder = reminders.optJSONObject(0);
                if (reminder != null) {
                    String time = reminder.optString("time", "00:00 AM");
                    try {
                        // Text that does not fit the pattern throws and is returned as stored, so
                        // it then compares by its raw characters against the normalised times.
                        return LocalTime.parse(time, REMINDER_TIME_FORMAT).toString();
                    } catch (Exception e) { return time; }
                }
            }
        } catch (Exception ignored) {}
        // Items with no reminder, or an unreadable reminder list, sort as "00:00", which is not
        // after any normalised time.
        return "00:00";
    }

    /**
     * Decides whether a habit or recurring task falls on date. The date must lie between startDate
     * and the optional endDate, both inclusive. A missing or unreadable startDate throws and gives
     * false. "dayType" then picks the rule, and unknown types give false.
     */
    private static boolean isScheduledOn(JSONObject item, LocalDate date, int firstDayOfWeek) {
        try {
            DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
            LocalDate startDate = LocalDate.parse(item.getString("startDate"), fmt);
            LocalDate endDate = null;
            // A blank endDate or the text "null" means the schedule has no end.
            if (item.has("endDate") && !item.optString("endDate", "").trim().isEmpty()
                    && !"null".equalsIgnoreCase(item.optString("endDate", "").trim())) {
                endDate = LocalDate.parse(item.optString("endDate", "").trim(), fmt);
            }
            if (date.isBefore(startDate)) return false;
            if (endDate != null && date.isAfter(endDate)) return false;

            String dayType = item.optString("dayType", "");
            switch (dayType) {
                case "every_day":
                // Hourly items are shown on every day in range, because this filter works a whole
                // day at a time.
                case "hourly":
                    return true;

                case "repeat": {
                    // A missing repeatDays defaults to 1, which makes every day due.
                    int repeatEvery = item.optInt("repeatDays", 1);
                    return isRepeatDue(startDate, date, repeatEvery);
                }

                case "some_days_of_the_week": {
                    JSONArray selectedDays = item.optJSONArray("selectedWeekDays");
                    if (selectedDays == null) return false;
                    String[] weekDays = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
                    // getValue runs from Monday 1 to Sunday 7, so subtracting 1 indexes this
                    // Monday-first array; stored names match regardless of case.
                    String weekDay = weekDays[date.getDayOfWeek().getValue() - 1];
                    for (int i = 0; i < selectedDays.length(); i++) {
                        if (weekDay.equalsIgnoreCase(selectedDays.optString(i))) return true;
                    }
                    return false;
                }

                case "specific_days_of_the_month": {
                    JSONArray selectedMonthDays = item.optJSONArray("selectedMonthDays");
                    if (selectedMonthDays == null) return false;
                    for (int i = 0; i < selectedMonthDays.length(); i++) {
                        if (selectedMonthDays.optInt(i, -1) == date.getDayOfMonth()) return true;
                    }
                    return false;
                }

                case "specific_days_of_the_year": {
                    JSONArray yearlyDates = item.optJSONArray("yearlyDates");
                    if (yearlyDates == null) return false;
                    for (int i = 0; i < yearlyDates.length(); i++) {
                        JSONObject p = yearlyDates.optJSONObject(i);
                        if (p != null) {
                            // Day and month may be stored as decimals and are truncated before
                            // comparing; missing values read as -1 and never match. 29 February
                            // therefore matches only in leap years.
                            int day = (int) p.optDouble("day", -1);
                            int month = (int) p.optDouble("month", -1);
                            if (day == date.getDayOfMonth() && month == date.getMonthValue()) return true;
                        }
                    }
                    return false;
                }

                case "some_days_per_period":
                    // The period's week start comes from the firstDayOfWeek passed in by
                    // getDayReport.
                    return isDoneForPeriod(item, date, firstDayOfWeek);

                default:
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decides whether a one-off task shows when dateStr is selected and currentDate is the day
     * being built. The task never shows before its own "date". It shows on that date and on its
     * completion date. A pending, uncompleted task also carries forward to later days. Unreadable
     * dates throw and hide the task.
     */
    private static boolean isTaskVisibleOn(JSONObject item, String dateStr, LocalDate currentDate) {
        try {
            DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
            LocalDate selected = LocalDate.parse(dateStr.trim(), fmt);
            LocalDate date = LocalDate.parse(item.getString("date").trim(), fmt);
            boolean isPending = item.optBoolean("pendingTask", false);
            LocalDate completedDate = null;
            if (item.has("completedDate") && !item.isNull("completedDate")) {
                String cdStr = item.optString("completedDate", "").trim();
                if (!cdStr.isEmpty()) completedDate = LocalDate.parse(cdStr, fmt);
            }
            if (currentDate.isBefore(date)) return false;
            if (selected.equals(date) || (completedDate != null && selected.equals(completedDate))) return true;
            if (isPending && completedDate == null) {
                // Pending tasks are not carried onto days after today, so they stay on today and
                // earlier days only.
                if (currentDate.isAfter(LocalDate.now()) && !date.equals(selected)) return false;
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the report for dateStr. Only normal tasks go through isTaskVisibleOn. Habits and
     * recurring tasks are merged, archived ones are skipped, and the rest go through
     * isScheduledOn. For today or earlier, each shown item gets a progress code in completedKeys
     * under its "id". completedCount counts normal tasks with "completed" true plus scheduled
     * items scoring 3. Text not in "dd/MM/yyyy" form throws a date parse exception to the caller.
     */
    public static JSONObject getDayReport(
        JSONArray allHabits, JSONArray normalTasks, JSONArray recurringTasks,
        String dateStr, int weekStartDayNum, java.util.Set<String> progressTotal, java.util.Set<String> progressCompleted,
        JSONObject sortBy, JSONArray categories, JSONObject defaultCategoryNamesMap,
        JSONArray manualHabitOrder) throws JSONException {

        DateTimeFormatter fmt2 = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
        LocalDate currentDate = LocalDate.parse(dateStr.trim(), fmt2);
        LocalDate today = LocalDate.now();
        // On future dates no codes are recorded and completedCount stays 0.
        boolean isFuture = currentDate.isAfter(today);

        JSONObject completedMap = new JSONObject();
        List<JSONObject> tasksForDay = new ArrayList<>();
        int completed = 0;

        // Filter normal tasks visible on this date
        for (int i = 0; i < normalTasks.length(); i++) {
            JSONObject task = normalTasks.getJSONObject(i);
            if (!isTaskVisibleOn(task, dateStr, currentDate)) continue;
            tasksForDay.add(task);
            if (!isFuture) {
                String taskId = task.optString("id", "");
                int taskStatus = 0;
                // A normal task scores 3 when marked completed, 1 when it has any recorded
                // "values", and 0 otherwise.
                if (task.optBoolean("completed", false)) {
                    taskStatus = 3;
                } else if (task.has("values") && task.getJSONArray("values").length() > 0) {
                    taskStatus = 1;
                }
                // Items without an id share the "" key, so later ones overwrite the code of
                // earlier ones.
                completedMap.put(taskId, taskStatus);
                if (task.optBoolean("completed", false)) completed++;
            }
        }

        // Merge habits + recurring tasks, filter by schedule
        List<JSONObject> habitsAndRecurring = new ArrayList<>();
        // Normal tasks come first, then habits, then recurring tasks; the stable sorts keep this
        // order for items that compare equal.
        for (int i = 0; i < allHabits.length(); i++) {
            habitsAndRecurring.add(allHabits.getJSONObject(i));
        }
        for (int j = 0; j < recurringTasks.length(); j++) {
            habitsAndRecurring.add(recurringTasks.getJSONObject(j));
        }

        for (JSONObject item : habitsAndRecurring) {
            if (item.optBoolean("isArchived", false)) continue;
            if (isScheduledOn(item, currentDate, weekStartDayNum)) {
                tasksForDay.add(item);
                if (!isFuture) {
                    String itemId = item.optString("id", "");
                    int statusVal = getDayStatus(item, dateStr, currentDate);
                    completedMap.put(itemId, statusVal);
                    if (statusVal == 3) completed++;
                }
            }
        }

        // Sort + group
        List<JSONObject> sortedList = sortAndGroup(tasksForDay, completedMap, sortBy, categories, defaultCategoryNamesMap, manualHabitOrder);

        // Build filteredList JSONArray
        JSONArray filteredList = new JSONArray();
        for (JSONObject o : sortedList) filteredList.put(o);

        JSONObject result = new JSONObject();
        result.put("completedCount", completed);
        result.put("completedKeys", completedMap);
        result.put("filteredList", filteredList);
        return result;
    }

    // Sorts and (optionally) groups the habit list.
    private static List<JSONObject> sortAndGroup(
        List<JSONObject> habits,
        JSONObject completedMap,
        JSONObject sortBy,
        JSONArray categories,
        JSONObject defaultCategoryNamesMap,
        JSONArray manualHabitOrder) {

        // Sorting applies only when sortBy has "type", "sortBy" and "orderBy"; otherwise the list
        // comes back in insertion order. "manual" follows manualHabitOrder, "global" sorts by one
        // field, and "grouped" splits items by type. Other types leave the order unchanged. The
        // manual and global cases sort the given list in place.
        if (sortBy != null && sortBy.has("type") && sortBy.has("sortBy") && sortBy.has("orderBy")) {
            String type = sortBy.optString("type", "");
            String fieldName = sortBy.optString("sortBy", "");
            // Any orderBy other than exactly "Ascending" sorts descending.
            boolean isAscending = "Ascending".equals(sortBy.optString("orderBy", "Ascending"));

            // Pre-build category name map
            Map<String, String> categoryMap = new HashMap<>();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject cat = categories.optJSONObject(i);
                if (cat != null) {
                    String catId = cat.optString("id", "");
                    String catName = cat.optString("name", "");
                    // Default categories store a key as their name; defaultCategoryNamesMap maps
                    // it to the display name, and the stored name is kept when no mapping exists.
                    if (cat.optBoolean("default", false)) {
                        catName = defaultCategoryNamesMap.optString(catName, catName);
                    }
                    categoryMap.put(catId, catName);
                }
            }

            // Comparator for the "global" sort type
            Comparator<JSONObject> globalComparator = (a, b) -> {
                try {
                    int result;
                    switch (fieldName) {
                        case "Name":
                            result = a.optString("name", "").compareToIgnoreCase(b.optString("name", ""));
                            break;
                        case "Time":
                            result = getReminderTime(a).compareTo(getReminderTime(b));
                            break;
                        case "Category":
                            String catA = categoryMap.getOrDefault(a.optString("categoryId", ""), "");
                            String catB = categoryMap.getOrDefault(b.optString("categoryId", ""), "");
                            result = catA.compareToIgnoreCase(catB);
                            break;
                        case "Progress":
                            int progA = completedMap.optInt(a.optString("id", ""), 0);
                            int progB = completedMap.optInt(b.optString("id", ""), 0);
                            result = Integer.compare(progA, progB);
                            break;
                        case "Priority":
                            int priA = a.has("priority") ? a.optInt("priority", 1) : 1;
                            int priB = b.has("priority") ? b.optInt("priority", 1) : 1;
                            result = Integer.compare(priA, priB);
                            break;
                        default:
                            result = 0;
                            break;
                    }
                    return isAscending ? result : -result;
                } catch (Exception e) {
                    return 0;
                }
            };

            switch (type) {
                case "manual": {
                    Map<String, Integer> orderMap = new HashMap<>();
                    // If an id appears twice in the manual order, its last position wins.
                    for (int i = 0; i < manualHabitOrder.length(); i++) {
                        orderMap.put(manualHabitOrder.optString(i, ""), i);
                    }
                    habits.sort((a, b) -> {
                        // Ids missing from the manual order share the largest position, so the
                        // stable sort keeps them after the ordered items in their previous order.
                        int posA = orderMap.getOrDefault(a.optString("id", ""), Integer.MAX_VALUE);
                        int posB = orderMap.getOrDefault(b.optString("id", ""), Integer.MAX_VALUE);
                        return Integer.compare(posA, posB);
                    });
                }
                break;

                case "global":
                    habits.sort(globalComparator);
                    break;

                case "grouped": {
                    // Without groupOrder or groupOrderSortBy, the grouped sort leaves the list
                    // unchanged.
                    JSONArray groupOrder = sortBy.optJSONArray("groupOrder");
                    JSONObject groupSortBy = sortBy.optJSONObject("groupOrderSortBy");
                    if (groupOrder != null && groupSortBy != null) {
                        List<JSONObject> resultList = new ArrayList<>();

                        for (int i = 0; i < groupOrder.length(); i++) {
                            // Codes 1, 2 and 3 select items whose "type" is "task", "habit" or
                            // "recurring-task". Any other code leaves typeStr empty, which matches
                            // only items with no "type". Items whose type belongs to no listed
                            // group are left out of the result, and a code listed twice adds its
                            // items twice.
                            int type1 = groupOrder.optInt(i);
                            String typeStr = "";
                            switch (type1) {
                                case 1: typeStr = "task"; break;
                                case 2: typeStr = "habit"; break;
                                case 3: typeStr = "recurring-task"; break;
                            }

                            List<JSONObject> group = new ArrayList<>();
                            for (JSONObject item : habits) {
                                if (typeStr.equals(item.optString("type"))) group.add(item);
                            }

                            // Per-group comparator from groupSortBy
                            JSONObject gs = groupSortBy.optJSONObject(String.valueOf(type1));
                            String gField = gs != null ? gs.optString("sortBy", "Time") : "Time";
                            // With no settings for a group, it sorts by Time descending, because
                            // gAsc is false when gs is missing.
                            boolean gAsc = gs != null && "Ascending".equals(gs.optString("orderBy", "Ascending"));
                            Comparator<JSONObject> groupComp = createSortComparator(gField, categoryMap, completedMap, gAsc);
                            group.sort(groupComp);
                            resultList.addAll(group);
                        }
                        return resultList;
                    } else {
                        return habits;
                    }
                }

                default:
                    return habits;
            }
        }

        return habits;
    }

}
