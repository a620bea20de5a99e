/*
 * Runs the habit evaluator singleton directly on habit maps shaped like the ones the bridge passes
 * in. isDayScheduled is checked for each dayType against a habit start of 01/03/2024.
 * distributeProgress runs day by day so its shared lists and counters accumulate as they would
 * over several days. The timer and stopwatch goal helpers, week starts and repeat cycles are then
 * tested on their own. All dates go through one dd/MM/yyyy formatter in the JVM's default time
 * zone, except where a test sets New York explicitly.
 */
package com.solridex.habit.tracker.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The evaluator on habits as React Native hands them in; 15/03/2024 is a Friday. */
@RunWith(RobolectricTestRunner.class)
public class HabitProgressEvaluatorTest {
    private static final HabitProgressEvaluator EVALUATOR = HabitProgressEvaluator.INSTANCE;
    /**
     * SimpleDateFormat keeps parse state. Sharing this one static instance depends on JUnit 4
     * running these methods one at a time.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

    /** A habit map from key, value pairs. */
    static ReadableMap habit(Object... pairs) {
        Map<String, Object> values = new HashMap<>();
        // Keys and values alternate, so an odd count throws on the last key, and a repeated key
        // keeps its last value. Values stay plain Java Maps and Lists, which JavaOnlyMap wraps
        // when they are read.
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], pairs[i + 1]);
        return JavaOnlyMap.from(values);
    }

    private static boolean scheduled(ReadableMap habit, String date) throws Exception {
        // Every check uses 01/03/2024 as the habit's start, which the repeat cases count from.
        return EVALUATOR.isDayScheduled(habit, FORMAT.parse(date), "01/03/2024", FORMAT);
    }

    @Test
    public void isDayScheduledForEachDayType() throws Exception {
        assertTrue(scheduled(habit("dayType", "every_day"), "15/03/2024"));
        // some_days_per_period counts as scheduled on any day, like every_day.
        assertTrue(scheduled(habit("dayType", "some_days_per_period"), "15/03/2024"));
        // Weekday names are lowercase English; Friday 15/03 matches and Sunday 17/03 does not.
        assertTrue(scheduled(habit("dayType", "some_days_of_the_week", "selectedWeekDays", List.of("friday")), "15/03/2024"));
        assertFalse(scheduled(habit("dayType", "some_days_of_the_week", "selectedWeekDays", List.of("friday")), "17/03/2024"));
        assertTrue(scheduled(habit("dayType", "some_days_of_the_week", "selectedWeekDays", List.of("sunday")), "17/03/2024"));
        // Month days are plain numbers; 15 matches the 15th.
        assertTrue(scheduled(habit("dayType", "specific_days_of_the_month", "selectedMonthDays", List.of(1, 15)), "15/03/2024"));
        assertFalse(scheduled(habit("dayType", "specific_days_of_the_month", "selectedMonthDays", List.of(1)), "15/03/2024"));
        // Every 7 days from 01/03 gives 08/03 and 15/03, so 15/03 is on cycle and 16/03 is not.
        assertTrue(scheduled(habit("dayType", "repeat", "repeatDays", "7"), "15/03/2024"));
        assertFalse(scheduled(habit("dayType", "repeat", "repeatDays", "7"), "16/03/2024"));
        // A repeatDays that is not a number gives false instead of throwing.
        assertFalse(scheduled(habit("dayType", "repeat", "repeatDays", "x"), "15/03/2024"));
        // Days are counted whole across the spring clock change of 10/03/2024.
        SimpleDateFormat newYork = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        newYork.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // 01/03 to 13/03 is 12 whole days, divisible by 3. Raw milliseconds across the lost hour
        // would give about 11.96 days and miss.
        assertTrue(EVALUATOR.isDayScheduled(habit("dayType", "repeat", "repeatDays", "3"), newYork.parse("13/03/2024"), "01/03/2024", newYork));
        // Entries are maps of day and numeric month, 3 being March, so 15/04 does not match.
        assertTrue(scheduled(habit("dayType", "specific_days_of_the_year", "yearlyDates", List.of(Map.of("day", 15, "month", 3))), "15/03/2024"));
        assertFalse(scheduled(habit("dayType", "specific_days_of_the_year", "yearlyDates", List.of(Map.of("day", 15, "month", 4))), "15/03/2024"));
        // A habit without a dayType is not scheduled.
        assertFalse(scheduled(habit(), "15/03/2024"));
    }

    /** Runs distributeProgress over the dates, today being 15/03/2024, and returns lists and counters. */
    private static Map<String, Object> distribute(ReadableMap habit, String... dates) throws Exception {
        // The evaluator appends to these lists and counts into this checklist map on every call,
        // so they accumulate over the dates. result gets the counters.
        List<String> completed = new ArrayList<>(), failed = new ArrayList<>(), skipped = new ArrayList<>();
        Map<String, Object> result = new HashMap<>();
        Map<String, Integer> checklist = new HashMap<>();
        for (String date : dates) {
            // Start 01/03 and today 15/03 are given both as Dates and as a string. The last four
            // strings name the keys the evaluator fills in result.
            EVALUATOR.distributeProgress(habit, date, completed, failed, skipped, FORMAT.parse("01/03/2024"),
                    FORMAT.parse("15/03/2024"), "15/03/2024", result, checklist, "done", "units", "sessions", "current", FORMAT);
        }
        result.put("completed", completed);
        result.put("failed", failed);
        result.put("skipped", skipped);
        result.put("checklist", checklist);
        return result;
    }

    @Test
    public void distributeProgressForEachProgressType() throws Exception {
        // A stored 0 counts as completed and 1 as failed, and 12/03 with no entry is skipped.
        // 15/03, today with no entry, lands in no list, while current still ends true.
        Map<String, Object> check = distribute(habit("progressType", 0, "userActivity", Map.of("13/03/2024", 0, "14/03/2024", 1)),
                "12/03/2024", "13/03/2024", "14/03/2024", "15/03/2024");
        assertEquals(List.of("13/03/2024"), check.get("completed"));
        assertEquals(List.of("14/03/2024"), check.get("failed"));
        assertEquals(List.of("12/03/2024"), check.get("skipped"));
        assertEquals(1, check.get("done"));
        assertEquals(true, check.get("current"));

        Map<String, Object> numeric = distribute(habit("progressType", 1, "goal", 3, "goalCondition", "at_least",
                "userActivity", Map.of("13/03/2024", 4, "14/03/2024", "2.7", "15/03/2024", 1)), "13/03/2024", "14/03/2024", "15/03/2024");
        assertEquals(List.of("13/03/2024"), numeric.get("completed"));
        assertEquals(List.of("14/03/2024"), numeric.get("failed"));
        assertEquals(7, numeric.get("units"));
        assertEquals(true, numeric.get("current"));

        Map<String, Object> checklist = distribute(habit("progressType", 2, "checkList", List.of("a", "b"), "checkListGoal", "",
                "userActivity", Map.of("13/03/2024", List.of("a", "b"), "14/03/2024", List.of("a"), "12/03/2024", List.of())),
                "12/03/2024", "13/03/2024", "14/03/2024");
        // With an empty checkListGoal only a fully ticked day completes, and an empty list is
        // skipped. The map tallies ticks across days: a on two days, b on one.
        assertEquals(List.of("13/03/2024"), checklist.get("completed"));
        assertEquals(List.of("14/03/2024"), checklist.get("failed"));
        assertEquals(List.of("12/03/2024"), checklist.get("skipped"));
        assertEquals(Map.of("a", 2, "b", 1), checklist.get("checklist"));

        Map<String, Object> timer = distribute(habit("progressType", 3, "timerGoal", "1", "timerGoalType", "Minutes",
                "userActivity", Map.of("13/03/2024", Map.of("value", 60000), "14/03/2024", Map.of("value", 1000))),
                "13/03/2024", "14/03/2024");
        // A 1-minute goal is 60000 ms, met exactly on 13/03. units adds both days: 60000 + 1000 =
        // 61000.
        assertEquals(List.of("13/03/2024"), timer.get("completed"));
        assertEquals(List.of("14/03/2024"), timer.get("failed"));
        assertEquals(61000, timer.get("units"));

        Map<String, Object> stopwatch = distribute(habit("progressType", 4, "stopwatchTrackingMode", "sessions", "sessionCountGoal", "2",
                "userActivity", Map.of("13/03/2024", Map.of("a", Map.of("timestamp", 500), "b", Map.of("timestamp", 700)),
                        "14/03/2024", Map.of("a", Map.of("timestamp", 100)))), "13/03/2024", "14/03/2024");
        // A goal of 2 sessions: 13/03 has 2, 14/03 has 1. units sums timestamps, 500 + 700 + 100 =
        // 1300, and sessions counts 2 + 1 = 3.
        assertEquals(List.of("13/03/2024"), stopwatch.get("completed"));
        assertEquals(List.of("14/03/2024"), stopwatch.get("failed"));
        assertEquals(1300, stopwatch.get("units"));
        assertEquals(3, stopwatch.get("sessions"));

        // An unknown progressType puts the day in no list, not even skipped.
        assertEquals(List.of(), distribute(habit("progressType", 9), "13/03/2024").get("skipped"));
    }

    @Test
    public void goalRules() throws Exception {
        // timerGoal comes before timeDuration; an unknown unit counts as minutes.
        assertEquals(Integer.valueOf(18000000), EVALUATOR.getTimerGoalMillis(habit("timerGoal", "5", "timerGoalType", "Hours")));
        // 2 in an unknown unit gives 2 × 60,000 = 120,000.
        assertEquals(Integer.valueOf(120000), EVALUATOR.getTimerGoalMillis(habit("timerGoal", "2", "timerGoalType", "weeks")));
        // A timerGoal of 0 falls back to timeDuration: 30 seconds is 30,000 ms.
        assertEquals(Integer.valueOf(30000), EVALUATOR.getTimerGoalMillis(habit("timerGoal", "0", "timeDuration", "30", "timeDurationType", "seconds")));
        // A timeDuration in days yields no goal at all, unlike an unknown timerGoal unit.
        assertNull(EVALUATOR.getTimerGoalMillis(habit("timeDuration", "30", "timeDurationType", "days")));
        // exactly compares to the millisecond: 60,000 meets a one-minute goal, 60,001 misses.
        assertTrue(EVALUATOR.isTimerGoalMet(habit("timerGoal", "1", "timerGoalCondition", "exactly"), 60000));
        assertFalse(EVALUATOR.isTimerGoalMet(habit("timerGoal", "1", "timerGoalCondition", "exactly"), 60001));
        // Without a timerGoal only the exact duration meets it.
        assertFalse(EVALUATOR.isTimerGoalMet(habit("timeDuration", "1", "timeDurationType", "minutes"), 70000));

        // The sum skips c, which has no timestamp: 40,000 + 20,000 = 60,000. The session count
        // still includes c, making 3.
        ReadableMap sessions = habit("a", Map.of("timestamp", 40000), "b", Map.of("timestamp", 20000), "c", "bad");
        assertEquals(60000, EVALUATOR.sumSessionTimestamps(sessions));
        // 60,000 ms meets a one-minute duration but not a two-minute one.
        assertTrue(EVALUATOR.isStopwatchGoalMet(habit("timeDuration", "1", "timeDurationType", "minutes"), sessions));
        assertFalse(EVALUATOR.isStopwatchGoalMet(habit("timeDuration", "2", "timeDurationType", "minutes"), sessions));
        assertTrue(EVALUATOR.isStopwatchGoalMet(habit("stopwatchTrackingMode", "sessions", "sessionCountGoal", "3",
                "sessionCountCondition", "exactly"), sessions));
        // The string "null" for timeDuration counts as no goal.
        assertFalse(EVALUATOR.hasStopwatchGoal(habit("timeDuration", "null")));
        assertTrue(EVALUATOR.hasStopwatchGoal(habit("stopwatchTrackingMode", "sessions", "sessionCountGoal", "2")));
    }

    @Test
    public void weekStartsAndRepeatCycles() throws Exception {
        // The second argument 1 starts weeks on Monday and 0 on Sunday. Friday 15/03 gives Monday
        // 11/03 or Sunday 10/03.
        assertEquals("11/03/2024", FORMAT.format(EVALUATOR.getWeekStart(FORMAT.parse("15/03/2024"), 1)));
        assertEquals("10/03/2024", FORMAT.format(EVALUATOR.getWeekStart(FORMAT.parse("15/03/2024"), 0)));
        // With weeks starting Monday, Sunday 17/03 belongs to the week from 11/03.
        assertEquals("11/03/2024", FORMAT.format(EVALUATOR.getWeekStart(FORMAT.parse("17/03/2024"), 1)));
        // 16/03 is 6 days after 10/03, a multiple of 3, and passes; 17/03 is 7 days after and does
        // not.
        assertTrue(EVALUATOR.isWithinRepeatCycle("10/03/2024", "16/03/2024", 3, FORMAT));
        assertFalse(EVALUATOR.isWithinRepeatCycle("10/03/2024", "17/03/2024", 3, FORMAT));
    }
}
