package com.altelor.nextradio.streaming;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.altelor.nextradio.R;
import com.altelor.nextradio.activities.StationsActivity;
import com.altelor.nextradio.services.RadioAdapterService;
import com.altelor.nextradio.widgetnotifications.NotificationCenter;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.ToasterStrudle;

/**
 * Headset availability checks and responses
 * Headphone and airplane mode toasts and notifications
 */

public class HeadsetServiceCheck{
	/**
	 * One id is shared by the foreground notification and the plain one, so a single cancel
	 * removes whichever was posted.
	 */
	private static final int NOTIFICATION_ID = 101;


	private RadioAdapterService mService;
	private Notification notification;


	public HeadsetServiceCheck(Context mContext){
		// The context passed in must be the RadioAdapterService itself; any other context fails
		// this cast.
		mService = (RadioAdapterService) mContext;
	}


	/** Runnables that show a toast and a notification when notifications are enabled
	 */
	public Runnable displayHeadphoneNotification(){
		return () -> {
			if(AppPreferences.getInstance().areNotificationsEnabled()){
				ToasterStrudle.makeText(mService, mService.getResources().getString(R.string.head_phones_not_plugged), Toast.LENGTH_SHORT);
				displayNotification(mService, mService.getResources().getString(R.string.app_name), mService.getResources().getString(R.string.head_phones_not_plugged));
			}
		};
	}

	public Runnable displayAirPlaneNotifications(){
		return () -> {
			if(AppPreferences.getInstance().areNotificationsEnabled()){
				ToasterStrudle.makeText(mService, mService.getResources().getString(R.string.airplane_mode), Toast.LENGTH_SHORT);
				displayNotification(mService, mService.getResources().getString(R.string.app_name), mService.getResources().getString(R.string.airplane_mode));
			}
		};
	}


	/** Display a notification with a message of choice
	 */
	private void displayNotification(Context context, String title, String message){
		// The previous notification under the shared id is cancelled before the new message is
		// posted.
		removeNotification();
		// On Android O and later the message is posted by promoting the service to the foreground.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startServiceForeground(context,title,message);
		}else{
			NotificationManager m = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
			m.notify(NOTIFICATION_ID, initNotification(context,title,message));
		}
	}

	/** Build the standard NextRadio notification and cache it
	 * @return the built notification
	 */
	private Notification initNotification(Context context, String title, String message){
		Intent localIntent = new Intent(context, StationsActivity.class);
		// The channel id is required for the notification to appear on O and later. Tapping it
		// opens StationsActivity, and auto cancel removes it on that tap.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationCenter.headPhoneNotificationChannelID)
				.setSmallIcon(R.drawable.status_icon)
				.setContentTitle(title)
				.setContentIntent(PendingIntent.getActivity(context,0,localIntent,0))
				.setAutoCancel(true)
				.setContentText(message);
		// Cached as the most recently built notification.
		notification = builder.build();
		return notification;
	}


	/** Builds and returns a notification for the given title and message
	 * @param context
	 * @param title
	 * @param message
	 */
	private Notification getNotification(Context context, String title, String message){
		// A new Notification is built on every call so the current title and message are shown.
		return  initNotification(context,title,message);
	}

	private void startServiceForeground(Context context, String title, String message){
		// Without a service there is nothing to promote, so no notification is shown.
		if(mService != null){
			mService.startForeground(NOTIFICATION_ID, getNotification(context, title, message));
		}
	}

	/** Remove the notification whether it was posted through startForeground or notify
	 *
	 */
	public void removeNotification(){
		NotificationManager notificationManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
		// On O and later a posted message is the service's foreground notification, which cancel
		// cannot remove; the playback notification (another id) is left in the foreground.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			for (StatusBarNotification posted : notificationManager.getActiveNotifications()) {
				if (posted.getId() == NOTIFICATION_ID) {
					mService.stopForeground(true);
				}
			}
		}
		notificationManager.cancel(NOTIFICATION_ID);
	}

}
