/*
 * Configures the shared collection provider for the calendar grid: its refresh action, grid
 * layout, item service and a day-click broadcast to HabitList.
 */
package com.solridex.habit.tracker;

/**
 * Calendar widget: the current month of one habit; a day's click goes to HabitList.
 */
public class CalendarWidget extends CollectionWidgetProvider {
    public CalendarWidget() {
        super("com.solridex.UPDATE_CALENDAR_WIDGETS", R.layout.grid_widget, R.id.widgetGrid,
                CalendarWidgetService.class, HabitList.class, HabitList.CLICK_DAY);
    }
}
