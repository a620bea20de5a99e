/*
 * Robolectric tests of HabitUtils, which decides the status string of a day cell and whether a
 * schedule includes a given day. The helpers build a habit starting 01/03/2024 with day and value
 * pairs, fix today at the Friday TODAY and start weeks on Sunday. Each assertion then traces one
 * date through getFilteredStyle, verifyHabit, verifyHabitForCalendar, isRepeatCountMet or
 * getWeekStart. json is also imported by the other test classes to build day values.
 */
package app.habit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The styles and schedule checks that the day cells rest on; 15/03/2024 is a Friday. */
@RunWith(RobolectricTestRunner.class)
public class HabitUtilsTest {
    /**
     * Today is passed in as a fixed string, so the styles do not depend on the machine clock.
     */
    private static final String TODAY = "15/03/2024";

    static JSONObject habit(int progressType, String... activity) throws Exception {
        JSONObject userActivity = new JSONObject();
        for (int i = 0; i < activity.length; i += 2) userActivity.put(activity[i], json(activity[i + 1]));
        return new JSONObject().put("progressType", progressType).put("startDate", "01/03/2024").put("userActivity", userActivity);
    }

    /** The value of a JSON literal such as 0, [1,2] or {"value":60000}. */
    static Object json(String literal) throws Exception {
        // Wrapping the literal in an array lets JSONArray parse a bare number, array or object,
        // and get(0) returns it as an Integer, JSONArray or JSONObject.
        return new JSONArray("[" + literal + "]").get(0);
    }

    private static String style(JSONObject habit, String date) {
        // Every style lookup here uses week start 0.
        return HabitUtils.getFilteredStyle(habit, date, TODAY, 0);
    }

    @Test
    public void checkHabitStylesFollowTheDayAndTheRange() throws Exception {
        // The range runs from the helper's 01/03 to endDate 20/03.
        JSONObject h = habit(0, "14/03/2024", "0", "13/03/2024", "1").put("endDate", "20/03/2024");
        assertEquals("completed", style(h, "14/03/2024"));
        assertEquals("failed", style(h, "13/03/2024"));
        // A past day with no entry shows pending rather than failed; only the stored 1 on 13/03
        // fails.
        assertEquals("pending", style(h, "12/03/2024"));
        assertEquals("current", style(h, TODAY));
        // 16/03 is after TODAY but before endDate, so it is empty, while days outside 01/03 to
        // 20/03 give null.
        assertEquals("empty", style(h, "16/03/2024"));
        assertNull(style(h, "29/02/2024"));
        assertNull(style(h, "21/03/2024"));
    }

    @Test
    public void numericHabitStylesFollowTheGoalCondition() throws Exception {
        // Goal 3 with no goalCondition: today's 2 is pending and yesterday's 2 has failed, so the
        // missing condition behaves like at_least here.
        JSONObject h = habit(1, TODAY, "2", "14/03/2024", "2").put("goal", 3);
        assertEquals("pending", style(h, TODAY));
        assertEquals("failed", style(h, "14/03/2024"));
        h.put("goalCondition", "less_than");
        // less_than 3 is met by today's 2.
        assertEquals("completed", style(h, TODAY));
        h.put("goalCondition", "exactly").put("goal", 2);
        // exactly 2 is met by yesterday's 2.
        assertEquals("completed", style(h, "14/03/2024"));
    }

    @Test
    public void checklistTimerAndStopwatchStyles() throws Exception {
        JSONObject list = habit(2, TODAY, "[\"a\"]", "14/03/2024", "[\"a\",\"b\"]", "13/03/2024", "[]")
                .put("checkList", new JSONArray("[\"a\",\"b\"]"));
        // One of two items leaves today pending, both items complete 14/03, and none ticked fails
        // 13/03.
        assertEquals("pending", style(list, TODAY));
        assertEquals("completed", style(list, "14/03/2024"));
        assertEquals("failed", style(list, "13/03/2024"));
        list.put("checkListGoal", "1");
        // A checkListGoal of "1" lowers the target, so today's single tick completes.
        assertEquals("completed", style(list, TODAY));

        JSONObject timer = habit(3, TODAY, "{\"value\":30000}", "14/03/2024", "{\"value\":60000}", "13/03/2024", "{}")
                .put("timerGoal", "1").put("timerGoalType", "minutes");
        // With a one-minute goal, today's 30 000 ms is pending and 60 000 ms completes 14/03. The
        // empty object on 13/03 stays pending rather than failing.
        assertEquals("pending", style(timer, TODAY));
        assertEquals("completed", style(timer, "14/03/2024"));
        assertEquals("pending", style(timer, "13/03/2024"));

        JSONObject watch = habit(4, TODAY, "{\"a\":{\"timestamp\":1000}}", "14/03/2024", "{\"a\":{\"timestamp\":1000}}",
                "13/03/2024", "{\"a\":{\"timestamp\":60000}}").put("timeDuration", "1").put("timeDurationType", "minutes");
        // A 1000 ms session is pending today and has failed on 14/03, while 60 000 ms on 13/03
        // meets the one-minute duration.
        assertEquals("pending", style(watch, TODAY));
        assertEquals("failed", style(watch, "14/03/2024"));
        assertEquals("completed", style(watch, "13/03/2024"));
        watch.put("stopwatchTrackingMode", "sessions");
        // In sessions mode the day is judged by its sessions rather than their time, so the same
        // 1000 ms session now completes 14/03.
        assertEquals("completed", style(watch, "14/03/2024"));
    }

