/*
 * Shared logic for the radio home-screen widgets, which come in three sizes: 0 small, 1 medium and
 * 2 large. When the system calls onUpdate, each subclass draws its start layout for each id; if
 * the radio or a stream is on, the radio adapter service is then started with a widget-update
 * action. notifyChange picks a start or full layout from the playback state and sets which of the
 * play, stop and transition buttons is visible. It then fills text, cover art and action buttons
 * from the event and pushes one RemoteViews to every id of the provider class chosen by size.
 */
package com.altelor.nextradio.widgetnotifications;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RemoteViews;

import com.altelor.core.Log;
import com.altelor.core.objects.EventAction;
import com.altelor.core.objects.NextRadioEventInfo;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.R;
import com.altelor.nextradio.RadioAdapterIntentBuilder;
import com.altelor.nextradio.activities.SplashScreen;
import com.altelor.nextradio.activities.StationsActivity;
import com.altelor.utils.ActivityHelper;
import com.altelor.utils.AppUsageProperties;

public abstract class WidgetBase extends AppWidgetProvider {

    /**
     * Log tag, used only by notifyChange.
     */
    public String TAG = "Widget";


    @Override
    public void onUpdate (Context context, AppWidgetManager appWidgetManager,
                          int[] appWidgetIds) {
        // Every id is drawn by the subclass before the service is considered, so a widget always
        // shows its start layout even when nothing plays.
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }

