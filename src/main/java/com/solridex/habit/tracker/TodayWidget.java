/*
 * Configures the shared collection provider for the today list and handles its item clicks itself.
 * The click template targets this class with CLICK_ITEM, so onReceive reads the id, date and type
 * extras. It toggles a task in TASKS, or passes habits and recurring tasks to HabitList.changeDay,
 * and then broadcasts widget updates.
 */
package com.solridex.habit.tracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.habit.WidgetUpdater;

import io.sentry.android.core.SentryLogcatAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today widget: today's tasks, habits and recurring tasks; an item's click changes it for today.
 */
public class TodayWidget extends CollectionWidgetProvider {
    public static final String CLICK_ITEM = "com.solridex.habit.tracker.CLICK_TODAY_ITEM";

    public TodayWidget() {
        super("com.solridex.UPDATE_TODAY_WIDGETS", R.layout.list_widget, R.id.widgetList,
                TodayWidgetService.class, TodayWidget.class, CLICK_ITEM);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Refresh broadcasts and standard broadcasts are already handled by the base onReceive
        // above.
        if (!CLICK_ITEM.equals(intent.getAction())) return;
        String id = intent.getStringExtra("id");
        String date = intent.getStringExtra("date");
        String type = intent.getStringExtra("type");
        if ("task".equals(type)) {
            toggleTask(context, id, date);
        } else {
            // Any type other than "task" or "habit", including a missing one, edits the
            // RECURRINGTASK array.
            HabitList.changeDay(context, "habit".equals(type) ? "HABITS" : "RECURRINGTASK", id, date);
        }
        WidgetUpdater.sendUpdateBroadcasts(context);
    }

    /**
     * Flips a task's "completed"; "completedDate" is the date while it is completed.
     */
    private static void toggleTask(Context context, String id, String date) {
        SharedPreferences prefs = context.getSharedPreferences(HabitList.PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray tasks = new JSONArray(prefs.getString("TASKS", "[]"));
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = tasks.getJSONObject(i);
                // Only the first task with a matching id is toggled; when nothing matches, TASKS
                // is not written.
                if (!task.optString("id").equals(id)) continue;
                // A task without a completed flag counts as open, so its first click completes it.
                boolean completed = !task.optBoolean("completed", false);
                task.put("completed", completed);
                if (completed) task.put("completedDate", date);
                else task.remove("completedDate");
                prefs.edit().putString("TASKS", tasks.toString()).apply();
                return;
            }
        } catch (JSONException e) {
            SentryLogcatAdapter.f("TodayWidget", "Error changing a task", e);
        }
    }
}
