/*
 * Hands each calendar widget's adapter intent, which carries its widget id, to a new
 * CalendarWidgetFactory bound to the application context.
 */
package com.solridex.habit.tracker;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.habit.CalendarWidgetFactory;

public class CalendarWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new CalendarWidgetFactory(getApplicationContext(), intent);
    }
}
