/*
 * Configures the shared collection provider for the drink water grid: its own refresh action and
 * item service, with the same grid layout and day-click broadcast to HabitList as the calendar.
 */
package com.solridex.habit.tracker;

/**
 * Drink water widget: the current week of one habit; a day's click goes to HabitList.
 */
public class DrinkWaterWidget extends CollectionWidgetProvider {
    public DrinkWaterWidget() {
        super("com.solridex.UPDATE_DRINK_WIDGETS", R.layout.grid_widget, R.id.widgetGrid,
                DrinkWaterWidgetService.class, HabitList.class, HabitList.CLICK_DAY);
    }
}
