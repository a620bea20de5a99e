/*
 * Walks through the app's Android side as a user would meet it. It stores the JS app's habits,
 * tasks, recurring tasks and categories in the "group.habit.tracker" preferences, then creates
 * each home-screen widget through Robolectric's widget manager and prints what it renders. The
 * habit list is tapped and printed again, and the calendar and drink-water widgets are read
 * through factories built by WidgetsTest.factory. It then drives FocusTimerModule through save,
 * pause, resume and completion calls with printing promises, and runs HabitStats and
 * HabitProgressEvaluator on the stored habit. Nothing is asserted: every step prints, and later
 * steps read state that earlier ones wrote, so the order of steps matters.
 */
package com.solridex.habit.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import app.habit.HabitStats;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.solridex.habit.tracker.focus.FocusTimerModule;
import com.solridex.habit.tracker.focus.FocusTimerPackage;
import com.solridex.habit.tracker.habits.HabitProgressEvaluator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: the app in its hosts, Robolectric standing in for a phone's home screen and React
 * Native's calls made as the JS app makes them. Run with mvn test -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Robolectric's application; the preferences, widget manager, services and resources below are
     * all reached through it.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Formats every day string written to the store and parses those strings back for
     * HabitProgressEvaluator, so keys and parsed dates agree.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.ENGLISH);

    /**
     * Today shifted by offset days, e.g. -1 for yesterday, in the stored key format.
     */
    private String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return format.format(cal.getTime());
    }

    /** A view's text with the name of its background, e.g. "14 [completed_dark]". */
    private String cell(View view) {
        Drawable bg = view.getBackground();
        // Only a drawable inflated from a resource reports its id; with no background, or one
        // built in code, this is 0 and no style name is printed.
        int res = bg == null ? 0 : shadowOf(bg).getCreatedFromResId();
        String style = res > 0 ? " [" + context.getResources().getResourceEntryName(res) + "]" : "";
        // The cast means every view passed in must be a TextView, as the day cells and calendar
        // items are.
        return ((TextView) view).getText() + style;
    }

    private String row(ViewGroup row) {
        // Prints the habit name and a colon, then each day cell in order; the last of the seven
        // cells is today's.
        StringBuilder out = new StringBuilder(((TextView) row.findViewById(R.id.habitNameText)).getText() + ":");
        ViewGroup days = row.findViewById(R.id.daysContainer);
        for (int i = 0; i < days.getChildCount(); i++) out.append("  ").append(cell(days.getChildAt(i)));
        return out.toString();
    }

    private View item(RemoteViewsService.RemoteViewsFactory factory, int position) {
        // Inflates the RemoteViews into a throwaway parent so that the real views, their text and
        // their backgrounds can be read.
        return factory.getViewAt(position).apply(context, new FrameLayout(context));
    }

    /**
     * Recursively turns a JSONArray into a List and a JSONObject into a HashMap and leaves other
     * values as they are, because JavaOnlyMap.from below takes plain Java collections.
     */
    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toJava(((JSONArray) json).get(i)));
            return list;
        }
        if (!(json instanceof JSONObject)) return json;
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toJava(((JSONObject) json).get(key)));
        }
        return map;
    }

    /** Prints what a React Native call resolves or rejects with. */
    private static Promise printing(String call) {
        // Each printed line carries the call label, so the output shows which step produced which
        // value or rejection.
        return new Promise() {
            @Override public void resolve(Object value) { System.out.println("  " + call + " -> " + value); }
            @Override public void reject(String code, String message, Throwable e) { System.out.println("  " + call + " rejected: " + message); }
        };
    }

    @Test
    public void run() throws Exception {
        System.out.println("== The JS app's data in \"group.habit.tracker\" (today is " + day(0) + ")");
        // read is a check habit with entries three, two and one days ago; water counts toward an
        // at-least goal of 8, with 8 yesterday and 3 today; run is timed on Monday, Wednesday and
        // Friday and has no entries.
        JSONArray habits = new JSONArray()
                .put(new JSONObject().put("id", "read").put("name", "read 10 pages").put("type", "habit").put("progressType", 0)
                        .put("dayType", "every_day").put("startDate", day(-20)).put("categoryId", "c1")
                        .put("userActivity", new JSONObject().put(day(-3), 0).put(day(-2), 1).put(day(-1), 0)))
                .put(new JSONObject().put("id", "water").put("name", "drink water").put("type", "habit").put("progressType", 1)
                        .put("goal", 8).put("goalCondition", "at_least").put("unit", "glasses").put("dayType", "every_day")
                        .put("startDate", day(-20)).put("userActivity", new JSONObject().put(day(-1), 8).put(day(0), 3)))
                .put(new JSONObject().put("id", "run").put("name", "run").put("type", "habit").put("progressType", 3)
                        .put("timerGoal", "30").put("timerGoalType", "minutes").put("dayType", "some_days_of_the_week")
                        .put("selectedWeekDays", new JSONArray().put("monday").put("wednesday").put("friday"))
                        .put("startDate", day(-20)).put("userActivity", new JSONObject()));
        SharedPreferences prefs = context.getSharedPreferences("group.habit.tracker", 0);
        // commit() writes synchronously, so the widgets created next already see this data; with
        // mode dark, the cells print the _dark drawables.
        prefs.edit().putString("HABITS", habits.toString())
                .putString("TASKS", new JSONArray().put(new JSONObject().put("id", "t1").put("name", "call the bank")
                        .put("type", "task").put("date", day(0))).toString())
                .putString("RECURRINGTASK", new JSONArray().put(new JSONObject().put("id", "r1").put("name", "water plants")
                        .put("type", "recurring-task").put("progressType", 0).put("dayType", "repeat").put("repeatDays", 2)
                        .put("startDate", day(-4)).put("userActivity", new JSONObject())).toString())
                .putString("CATEGORY", "[{\"id\":\"c1\",\"name\":\"Mind\",\"color\":\"#A0F\"}]")
                .putString("mode", "dark").putString("DAY_OF_WEEK", "1").commit();
        for (int i = 0; i < habits.length(); i++) {
            System.out.println("  " + habits.getJSONObject(i).getString("name") + ": " + habits.getJSONObject(i).getJSONObject("userActivity"));
        }

        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));
        System.out.println("== Habit list widget: a row per habit, its last seven days [style]");
        int listId = home.createWidget(HabitList.class, R.layout.habit_list_widget);
        ViewGroup rows = home.getViewFor(listId).findViewById(R.id.habitContainer);
        for (int i = 0; i < rows.getChildCount(); i++) System.out.println("  " + row((ViewGroup) rows.getChildAt(i)));

        System.out.println("== Tapping today's cell of the first habit");
        ((ViewGroup) rows.getChildAt(0).findViewById(R.id.daysContainer)).getChildAt(6).performClick();
        // The tap goes out as a broadcast; idling the main looper delivers it and lets the
        // provider draw the widget again.
        shadowOf(Looper.getMainLooper()).idle();
        // Fetched again so that the printed row is the one drawn after the tap, not the one from
        // before it.
        rows = home.getViewFor(listId).findViewById(R.id.habitContainer);
        System.out.println("  " + row((ViewGroup) rows.getChildAt(0)));

        System.out.println("== Calendar widget for \"read 10 pages\": weekday labels, then this month's days [style]");
        int calendarId = home.createWidget(CalendarWidget.class, R.layout.grid_widget);
        // The habit id is keyed by the widget id, so it can only be stored after createWidget
        // assigns that id, and it must be stored before the factory loads its data.
        prefs.edit().putString("CALENDAR_WIDGET_HABIT_ID_" + calendarId, "read").commit();
        RemoteViewsService.RemoteViewsFactory calendar = WidgetsTest.factory(CalendarWidgetService.class, calendarId);
        StringBuilder grid = new StringBuilder();
        for (int i = 0; i < calendar.getCount(); i++) {
            // Each cell is padded to 24 characters and a line break follows every seventh, so the
            // output is laid out as weeks.
            grid.append(String.format("%-24s", cell(item(calendar, i)))).append(i % 7 == 6 ? "\n  " : "");
        }
        System.out.println("  " + grid);

        System.out.println("== Drink water widget for \"drink water\": this week [style]");
        int drinkId = home.createWidget(DrinkWaterWidget.class, R.layout.grid_widget);
        // This widget keys its habit as WIDGET_HABIT_ID_ plus the widget id, a different key from
        // the calendar's.
        prefs.edit().putString("WIDGET_HABIT_ID_" + drinkId, "water").commit();
        RemoteViewsService.RemoteViewsFactory drink = WidgetsTest.factory(DrinkWaterWidgetService.class, drinkId);
        for (int i = 0; i < drink.getCount(); i++) {
            View day = item(drink, i);
            // Each item prints as its weekday label followed by the day number with that number's
            // background.
            System.out.println("  " + ((TextView) day.findViewById(R.id.waterDayLabel)).getText() + " "
                    + cell(day.findViewById(R.id.waterDayNumber)));
        }

        System.out.println("== Today widget");
        int todayId = home.createWidget(TodayWidget.class, R.layout.list_widget);
        RemoteViewsService.RemoteViewsFactory today = WidgetsTest.factory(TodayWidgetService.class, todayId);
        // No isSubscribed value was stored above, so the list comes out empty; WidgetsTest shows
        // it filling once the value is "true".
        System.out.println("  " + today.getCount() + " items: the list is for subscribers (isSubscribed), and this user is not one");

        System.out.println("== React Native: FocusTimerModule through its package");
        ReactApplicationContext reactContext = new ReactApplicationContext(context);
        List<NativeModule> modules = new FocusTimerPackage().createNativeModules(reactContext);
        // The package's first module is taken to be the timer; the cast depends on that order.
        FocusTimerModule timer = (FocusTimerModule) modules.get(0);
        System.out.println("  modules: " + timer.getName());
        // Start times are given as seconds since the epoch, as a double.
        double now = System.currentTimeMillis() / 1000.0;
        // Starts a 1500 s timer now; the calls that follow pause it, resume it 60 s later and
        // query it, each printing its result.
        timer.saveTimerState(now, 1500, 1, "focus", "chapter 3", printing("saveTimerState(now, 1500 s)"));
        timer.getTimerState(printing("getTimerState"));
        timer.updatePauseState(300, "20:00", printing("updatePauseState(300 s, \"20:00\")"));
        timer.getTimerState(printing("getTimerState"));
        timer.updateResumeState(now + 60, printing("updateResumeState(now + 60 s)"));
        timer.getPendingCompletion(printing("getPendingCompletion while running"));
        // Saving again replaces the running state: started 1600 s ago with 1500 s to run, it ended
        // 100 s before now, so the next query sees a timer whose end has passed.
        timer.saveTimerState(now - 1600, 1500, 1, "focus", null, printing("saveTimerState(26 min ago, 1500 s)"));
        timer.getPendingCompletion(printing("getPendingCompletion after its end"));
        timer.clearPendingCompletion(printing("clearPendingCompletion"));
        timer.getDefaultAlarmSound(printing("getDefaultAlarmSound"));

        System.out.println("== HabitStats.getStats for \"read 10 pages\" (weeks from Monday)");
        // Read back from the preferences rather than from the local array, so the stats include
        // today's entry written by the tap on the first row.
        JSONObject read = new JSONArray(prefs.getString("HABITS", "[]")).getJSONObject(0);
        System.out.println("  " + HabitStats.getStats(read, 1));

        System.out.println("== HabitProgressEvaluator for \"read 10 pages\" over the last seven days");
        // The evaluator takes a ReadableMap, so the stored JSON goes through toJava into a
        // JavaOnlyMap.
        ReadableMap habit = JavaOnlyMap.from((Map<String, Object>) toJava(read));
        List<String> completed = new ArrayList<>(), failed = new ArrayList<>(), skipped = new ArrayList<>();
        Map<String, Object> counters = new HashMap<>();
        // Offsets -6 through 0 cover the seven days ending today. Days the habit is not scheduled
        // on are skipped; each remaining day goes to distributeProgress with the three lists and
        // the shared counters map, which are printed afterwards.
        for (int offset = -6; offset <= 0; offset++) {
            if (!HabitProgressEvaluator.INSTANCE.isDayScheduled(habit, format.parse(day(offset)), read.getString("startDate"), format)) continue;
            HabitProgressEvaluator.INSTANCE.distributeProgress(habit, day(offset), completed, failed, skipped,
                    format.parse(read.getString("startDate")), format.parse(day(0)), day(0), counters, new HashMap<>(),
                    "completedCount", "units", "sessions", "isCurrent", format);
        }
        System.out.println("  completed " + completed + ", failed " + failed + ", skipped " + skipped + ", " + counters);
    }
}
