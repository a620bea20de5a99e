package com.solridex.habit.tracker;

import app.habit.LayoutIds;
import app.habit.ViewIds;

/**
 * Drink water widget: the current week of one habit; a day's click goes to HabitList.
 */
public class DrinkWaterWidget extends CollectionWidgetProvider {
    public DrinkWaterWidget() {
        super("com.solridex.UPDATE_DRINK_WIDGETS", LayoutIds.gridWidget, ViewIds.widgetGrid,
                DrinkWaterWidgetService.class, HabitList.class, HabitList.CLICK_DAY);
    }
}
