/*
 * Shared constants for the radio: intent action strings, intent extra keys, a preferences name,
 * player modes, seek directions and numeric command codes. They sit in one non-instantiable class
 * so senders and receivers use the same values.
 */
package com.altelor.nextradio.widgets;

public class RadioActions {

    /**
     * Control actions use the com.altelor.nextradio.action prefix, while the state broadcasts
     * further down use com.altelor.nextradio without the action segment, so match each string
     * exactly.
     */
    public static final String ACTION_PLAY = "com.altelor.nextradio.action.PLAY";
    public static final String ACTION_STOP = "com.altelor.nextradio.action.STOP";
    public static final String ACTION_PAUSE = "com.altelor.nextradio.action.PAUSE";
    public static final String ACTION_TUNE = "com.altelor.nextradio.action.TUNE";
    public static final String ACTION_PLAYPAUSE = "com.altelor.nextradio.action.PLAYPAUSE";
    public static final String ACTION_NEXT = "com.altelor.nextradio.action.NEXT";
    public static final String ACTION_PREV = "com.altelor.nextradio.action.PREV";
    public static final String ACTION_TOGGLE_SPEAKER_OUTPUT = "com.altelor.nextradio.action.TOGGLE_SPEAKER_OUTPUT";
    public static final String ACTION_SEEKUP = "com.altelor.nextradio.action.SEEKUP";
    public static final String ACTION_SEEKDOWN = "com.altelor.nextradio.action.SEEKDOWN";
    public static final String ACTION_SHUTDOWN = "com.altelor.nextradio.action.SHUTDOWN";
    public static final String ACTION_SET_FREQ = "com.altelor.nextradio.action.SET_FREQ";
    public static final String TAG = "RadioAdapterService";
    public static final String ACTION_WIDGETUPDATE = "com.altelor.nextradio.ACTION_WIDGETUPDATE";
    public static final String ACTION_NEWFREQ = "com.altelor.nextradio.ACTION_NEWFREQ";
    public static final String ACTION_POWEREDOFF = "com.altelor.nextradio.ACTION_POWEREDOFF";
    public static final String ACTION_TRANSITIONING = "com.altelor.nextradio.ACTION_TRANSITIONING";
    public static final String ACTION_SHOW_START_LAYOUT = "com.altelor.nextradio.ACTION_SHOW_START_LAYOUT";

    /**
     * Extra keys are not named to one pattern, for example isPause and frequencyHz are lower camel
     * case while STATION_ID is upper case, so read extras with these constants rather than retyped
     * strings.
     */
    public static final String STATION_ID = "STATION_ID";
    public static final String IS_PAUSE = "isPause";

    public static final String CMDNOTIF = "CMDNOTIF";
    public static final String BROADCASTER = "BROADCASTER";
    public static final String PREFS = "remote_preferences";
    public static final String NEXTRADIO_TRITION_BROADCASTER = "NextRadio";
    public static final String RADIO_COMMAND = "RADIO_COMMAND";
    public static final String WIDGET_SEEK = "widgetSeek";
    public static final String ERROR = "STATION_ERROR";
    public static final String SHUT_DOWN_FROM_RADIO = "SHUT_DOWN_FROM_RADIO";
    public static final String NAME = "NAME";
    public static final String STREAM_URL = "STREAM_URL";
    public static final String MOUNT = "MOUNT";
    public static final String FREQUENCY_HZ = "frequencyHz";
    public static final String DIRECTION = "direction";
    public static final String SHUT_DOWN_RADIO = "shutDownRadio";
    public static final String SPEAKER_TOGGLE = "speakerToggle";
    public static final String SLEEP_TIMER_MIN = "SLEEP_TIMER_MIN";
    /**
     * Modes and seek directions reuse small integers, for example MODE_ASLEEP and SEEK_UP are both
     * 1, so a value only has meaning together with the key it was read from.
     */
    public static final int MODE_ASLEEP = 1;
    public static final int MODE_AWAKE = 2;
    public static final int MODE_TRANSITIONING = 3;
    public static final int SEEK_UP = 1;
    public static final int SEEK_DOWN = -1;
    /**
     * Command codes are distinct multiples of 100 from 100 to 900, so a single switch can tell
     * each one apart.
     */
    public static final int START_TRITION_STREAM = 200;
    public static final int START_NON_TRITION_STREAM = 300;
    public static final int STOP_STREAM = 400;
    public static final int STREAM_SPEAKER_TOGGLE = 500;
    public static final int FM_RADIO_ACTION = 100;
    public static final int ERROR_MESSAGE = 900;
    public static final int SHUT_DOWN_BOTH = 600;
    public static final int START_SLEEP_TIMER = 700;
    public static final int STOP_SLEEP_TIMER = 800;

    /**
     * Private so the class serves only as a holder for its constants.
     */
    private RadioActions() {}

}
