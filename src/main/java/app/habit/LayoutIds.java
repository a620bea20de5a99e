package app.habit;

import com.solridex.habit.tracker.R;

/**
 * Layout resources of the widgets and their items.
 */
public abstract class LayoutIds {
    public static final int habitListWidget = R.layout.habit_list_widget;
    public static final int gridWidget = R.layout.grid_widget;
    public static final int listWidget = R.layout.list_widget;
    public static final int habitRow = R.layout.habit_row;
    public static final int dayCell = R.layout.day_cell;
    public static final int calendarWeekdayItem = R.layout.calendar_weekday_item;
    public static final int calendarDayItem = R.layout.calendar_day_item;
    public static final int waterDayItem = R.layout.water_day_item;
    public static final int widgetItem = R.layout.widget_item;
}