    @Test
    public void periodQuotaBlursTheOtherDaysOnceMet() throws Exception {
        JSONObject h = habit(0, "12/03/2024", "0").put("dayType", "some_days_per_period")
                .put("repeatDays", 1).put("repeatPeriod", "week");
        // A quota of 1 per week is met on 12/03, so the other days of that Sunday-to-Saturday week
        // take the _blur form of their status.
        assertEquals("completed", style(h, "12/03/2024"));
        assertEquals("pending_blur", style(h, "13/03/2024"));
        assertEquals("current_blur", style(h, TODAY));
        // The next week starts again on Sunday 17/03.
        assertEquals("empty", style(h, "18/03/2024"));
        assertTrue(HabitUtils.isRepeatCountMet(h.put("repeatDays", 2), "13/03/2024", 0));
    }

    @Test
    public void schedulesDecideWhichDaysCount() throws Exception {
        JSONObject h = habit(0).put("dayType", "some_days_of_the_week").put("selectedWeekDays", new JSONArray("[\"friday\"]"));
        // The Friday TODAY is among the selected weekdays, and Thursday 14/03 is not.
        assertTrue(HabitUtils.verifyHabit(h, TODAY, TODAY, true));
        assertFalse(HabitUtils.verifyHabit(h, TODAY, "14/03/2024", true));
        // Future days count for the calendar, not for the day cells.
        assertFalse(HabitUtils.verifyHabit(h, TODAY, "22/03/2024", true));
        // The calendar check accepts the future Friday 22/03 but rejects 23/02, which is before
        // the 01/03 start.
        assertTrue(HabitUtils.verifyHabitForCalendar(h, TODAY, "22/03/2024"));
        assertFalse(HabitUtils.verifyHabitForCalendar(h, TODAY, "23/02/2024"));

        h.put("dayType", "specific_days_of_the_month").put("selectedMonthDays", new JSONArray("[14]"));
        // Month day 14 matches 14/03 and not 15/03.
        assertTrue(HabitUtils.verifyHabit(h, TODAY, "14/03/2024", true));
        assertFalse(HabitUtils.verifyHabit(h, TODAY, TODAY, true));
        h.put("dayType", "repeat").put("repeatDays", 7);
        // Every 7 days from 01/03 lands on 08/03, not 09/03.
        assertTrue(HabitUtils.verifyHabitForCalendar(h, TODAY, "08/03/2024"));
        assertFalse(HabitUtils.verifyHabitForCalendar(h, TODAY, "09/03/2024"));
        // Days are counted whole across the spring clock change of 10/03/2024.
        TimeZone zone = TimeZone.getDefault();
        // From 01/03 to 13/03 is 12 days. In New York that span is an hour short because of the
        // clock change, so dividing milliseconds would floor to 11 days, which is not a multiple
        // of 3.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            h.put("repeatDays", 3);
            assertTrue(HabitUtils.verifyHabit(h, TODAY, "13/03/2024", true));
            assertTrue(HabitUtils.verifyHabitForCalendar(h, TODAY, "13/03/2024"));
            h.put("repeatDays", 7);
        } finally {
            // The default zone is restored even when an assertion fails, so later tests keep the
            // machine's zone.
            TimeZone.setDefault(zone);
        }
        // Day 15 of month 3 matches TODAY, so month here counts January as 1, unlike
        // Calendar.MARCH, which is 2.
        h.put("dayType", "specific_days_of_the_year").put("yearlyDates", new JSONArray("[{\"day\":15,\"month\":3}]"));
        assertTrue(HabitUtils.verifyHabitForCalendar(h, TODAY, TODAY));
        assertFalse(HabitUtils.verifyHabitForCalendar(h, TODAY, "15/04/2024"));
        h.put("dayType", "every_day").put("endDate", "10/03/2024");
        // 11/03 is after endDate 10/03, so every_day no longer includes it.
        assertFalse(HabitUtils.verifyHabit(h, TODAY, "11/03/2024", true));
    }

    @Test
    public void weekStartsOnTheConfiguredDay() {
        Calendar friday = Calendar.getInstance();
        friday.set(2024, Calendar.MARCH, 15, 13, 30);
        // With startDay 0, Friday 15/03 goes back to Sunday 10/03; with 1 it goes back to Monday
        // 11/03, and the time is cleared to midnight.
        assertEquals(10, HabitUtils.getWeekStart(friday, 0).get(Calendar.DAY_OF_MONTH));
        assertEquals(11, HabitUtils.getWeekStart(friday, 1).get(Calendar.DAY_OF_MONTH));
        assertEquals(0, HabitUtils.getWeekStart(friday, 1).get(Calendar.HOUR_OF_DAY));
        friday.set(2024, Calendar.MARCH, 17);
        // When weeks start on Monday, Sunday 17/03 belongs to the week from Monday 11/03, not to
        // the next week.
        assertEquals(11, HabitUtils.getWeekStart(friday, 1).get(Calendar.DAY_OF_MONTH));
    }
}
