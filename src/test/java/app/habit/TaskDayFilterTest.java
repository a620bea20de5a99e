/*
 * Checks TaskDayFilter.getDayReport, the day report behind the today widget, against small habit,
 * task and recurring-task arrays whose dates are offsets from the real current day. The fixture
 * builders make fresh JSON on every call, so a test can change its copy without touching the
 * others. report() fixes the parameters these tests never vary. ids() flattens filteredList into
 * one comma-separated string, so a single assertion checks both which items are listed and their
 * order. One test covers which items a day lists and the status numbers in completedKeys; the
 * other covers global, manual and grouped sorting.
 */
package app.habit;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The day report behind the today widget: scheduling, statuses, sorting and grouping. */
@RunWith(RobolectricTestRunner.class)
public class TaskDayFilterTest {
    /**
     * Day strings serve both as userActivity keys and as the report's date argument, so every one
     * of them must use this one pattern.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);

    /**
     * Dates are relative to the real clock, so the expectations hold on whatever day the tests
     * run.
     */
    static String day(int offset) {
        return LocalDate.now().plusDays(offset).format(FORMAT);
    }

    /**
     * The name equals the id, so Name sorting orders items exactly as their ids do; userActivity
     * starts empty for callers to fill.
     */
    static JSONObject item(String id, String type, int progressType, String dayType, int startOffset) throws Exception {
        return new JSONObject().put("id", id).put("name", id).put("type", type).put("progressType", progressType)
                .put("dayType", dayType).put("startDate", day(startOffset)).put("userActivity", new JSONObject());
    }

    static JSONObject report(JSONArray habits, JSONArray tasks, JSONArray recurring, String date, JSONObject sortBy,
                             JSONArray order) throws Exception {
        // Passes constant values for the parameters these tests never vary, so the items, the
        // date, sortBy and order are the only inputs under test.
        return TaskDayFilter.getDayReport(habits, tasks, recurring, date, 0, null, null, sortBy,
                new JSONArray(), new JSONObject(), order);
    }

    static String ids(JSONObject report) throws Exception {
        JSONArray list = report.getJSONArray("filteredList");
        StringBuilder ids = new StringBuilder();
        // For example, a report listing t1 and then a yields "t1,a"; an empty list yields an empty
        // string.
        for (int i = 0; i < list.length(); i++) ids.append(i == 0 ? "" : ",").append(list.getJSONObject(i).getString("id"));
        return ids.toString();
    }

    private JSONArray habits() throws Exception {
        // a has 0 today and 1 yesterday; b reaches 1 of an at-least goal of 3 on both days.
        JSONObject done = item("a", "habit", 0, "every_day", -5);
        done.getJSONObject("userActivity").put(day(0), 0).put(day(-1), 1);
        JSONObject counted = item("b", "habit", 1, "every_day", -5).put("goal", 3).put("goalCondition", "at_least");
        counted.getJSONObject("userActivity").put(day(0), 1).put(day(-1), 1);
        // c is scheduled only on tomorrow's weekday, so whatever today is, it is absent today and
        // listed tomorrow; d is archived and e starts tomorrow, so neither appears today.
        String otherDay = LocalDate.now().plusDays(1).getDayOfWeek().name().toLowerCase();
        JSONObject weekly = item("c", "habit", 0, "some_days_of_the_week", -5).put("selectedWeekDays", new JSONArray().put(otherDay));
        JSONObject archived = item("d", "habit", 0, "every_day", -5).put("isArchived", true);
        JSONObject later = item("e", "habit", 0, "every_day", 1);
        return new JSONArray().put(done).put(counted).put(weekly).put(archived).put(later);
    }

    private JSONArray tasks() throws Exception {
        // t1 is completed today, t2 is yesterday's task marked pendingTask with values, and t3 is
        // yesterday's plain task, which no expected list contains.
        JSONObject done = new JSONObject().put("id", "t1").put("name", "t1").put("type", "task").put("date", day(0)).put("completed", true);
        JSONObject carried = new JSONObject().put("id", "t2").put("name", "t2").put("type", "task").put("date", day(-1))
                .put("pendingTask", true).put("values", new JSONArray().put("x"));
        JSONObject missed = new JSONObject().put("id", "t3").put("name", "t3").put("type", "task").put("date", day(-1));
        return new JSONArray().put(done).put(carried).put(missed);
    }

    private JSONArray recurring() throws Exception {
        // With repeatDays 2, r1 (started two days ago) falls due today, while r2 (started
        // yesterday) falls due yesterday and tomorrow, so only r1 is listed.
        return new JSONArray().put(item("r1", "recurring-task", 0, "repeat", -2).put("repeatDays", 2))
                .put(item("r2", "recurring-task", 0, "repeat", -1).put("repeatDays", 2));
    }

