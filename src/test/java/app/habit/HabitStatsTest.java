/*
 * Robolectric tests of HabitStats.getStats and isRepeatDay, run over habits built as JSON. The
 * habit helper sets the progress type, schedule and start date, followed by alternating day and
 * value pairs. It uses HabitUtilsTest.json to turn each value literal into a JSON value, and
 * TaskDayFilterTest.day gives dates relative to today. Each test reads keys of the result map such
 * as completed, failed, skipped, count, periods and updated. assertDays checks only the completed
 * and failed lists, with weeks starting on Sunday.
 */
package app.habit;

import static app.habit.HabitUtilsTest.json;
import static app.habit.TaskDayFilterTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Statistics over a habit's days; 03/03/2024 is a Sunday. */
@RunWith(RobolectricTestRunner.class)
public class HabitStatsTest {
    /**
     * activity must have an even length, as a day followed by its value; an odd count fails when
     * it reads past the last element.
     */
    static JSONObject habit(int progressType, String dayType, String startDate, String... activity) throws Exception {
        JSONObject userActivity = new JSONObject();
        for (int i = 0; i < activity.length; i += 2) userActivity.put(activity[i], json(activity[i + 1]));
        return new JSONObject().put("progressType", progressType).put("dayType", dayType).put("startDate", startDate)
                .put("userActivity", userActivity);
    }

    @Test
    public void statsSortEachDayUpToToday() throws Exception {
        // Days −4 to 0 are traced. Days −4 and −1 hold 0 and complete, −3 holds 1 and fails, and
        // −2 has no entry and is skipped. Today has no entry and appears in none of the lists, yet
        // it still brings count to 5.
        Map stats = HabitStats.getStats(habit(0, "every_day", day(-4), day(-4), "0", day(-3), "1", day(-1), "0"), 0);
        assertEquals(Arrays.asList(day(-4), day(-1)), stats.get("completed"));
        assertEquals(List.of(day(-3)), stats.get("failed"));
        assertEquals(List.of(day(-2)), stats.get("skipped"));
        assertEquals(5, stats.get("count"));
        assertEquals(true, stats.get("isCurrent"));
        assertEquals(true, stats.get("updated"));
        // A value that does not parse stops the walk, and the partial stats are not marked updated.
        assertEquals(false, HabitStats.getStats(habit(0, "repeat", day(-2)).put("repeatDays", "x"), 0).get("updated"));
    }

    @Test
    public void periodsCountEachWeekOfAQuotaHabit() throws Exception {
        // A quota of 2 per week from Sunday 03/03 to Saturday 16/03 gives two full weeks: 04/03
        // and 05/03 fall in the first week and 12/03 in the second.
        JSONObject h = habit(0, "some_days_per_period", "03/03/2024", "04/03/2024", "0", "05/03/2024", "0", "12/03/2024", "0")
                .put("endDate", "16/03/2024").put("repeatPeriod", "week").put("repeatDays", 2);
        Map stats = HabitStats.getStats(h, 0);
        Map periods = (Map) stats.get("periods");
        // A period key joins the first and last day of the week with a hyphen, and count covers
        // all 7 days of the week.
        assertEquals(Map.of("completed", 2, "count", 7), periods.get("03/03/2024-09/03/2024"));
        assertEquals(Map.of("completed", 1, "count", 7), periods.get("10/03/2024-16/03/2024"));
        // 14 is the sum of the two periods' 7 days.
        assertEquals(14, stats.get("count"));
        // Weeks that start on Monday split the days differently.
        assertEquals(Map.of("completed", 0, "count", 1), ((Map) HabitStats.getStats(h, 1).get("periods")).get("26/02/2024-03/03/2024"));
    }

