/*
 * Widget provider for the large size: when WidgetBase.onUpdate calls it for a widget id, it shows
 * the large start layout. A tap on the details area opens the splash screen.
 */
package com.altelor.nextradio.widgetnotifications;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.altelor.nextradio.R;
import com.altelor.nextradio.activities.SplashScreen;

public class Widget2RowsLarge extends WidgetBase {

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_start_large);

        //Open the app.
        Intent intent = Intent.makeMainActivity(new ComponentName(context, SplashScreen.class));

        // Request code 0 keeps this PendingIntent apart from the ones built by notifyChange and
        // showStartLayout. Those use codes 2 to 5 for the same splash intent.
        PendingIntent appPI = PendingIntent.getActivity(context, 0,
                intent, 0);
        views.setOnClickPendingIntent(R.id.layoutDetails, appPI);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
