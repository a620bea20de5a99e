package app.habit;

import com.solridex.habit.tracker.R;

/**
 * View ids inside the layouts of LayoutIds.
 */
public abstract class ViewIds {
    public static final int habitContainer = R.id.habitContainer;
    public static final int widgetGrid = R.id.widgetGrid;
    public static final int widgetList = R.id.widgetList;
    public static final int divider = R.id.divider;
    public static final int categoryIndicator = R.id.categoryIndicator;
    public static final int habitNameText = R.id.habitNameText;
    public static final int daysContainer = R.id.daysContainer;
    public static final int dayLabel = R.id.dayLabel;
    public static final int calendarWeekday = R.id.calendarWeekday;
    public static final int calendarDay = R.id.calendarDay;
    public static final int waterDayLabel = R.id.waterDayLabel;
    public static final int waterDayNumber = R.id.waterDayNumber;
    public static final int itemContainer = R.id.itemContainer;
    public static final int titleText = R.id.titleText;
    public static final int categoryStrip = R.id.categoryStrip;
    public static final int typeLabel = R.id.typeLabel;
    public static final int statusBadge = R.id.statusBadge;
    public static final int statusIconView = R.id.statusIconView;
    public static final int progressLabel = R.id.progressLabel;
}