    @Test
    public void goalsDecideEachProgressType() throws Exception {
        String d1 = "04/03/2024", d2 = "05/03/2024";
        // endDate pins the range to the two days, so only they can appear in the lists.
        JSONObject numeric = habit(1, "every_day", d1, d1, "3", d2, "1").put("endDate", d2).put("goal", 2).put("goalCondition", "at_least");
        // With a goal of 2 and at_least, 3 on d1 completes and 1 on d2 fails.
        assertDays(numeric, List.of(d1), List.of(d2));
        // less_than 2 flips the outcome, so d2's 1 completes and d1's 3 fails.
        assertDays(numeric.put("goalCondition", "less_than"), List.of(d2), List.of(d1));
        // An unknown condition never completes.
        assertDays(numeric.put("goalCondition", ""), List.of(), List.of(d1, d2));

        JSONObject checklist = habit(2, "every_day", d1, d1, "[\"a\",\"b\"]", d2, "[\"a\"]").put("endDate", d2)
                .put("checkList", new JSONArray("[\"a\",\"b\"]"));
        // Without checkListGoal, every checkList item must be ticked, so ["a","b"] completes and
        // ["a"] fails.
        assertDays(checklist, List.of(d1), List.of(d2));
        // exactly 1 ticked item flips the days: d2's single item completes and d1's two items
        // fail.
        assertDays(checklist.put("checkListGoal", "1").put("goalCondition", "exactly"), List.of(d2), List.of(d1));

        JSONObject timer = habit(3, "every_day", d1, d1, "{\"value\":5400000}", d2, "{\"value\":60000}").put("endDate", d2)
                .put("timerGoal", "1.5").put("timerGoalType", "hours");
        // 1.5 hours is 1.5 × 3 600 000 = 5 400 000 ms. d1's value reaches that exactly, while d2's
        // 60 000 ms falls short.
        assertEquals(5400000, HabitStats.timerGoalMillis(timer));
        assertDays(timer, List.of(d1), List.of(d2));

        JSONObject stopwatch = habit(4, "every_day", d1, d1, "{\"a\":{\"timestamp\":60000}}", d2, "{\"a\":{\"timestamp\":1000}}")
                .put("endDate", d2).put("timeDuration", "1").put("timeDurationType", "minutes");
        // The one-minute goal is 60 000 ms. d1's single 60 000 ms session meets it and d2's 1000
        // ms does not.
        assertDays(stopwatch, List.of(d1), List.of(d2));
        // Without a goal, a day with any time completes and nothing fails.
        assertDays(stopwatch.put("timeDuration", "0"), List.of(d1, d2), List.of());
    }

    private static void assertDays(JSONObject habit, List<String> completed, List<String> failed) {
        Map stats = HabitStats.getStats(habit, 0);
        assertEquals(completed, stats.get("completed"));
        assertEquals(failed, stats.get("failed"));
    }

    @Test
    public void schedulesPickTheDays() throws Exception {
        JSONObject weekly = habit(0, "some_days_of_the_week", "03/03/2024").put("endDate", "16/03/2024")
                .put("selectedWeekDays", new JSONArray("[\"monday\",\"friday\"]"));
        // The Mondays and Fridays between Sunday 03/03 and Saturday 16/03 are 04, 08, 11 and 15
        // March, so count is 4.
        assertEquals(4, HabitStats.getStats(weekly, 0).get("count"));
        JSONObject repeat = habit(0, "repeat", "03/03/2024").put("endDate", "16/03/2024").put("repeatDays", "5");
        // Every fifth day from the start, which is 03, 08 and 13 March, is scheduled; with no
        // activity, all three are skipped.
        assertEquals(List.of("03/03/2024", "08/03/2024", "13/03/2024"), HabitStats.getStats(repeat, 0).get("skipped"));
        JSONObject monthly = habit(0, "specific_days_of_the_month", "03/03/2024").put("endDate", "16/03/2024")
                .put("selectedMonthDays", new JSONArray("[1,15]"));
        // Of the 1st and the 15th, only 15/03 lies inside the range, so count is 1.
        assertEquals(1, HabitStats.getStats(monthly, 0).get("count"));
        // A habit with no fields gives an empty map rather than zero counts.
        assertTrue(HabitStats.getStats(new JSONObject(), 0).isEmpty());
        // 10/03 is six days after 04/03, a multiple of 3, but only five days after 05/03.
        assertTrue(HabitStats.isRepeatDay("10/03/2024", "04/03/2024", 3));
        assertFalse(HabitStats.isRepeatDay("10/03/2024", "05/03/2024", 3));
    }
}
