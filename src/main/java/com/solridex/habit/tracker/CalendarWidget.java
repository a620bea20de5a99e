package com.solridex.habit.tracker;

import app.habit.LayoutIds;
import app.habit.ViewIds;

/**
 * Calendar widget: the current month of one habit; a day's click goes to HabitList.
 */
public class CalendarWidget extends CollectionWidgetProvider {
    public CalendarWidget() {
        super("com.solridex.UPDATE_CALENDAR_WIDGETS", LayoutIds.gridWidget, ViewIds.widgetGrid,
                CalendarWidgetService.class, HabitList.class, HabitList.CLICK_DAY);
    }
}
