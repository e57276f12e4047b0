/*
 * Draws the medium start layout for one widget id and makes its details area open the splash
 * screen activity as a main launch intent.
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

public class Widget2Rows extends WidgetBase {

    @Override
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_start_medium);
        Intent launchIntent = Intent.makeMainActivity(new ComponentName(context, SplashScreen.class));
        // With request code 0 and no flags, every widget instance shares one PendingIntent for the
        // same launch intent.
        views.setOnClickPendingIntent(R.id.layoutDetails, PendingIntent.getActivity(context, 0, launchIntent, 0));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
