/*
 * Classifies each date of a habit, stored as a JSON record, as completed, failed or skipped,
 * counts the scheduled dates that have elapsed and keeps per-period tallies. computeStats walks
 * every date from the habit's startDate up to the earlier of its endDate and today and decides
 * from dayType whether that date is scheduled. Scheduled dates go to recordDay. Under
 * some_days_per_period no date is marked scheduled, so every date goes through recordPeriod
 * instead, which creates a period bucket and then calls recordDay with that bucket's key.
 * recordDay branches on progressType, uses the goal helpers (timer, stopwatch, checklist, numeric)
 * to judge the date and writes into one StatsResult shared for the whole walk. Dates pass between
 * methods as dd/MM/yyyy strings.
 */
package app.habit;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class HabitStats {
    /**
     * computeStats reads entries by index 2, 3 and 5 (some_days_of_the_week,
     * specific_days_of_the_month, some_days_per_period), so reordering this list changes which
     * branch runs.
     */
    public static final List<String> dayTypes = Arrays.asList("hourly", "every_day", "some_days_of_the_week", "specific_days_of_the_month", "repeat", "some_days_per_period", "specific_days_of_the_year");
    /**
     * Indexed by DayOfWeek value minus one, so Monday (1) maps to index 0 and Sunday (7) to index
     * 6; the names must match the strings stored in selectedWeekDays.
     */
    public static final List<String> weekDayNames = Arrays.asList("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday");
    public static final List<String> goalConditions = Arrays.asList("at_least", "less_than", "exactly");

    /**
     * Mutable accumulator filled during one computeStats pass; because dates are visited in
     * ascending order, each list stays sorted oldest first.
     */
    public static class StatsResult {
        public List<String> completedDays = new ArrayList<>();
        public List<String> failedDays = new ArrayList<>();
        public List<String> skippedDays = new ArrayList<>();
        /**
         * Incremented by recordDay for every date it receives that is not after today, including a
         * today that is still in progress.
         */
        public int count = 0;
        /**
         * Set when today is scheduled but has neither reached its goal nor been judged failed.
         */
        public boolean isCurrent = false;
        /**
         * Keyed by the label recordPeriod builds (a week range, MM/yyyy or yyyy); each inner map
         * holds "completed" and "count".
         */
        public Map<String, Map<String, Integer>> periods = new HashMap<>();
    }

    public static Map<String, Object> getStats(JSONObject habit, int startDay) {
        return computeStats(habit, startDay);
    }

    /**
     * Scales timeDuration by timeDurationType into milliseconds, e.g. 1.5 with "hours" gives
     * 1.5*60*60*1000 = 5,400,000. A missing or non-numeric value (read as the -1 default) or an
     * unknown unit gives 0.
     */
    public static long timeDurationMillis(JSONObject habit) {
        double value = habit.optDouble("timeDuration", -1);
        if (value == -1) return 0;
        String type = habit.optString("timeDurationType", "");
        switch (type) {
            case "seconds":
                value *= 1;
                break;
            case "minutes":
                value *= 60;
                break;
            case "hours":
                value *= 60;
                value *= 60;
                break;
            default:
                return 0;
        }
        // The cast truncates any fractional millisecond.
        return (long) (value * 1000);
    }

    // Sunday is treated as day 0 of the week
    public static LocalDate startOfWeek(LocalDate date, int startDay) {
        int dayOfWeek = date.getDayOfWeek().getValue();
        if (dayOfWeek == 7) dayOfWeek = 0;
        // diff always lands in 0..6. With startDay 1 (Monday) and a Sunday (0), 0 < 1, so diff =
        // 0+7-1 = 6, which steps back to the preceding Monday; with startDay 0 and a Wednesday
        // (3), diff = 3, which steps back to Sunday.
        int diff = (dayOfWeek < startDay ? dayOfWeek + 7 : dayOfWeek) - startDay;
        return date.minusDays(diff);
    }

    /**
     * Returns an empty map when startDate is missing. Otherwise it returns the keyed map, with
     * "updated" false if an exception stopped the walk, such as a date in another format, a
     * non-integer repeatDays or checklist goal, or a zero repeat interval. In that case the lists
     * hold only the dates handled before the failure.
     */
    public static Map<String, Object> computeStats(JSONObject habit, int startDay) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
        LocalDate today = LocalDate.now();
        String todayStr = today.format(formatter);
        StatsResult result = new StatsResult();
        // The one map serves two day types: weekday names for some_days_of_the_week, and
        // day-of-month numbers as strings for specific_days_of_the_month.
        Map<String, Boolean> weekDaysSet = new HashMap<>();
        String dayType = habit.optString("dayType", "");
        boolean updated = true;
        try {
            if (dayType.equals(dayTypes.get(2))) {
                JSONArray arr = habit.optJSONArray("selectedWeekDays");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        weekDaysSet.put(arr.getString(i), true);
                    }
                }
            } else if (dayType.equals(dayTypes.get(3))) {
                JSONArray arr = habit.optJSONArray("selectedMonthDays");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        // Stored as strings so they compare with String.valueOf(getDayOfMonth());
                        // an entry such as 31 simply never matches in shorter months.
                        weekDaysSet.put(String.valueOf(arr.getInt(i)), true);
                    }
                }
            }
            String startDateStr = habit.optString("startDate", "");
            // An empty map, not the keyed map below, so callers get no "updated" key in this case.
            if (startDateStr.isEmpty()) {
                return Collections.emptyMap();
            }
            LocalDate current = LocalDate.parse(startDateStr, formatter);
            // A null default is used so that a missing key, the literal text "null" and a blank
            // string all mean an open end that stops at today.
            String endDateStr = habit.optString("endDate", null);
            LocalDate end;
            if (endDateStr == null || endDateStr.equalsIgnoreCase("null") || endDateStr.trim().isEmpty()) {
                end = today;
            } else {
                end = LocalDate.parse(endDateStr, formatter);
                // Clamps the walk so that no future date is visited; today is the last date
                // processed.
                if (end.isAfter(today)) {
                    end = today;
                }
            }
            if (end.isAfter(today)) {
                end = today;
            }
            // Inclusive of end. If startDate is after end the loop never runs, and the result is
            // empty with updated true.
            while (!current.isAfter(end)) {
                boolean isValidDay = false;
                String currentDateStr = current.format(formatter);
                String dayName = weekDayNames.get(current.getDayOfWeek().getValue() - 1);
                // Day types without a case here, some_days_per_period or an unknown string, leave
                // isValidDay false.
                switch (dayType) {
                    case "every_day":
                    case "hourly":
                        isValidDay = true;
                        break;
                    case "some_days_of_the_week":
                        isValidDay = weekDaysSet.containsKey(dayName);
                        break;
                    case "specific_days_of_the_month":
                        isValidDay = weekDaysSet.containsKey(String.valueOf(current.getDayOfMonth()));
                        break;
                    case "repeat":
                        // Re-read on each date. The default "1" makes every date a repeat day, and
                        // a non-integer value throws into the catch below.
                        String repeatStr = habit.optString("repeatDays", "1");
                        int repeatDays = Integer.parseInt(repeatStr);
                        isValidDay = isRepeatDay(startDateStr, currentDateStr, repeatDays);
                        break;
                    case "specific_days_of_the_year":
                        JSONArray yearlyDates = habit.optJSONArray("yearlyDates");
                        if (yearlyDates != null) {
                            for (int i = 0; i < yearlyDates.length(); i++) {
                                JSONObject dateObj = yearlyDates.getJSONObject(i);
                                int day = dateObj.optInt("day", -1);
                                int month = dateObj.optInt("month", -1);
                                // Matches on day and month in any year, so a day 29, month 2 entry
                                // matches only in leap years.
                                if (day == current.getDayOfMonth() && month == current.getMonthValue()) {
                                    isValidDay = true;
                                    break;
                                }
                            }
                        }
                        break;
                }
                if (isValidDay) {
                    recordDay(habit, currentDateStr, result, todayStr, null);
                } else if (dayType.equals(dayTypes.get(5))) {
                    recordPeriod(habit, currentDateStr, todayStr, result, startDay);
                }
                current = current.plusDays(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            updated = false;
        }
        Map<String, Object> out = new HashMap<>();
        out.put("completed", result.completedDays);
        out.put("failed", result.failedDays);
        out.put("skipped", result.skippedDays);
        out.put("count", result.count);
        out.put("isCurrent", result.isCurrent);
        out.put("periods", result.periods);
        out.put("updated", updated);
        return out;
    }

    public static long durationMillis(JSONObject habit) {
        return timeDurationMillis(habit);
    }

    /**
     * A timerGoal that is absent, "0" or not a number falls back to timeDurationMillis. Otherwise
     * it is scaled by timerGoalType, which defaults to minutes.
     */
    public static long timerGoalMillis(JSONObject habit) {
        String customGoal = habit.optString("timerGoal", "");
        if (customGoal == null || customGoal.isEmpty() || customGoal.equals("0")) {
            return timeDurationMillis(habit);
        }
        double value;
        try {
            value = Double.parseDouble(customGoal);
        } catch (NumberFormatException e) {
            return timeDurationMillis(habit);
        }
        // Lowercased so that a stored "Hours" or "SECONDS" still matches.
        String type = habit.optString("timerGoalType", "minutes").toLowerCase();
        switch (type) {
            case "seconds":
                break;
            // "hours" multiplies by 60 and falls through into the minutes case for a second 60.
            // For example, "2" hours gives 2*60*60*1000 = 7,200,000; any unknown unit is treated
            // as minutes.
            case "hours":
                value *= 60;
            case "minutes":
            default:
                value *= 60;
                break;
        }
        return (long) (value * 1000);
    }

    /**
     * In sessions mode a goal exists when sessionCountGoal is set and non-zero; in any other mode
     * timeDuration must be set and must be neither "null" nor "0".
     */
    public static boolean hasGoal(JSONObject habit) {
        String mode = habit.optString("stopwatchTrackingMode", "time");
        if ("sessions".equals(mode)) {
            String goal = habit.optString("sessionCountGoal", "");
            return goal != null && !goal.isEmpty() && !goal.equals("0");
        }
        String goal = habit.optString("timeDuration", "");
        return goal != null && !goal.isEmpty() && !goal.equals("null") && !goal.equals("0");
    }

    /**
     * records maps session keys to session objects: the session count is the number of keys and
     * the total time is the sum of their timestamp fields. Without a goal, any activity meets it.
     * With a goal, "exactly" requires equality and any other condition is treated as a minimum.
     */
    public static boolean isStopwatchGoalMet(JSONObject habit, JSONObject records) {
        String mode = habit.optString("stopwatchTrackingMode", "time");
        int sessionCount = records.length();
        long totalMillis = sumTimestamps(records);
        if ("sessions".equals(mode)) {
            String goalStr = habit.optString("sessionCountGoal", "");
            if (goalStr == null || goalStr.isEmpty() || goalStr.equals("0")) {
                return sessionCount > 0;
            }
            int target;
            try {
                target = Integer.parseInt(goalStr);
            } catch (NumberFormatException e) {
                return sessionCount > 0;
            }
            String condition = habit.optString("sessionCountCondition", "at_least");
            return "exactly".equals(condition) ? sessionCount == target : sessionCount >= target;
        }
        // In time mode the target comes from timeDuration and its unit through timeDurationMillis.
        String condition = habit.optString("stopwatchGoalCondition", "at_least");
        String timeGoalStr = habit.optString("timeDuration", "");
        if (timeGoalStr == null || timeGoalStr.isEmpty() || timeGoalStr.equals("0") || timeGoalStr.equals("null")) {
            return totalMillis > 0;
        }
        long targetMillis = durationMillis(habit);
        return "exactly".equals(condition) ? totalMillis == targetMillis : totalMillis >= targetMillis;
    }

    /**
     * Without a timerGoal the value must equal timeDurationMillis exactly. With one, "exactly"
     * compares for equality against timerGoalMillis and any other condition as a minimum.
     */
    public static boolean isTimerGoalMet(JSONObject habit, long timeMillis) {
        String goalStr = habit.optString("timerGoal", "");
        if (goalStr == null || goalStr.isEmpty() || goalStr.equals("0")) {
            return timeMillis == timeDurationMillis(habit);
        }
        long targetMillis = timerGoalMillis(habit);
        String condition = habit.optString("timerGoalCondition", "at_least");
        return "exactly".equals(condition) ? timeMillis == targetMillis : timeMillis >= targetMillis;
    }

    /**
     * Adds the date to count, and to the bucket's count when periodKey names an existing bucket,
     * only if it is not after today. The progressType branch then puts the date into completed,
     * failed or skipped, or marks today as current. When today is pending, the bucket's count is
     * reduced by one, using a default of 1 so that a missing entry comes out as 0, but stats.count
     * keeps its increment.
     */
    public static void recordDay(JSONObject habit, String date, StatsResult stats, String todayStr, String periodKey) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
        LocalDate today = LocalDate.parse(todayStr, formatter);
        LocalDate currentDate = LocalDate.parse(date, formatter);
        // 2 reads checkList, 3 a timer value, 1 a numeric goal, 4 stopwatch sessions and 0 a plain
        // result code; any other value only changes the counts above.
        int progressType = habit.optInt("progressType", 0);
        if (!currentDate.isAfter(today)) {
            stats.count++;
            if (periodKey != null) {
                Map<String, Integer> period = stats.periods.get(periodKey);
                if (period != null) {
                    period.put("count", period.getOrDefault("count", 0) + 1);
                }
            }
        }
        JSONObject userActivity = habit.optJSONObject("userActivity");
        if (progressType == 2) {
            JSONArray checkList = habit.optJSONArray("checkList");
            JSONArray userCheck = userActivity != null ? userActivity.optJSONArray(date) : null;
            boolean completed = false;
            if (userCheck != null && checkList != null) {
                String goalStr = habit.optString("checkListGoal", "");
                if (goalStr.isEmpty() || goalStr.equals("0")) {
                    // Without a checklist goal, every item must be checked; for example, 3 items
                    // with 2 checked is not completed. Only the number of checked entries is
                    // compared, not which ones.
                    completed = userCheck.length() == checkList.length();
                } else {
                    // A non-numeric checkListGoal throws here and ends the whole computeStats
                    // walk.
                    int goal = Integer.parseInt(goalStr);
                    String goalCondition = habit.optString("goalCondition", "at_least");
                    if (goalCondition.equals("exactly")) {
                        completed = userCheck.length() == goal;
                    } else {
                        completed = userCheck.length() >= goal;
                    }
                }
            }
            if (completed) {
                stats.completedDays.add(date);
                if (periodKey != null) {
                    Map<String, Integer> period = stats.periods.get(periodKey);
                    if (period != null) {
                        period.put("completed", period.getOrDefault("completed", 0) + 1);
                    }
                }
            } else {
                // A past date fails only if something was checked; an empty or missing array is
                // treated as no activity and the date is skipped.
                if (userCheck != null && userCheck.length() > 0 && !date.equals(todayStr)) {
                    stats.failedDays.add(date);
                } else {
                    // Today with too little activity is left pending rather than failed, since the
                    // day is not over.
                    if (date.equals(todayStr)) {
                        stats.isCurrent = true;
                        if (periodKey != null) {
                            Map<String, Integer> period = stats.periods.get(periodKey);
                            if (period != null) {
                                period.put("count", period.getOrDefault("count", 1) - 1);
                            }
                        }
                    } else if (currentDate.isBefore(today)) {
                        stats.skippedDays.add(date);
                    }
                }
            }
        } else if (progressType == 3) {
            JSONObject actObj = userActivity != null ? userActivity.optJSONObject(date) : null;
            Long timeMillis = null;
            if (actObj != null && actObj.has("value")) {
                // A "value" that cannot be read as a long becomes 0 rather than null, so it still
                // counts as recorded activity.
                timeMillis = actObj.optLong("value", 0);
            }
            boolean completed = timeMillis != null && isTimerGoalMet(habit, timeMillis.intValue());
            if (completed) {
                stats.completedDays.add(date);
                if (periodKey != null) {
                    Map<String, Integer> period = stats.periods.get(periodKey);
                    if (period != null) {
                        period.put("completed", period.getOrDefault("completed", 0) + 1);
                    }
                }
            } else {
                // Any recorded timer value that misses the goal on a past date counts as failed.
                if (timeMillis != null && !date.equals(todayStr)) {
                    stats.failedDays.add(date);
                } else {
                    if (date.equals(todayStr)) {
                        stats.isCurrent = true;
                        if (periodKey != null) {
                            Map<String, Integer> period = stats.periods.get(periodKey);
                            if (period != null) {
                                period.put("count", period.getOrDefault("count", 1) - 1);
                            }
                        }
                    } else if (currentDate.isBefore(today)) {
                        stats.skippedDays.add(date);
                    }
                }
            }
        } else if (progressType == 1) {
            // With an empty or unrecognised goalCondition no case below matches, so the date is
            // never completed, and a recorded value on a past date makes it fail.
            int goal = habit.optInt("goal", 0);
            String goalCondition = habit.optString("goalCondition", "");
            Integer value = null;
            if (userActivity != null && userActivity.has(date)) {
                Object val = userActivity.opt(date);
                if (val instanceof Number) {
                    value = ((Number) val).intValue();
                } else if (val instanceof String) {
                    // A numeric string such as "5" becomes 5; any other string throws and ends the
                    // computeStats walk.
                    value = Integer.parseInt((String) val);
                }
            }
            boolean completed = false;
            if (value != null) {
                switch (goalCondition) {
                    // With goal 8 and value 8, at_least completes, less_than does not and exactly
                    // does.
                    case "at_least":
                        completed = value >= goal;
                        break;
                    case "less_than":
                        completed = value < goal;
                        break;
                    case "exactly":
                        completed = value.intValue() == goal;
                        break;
                }
            }
            if (completed) {
                stats.completedDays.add(date);
                if (periodKey != null) {
                    Map<String, Integer> period = stats.periods.get(periodKey);
                    if (period != null) {
                        period.put("completed", period.getOrDefault("completed", 0) + 1);
                    }
                }
            } else {
                if (value != null && !date.equals(todayStr)) {
                    stats.failedDays.add(date);
                } else {
                    if (date.equals(todayStr)) {
                        stats.isCurrent = true;
                        if (periodKey != null) {
                            Map<String, Integer> period = stats.periods.get(periodKey);
                            if (period != null) {
                                period.put("count", period.getOrDefault("count", 1) - 1);
                            }
                        }
                    } else if (currentDate.isBefore(today)) {
                        stats.skippedDays.add(date);
                    }
                }
            }
        } else if (progressType == 4) {
            JSONObject session = userActivity != null ? userActivity.optJSONObject(date) : null;
            // A missing session is replaced by an empty object, so the helpers see 0 sessions and
            // 0 ms.
            if (session == null) session = new JSONObject();
            long totalMillis = sumTimestamps(session);
            int sessionCount = session.length();
            // Uses the same mode switch as isStopwatchGoalMet, so "activity" means sessions in
            // sessions mode and time otherwise.
            boolean hasDayActivity = "sessions".equals(habit.optString("stopwatchTrackingMode", "time"))
                    ? sessionCount > 0
                    : totalMillis > 0;
            if (isStopwatchGoalMet(habit, session)) {
                stats.completedDays.add(date);
                if (periodKey != null) {
                    Map<String, Integer> period = stats.periods.get(periodKey);
                    if (period != null) {
                        period.put("completed", period.getOrDefault("completed", 0) + 1);
                    }
                }
            } else if (hasGoal(habit) && hasDayActivity && !date.equals(todayStr)) {
                stats.failedDays.add(date);
            } else {
                if (date.equals(todayStr)) {
                    stats.isCurrent = true;
                    if (periodKey != null) {
                        Map<String, Integer> period = stats.periods.get(periodKey);
                        if (period != null) {
                            period.put("count", period.getOrDefault("count", 1) - 1);
                        }
                    }
                } else if (currentDate.isBefore(today)) {
                    stats.skippedDays.add(date);
                }
            }
        } else if (progressType == 0) {
            // Activity code 0 means done, 1 means failed
            if (userActivity != null && userActivity.has(date)) {
                // Codes other than 0 and 1, including the -1 given for a non-integer entry, are
                // treated as no result yet.
                int activityCode = userActivity.optInt(date, -1);
                if (activityCode == 0) {
                    stats.completedDays.add(date);
                    if (periodKey != null) {
                        Map<String, Integer> period = stats.periods.get(periodKey);
                        if (period != null) {
                            period.put("completed", period.getOrDefault("completed", 0) + 1);
                        }
                    }
                } else if (activityCode == 1) {
                    stats.failedDays.add(date);
                } else {
                    if (date.equals(todayStr)) {
                        stats.isCurrent = true;
                        if (periodKey != null) {
                            Map<String, Integer> period = stats.periods.get(periodKey);
                            if (period != null) {
                                period.put("count", period.getOrDefault("count", 1) - 1);
                            }
                        }
                    } else if (currentDate.isBefore(today)) {
                        stats.skippedDays.add(date);
                    }
                }
            } else {
                if (date.equals(todayStr)) {
                    stats.isCurrent = true;
                    if (periodKey != null) {
                        Map<String, Integer> period = stats.periods.get(periodKey);
                        if (period != null) {
                            period.put("count", period.getOrDefault("count", 1) - 1);
                        }
                    }
                } else if (currentDate.isBefore(today)) {
                    stats.skippedDays.add(date);
                }
            }
        }
    }

    /**
     * Labels the date's period (week as startOfWeek-date "-" that date plus six days, month as
     * MM/yyyy, year as yyyy), creates its bucket on first use and passes the date to recordDay
     * under that key. An empty or unknown repeatPeriod drops the date entirely, uncounted.
     */
    public static void recordPeriod(JSONObject habit, String date, String todayStr, StatsResult stats, int startDay) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
        LocalDate currentDate = LocalDate.parse(date, formatter);
        String repeatPeriod = habit.optString("repeatPeriod", "");
        if (repeatPeriod.isEmpty()) return;
        switch (repeatPeriod) {
            case "week": {
                LocalDate weekStart = startOfWeek(currentDate, startDay);
                LocalDate weekEnd = weekStart.plusDays(6);
                if (!currentDate.isBefore(weekStart) && !currentDate.isAfter(weekEnd)) {
                    String periodKey = weekStart.format(formatter) + "-" + weekEnd.format(formatter);
                    // Wrapped in a HashMap because Map.of is immutable and recordDay updates the
                    // bucket with put; putIfAbsent keeps later dates in the same period from
                    // resetting its tallies.
                    stats.periods.putIfAbsent(periodKey, new HashMap<>(Map.of("completed", 0, "count", 0)));
                    recordDay(habit, date, stats, todayStr, periodKey);
                }
                break;
            }
            case "month": {
                LocalDate monthStart = currentDate.withDayOfMonth(1);
                LocalDate monthEnd = currentDate.withDayOfMonth(currentDate.lengthOfMonth());
                if (!currentDate.isBefore(monthStart) && !currentDate.isAfter(monthEnd)) {
                    String periodKey = monthStart.format(DateTimeFormatter.ofPattern("MM/yyyy", Locale.ENGLISH));
                    stats.periods.putIfAbsent(periodKey, new HashMap<>(Map.of("completed", 0, "count", 0)));
                    recordDay(habit, date, stats, todayStr, periodKey);
                }
                break;
            }
            case "year": {
                LocalDate yearStart = currentDate.withDayOfYear(1);
                LocalDate yearEnd = currentDate.withDayOfYear(currentDate.lengthOfYear());
                if (!currentDate.isBefore(yearStart) && !currentDate.isAfter(yearEnd)) {
                    String periodKey = yearStart.format(DateTimeFormatter.ofPattern("yyyy", Locale.ENGLISH));
                    stats.periods.putIfAbsent(periodKey, new HashMap<>(Map.of("completed", 0, "count", 0)));
                    recordDay(habit, date, stats, todayStr, periodKey);
                }
                break;
            }
        }
    }

    /**
     * Adds up the "timestamp" field of each nested object, skipping non-object values; an empty
     * map gives 0. The compound assignment converts each running total back to long, so fractional
     * parts are truncated step by step.
     */
    public static long sumTimestamps(JSONObject map) {
        long sum = 0;
        Iterator<String> it = map.keys();
        while (it.hasNext()) {
            String key = it.next();
            JSONObject obj = map.optJSONObject(key);
            if (obj != null && obj.has("timestamp")) {
                sum += obj.optDouble("timestamp", 0);
            }
        }
        return sum;
    }

    /**
     * A date repeats when the number of days since start is a multiple of n; with n = 3, the start
     * date and days 3, 6, 9 after it match. An n of 0 throws ArithmeticException, which
     * computeStats catches.
     */
    public static boolean isRepeatDay(String startDate, String date, int n) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
        LocalDate start = LocalDate.parse(startDate, formatter);
        LocalDate target = LocalDate.parse(date, formatter);
        long daysBetween = ChronoUnit.DAYS.between(start, target);
        return daysBetween % n == 0;
    }
}
