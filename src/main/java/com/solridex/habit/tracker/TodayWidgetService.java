/*
 * Hands each today widget's adapter intent, which carries its widget id, to a new
 * HabitWidgetFactory on the application context.
 */
package com.solridex.habit.tracker;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.habit.HabitWidgetFactory;

public class TodayWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HabitWidgetFactory(getApplicationContext(), intent);
    }
}
