/*
 * Evaluates habits stored as JSON objects against dated activity: it decides whether a habit is
 * scheduled on a dd/MM/yyyy date, whether that date's recorded activity meets the habit's goal,
 * and which style string a day cell should get. getFilteredStyle is the main entry point. For
 * per-period habits it first asks isRepeatCountMet, then branches on progressType, handing timer
 * and stopwatch goals to isTimerCompleted and isStopwatchCompleted. isRepeatCountMet walks every
 * day of a week, month or year and calls isActivityCompleted, which applies the same completion
 * rules. Dates are compared with today by string equality and parsed for ordering, so every date
 * argument and userActivity key must use the exact dd/MM/yyyy form.
 */
package app.habit;

import io.sentry.android.core.y2_2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class HabitUtils {

    /**
     * Index 0 is Monday and index 6 is Sunday, matching the Monday-first 1..7 dayOfWeek minus one
     * used by the verify methods.
     */
    private static final List<String> weekDayNames = Arrays.asList(
            "monday", "tuesday", "wednesday", "thursday",
            "friday", "saturday", "sunday"
    );

    /**
     * Converts timeDuration to milliseconds using timeDurationType; any other or missing unit
     * counts as seconds, and a missing duration gives 0. Example: 90 with "minutes" gives
     * 5,400,000.
     */
    public static long getDurationMillis(JSONObject habit) {
        String type = habit.optString("timeDurationType", "seconds");
        int duration = habit.optInt("timeDuration", 0);

        return switch (type) {
            // The long literal makes the product a long, so large hour counts don't overflow int.
            case "hours" -> duration * 3600000L;
            case "minutes" -> duration * 60000L;
            default -> duration * 1000L;
        };
    }

    /**
     * startDate is the day being styled, not the habit's start, and today is the current day, both
     * dd/MM/yyyy. The result is completed, pending, failed, current or empty, each non-completed
     * one with a _blur variant when the period quota is used up. It is null for days outside the
     * habit range, an unknown progressType or any error.
     */
    public static String getFilteredStyle(JSONObject habit, String startDate, String today, int startDayOfWeek) {
        try {
            // Only some_days_per_period habits can switch to the blurred styles; every other day
            // type keeps true.
            boolean verifyHabitRules = true;

            if (habit.optString("dayType", "every_day").equals("some_days_per_period")) {
                // False means the period already has repeatDays completed days and this day is not
                // one of them.
                verifyHabitRules = isRepeatCountMet(habit, startDate, startDayOfWeek);
            }

            JSONObject userActivity = habit.optJSONObject("userActivity");
            int progressReportType = habit.optInt("progressType", 0);
            String goalCondition = habit.optString("goalCondition", "at_least");
            int habitGoalValue = habit.optInt("goal", 1);

            // Activity exists for this date; each progressType stores a differently shaped value
            // under the date key.
            if (userActivity != null && userActivity.has(startDate)) {
                if (progressReportType == 0) {
                    // For type 0 the stored int 0 counts as completed and any other value as
                    // failed, even today; this type has no pending state.
                    if (userActivity.getInt(startDate) == 0) {
                        return "completed";
                    } else {
                        return verifyHabitRules ? "failed" : "failed_blur";
                    }
                } else if (progressReportType == 1) {
                    int activityValue = userActivity.getInt(startDate);

                    // An unknown condition never completes. Example: with goal 5 and less_than, 4
                    // completes but 5 does not.
                    boolean isCompleted = switch (goalCondition) {
                        case "less_than" -> activityValue < habitGoalValue;
                        case "at_least" -> activityValue >= habitGoalValue;
                        case "exactly" -> activityValue == habitGoalValue;
                        default -> false;
                    };

                    if (isCompleted) {
                        return "completed";
                    } else {
                        // An unmet count is still pending on today and failed on any other date.
                        if (startDate.equals(today)) {
                            return verifyHabitRules ? "pending" : "pending_blur";
                        } else {
                            return verifyHabitRules ? "failed" : "failed_blur";
                        }
                    }
                } else if (progressReportType == 2) {
                    // For type 2 the date maps to the array of checked items, and the habit holds
                    // the full checkList.
                    JSONArray activityArray = userActivity.optJSONArray(startDate);
                    JSONArray checkListArray = habit.optJSONArray("checkList");

                    // If either array is missing, control leaves this branch and reaches the
                    // return null below.
                    if (activityArray != null && checkListArray != null) {
                        String goalStr = habit.optString("checkListGoal", "");

                        // An absent, empty or "0" checkListGoal means every item must be checked.
                        // Otherwise it is parsed as a count, and a non-numeric value throws into
                        // the catch, giving null.
                        if (!goalStr.isEmpty() && !goalStr.equals("0")) {
                            int goalCount = Integer.parseInt(goalStr);
                            boolean completed;
                            if (goalCondition.equals("exactly")) {
                                completed = activityArray.length() == goalCount;
                            } else {
                                // Any condition other than exactly is treated as at least.
                                // Example: with goal 3, four checked items complete under at_least
                                // but not under exactly.
                                completed = activityArray.length() >= goalCount;
                            }
                            if (completed) {
                                return "completed";
                            }
                        } else {
                            if (activityArray.length() == checkListArray.length()) {
                                return "completed";
                            }
                        }

                        // An incomplete today is pending if some items are checked and current if
                        // none are.
                        if (startDate.equals(today)) {
                            if (activityArray.length() > 0) {
                                return verifyHabitRules ? "pending" : "pending_blur";
                            } else {
                                return verifyHabitRules ? "current" : "current_blur";
                            }
                        }
                        return verifyHabitRules ? "failed" : "failed_blur";
                    }
                } else if (progressReportType == 3) {
                    // For type 3 the date maps to an object whose value field is the timer reading
                    // in milliseconds.
                    JSONObject timerData = userActivity.optJSONObject(startDate);
                    if (timerData != null && timerData.has("value")) {
                        long duration = timerData.optLong("value", 0);
                        if (isTimerCompleted(habit, (int) duration)) {
                            return "completed";
                        }
                        if (startDate.equals(today)) {
                            return duration > 0 ? (verifyHabitRules ? "pending" : "pending_blur") : (verifyHabitRules ? "current" : "current_blur");
                        }
                        return verifyHabitRules ? "failed" : "failed_blur";
                    }
                    // With the date key present but no value, today shows current and any other
                    // date shows pending rather than failed.
                    return startDate.equals(today) ? (verifyHabitRules ? "current" : "current_blur") : (verifyHabitRules ? "pending" : "pending_blur");
                } else if (progressReportType == 4) {
                    // For type 4 the date maps to an object with one entry per session;
                    // getStopwatchTotalTime sums their timestamp fields.
                    JSONObject stopwatchData = userActivity.optJSONObject(startDate);
                    if (stopwatchData != null) {
                        long totalDuration = getStopwatchTotalTime(stopwatchData);
                        int sessionCount = stopwatchData.length();
                        // Having data means at least one session in sessions mode, otherwise a
                        // positive total time.
                        boolean hasAnyData = "sessions".equals(habit.optString("stopwatchTrackingMode", "time"))
                                ? sessionCount > 0
                                : totalDuration > 0;

                        if (isStopwatchCompleted(habit, stopwatchData)) {
                            return "completed";
                        }
                        if (startDate.equals(today)) {
                            return hasAnyData ? (verifyHabitRules ? "pending" : "pending_blur") : (verifyHabitRules ? "current" : "current_blur");
                        }
                        // A past day counts as failed only when a goal is set and something was
                        // recorded; with no goal or no data it stays pending.
                        return (hasGoalValue(habit) && hasAnyData) ? (verifyHabitRules ? "failed" : "failed_blur") : (verifyHabitRules ? "pending" : "pending_blur");
                    }
                    return startDate.equals(today) ? (verifyHabitRules ? "current" : "current_blur") : (verifyHabitRules ? "pending" : "pending_blur");
                }
                // Reached for an unknown progressType, or for type 2 when the activity or
                // checkList array is missing.
                return null;
            }

            // No activity recorded for this date: style depends on where it lies relative to the habit range and today
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            // With no activity, the day is placed against the habit's startDate (today if missing)
            // and optional endDate; days outside that span get null.
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(sdf.parse(startDate));
            Calendar habitStartCal = Calendar.getInstance();
            habitStartCal.setTime(sdf.parse(habit.optString("startDate", today)));

            if (startCal.before(habitStartCal)) {
                return null;
            }
            // org.json isNull is true for both a missing key and an explicit JSON null, so either
            // one means no end limit.
            if (!habit.isNull("endDate")) {
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(sdf.parse(habit.getString("endDate")));
                if (startCal.after(endCal)) {
                    return null;
                }
            }

            // Today is matched by string before today is parsed. After that, a later day is empty
            // and an earlier day in range is pending.
            if (startDate.equals(today)) {
                return verifyHabitRules ? "current" : "current_blur";
            }

            Calendar todayCal = Calendar.getInstance();
            todayCal.setTime(sdf.parse(today));

            if (startCal.after(todayCal)) {
                return verifyHabitRules ? "empty" : "empty_blur";
            } else {
                return verifyHabitRules ? "pending" : "pending_blur";
            }
        } catch (Exception e) {
            // Any parse or JSON exception is caught and passed to y2_2.f, and the method falls
            // through to return null.
            y2_2.f("getFilteredStyle", "Error computing style", e);
        }
        return null;
    }

    // Returns midnight of the first day of the week containing the date; startDayOfWeek is 0 for Sunday
    public static Calendar getWeekStart(Calendar date, int startDayOfWeek) {
        // Calendar numbers days Sunday 1 through Saturday 7, so this index runs from Sunday 0 to
        // Saturday 6, the same scheme as startDayOfWeek.
        int currentDayOfWeek = date.get(Calendar.DAY_OF_WEEK);
        int dayIndex = (currentDayOfWeek == Calendar.SUNDAY)
                ? 0
                : currentDayOfWeek - 1;

        // Counts back to the week start, adding 7 when the start index is later than today's.
        // Example: with a Monday start (1), Wednesday (3) goes back 2 days and Sunday (0) goes
        // back 0 + 7 - 1 = 6.
        int daysToSubtract = dayIndex < startDayOfWeek ? dayIndex + 7 : dayIndex;
        daysToSubtract -= startDayOfWeek;

        // Works on a clone, so the caller's Calendar is left unchanged.
        Calendar weekStart = (Calendar) date.clone();
        weekStart.add(Calendar.DAY_OF_MONTH, -daysToSubtract);
        // Clearing the time fields makes the result a pure midnight date for formatting and
        // comparison.
        weekStart.set(Calendar.HOUR_OF_DAY, 0);
        weekStart.set(Calendar.MINUTE, 0);
        weekStart.set(Calendar.SECOND, 0);
        weekStart.set(Calendar.MILLISECOND, 0);

        return weekStart;
    }

    /**
     * Returns the same value as getDurationMillis; isStopwatchCompleted uses it for the time-mode
     * goal.
     */
    public static long getDefaultDurationMillis(JSONObject habit) {
        return getDurationMillis(habit);
    }

    /**
     * Reads timerGoal in timerGoalType units, which are case-insensitive and default to minutes. A
     * missing, empty, "0" or non-numeric goal falls back to timeDuration. Example: "2" with
     * "Hours" gives 7,200,000.
     */
    public static long getTimerGoalMillis(JSONObject habit) {
        String goalStr = habit.optString("timerGoal", "");
        if (goalStr == null || goalStr.isEmpty() || goalStr.equals("0")) {
            return getDurationMillis(habit);
        }

        int value;
        try {
            value = Integer.parseInt(goalStr);
        } catch (NumberFormatException e) {
            return getDurationMillis(habit);
        }

        String type = habit.optString("timerGoalType", "minutes").toLowerCase();
        switch (type) {
            case "seconds":
                return value * 1000L;
            case "hours":
                return value * 3600000L;
            case "minutes":
            default:
                return value * 60000L;
        }
    }

    /**
     * True when the active stopwatch mode has a non-zero goal: sessionCountGoal in sessions mode,
     * otherwise timeDuration, where the text "null" also means no goal. optString turns a numeric
     * 0 into "0", so a zero number is caught too.
     */
    public static boolean hasGoalValue(JSONObject habit) {
        if ("sessions".equals(habit.optString("stopwatchTrackingMode", "time"))) {
            String goal = habit.optString("sessionCountGoal", "");
            return goal != null && !goal.isEmpty() && !goal.equals("0");
        } else {
            String goal = habit.optString("timeDuration", "");
            return goal != null && !goal.isEmpty() && !goal.equals("null") && !goal.equals("0");
        }
    }

    /**
     * Applies the completion rules of getFilteredStyle to one date and returns only a boolean. A
     * missing userActivity or date key, an unknown progressType or any exception gives false.
     */
    public static boolean isActivityCompleted(JSONObject habit, String date) {
        try {
            JSONObject userActivity = habit.optJSONObject("userActivity");
            if (userActivity != null && userActivity.has(date)) {
                int progressType = habit.optInt("progressType", 0);

                switch (progressType) {
                    case 0:
                        return userActivity.getInt(date) == 0;

                    case 1:
                        int activityValue = userActivity.getInt(date);
                        String goalCondition = habit.optString("goalCondition", "at_least");
                        int habitGoalValue = habit.optInt("goal", 1);
                        // Unlike getFilteredStyle, an unknown condition here falls back to exact
                        // equality instead of never completing.
                        return switch (goalCondition) {
                            case "less_than" -> activityValue < habitGoalValue;
                            case "at_least" -> activityValue >= habitGoalValue;
                            default -> activityValue == habitGoalValue;
                        };

                    case 2:
                        JSONArray activityArray = userActivity.optJSONArray(date);
                        JSONArray checkListArray = habit.optJSONArray("checkList");
                        if (activityArray != null && checkListArray != null) {
                            // Same checklist rule as getFilteredStyle: with no positive goal,
                            // every checkList item must be present in the day's array.
                            String goalStr = habit.optString("checkListGoal", "");
                            if (!goalStr.isEmpty() && !goalStr.equals("0")) {
                                int goalCount = Integer.parseInt(goalStr);
                                return "exactly".equals(habit.optString("goalCondition", "at_least"))
                                        ? activityArray.length() == goalCount
                                        : activityArray.length() >= goalCount;
                            } else {
                                return activityArray.length() == checkListArray.length();
                            }
                        }
                        return false;

                    case 3:
                        JSONObject timerData = userActivity.optJSONObject(date);
                        if (timerData != null && timerData.has("value")) {
                            return isTimerCompleted(habit, timerData.optLong("value", 0));
                        }
                        return false;

                    case 4:
                        JSONObject stopwatchData = userActivity.optJSONObject(date);
                        if (stopwatchData != null) {
                            return isStopwatchCompleted(habit, stopwatchData);
                        }
                        return false;

                    default:
                        return false;
                }
            }
        } catch (Exception e) {
            y2_2.f("isActivityCompleted", "Error", e);
        }
        return false;
    }

    /**
     * Each key of stopwatchData is one session. Sessions mode compares the key count with
     * sessionCountGoal under sessionCountCondition. Time mode compares the summed time with
     * timeDuration in milliseconds under stopwatchGoalCondition. Example: a 30-minute goal with
     * sessions of 1,200,000 and 600,000 totals 1,800,000, which meets both at_least and exactly.
     */
    public static boolean isStopwatchCompleted(JSONObject habit, JSONObject stopwatchData) {
        try {
            String trackingMode = habit.optString("stopwatchTrackingMode", "time");
            int sessionCount = stopwatchData.length();
            long totalDuration = getStopwatchTotalTime(stopwatchData);

            if ("sessions".equals(trackingMode)) {
                String goalStr = habit.optString("sessionCountGoal", "");
                if (goalStr == null || goalStr.isEmpty() || goalStr.equals("0")) {
                    // With no session goal, any recorded session counts as completed.
                    return sessionCount > 0;
                }

                int goalCount;
                try {
                    goalCount = Integer.parseInt(goalStr);
                } catch (NumberFormatException e) {
                    return sessionCount > 0;
                }

                String goalCond = habit.optString("sessionCountCondition", "at_least");
                if ("exactly".equals(goalCond)) {
                    return sessionCount == goalCount;
                } else {
                    return sessionCount >= goalCount;
                }

            } else {
                String goalStr = habit.optString("timeDuration", "");
                if (goalStr == null || goalStr.isEmpty() || goalStr.equals("0") || goalStr.equals("null")) {
                    // With no time goal, any positive total time counts as completed.
                    return totalDuration > 0;
                }

                long goalMillis = getDefaultDurationMillis(habit);
                String goalCond = habit.optString("stopwatchGoalCondition", "at_least");

                if ("exactly".equals(goalCond)) {
                    return totalDuration == goalMillis;
                } else {
                    return totalDuration >= goalMillis;
                }
            }

        } catch (Exception e) {
            y2_2.f("isStopwatchCompleted", "Error", e);
            // Any failure, such as a malformed session entry, counts as not completed.
            return false;
        }
    }

    /**
     * With no timerGoal, the reading must equal the timeDuration milliseconds exactly. Otherwise
     * timerGoalCondition applies, defaulting to at least. Example: timerGoal "5" in minutes is
     * 300,000; a reading of 310,000 completes only under at_least.
     */
    public static boolean isTimerCompleted(JSONObject habit, long currentTimerValue) {
        String goalStr = habit.optString("timerGoal", "");
        if (goalStr == null || goalStr.isEmpty() || goalStr.equals("0")) {
            return currentTimerValue == getDurationMillis(habit);
        }

        long goalMillis = getTimerGoalMillis(habit);
        String timerGoalCondition = habit.optString("timerGoalCondition", "at_least");

        if ("exactly".equals(timerGoalCondition)) {
            return currentTimerValue == goalMillis;
        } else {
            return currentTimerValue >= goalMillis;
        }
    }

    // True while fewer than "repeatDays" days of the period are completed, or when the given date is one of them
    public static boolean isRepeatCountMet(JSONObject habit, String date, int startDayOfWeek) {
        try {
            // A missing repeatDays gives 0, so the count test never passes and only a completed
            // selected date returns true.
            int repeatCount = habit.optInt("repeatDays", 0);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            Calendar selectedCal = Calendar.getInstance();
            selectedCal.setTime(sdf.parse(date));

            String period = habit.optString("repeatPeriod", "week");
            JSONObject userActivity = habit.optJSONObject("userActivity");

            // With no activity at all, no part of the quota is used, so the day is not blurred.
            if (userActivity == null) {
                return true;
            }

            int progressDaysCount = 0;
            boolean isSelectedDateProgress = false;

            if (period.equals("week")) {
                // Walks seven days from the week start set by startDayOfWeek, formatting each day
                // in the userActivity key form.
                Calendar dayOfWeek = (Calendar) getWeekStart(selectedCal, startDayOfWeek).clone();

                for (int i = 0; i < 7; i++) {
                    String dateKey = sdf.format(dayOfWeek.getTime());

                    if (userActivity.has(dateKey)) {
                        boolean isDayCompleted = isActivityCompleted(habit, dateKey);
                        if (isDayCompleted) {
                            progressDaysCount++;
                            // Records that the selected date is itself a completed day, so it
                            // stays unblurred even when the quota is full.
                            if (dateKey.equals(date)) {
                                isSelectedDateProgress = true;
                            }
                        }
                    }
                    dayOfWeek.add(Calendar.DAY_OF_MONTH, 1);
                }
            } else if (period.equals("month")) {
                // The month walk starts at day 1 and covers the month's real length, such as 29
                // days for February in a leap year.
                int daysInMonth = selectedCal.getActualMaximum(Calendar.DAY_OF_MONTH);
                Calendar dayOfMonth = (Calendar) selectedCal.clone();
                dayOfMonth.set(Calendar.DAY_OF_MONTH, 1);

                for (int i = 0; i < daysInMonth; i++) {
                    String dateKey = sdf.format(dayOfMonth.getTime());

                    if (userActivity.has(dateKey)) {
                        boolean isDayCompleted = isActivityCompleted(habit, dateKey);
                        if (isDayCompleted) {
                            progressDaysCount++;
                            if (dateKey.equals(date)) {
                                isSelectedDateProgress = true;
                            }
                        }
                    }
                    dayOfMonth.add(Calendar.DAY_OF_MONTH, 1);
                }
            } else if (period.equals("year")) {
                // The year walk covers 365 or 366 days from 1 January.
                int daysInYear = selectedCal.getActualMaximum(Calendar.DAY_OF_YEAR);
                Calendar dayOfYear = (Calendar) selectedCal.clone();
                dayOfYear.set(Calendar.DAY_OF_YEAR, 1);

                for (int i = 0; i < daysInYear; i++) {
                    String dateKey = sdf.format(dayOfYear.getTime());

                    if (userActivity.has(dateKey)) {
                        boolean isDayCompleted = isActivityCompleted(habit, dateKey);
                        if (isDayCompleted) {
                            progressDaysCount++;
                            if (dateKey.equals(date)) {
                                isSelectedDateProgress = true;
                            }
                        }
                    }
                    // Calendar.add carries into the month and year fields, so adding to
                    // DAY_OF_MONTH steps one day at a time across the whole year.
                    dayOfYear.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            // Example: with repeatDays 3 and three completed days in the week, only those three
            // days return true; with two completed days, every day of the week does. An unknown
            // period walks nothing, so it returns true whenever repeatDays is above 0.
            return progressDaysCount < repeatCount || isSelectedDateProgress;

        } catch (Exception e) {
            y2_2.f("nTimesPeriod", "Error", e);
            // On an error the method returns true, so the caller's styles stay unblurred.
            return true;
        }
    }

    /**
     * Adds up the timestamp field of every session object, with missing fields adding 0. An empty
     * object makes names() return null; the resulting exception is caught and the total so far, 0,
     * is returned.
     */
    public static long getStopwatchTotalTime(JSONObject timerData) {
        long totalTimestamp = 0;
        try {
            JSONArray keys = timerData.names();
            for (int i = 0; i < keys.length(); i++) {
                String dayTimestampStr = keys.getString(i);
                JSONObject dayTimestamps = timerData.getJSONObject(dayTimestampStr);
                totalTimestamp += dayTimestamps.optLong("timestamp", 0);
            }
        } catch (Exception e) {
            y2_2.f("stopwatchSession", "Error calculating timestamp", e);
        }
        return totalTimestamp;
    }

    /**
     * Decides whether the habit is scheduled on dateStr. startDateDefault is both the fallback for
     * a missing startDate and, when futureValidation is set, the today used to reject later dates.
     * Dates outside the start/end range, unknown day types and any exception give false.
     */
    public static boolean verifyHabit(JSONObject habit, String startDateDefault, String dateStr, boolean futureValidation) {
       try {
           SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
           Calendar date = Calendar.getInstance();
           date.setTime(sdf.parse(dateStr));

           Calendar habitStartDate = Calendar.getInstance();
           habitStartDate.setTime(sdf.parse(habit.optString("startDate", startDateDefault)));
           if(date.before(habitStartDate)){
               return false;
           }

           if (habit.has("endDate") && !habit.isNull("endDate")) {
               Calendar habitEndDate = Calendar.getInstance();
               habitEndDate.setTime(sdf.parse(habit.getString("endDate")));
               if (date.after(habitEndDate)) {
                   return false;
               }
           }

           Calendar todayCal = Calendar.getInstance();
           todayCal.setTime(sdf.parse(startDateDefault));
           // Only applied when futureValidation is true; a date after startDateDefault is then not
           // scheduled.
           if (futureValidation && todayCal.before(date)) {
               return false;
           }

           String dayType = habit.optString("dayType", "every_day");
           // These day types are scheduled on every in-range day; per-period quotas are handled by
           // isRepeatCountMet instead.
           if (dayType.equals("hourly") || dayType.equals("every_day") || dayType.equals("some_days_per_period")) return true;
           // Maps Calendar's Sunday 1..Saturday 7 to Monday 1..Sunday 7. Example: Sunday gives 1 -
           // 1 = 0, which becomes 7, the "sunday" entry; Monday gives 2 - 1 = 1, the "monday"
           // entry.
           int appDay = date.get(Calendar.DAY_OF_WEEK) - 1;
           int dayOfWeek = (appDay == 0) ? 7 : appDay;

           if (dayType.equals("some_days_of_the_week")) {
               JSONArray selectedWeekDays = habit.optJSONArray("selectedWeekDays");
               if (selectedWeekDays != null) {
                   String weekDayName = weekDayNames.get(dayOfWeek - 1);
                   // Matches the weekday name as a substring of the array's lowercased JSON text,
                   // so the stored names may use any letter case.
                   if (selectedWeekDays.toString().toLowerCase().contains(weekDayName)) {
                       return true;
                   }
               }
           } else if (dayType.equals("specific_days_of_the_month")) {
               JSONArray selectedMonthDays = habit.optJSONArray("selectedMonthDays");
               if (selectedMonthDays != null) {
                   int dateDay = date.get(Calendar.DAY_OF_MONTH);
                   for (int i = 0; i < selectedMonthDays.length(); i++) {
                       if (selectedMonthDays.getInt(i) == dateDay) {
                           return true;
                       }
                   }
               }
           } else if (dayType.equals("repeat")) {
               // Requires a startDate key; if it is missing, getString throws and the result is
               // false. Rounding absorbs a one-hour daylight-saving shift. Example: start 01/03
               // and date 07/03 with repeatDays 3 give 6 days, and 6 % 3 == 0, so the day is
               // scheduled.
               String habitStartStr = habit.getString("startDate");
               long diffMillis = sdf.parse(dateStr).getTime() - sdf.parse(habitStartStr).getTime();
               int diffDays = (int) Math.round(diffMillis / (24 * 60 * 60 * 1000.0));
               int repeatInterval = habit.optInt("repeatDays", 1);
               return (diffDays % repeatInterval) == 0;
           } else if (dayType.equals("specific_days_of_the_year")) {
               JSONArray yearlyDates = habit.optJSONArray("yearlyDates");
               if (yearlyDates != null) {
                   for (int i = 0; i < yearlyDates.length(); i++) {
                       JSONObject yd = yearlyDates.getJSONObject(i);
                       // One is added because Calendar.MONTH is zero-based while stored months run
                       // from 1 to 12.
                       if (yd.getInt("day") == date.get(Calendar.DAY_OF_MONTH)
                               && yd.getInt("month") == (date.get(Calendar.MONTH) + 1)) {
                           return true;
                       }
                   }
               }
           }
       } catch (Exception e) {
           // Any exception is passed to y2_2.f, and the method falls through to return false.
           y2_2.f("verifyHabit", "Error verifying habit", e);
       }
       return false;
   }

    /**
     * Checks only the habit's start/end range and schedule for dateStr. Here startDateDefault
     * serves only as the fallback for a missing startDate, so future dates can still be scheduled.
     */
    public static boolean verifyHabitForCalendar(JSONObject habit, String startDateDefault, String dateStr) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(sdf.parse(dateStr));

            Calendar habitStartDate = Calendar.getInstance();
            habitStartDate.setTime(sdf.parse(habit.optString("startDate", startDateDefault)));
            if (selectedDate.before(habitStartDate)) {
                return false;
            }

            if (habit.has("endDate") && !habit.isNull("endDate")) {
                Calendar habitEndDate = Calendar.getInstance();
                habitEndDate.setTime(sdf.parse(habit.getString("endDate")));
                if (selectedDate.after(habitEndDate)) {
                    return false;
                }
            }

            String dayType = habit.optString("dayType", "every_day");

            // Same schedule rules as verifyHabit, but with no future-date check.
            if (dayType.equals("hourly") || dayType.equals("every_day") || dayType.equals("some_days_per_period")) return true;
            int appDay = selectedDate.get(Calendar.DAY_OF_WEEK) - 1;
            int dayOfWeek = (appDay == 0) ? 7 : appDay;

            if (dayType.equals("some_days_of_the_week")) {
                JSONArray selectedWeekDays = habit.optJSONArray("selectedWeekDays");
                if (selectedWeekDays != null) {
                    String weekDayName = weekDayNames.get(dayOfWeek - 1);
                    if (selectedWeekDays.toString().toLowerCase().contains(weekDayName)) {
                        return true;
                    }
                }
            } else if (dayType.equals("specific_days_of_the_month")) {
                JSONArray selectedMonthDays = habit.optJSONArray("selectedMonthDays");
                if (selectedMonthDays != null) {
                    int dateDay = selectedDate.get(Calendar.DAY_OF_MONTH);
                    for (int i = 0; i < selectedMonthDays.length(); i++) {
                        if (selectedMonthDays.getInt(i) == dateDay) {
                            return true;
                        }
                    }
                }
            } else if (dayType.equals("repeat")) {
                // Same interval rule as verifyHabit: a missing startDate or a repeatDays of 0
                // throws, and the catch makes the result false.
                String habitStartStr = habit.getString("startDate");
                long diffMillis = sdf.parse(dateStr).getTime() - sdf.parse(habitStartStr).getTime();
                int diffDays = (int) Math.round(diffMillis / (24 * 60 * 60 * 1000.0));
                int repeatInterval = habit.optInt("repeatDays", 1);
                return (diffDays % repeatInterval) == 0;
            } else if (dayType.equals("specific_days_of_the_year")) {
                JSONArray yearlyDates = habit.optJSONArray("yearlyDates");
                if (yearlyDates != null) {
                    for (int i = 0; i < yearlyDates.length(); i++) {
                        JSONObject yd = yearlyDates.getJSONObject(i);
                        if (yd.getInt("day") == selectedDate.get(Calendar.DAY_OF_MONTH)
                                && yd.getInt("month") == (selectedDate.get(Calendar.MONTH) + 1)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends in a false result after being passed to y2_2.f.
            y2_2.f("verifyHabitForCalendar", "Error verifying habit", e);
        }
        return false;
    }
}
