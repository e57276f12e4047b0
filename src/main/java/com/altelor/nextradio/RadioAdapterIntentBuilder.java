/*
 * Builds Intents that carry radio and stream commands, plus one helper that starts them. Most
 * methods start from ActivityHelper's radio adapter service Intent and set a "RADIO_COMMAND"
 * extra. FM commands pair FM_RADIO_ACTION with an action string, while stream, sleep-timer and
 * shutdown commands rely on the RADIO_COMMAND value alone. The notification methods instead target
 * NotificationReceiver with only an action string. Callers build an Intent here and then pass it
 * to startIntent, or to a service start of their own.
 */
package com.altelor.nextradio;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.altelor.nextradio.widgetnotifications.NotificationReceiver;
import com.altelor.nextradio.widgets.RadioActions;
import com.altelor.utils.ActivityHelper;

public class RadioAdapterIntentBuilder {


    /**
     * The "isPause" extra is always true, so callers cannot ask for a resume through this method.
     */
    public static Intent playPause(Context context) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.putExtra("RADIO_COMMAND", RadioActions.FM_RADIO_ACTION);
        intent.setAction("com.altelor.nextradio.action.PLAYPAUSE");
        intent.putExtra("isPause", true);

        return intent;

    }

    /**
     * Only a positive forward seeks up. For example, 1 gives SEEKUP, while 0 or -1 gives SEEKDOWN.
     * The "widgetSeek" extra records whether the request came from a widget.
     */
    public static Intent seek(Context context, int forward, boolean isWidget) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.putExtra("RADIO_COMMAND", RadioActions.FM_RADIO_ACTION);
        intent.putExtra("widgetSeek", isWidget);
        if (forward > 0) {
            intent.setAction("com.altelor.nextradio.action.SEEKUP");
        } else {
            intent.setAction("com.altelor.nextradio.action.SEEKDOWN");
        }
        return intent;

    }

    /**
     * The direction is copied unchanged into the "direction" extra. Unlike seek, no sign test is
     * made here.
     */
    public static Intent tune(Context context, int direction) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.setAction("com.altelor.nextradio.action.TUNE");
        intent.putExtra("RADIO_COMMAND", RadioActions.FM_RADIO_ACTION);
        intent.putExtra("direction", direction);

        return intent;

    }

    /**
     * This method is package-private, so it can only be built from within this package.
     */
    static Intent shutDown(Context context) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.putExtra("RADIO_COMMAND", RadioActions.FM_RADIO_ACTION);
        intent.setAction("com.altelor.nextradio.action.SHUTDOWN");

        return intent;

    }

    /**
     * The frequency goes into "frequencyHz" as given, with no range check here.
     */
    public static Intent setFreq(Context context, int freq) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.putExtra("RADIO_COMMAND", RadioActions.FM_RADIO_ACTION);
        intent.setAction("com.altelor.nextradio.action.SET_FREQ");
        intent.putExtra("frequencyHz", freq);

        return intent;

    }

    /**
     * The STOP action string is the same one notificationStopIntent uses. This Intent goes to the
     * service and carries RADIO_COMMAND, and the receiver Intent does neither.
     */
    public static Intent turnOff(Context context, boolean quitting) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.putExtra("isQuitting", quitting);
        intent.putExtra("RADIO_COMMAND", RadioActions.FM_RADIO_ACTION);
        intent.setAction("com.altelor.nextradio.action.STOP");

        return intent;

    }

    public static Intent turnOn(Context context) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.putExtra("RADIO_COMMAND", RadioActions.FM_RADIO_ACTION);
        intent.setAction("com.altelor.nextradio.action.PLAY");

        return intent;

    }

    /**
     * The wanted speaker state travels in "speakerToggle". The action alone does not say which way
     * to switch.
     */
    static Intent toggleSpeakerOutput(Context context, boolean shouldTurnOn) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.setAction("com.altelor.nextradio.action.TOGGLE_SPEAKER_OUTPUT");
        intent.putExtra("RADIO_COMMAND", RadioActions.FM_RADIO_ACTION);
        intent.putExtra("speakerToggle", shouldTurnOn);

        return intent;
    }

    /**
     * Sent to NotificationReceiver rather than the service, and with no RADIO_COMMAND extra. Only
     * the action tells the receiver what to do.
     */
    public static Intent notificationPlayIntent(Context context) {

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("com.altelor.nextradio.action.PLAY");

        return intent;

    }

    public static Intent notificationNextIntent(Context context) {

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("com.altelor.nextradio.action.NEXT");

        return intent;

    }

    public static Intent notificationPrevIntent(Context context) {

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("com.altelor.nextradio.action.PREV");

        return intent;

    }

    public static Intent notificationStopIntent(Context context) {

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("com.altelor.nextradio.action.STOP");

        return intent;

    }


    /**
     * No action is set, so the service must tell this request apart by RADIO_COMMAND alone. Note
     * that Context comes last here, unlike in the FM builders.
     */
    public static Intent startTritionStreamIntent(String broadcaster, String streamName, String mount, int stationid, Context context) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.putExtra("BROADCASTER", broadcaster);
        intent.putExtra("NAME", streamName);
        intent.putExtra("MOUNT", mount);
        intent.putExtra("STATION_ID", stationid);
        intent.putExtra("RADIO_COMMAND", RadioActions.START_TRITION_STREAM);

        return intent;
    }

    /**
     * This is the plain-URL counterpart of the Triton-named builder above. It carries only the URL
     * and the station id.
     */
    public static Intent startURLStreamIntent(String url, int stationid, Context context) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.putExtra("STREAM_URL", url);
        intent.putExtra("STATION_ID", stationid);
        intent.putExtra("RADIO_COMMAND", RadioActions.START_NON_TRITION_STREAM);

        return intent;
    }

    public static Intent stopStreamIntent(Context context) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.putExtra("RADIO_COMMAND", RadioActions.STOP_STREAM);

        return intent;
    }

    public static Intent streamToggleSpeaker(Context context) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.putExtra("RADIO_COMMAND", RadioActions.STREAM_SPEAKER_TOGGLE);

        return intent;
    }

    /**
     * The duration goes into "SLEEP_TIMER_MIN" unchanged.
     */
    public static Intent sleepTimerIntent(Context context, int duration) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.putExtra("RADIO_COMMAND", RadioActions.START_SLEEP_TIMER);
        intent.putExtra("SLEEP_TIMER_MIN", duration);

        return intent;
    }

    public static Intent stopSleepTimerIntent(Context context) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.putExtra("RADIO_COMMAND", RadioActions.STOP_SLEEP_TIMER);

        return intent;
    }

    /**
     * This is the same SHUT_DOWN_BOTH command that error() uses, but it also sets "isQuitting" and
     * "stopStream" to true.
     */
    public static Intent shutDownStreamAndFM(Context context) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.putExtra("isQuitting", true);
        intent.putExtra("stopStream", true);
        intent.putExtra("RADIO_COMMAND", RadioActions.SHUT_DOWN_BOTH);

        return intent;
    }

    /**
     * A null context silently drops the Intent. ContextCompat uses startForegroundService on API
     * 26 and later and startService on older versions.
     */
    public static void startIntent(Context context, Intent intent) {

        if (context != null) {
            ContextCompat.startForegroundService(context, intent);
        }

    }

    /**
     * Shares SHUT_DOWN_BOTH with shutDownStreamAndFM but adds "STATION_ERROR" in place of the
     * quitting flags. UserState sends this when a station can be played neither over FM nor as a
     * stream.
     */
    public static Intent error(Context context) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.putExtra("RADIO_COMMAND", RadioActions.SHUT_DOWN_BOTH);
        intent.putExtra("STATION_ERROR", true);

        return intent;
    }

    /**
     * Uses the same error flag as error() but with ERROR_MESSAGE, so the service is asked to show
     * a message and not to shut down.
     */
    public static Intent errorToastMessage(Context context) {

        Intent intent = ActivityHelper.INSTANCE.getRadioAdapterServiceIntent(context);
        intent.putExtra("RADIO_COMMAND", RadioActions.ERROR_MESSAGE);
        intent.putExtra("STATION_ERROR", true);

        return intent;
    }
}
