/*
 * Asks each widget type in the app to refresh by sending eleven broadcasts, one per custom update
 * action. setPackage limits each one to this app's package, so only its own receivers get them.
 * The actions are sent in a fixed order inside one try block, so an exception from any send skips
 * the remaining broadcasts and is only logged.
 */
package app.habit;

import android.content.Context;
import android.content.Intent;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Holds only a static helper, so callers use it without an instance.
 */
public abstract class WidgetUpdater {
    /**
     * Takes any Context; only its package name and sendBroadcast are used.
     */
    public static void sendUpdateBroadcasts(Context context) {
        try {
            // The first action string is longer than the others; receivers must match each action
            // string exactly to be reached.
            Intent updateIntent = new Intent("com.solridex.habit.tracker.UPDATE_WIDGETS");
            updateIntent.setPackage(context.getPackageName());
            context.sendBroadcast(updateIntent);

            Intent updateCalendarIntent = new Intent("com.solridex.UPDATE_CALENDAR_WIDGETS");
            updateCalendarIntent.setPackage(context.getPackageName());
            context.sendBroadcast(updateCalendarIntent);

            Intent updateDrinkWaterIntent = new Intent("com.solridex.UPDATE_DRINK_WIDGETS");
            updateDrinkWaterIntent.setPackage(context.getPackageName());
            context.sendBroadcast(updateDrinkWaterIntent);

            Intent updateTodayIntent = new Intent("com.solridex.UPDATE_TODAY_WIDGETS");
            updateTodayIntent.setPackage(context.getPackageName());
            context.sendBroadcast(updateTodayIntent);

            Intent updateMoodCalendarIntent = new Intent("com.solridex.UPDATE_MOOD_CALENDAR_WIDGETS");
            updateMoodCalendarIntent.setPackage(context.getPackageName());
            context.sendBroadcast(updateMoodCalendarIntent);

            Intent updateMoodInsightsIntent = new Intent("com.solridex.UPDATE_MOOD_INSIGHTS_WIDGETS");
            updateMoodInsightsIntent.setPackage(context.getPackageName());
            context.sendBroadcast(updateMoodInsightsIntent);

            Intent updateExpenseBalanceIntent = new Intent("com.solridex.UPDATE_EXPENSE_BALANCE_WIDGETS");
            updateExpenseBalanceIntent.setPackage(context.getPackageName());
            context.sendBroadcast(updateExpenseBalanceIntent);

            Intent updateExpenseBudgetIntent = new Intent("com.solridex.UPDATE_EXPENSE_BUDGET_WIDGETS");
            updateExpenseBudgetIntent.setPackage(context.getPackageName());
            context.sendBroadcast(updateExpenseBudgetIntent);

            Intent updateJournalStatsIntent = new Intent("com.solridex.UPDATE_JOURNAL_STATS_WIDGETS");
            updateJournalStatsIntent.setPackage(context.getPackageName());
            context.sendBroadcast(updateJournalStatsIntent);

            Intent updateFocusStatsIntent = new Intent("com.solridex.UPDATE_FOCUS_STATS_WIDGETS");
            updateFocusStatsIntent.setPackage(context.getPackageName());
            context.sendBroadcast(updateFocusStatsIntent);

            Intent updateFocusCategoriesIntent = new Intent("com.solridex.UPDATE_FOCUS_CATEGORIES_WIDGETS");
            updateFocusCategoriesIntent.setPackage(context.getPackageName());
            context.sendBroadcast(updateFocusCategoriesIntent);
        } catch (Exception e) {
            // Logged, not rethrown, so callers don't see an exception from a failed send.
            SentryLogcatAdapter.f("WidgetUtils", "Error sending widget update broadcasts", e);
        }
    }
}
