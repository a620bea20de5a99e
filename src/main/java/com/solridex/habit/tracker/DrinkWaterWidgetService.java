/*
 * Hands each drink water widget's adapter intent, which carries its widget id, to a new
 * DrinkWaterWidgetFactory on the application context.
 */
package com.solridex.habit.tracker;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.habit.DrinkWaterWidgetFactory;

public class DrinkWaterWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new DrinkWaterWidgetFactory(getApplicationContext(), intent);
    }
}
