/*
 * Renders the habit list widget straight from SharedPreferences and handles its two broadcasts.
 * onUpdate parses the stored HABITS and CATEGORY JSON once and drops archived habits. It then adds
 * one row per remaining habit, built by WidgetViews.buildWidgetViews, to every instance. onReceive
 * reruns onUpdate on UPDATE_WIDGETS. On a CLICK_DAY from a clickable cell, it edits the day
 * through changeDay and then asks WidgetUpdater to refresh the widgets. changeDay is public and
 * static, so TodayWidget reuses it for habits and recurring tasks.
 */
package com.solridex.habit.tracker;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import app.habit.WidgetUpdater;
import app.habit.WidgetViews;

import io.sentry.android.core.SentryLogcatAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Habit list widget: one row per habit that is not archived, each with its last seven days. A
 * clickable day cell changes that day of its habit.
 */
public class HabitList extends AppWidgetProvider {
    /**
     * The preferences file name shared by every widget class here; the JSON strings are stored
     * under keys such as HABITS, CATEGORY, TASKS and RECURRINGTASK.
     */
    public static final String PREFS = "group.habit.tracker";
    public static final String UPDATE_WIDGETS = "com.solridex.habit.tracker.UPDATE_WIDGETS";
    public static final String CLICK_DAY = "com.solridex.habit.tracker.CLICK_DAY";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String mode = prefs.getString("mode", "dark");
        // Dates use dd/MM/yyyy with an English locale, so today reads like "15/03/2024" whatever
        // the device locale is.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
        int startDay = 0;
        // DAY_OF_WEEK is stored as a string. A missing or non-numeric value leaves startDay at 0,
        // which the tests treat as weeks starting on Sunday.
        try { startDay = Integer.parseInt(prefs.getString("DAY_OF_WEEK", "0")); } catch (Exception ignored) {}
        try {
            JSONArray habits = new JSONArray(prefs.getString("HABITS", "[]"));
            JSONArray categories = new JSONArray(prefs.getString("CATEGORY", "[]"));
            List<JSONObject> shown = new ArrayList<>();
            for (int i = 0; i < habits.length(); i++) {
                JSONObject habit = habits.getJSONObject(i);
                // A habit without isArchived counts as not archived and is shown.
                if (!habit.optBoolean("isArchived", false)) shown.add(habit);
            }
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.habit_list_widget);
                views.setInt(R.id.habitContainer, "setBackgroundResource",
                        "dark".equals(mode) ? R.drawable.item_background_dark : R.drawable.item_background_light);
                // The container is emptied before rows are added, so each update rebuilds every
                // row from scratch.
                views.removeAllViews(R.id.habitContainer);
                for (int i = 0; i < shown.size(); i++) {
                    // The last row has no divider under it.
                    views.addView(R.id.habitContainer, WidgetViews.buildWidgetViews(
                            context, shown.get(i), mode, today, startDay, categories, i == shown.size() - 1));
                }
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        } catch (JSONException e) {
            SentryLogcatAdapter.f("HabitList", "Error rendering the habit list", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base dispatch runs first, so standard update broadcasts still reach onUpdate.
        super.onReceive(context, intent);
        if (UPDATE_WIDGETS.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, HabitList.class)));
        } else if (CLICK_DAY.equals(intent.getAction()) && intent.getBooleanExtra("clickable", false)) {
            changeDay(context, "HABITS", intent.getStringExtra("habit_id"), intent.getStringExtra("day"));
            // The broadcast goes out after changeDay's apply, which updates the in-memory
            // preferences at once, so the refreshed widgets read the new value.
            WidgetUpdater.sendUpdateBroadcasts(context);
        }
    }

    /**
     * Changes one day of the item with this id in the JSON array stored under key: a check item
     * (progressType 0) becomes done (0), or loses the entry when it was done; a numeric item
     * (progressType 1) counts one more. Other progress types take their values in the app.
     */
    public static void changeDay(Context context, String key, String id, String day) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray items = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // A missing id reads as "", and a null id never matches. Only the first item with
                // a matching id is changed before the method returns.
                if (!item.optString("id").equals(id)) continue;
                JSONObject activity = item.optJSONObject("userActivity");
                // An item without userActivity gets an empty object inserted, and that object is
                // saved with the array.
                if (activity == null) {
                    activity = new JSONObject();
                    item.put("userActivity", activity);
                }
                int progressType = item.optInt("progressType", 0);
                if (progressType == 0) {
                    // Only a stored 0 counts as done, so a day holding 1 is overwritten with 0
                    // rather than removed. Tapping an empty day twice gives absent, then 0, then
                    // absent.
                    if (activity.has(day) && activity.optInt(day, -1) == 0) activity.remove(day);
                    else activity.put(day, 0);
                } else if (progressType == 1) {
                    // A missing day starts from 0, so the first tap stores 1 and the next stores
                    // 2.
                    activity.put(day, activity.optInt(day, 0) + 1);
                } else {
                    // Other progress types return before anything is written, so the stored string
                    // stays as it was.
                    return;
                }
                // The whole array is serialised again and written back asynchronously with apply.
                prefs.edit().putString(key, items.toString()).apply();
                return;
            }
        } catch (JSONException e) {
            SentryLogcatAdapter.f("HabitList", "Error changing a day", e);
        }
    }
}