        // These are static flags on the SDK wrapper. When both are false, no service is started
        // and the start layout from the loop above stays.
        if(NextRadioSDKWrapperProvider.mRadioIsOn || NextRadioSDKWrapperProvider.mStreamIsOn){
            Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
            intent.setAction("com.altelor.nextradio.ACTION_WIDGETUPDATE");
            context.startService(intent);
        }
    }

    /**
     * Nothing needs setting up when the first widget is added.
     */
    @Override
    public void onEnabled(Context context) {
    }

    /**
     * Nothing needs tearing down when the last widget is removed.
     */
    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Draws the first view for one widget id; each subclass supplies its own start layout.
     */
    public abstract void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId);

    /**
     * Looks up ids for the runtime subclass (this.getClass()), so the answer depends on which
     * provider instance calls it, not on the size passed to notifyChange.
     */
    private boolean hasInstances(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidgetComponentName = new ComponentName(context, this.getClass());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);
        return appWidgetIds.length > 0;
    }

    /**
     * Resets all widgets of widgetType to their start layout. Request code 2 and the same splash
     * intent match the stopped, empty-event case in notifyChange, so both use one PendingIntent.
     */
    public void showStartLayout(Context context, final int widgetType){
        RemoteViews views = new RemoteViews(context.getPackageName(), getWidgetStartLayout(widgetType));
        Intent intent = Intent.makeMainActivity(new ComponentName(context, SplashScreen.class));
        PendingIntent appPI = PendingIntent.getActivity(context,2, intent , 0);
        views.setOnClickPendingIntent(R.id.layoutDetails, appPI);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateCurrentWidget(context, widgetType, views, appWidgetManager);
    }

    /**
     * Maps size to the provider class whose ids get updated. Any value other than 0 or 1,
     * including 2, selects the large class.
     */
    private Class widgetClass(int size){
        switch (size){
            case 0: return Widget2RowsSmall.class;
            case 1: return Widget2Rows.class;
        }
        return Widget2RowsLarge.class;
    }

    /**
     * Updates every instance of the chosen provider class at once, not a single id.
     */
    private void updateCurrentWidget(Context context, int size, RemoteViews views, AppWidgetManager appWidgetManager) {
        updateWidget(new ComponentName(context, widgetClass(size)), views, appWidgetManager);
    }

    /**
     * Updates the widgets of the given size with the current event and playback state.
     *
     * @param event the current event, may be null.
     * @param notificationType -1 when stopped, 1 when playing, 0 while in transition.
     * @param size 0 small, 1 medium, 2 large.
     */
    public void notifyChange(Context context, NextRadioEventInfo event, Bitmap mCover, int notificationType, int size) {
        Log.d(TAG, "notifyChange-event==null:" + (event == null));
        // Returns early when the calling provider has no widgets on screen, so no views are built.
        if(!hasInstances(context)) return;

        // Both layouts are resolved up front; only the stopped state with an empty event uses the
        // start layout.
        int layoutId = getWidgetLayout(size);
        int layoutStartId = getWidgetStartLayout(size);

        RemoteViews views;
        // The request code gives each state its own splash PendingIntent. With notificationType -1
        // and an event whose artist and title are both null, it is the start layout and code 2.
        // With a title it is the full layout and code 3. A value of 1 gives code 4, and any other
        // value gives code 5.
        int widgetRequestKey = 2;
        if(notificationType == -1 ){
            if(emptyEvent(event)){
                views = new RemoteViews(context.getPackageName(), layoutStartId);
                widgetRequestKey = 2;
            }else{
                views = new RemoteViews(context.getPackageName(), layoutId);
                widgetRequestKey = 3;
            }
        }else if(notificationType == 1){
            views = new RemoteViews(context.getPackageName(), layoutId);
            widgetRequestKey = 4;
        }else{
            views = new RemoteViews(context.getPackageName(), layoutId);
            widgetRequestKey = 5;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // A notificationType other than -1, 0 or 1 gets the full layout and code 5, but its button
        // visibility is left as the layout defines it.
        if(notificationType == -1){
            stopView(views);
        }else if(notificationType == 1){
            playView(views);
        }else if(notificationType == 0){
            //Buffer view
            transitionView(views);
        }

        //Open the app.
        Intent intent = Intent.makeMainActivity(new ComponentName(context, SplashScreen.class));
        PendingIntent appPI = PendingIntent.getActivity(context, widgetRequestKey,
                intent , 0);
        views.setOnClickPendingIntent(R.id.layoutDetails, appPI);

        // Without an event, only button visibility and the tap that opens the app are set.
        if(event != null)
            populateWidget(context, event, mCover, views);

        updateCurrentWidget(context, size, views, appWidgetManager);

    }

    /**
     * An event counts as empty only when it is null or both artist and title are null; empty
     * strings still count as content.
     */
    private boolean emptyEvent(NextRadioEventInfo event) {
        return event == null || event.artist == null && event.title == null;
    }

    /**
     * Sends the same RemoteViews to every id registered for the component.
     */
    private void updateWidget(ComponentName widget, RemoteViews views, AppWidgetManager appWidgetManager) {
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widget);
        appWidgetManager.updateAppWidget(widgetIds, views);
    }

    /**
     * Play, stop and transition share one slot; each of these three helpers leaves exactly one of
     * them visible.
     */
    private void transitionView(RemoteViews views) {
        views.setViewVisibility(R.id.btnPlay, View.GONE);
        views.setViewVisibility(R.id.btnStop, View.GONE);
        views.setViewVisibility(R.id.btnTransition, View.VISIBLE);
    }

    private void playView(RemoteViews views) {
        views.setViewVisibility(R.id.btnPlay, View.GONE);
        views.setViewVisibility(R.id.btnStop, View.VISIBLE);
        views.setViewVisibility(R.id.btnTransition, View.GONE);
    }

    private void stopView(RemoteViews views) {
        views.setViewVisibility(R.id.btnPlay, View.VISIBLE);
        views.setViewVisibility(R.id.btnStop, View.GONE);
        views.setViewVisibility(R.id.btnTransition, View.GONE);
    }

    private void populateWidget(Context context, NextRadioEventInfo event, Bitmap mCover, RemoteViews views) {
        String separator = " - ";
        // The separator is dropped when either title or subtitle is an empty string. For example,
        // an empty title with subtitle "Artist" shows "Artist" rather than " - Artist".
        if((event.getTitle() != null && event.getTitle().length() == 0)
                || (event.getSubtitle() != null && event.getSubtitle().length() == 0)){
            separator = "";
        }
        //If there is no metadata available show only the call letters in the first row.
        if((event.artist == null) && (event.album == null) && (!event.stationInfo.callLetters.isEmpty())){
            views.setTextViewText(R.id.txtLine1, event.stationInfo.callLetters);
        }else{
            views.setTextViewText(R.id.txtLine1, event.getTitle() + separator + event.getSubtitle());
        }

        //show slogan if available
        if ((event.stationInfo.slogan != null) && (event.stationInfo.slogan.length() != 0))
            views.setTextViewText(R.id.txtFreq,event.stationInfo.frequencyMHz() + " - " + event.stationInfo.slogan);
        else
            views.setTextViewText(R.id.txtFreq,event.stationInfo.frequencyMHz());

        // Marks the origin on the caller's own event object before the action and share intents
        // are built from it.
        event.fromWhere = "Widget";

        handlePrimaryAction(context, event, views);

        //Share app, hide or show the share button.
        if( event.UFIDIdentifier == null){
            views.setViewVisibility(R.id.imageView_share, View.INVISIBLE);
        }else{
            // Building the share intent also stores the event in AppUsageProperties.
            PendingIntent sharePendingIntent = PendingIntent.getActivity(context,  0, shareIntent(context, event), 0);
            views.setViewVisibility(R.id.imageView_share, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.imageView_share, sharePendingIntent);
        }
        displayBitmap(mCover, views);
        setUpWidgetViews(context, views);
    }

    @NonNull
    private Intent launchWidgetIntent(Context context, NextRadioEventInfo event, EventAction primaryEventActions) {
        Intent primaryIntent = new Intent(context, StationsActivity.class);
        String actionKey = primaryEventActions.getType() + event.UFIDIdentifier;
        primaryIntent.setAction(actionKey);
        primaryIntent.putExtra("what", primaryEventActions.getType());
        primaryIntent.putExtra("ufid", event.UFIDIdentifier);
        primaryIntent.putExtra("isFrom", 1);
        primaryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return primaryIntent;
    }

    /**
     * Falls back to the bundled default image when no cover bitmap is given.
     */
    private void displayBitmap(Bitmap mCover, RemoteViews views) {
        if(mCover != null)
            views.setImageViewBitmap(R.id.imageWidget2Rows,mCover);
        else{
            views.setImageViewResource(R.id.imageWidget2Rows, R.drawable.default_450);
        }
    }
    /**
     * Shows the primary action button only when the SDK returns an action with a description and a
     * type other than "share", which has its own button. The label is upper-cased.
     */
    private void handlePrimaryAction(Context context, NextRadioEventInfo event, RemoteViews views) {
        EventAction primaryEventActions = NextRadioSDKWrapperProvider.getInstance().getPrimaryEventActions(event);

        if(primaryEventActions != null){
            if(primaryEventActions.getActionDescription() != null && (!primaryEventActions.getType().equals("share")))
            {
                views.setTextViewText(R.id.layoutWidgetAction, primaryEventActions.getActionDescription().toUpperCase());
                views.setViewVisibility(R.id.layoutWidgetAction, View.VISIBLE);
                // FLAG_UPDATE_CURRENT refreshes the extras on a matching PendingIntent, so a
                // reused one carries this event's data.
                PendingIntent primaryPendingIntent = PendingIntent.getActivity(context, 0, launchWidgetIntent(context, event, primaryEventActions), PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.layoutWidgetAction, primaryPendingIntent);
            }
            else
                views.setViewVisibility(R.id.layoutWidgetAction, View.INVISIBLE);
        }else{
            views.setViewVisibility(R.id.layoutWidgetAction, View.INVISIBLE);
        }
    }

    /**
     * Setup widget click pending intents
     **/
    private void setUpWidgetViews(Context context, RemoteViews views) {
        // Request codes 0 to 3 keep the four broadcast PendingIntents apart. Any exception is only
        // printed, and buttons after the failing call get no new handler.
        try {
            views.setOnClickPendingIntent(R.id.btnSeekUp, PendingIntent.getBroadcast(context, 0, RadioAdapterIntentBuilder.notificationNextIntent(context),  PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.btnSeekDown, PendingIntent.getBroadcast(context,  1, RadioAdapterIntentBuilder.notificationPrevIntent(context),  PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getBroadcast(context,  2, RadioAdapterIntentBuilder.notificationPlayIntent(context),  PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.btnStop, PendingIntent.getBroadcast(context,  3, RadioAdapterIntentBuilder.notificationStopIntent(context),  PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private Intent shareIntent(Context context, NextRadioEventInfo event) {
        //Launch the share mechanism, the event is passed through AppUsageProperties.
        Intent shareIntent = new Intent(context, StationsActivity.class);
        shareIntent.setAction("share");
        shareIntent.putExtra("what", "share");
        shareIntent.putExtra("ufid", event.UFIDIdentifier);
        shareIntent.putExtra("isFrom", 1);

        AppUsageProperties.getInstance().setEventInfo(event);
        // SINGLE_TOP lets an existing StationsActivity at the top of its task receive this intent
        // instead of a new instance being created.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return shareIntent;
    }

    /**
     * Gets the current widget layout size.
     * @param size 0 small, 1 medium, 2 large.
     * @return an int that represents a layout res.
     */
    private int getWidgetLayout(int size) {
        switch (size){
            case 0:
                return R.layout.widget_small;
            case 1:
                return R.layout.widget_medium;
            case 2:
                return R.layout.widget_large;
        }
        // Any size other than 0, 1 or 2 falls back to the medium layout.
        return R.layout.widget_medium;
    }

    /**
     * Start layouts per size, used for the stopped state with an empty event and by
     * showStartLayout.
     */
    private int getWidgetStartLayout(int size) {
        switch (size){
            case 0:
                return R.layout.widget_start_small;
            case 1:
                return R.layout.widget_start_medium;
            case 2:
                return R.layout.widget_start_large;
        }
        // Any size other than 0, 1 or 2 returns widget_medium.
        return R.layout.widget_medium;
    }
}