    @Test
    public void reportListsTheDayAndRecordsStatuses() throws Exception {
        JSONObject report = report(habits(), tasks(), recurring(), day(0), null, new JSONArray());
        // With no sort settings the order is tasks, then habits, then recurring tasks; t2 is
        // carried over from yesterday, while c, d, e, t3 and r2 are left out.
        assertEquals("t1,t2,a,b,r1", ids(report));
        JSONObject keys = report.getJSONObject("completedKeys");
        // t1 (completed) and a (0 today) both get 3; b (1 of 3) and the carried t2 get 1;
        // untouched r1 gets 0. completedCount is 2, one for each item at 3.
        assertEquals(3, keys.getInt("t1"));
        assertEquals(1, keys.getInt("t2"));
        assertEquals(3, keys.getInt("a"));
        assertEquals(1, keys.getInt("b"));
        assertEquals(0, keys.getInt("r1"));
        assertEquals(2, report.getInt("completedCount"));

        // A past day that fell short is 2, not in progress.
        JSONObject yesterday = report(habits(), new JSONArray(), new JSONArray(), day(-1), null, new JSONArray());
        assertEquals(2, yesterday.getJSONObject("completedKeys").getInt("a"));
        assertEquals(2, yesterday.getJSONObject("completedKeys").getInt("b"));

        // A future day lists its items without statuses, and no pending task is carried onto it.
        JSONObject tomorrow = report(habits(), tasks(), new JSONArray(), day(1), null, new JSONArray());
        // d stays out because it is archived, while c and e appear on their first scheduled day;
        // neither t1, which is dated today, nor the pending t2 shows.
        assertEquals("a,b,c,e", ids(tomorrow));
        assertEquals(0, tomorrow.getJSONObject("completedKeys").length());
    }

    @Test
    public void reportSortsAndGroups() throws Exception {
        JSONObject byName = new JSONObject().put("type", "global").put("sortBy", "Name").put("orderBy", "Descending");
        // Names equal ids, so Descending is plain reverse alphabetical order: t2, t1, r1, b, a.
        assertEquals("t2,t1,r1,b,a", ids(report(habits(), tasks(), recurring(), day(0), byName, null)));
        JSONObject byProgress = new JSONObject().put("type", "global").put("sortBy", "Progress").put("orderBy", "Ascending");
        // Ascending progress puts untouched r1 first and the two items at status 3, t1 and a,
        // last.
        assertEquals("r1,t2,b,t1,a", ids(report(habits(), tasks(), recurring(), day(0), byProgress, null)));

        JSONObject manual = new JSONObject().put("type", "manual").put("sortBy", "").put("orderBy", "");
        // Ids named in order come first, in that order; the rest keep the default task, habit,
        // recurring order, here t1, t2, a.
        assertEquals("b,r1,t1,t2,a",
                ids(report(habits(), tasks(), recurring(), day(0), manual, new JSONArray("[\"b\",\"r1\"]"))));

        // The expected b,a,t1,t2 shows that group 2 holds the habits and group 1 the tasks. Groups
        // appear in groupOrder order, and each is sorted by its own entry in groupOrderSortBy.
        JSONObject grouped = new JSONObject().put("type", "grouped").put("sortBy", "").put("orderBy", "")
                .put("groupOrder", new JSONArray("[2,1]"))
                .put("groupOrderSortBy", new JSONObject("{\"2\":{\"sortBy\":\"Name\",\"orderBy\":\"Descending\"},"
                        + "\"1\":{\"sortBy\":\"Name\",\"orderBy\":\"Ascending\"}}"));
        // Recurring tasks are in no listed group, so they are left out.
        assertEquals("b,a,t1,t2", ids(report(habits(), tasks(), recurring(), day(0), grouped, null)));

        // Time follows the clock, not the text of the first reminder.
        JSONArray timed = new JSONArray()
                .put(item("am", "habit", 0, "every_day", -1).put("reminders", new JSONArray("[{\"time\":\"10:00 AM\"}]")))
                .put(item("pm", "habit", 0, "every_day", -1).put("reminders", new JSONArray("[{\"time\":\"09:00 PM\"}]")));
        JSONObject byTime = new JSONObject().put("type", "global").put("sortBy", "Time").put("orderBy", "Ascending");
        // Text order would put "09:00 PM" before "10:00 AM"; clock order puts am first.
        assertEquals("am,pm", ids(report(timed, new JSONArray(), new JSONArray(), day(0), byTime, null)));
        // A group with no settings of its own sorts by Time, latest first.
        JSONObject habitsGroup = new JSONObject().put("type", "grouped").put("sortBy", "").put("orderBy", "")
                .put("groupOrder", new JSONArray("[2]")).put("groupOrderSortBy", new JSONObject());
        // Only group 2 is listed, and it holds both habits.
        assertEquals("pm,am", ids(report(timed, new JSONArray(), new JSONArray(), day(0), habitsGroup, null)));
    }
}
