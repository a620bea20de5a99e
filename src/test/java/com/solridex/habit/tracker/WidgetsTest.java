/*
 * Asserts how the home-screen widgets render the habits stored in the "group.habit.tracker"
 * preferences and how their clicks change that store. setUp seeds three habits before every test.
 * Each test then creates a widget with Robolectric's widget manager, reads its views directly or
 * through a RemoteViewsFactory built as a host would build it, and sends clicks as broadcasts or
 * through the provider's PendingIntent template. Afterwards it parses the stored JSON again to
 * check the change. The main looper must be idled after each broadcast, because delivery and the
 * redraw only run then; day and factory are static so StartExample can reuse them.
 */
package com.solridex.habit.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import app.habit.WidgetUpdater;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Set afresh in setUp; Robolectric gives each test a new application, so every test starts
     * from the same seeded preferences.
     */
    private Application context;
    private SharedPreferences prefs;
    private ShadowAppWidgetManager widgets;

    /**
     * Zero-padded dd/MM/yyyy like the stored userActivity keys, so day(0).substring(0, 2) is the
     * day of month as text, e.g. "05".
     */
    static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(cal.getTime());
    }

    /**
     * An every-day habit with no entries; callers add goals, activity or flags to the returned
     * object.
     */
    static JSONObject habit(String id, String name, int progressType, String startDate) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("progressType", progressType)
                .put("type", "habit").put("dayType", "every_day").put("startDate", startDate)
                .put("userActivity", new JSONObject());
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("group.habit.tracker", 0);
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // read was done yesterday, Water has 1 toward an at-least goal of 2 today, and Old is
        // archived, which keeps it out of the rendered lists below.
        JSONObject read = habit("h1", "read", 0, day(-10));
        read.getJSONObject("userActivity").put(day(-1), 0);
        JSONObject water = habit("h2", "Water", 1, day(-10)).put("goal", 2).put("goalCondition", "at_least");
        water.getJSONObject("userActivity").put(day(0), 1);
        JSONObject old = habit("h3", "Old", 0, day(-10)).put("isArchived", true);
        prefs.edit().putString("HABITS", new JSONArray().put(read).put(water).put(old).toString()).commit();
    }

    /**
     * Parses the store on every call so it sees the latest commit; returns null for an unknown id,
     * and callers that chain on the result would then throw.
     */
    private JSONObject storedHabit(String id) throws Exception {
        JSONArray habits = new JSONArray(prefs.getString("HABITS", "[]"));
        for (int i = 0; i < habits.length(); i++) {
            if (habits.getJSONObject(i).getString("id").equals(id)) return habits.getJSONObject(i);
        }
        return null;
    }

    private ViewGroup rows(int widgetId) {
        // Looked up on every call, because each redraw gives the widget new views.
        return widgets.getViewFor(widgetId).findViewById(R.id.habitContainer);
    }

    private void broadcast(Intent intent) {
        // sendBroadcast only queues the intent; idling the main looper runs the receiver before
        // the caller asserts.
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The factory as the host makes it for a widget: bound service, onCreate, onDataSetChanged. */
    static RemoteViewsService.RemoteViewsFactory factory(Class<? extends RemoteViewsService> service, int widgetId) {
        // setupService creates the service and runs its onCreate; the widget id is passed under
        // AppWidgetManager.EXTRA_APPWIDGET_ID.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onCreate();
        // getCount and getViewAt read what this load produced, so it must run before them and
        // again after the store changes, as the archive checks below do.
        factory.onDataSetChanged();
        return factory;
    }

    /** The click template that the provider gave the widget, completed by an item's fill-in. */
    private void clickItem(int widgetId, Class<?> receiver, String action, Intent fillIn) throws Exception {
        // FLAG_NO_CREATE returns only the PendingIntent the provider already registered with this
        // request code, receiver and action, or null. Extras play no part in that match, so the
        // item's data arrives in the fill-in; FLAG_MUTABLE lets send merge that fill-in.
        PendingIntent template = PendingIntent.getBroadcast(context, widgetId, new Intent(context, receiver).setAction(action),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(template);
        template.send(context, 0, fillIn);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View applied(RemoteViews views) {
        return views.apply(context, new FrameLayout(context));
    }

    @Test
    public void habitListRendersOneRowPerActiveHabit() {
        int id = widgets.createWidget(HabitList.class, R.layout.habit_list_widget);
        ViewGroup rows = rows(id);
        // Old is archived, so only read and Water get rows.
        assertEquals(2, rows.getChildCount());
        // The name is stored as "read" and shown capitalised.
        assertEquals("Read", ((TextView) rows.getChildAt(0).findViewById(R.id.habitNameText)).getText().toString());
        ViewGroup days = rows.getChildAt(0).findViewById(R.id.daysContainer);
        assertEquals(7, days.getChildCount());
        // The seventh and last cell is today, labelled with the zero-padded day of month.
        assertEquals(day(0).substring(0, 2), ((TextView) days.getChildAt(6)).getText().toString());
        // The divider shows under every row but the last.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.divider).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.divider).getVisibility());
    }

    @Test
    public void dayClickChangesTheHabitAndRefreshes() throws Exception {
        int id = widgets.createWidget(HabitList.class, R.layout.habit_list_widget);
        ViewGroup days = rows(id).getChildAt(0).findViewById(R.id.daysContainer);
        // read has no entry today, so the first tap records 0.
        days.getChildAt(6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, storedHabit("h1").getJSONObject("userActivity").getInt(day(0)));
        // A second click on a done day removes the entry again.
        rows(id).getChildAt(0).<ViewGroup>findViewById(R.id.daysContainer).getChildAt(6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(storedHabit("h1").getJSONObject("userActivity").has(day(0)));
    }

    @Test
    public void dayChangeRules() throws Exception {
        // The intent a day cell sends, with the day fixed to today; each case adds the habit id
        // and whether the cell is clickable.
        Intent click = new Intent(context, HabitList.class).setAction(HabitList.CLICK_DAY).putExtra("day", day(0));
        // A numeric habit counts one more.
        broadcast(new Intent(click).putExtra("habit_id", "h2").putExtra("clickable", true));
        // Water goes from 1 to 2.
        assertEquals(2, storedHabit("h2").getJSONObject("userActivity").getInt(day(0)));
        // A cell that is not clickable changes nothing.
        broadcast(new Intent(click).putExtra("habit_id", "h1").putExtra("clickable", false));
        assertFalse(storedHabit("h1").getJSONObject("userActivity").has(day(0)));
        // A failed check day becomes done.
        JSONArray habits = new JSONArray(prefs.getString("HABITS", "[]"));
        // Index 0 is read and index 1 is Water, in setUp order; read gets 1 for today and Water is
        // switched to progress type 3.
        habits.getJSONObject(0).getJSONObject("userActivity").put(day(0), 1);
        habits.getJSONObject(1).put("progressType", 3);
        prefs.edit().putString("HABITS", habits.toString()).commit();
        broadcast(new Intent(click).putExtra("habit_id", "h1").putExtra("clickable", true));
        assertEquals(0, storedHabit("h1").getJSONObject("userActivity").getInt(day(0)));
        // Other progress types are left as they are.
        broadcast(new Intent(click).putExtra("habit_id", "h2").putExtra("clickable", true));
        // Water stays at 2 under progress type 3.
        assertEquals(2, storedHabit("h2").getJSONObject("userActivity").getInt(day(0)));
    }

    @Test
    public void calendarShowsTheMonthAndItsClickGoesToHabitList() throws Exception {
        int id = widgets.createWidget(CalendarWidget.class, R.layout.grid_widget);
        prefs.edit().putString("CALENDAR_WIDGET_HABIT_ID_" + id, "h1").commit();
        RemoteViewsService.RemoteViewsFactory factory = factory(CalendarWidgetService.class, id);
        Calendar now = Calendar.getInstance();
        int daysInMonth = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        // The grid opens with the weekday labels, starting on Sunday.
        assertEquals("Sun", ((TextView) applied(factory.getViewAt(0))).getText().toString());
        // The month's days are the last daysInMonth items, so today sits at count - daysInMonth +
        // dayOfMonth - 1; e.g. 44 items, 31 days and the 15th give index 27.
        int todayIndex = factory.getCount() - daysInMonth + dayOfMonth - 1;
        TextView today = (TextView) applied(factory.getViewAt(todayIndex));
        assertEquals(String.valueOf(dayOfMonth), today.getText().toString());
        // No mode is stored, and today's cell gets the _dark current drawable with white text.
        assertEquals(R.drawable.current_dark, shadowOf(today.getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, today.getCurrentTextColor());

        // The calendar's item template targets HabitList's CLICK_DAY, so a calendar tap goes
        // through the same day rule as the list.
        clickItem(id, HabitList.class, HabitList.CLICK_DAY,
                new Intent().putExtra("habit_id", "h1").putExtra("day", day(0)).putExtra("clickable", true));
        assertEquals(0, storedHabit("h1").getJSONObject("userActivity").getInt(day(0)));
        // Once the habit is archived, a refresh shows disabled days.
        prefs.edit().putString("HABITS", new JSONArray().put(storedHabit("h1").put("isArchived", true)).toString()).commit();
        factory.onDataSetChanged();
        assertEquals(R.drawable.disabled_dark, shadowOf(applied(factory.getViewAt(todayIndex)).getBackground()).getCreatedFromResId());
    }

    @Test
    public void drinkWaterShowsTheWeek() throws Exception {
        int id = widgets.createWidget(DrinkWaterWidget.class, R.layout.grid_widget);
        // With mode light the cells use the _light drawables.
        prefs.edit().putString("WIDGET_HABIT_ID_" + id, "h2").putString("mode", "light").commit();
        RemoteViewsService.RemoteViewsFactory factory = factory(DrinkWaterWidgetService.class, id);
        assertEquals(7, factory.getCount());
        // Calendar.SUNDAY is 1, so subtracting 1 gives today's index in a week laid out from
        // Sunday.
        int todayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        View today = applied(factory.getViewAt(todayIndex));
        TextView number = today.findViewById(R.id.waterDayNumber);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), number.getText().toString());
        // One glass of a goal of two: pending today.
        assertEquals(R.drawable.pending_light, shadowOf(number.getBackground()).getCreatedFromResId());

        clickItem(id, HabitList.class, HabitList.CLICK_DAY,
                new Intent().putExtra("habit_id", "h2").putExtra("day", day(0)).putExtra("clickable", true));
        // One more glass takes Water from 1 to its goal of 2.
        assertEquals(2, storedHabit("h2").getJSONObject("userActivity").getInt(day(0)));
        // Once the habit is archived, a refresh shows disabled days.
        prefs.edit().putString("HABITS", new JSONArray().put(storedHabit("h2").put("isArchived", true)).toString()).commit();
        factory.onDataSetChanged();
        number = applied(factory.getViewAt(todayIndex)).findViewById(R.id.waterDayNumber);
        assertEquals(R.drawable.disabled_light, shadowOf(number.getBackground()).getCreatedFromResId());
    }

    @Test
    public void todayListsTheDayForSubscribersAndItsClickChangesAnItem() throws Exception {
        // t1 is a task due today and r1 an every-day recurring task started three days ago, so
        // together with read and Water four items fall on today.
        JSONObject task = new JSONObject().put("id", "t1").put("name", "call mom").put("type", "task").put("date", day(0));
        JSONObject chore = habit("r1", "Clean", 0, day(-3)).put("type", "recurring-task");
        prefs.edit().putString("TASKS", new JSONArray().put(task).toString())
                .putString("RECURRINGTASK", new JSONArray().put(chore).toString()).commit();
        int id = widgets.createWidget(TodayWidget.class, R.layout.list_widget);
        // isSubscribed is not stored yet, so the list is empty.
        assertEquals(0, factory(TodayWidgetService.class, id).getCount());

        prefs.edit().putString("isSubscribed", "true").commit();
        // A new factory is built so that its data load reads the stored subscription flag.
        RemoteViewsService.RemoteViewsFactory factory = factory(TodayWidgetService.class, id);
        // In the default order, tasks, then habits, then recurring tasks, the items are t1, read,
        // Water and r1, which puts Water at index 2.
        assertEquals(4, factory.getCount());
        View water = applied(factory.getViewAt(2));
        assertEquals("Water", ((TextView) water.findViewById(R.id.titleText)).getText().toString());
        assertEquals("Habit", ((TextView) water.findViewById(R.id.typeLabel)).getText().toString());
        // Progress shows as today's count over the goal.
        assertEquals("1/2", ((TextView) water.findViewById(R.id.progressLabel)).getText().toString());

        clickItem(id, TodayWidget.class, TodayWidget.CLICK_ITEM,
                new Intent().putExtra("id", "t1").putExtra("date", day(0)).putExtra("type", "task"));
        // A tap on an open task sets completed and stores today as completedDate; a second tap
        // clears completed and removes completedDate.
        JSONObject stored = new JSONArray(prefs.getString("TASKS", "[]")).getJSONObject(0);
        assertTrue(stored.getBoolean("completed"));
        assertEquals(day(0), stored.getString("completedDate"));
        clickItem(id, TodayWidget.class, TodayWidget.CLICK_ITEM,
                new Intent().putExtra("id", "t1").putExtra("date", day(0)).putExtra("type", "task"));
        stored = new JSONArray(prefs.getString("TASKS", "[]")).getJSONObject(0);
        assertFalse(stored.getBoolean("completed"));
        assertFalse(stored.has("completedDate"));

        clickItem(id, TodayWidget.class, TodayWidget.CLICK_ITEM,
                new Intent().putExtra("id", "r1").putExtra("date", day(0)).putExtra("type", "recurring-task"));
        JSONObject recurring = new JSONArray(prefs.getString("RECURRINGTASK", "[]")).getJSONObject(0);
        // A recurring task is marked like a check habit: its userActivity records 0 for the day.
        assertEquals(0, recurring.getJSONObject("userActivity").getInt(day(0)));
    }

    @Test
    public void sendUpdateBroadcastsRendersTheWidgetsAgain() throws Exception {
        // The widget is drawn with two rows before h4, starting today, is added to the store.
        int id = widgets.createWidget(HabitList.class, R.layout.habit_list_widget);
        JSONArray habits = new JSONArray(prefs.getString("HABITS", "[]")).put(habit("h4", "walk", 0, day(0)));
        prefs.edit().putString("HABITS", habits.toString()).commit();
        // The update broadcasts make the provider draw again from the store; after idling, the new
        // habit has its own row.
        WidgetUpdater.sendUpdateBroadcasts(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows(id).getChildCount());
    }
}
