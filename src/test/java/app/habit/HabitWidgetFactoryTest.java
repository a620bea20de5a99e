/*
 * Robolectric tests that fill the shared preferences file with five habits and one task, run
 * HabitWidgetFactory for widget id 7 and inflate its RemoteViews rows. Each row's progress label,
 * status icon and type label are then read back. Every habit is an every_day item from
 * TaskDayFilterTest.item with today's value set, so its row shows today's progress. The per-widget
 * WIDGET_SHOW_*_7 keys and HIDE_ACTIVITY are changed, and row counts are read back to check the
 * filters.
 */
package app.habit;

import static app.habit.HabitUtilsTest.json;
import static app.habit.TaskDayFilterTest.day;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solridex.habit.tracker.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The today list's progress texts, statuses and filters. */
@RunWith(RobolectricTestRunner.class)
public class HabitWidgetFactoryTest {
    private Application context;
    private SharedPreferences prefs;

    private static JSONObject habit(String name, int progressType, String today) throws Exception {
        JSONObject h = TaskDayFilterTest.item(name, "habit", progressType, "every_day", -3);
        // A null value leaves userActivity with no entry for today.
        if (today != null) h.getJSONObject("userActivity").put(day(0), json(today));
        return h;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // This is the same file name as HabitList.PREFS, and mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("group.habit.tracker", 0);
        JSONArray habits = new JSONArray()
                .put(habit("list", 2, "[\"a\"]").put("checkList", new JSONArray("[\"a\",\"b\",\"c\"]")))
                .put(habit("timer", 3, "{\"value\":90000}").put("timerGoal", "30").put("timerGoalType", "minutes"))
                .put(habit("sessions", 4, "{\"s1\":{\"timestamp\":1000}}").put("stopwatchTrackingMode", "sessions")
                        .put("sessionCountGoal", "2"))
                .put(habit("time", 4, "{\"s1\":{\"timestamp\":1500000},\"s2\":{\"timestamp\":1200000}}")
                        .put("timeDuration", "60").put("timeDurationType", "minutes"))
                .put(habit("water", 1, "2").put("goal", 2).put("goalCondition", "at_least").put("unit", "glasses"));
        JSONObject task = new JSONObject().put("id", "task").put("name", "task").put("type", "task").put("date", day(0))
                .put("checkList", new JSONArray("[\"x\",\"y\"]")).put("values", new JSONArray("[\"x\"]"));
        // commit writes synchronously, so the factory reads this data in the same test;
        // isSubscribed is stored as the string "true".
        prefs.edit().putString("HABITS", habits.toString()).putString("TASKS", new JSONArray().put(task).toString())
                .putString("isSubscribed", "true").commit();
    }

    private HabitWidgetFactory factory() {
        HabitWidgetFactory factory = new HabitWidgetFactory(context, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        // Rows are read from the preferences in onDataSetChanged, which a later test calls again
        // after editing HABITS.
        factory.onDataSetChanged();
        return factory;
    }

    private View row(HabitWidgetFactory factory, int position) {
        // apply inflates the RemoteViews into a real view tree under a throwaway parent, so
        // findViewById works on the result.
        return factory.getViewAt(position).apply(context, new FrameLayout(context));
    }

    private String progress(HabitWidgetFactory factory, int position) {
        return ((TextView) row(factory, position).findViewById(R.id.progressLabel)).getText().toString();
    }

    @Test
    public void progressTextsOfEachKind() {
        HabitWidgetFactory factory = factory();
        // The five habits plus the task make six rows, and the task comes first.
        assertEquals(6, factory.getCount());
        // In the task row, one of two checklist items in values gives 1/2 with no percentage.
        assertEquals("1/2", progress(factory, 0));
        // One of three checklist items is 33%, rounded down.
        assertEquals("33% • 1/3", progress(factory, 1));
        // 90 000 ms of a 30-minute goal is 90 000 / 1 800 000 = 5%, shown as 1m 30s/30m.
        assertEquals("5% • 1m 30s/30m", progress(factory, 2));
        // One session out of a goal of 2 is 50%.
        assertEquals("50% • 1/2 Sessions", progress(factory, 3));
        // 1 500 000 + 1 200 000 ms is 45m of 60m, which is 75%, followed by the count of sessions.
        assertEquals("75% • 45m/60m • 2 Sessions", progress(factory, 4));
        // A numeric habit shows value/goal with its unit and no percentage.
        assertEquals("2/2 glasses", progress(factory, 5));
    }

    @Test
    public void statusIconsShowOnlyForAStatus() {
        HabitWidgetFactory factory = factory();
        // Both the met water goal and the partly ticked checklist show a status icon.
        assertEquals(View.VISIBLE, row(factory, 5).findViewById(R.id.statusIconView).getVisibility());
        assertEquals(View.VISIBLE, row(factory, 1).findViewById(R.id.statusIconView).getVisibility());
        prefs.edit().putString("HABITS", "[]").putString("RECURRINGTASK",
                "[{\"id\":\"r\",\"name\":\"r\",\"type\":\"recurring-task\",\"dayType\":\"every_day\",\"startDate\":\"" + day(0) + "\"}]").commit();
        factory.onDataSetChanged();
        assertEquals("Periodic task", ((TextView) row(factory, 1).findViewById(R.id.typeLabel)).getText().toString());
        // After HABITS is emptied and one every_day recurring task starting today is added, row 1
        // is that task; it is labelled as periodic and shows no icon.
        assertEquals(View.GONE, row(factory, 1).findViewById(R.id.statusIconView).getVisibility());
    }

    @Test
    public void filtersHideSourcesAndFinishedItems() {
        // The keys end in the widget id 7 given in factory(), and hiding habits leaves only the
        // task.
        prefs.edit().putBoolean("WIDGET_SHOW_HABITS_7", false).commit();
        assertEquals(1, factory().getCount());
        // Hiding tasks removes the task row, and HIDE_ACTIVITY, stored as the string "true",
        // removes one habit.
        prefs.edit().putBoolean("WIDGET_SHOW_HABITS_7", true).putBoolean("WIDGET_SHOW_TASKS_7", false)
                .putString("HIDE_ACTIVITY", "true").commit();
        // The met water goal is the finished one.
        assertEquals(4, factory().getCount());
        prefs.edit().putString("HABITS", "[]").commit();
        // With no habits left and tasks still hidden, the list is empty.
        assertEquals(0, factory().getCount());
    }
}
