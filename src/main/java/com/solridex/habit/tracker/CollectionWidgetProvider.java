/*
 * A shared AppWidgetProvider base that subclasses configure only through the constructor. onUpdate
 * binds every widget instance to the RemoteViewsService adapter and paints the background for the
 * stored mode. It also attaches one broadcast PendingIntent template per widget, which the items'
 * fill-in intents complete. onReceive first lets the base class dispatch the standard widget
 * broadcasts. On the subclass's refresh action it then asks the manager to reload the collection
 * view of every instance of the concrete class.
 */
package com.solridex.habit.tracker;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

/**
 * A widget whose items come from a RemoteViewsService. Its items' fill-in intents complete a
 * broadcast to clickReceiver with clickAction, and refreshAction reloads the items.
 */
public abstract class CollectionWidgetProvider extends AppWidgetProvider {
    private final String refreshAction;
    private final int layout;
    private final int collectionView;
    private final Class<? extends RemoteViewsService> service;
    private final Class<?> clickReceiver;
    private final String clickAction;

    protected CollectionWidgetProvider(String refreshAction, int layout, int collectionView,
                                       Class<? extends RemoteViewsService> service,
                                       Class<?> clickReceiver, String clickAction) {
        this.refreshAction = refreshAction;
        this.layout = layout;
        this.collectionView = collectionView;
        this.service = service;
        this.clickReceiver = clickReceiver;
        this.clickAction = clickAction;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Mode is read from the same preferences file HabitList uses. A missing "mode" counts as
        // dark, and any value other than "dark" gives the light background.
        boolean dark = "dark".equals(context.getSharedPreferences(HabitList.PREFS, Context.MODE_PRIVATE)
                .getString("mode", "dark"));
        for (int appWidgetId : appWidgetIds) {
            Intent serviceIntent = new Intent(context, service);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data makes each widget's intent distinct, so each gets its own factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews views = new RemoteViews(context.getPackageName(), layout);
            views.setRemoteAdapter(collectionView, serviceIntent);
            views.setInt(collectionView, "setBackgroundResource",
                    dark ? R.drawable.item_background_dark : R.drawable.item_background_light);
            // Each item's fill-in intent is merged into this template, so the extras of a click
            // come from the item while the target and action stay fixed here.
            Intent click = new Intent(context, clickReceiver).setAction(clickAction);
            // From Android 12 on, a PendingIntent must state its mutability, and FLAG_MUTABLE lets
            // the system merge fill-in extras into the template; older releases get only
            // FLAG_UPDATE_CURRENT.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            // The click intents are equal for every instance, so the widget id used as request
            // code is what keeps each instance's PendingIntent separate under FLAG_UPDATE_CURRENT.
            views.setPendingIntentTemplate(collectionView, PendingIntent.getBroadcast(context, appWidgetId, click, flags));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (refreshAction.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // getClass gives the concrete subclass, so a refresh only reloads widgets of that
            // kind. onUpdate is not rerun, so the layout and background stay as they are until the
            // next update.
            manager.notifyAppWidgetViewDataChanged(
                    manager.getAppWidgetIds(new ComponentName(context, getClass())), collectionView);
        }
    }
}
