/*
 * Holds the string and integer constants for driving an FM service through broadcast intents:
 * action names, extra keys, command codes sent in the command extra, audio path values and band
 * types. It has no behavior of its own, and each command code is distinct so a receiver can switch
 * on it.
 */
package com.altelor.radioadapters;

class HTCFMIntent {
    static final String ACTION_FMRADIO = "com.htc.fmservice";
    static final String ACTION_FMCALLBACK = "com.htc.fmservice.callback";
    static final String ACTION_FM = "com.htc.intent.action.FM";

    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_RDS_RT = "rds_rt";
    static final String EXTRA_RDS_PS = "rds";
    static final String EXTRA_RSSI = "rssi";
    static final String EXTRA_RSSI_RAW = "rssi_raw";
    static final String EXTRA_FREQ = "freq";
    static final String EXTRA_BAND = "band";
    static final String EXTRA_VOLUME = "volume_level";
    public static final String EXTRA_STEREO = "stereo";

    static final int WHAT_TURN_ON = 1;
    static final int WHAT_TURN_OFF = 2;
    static final int WHAT_SEEK_UP = 3;
    static final int WHAT_SEEK_DOWN = 4;
    static final int WHAT_TUNE = 5;

    static final int WHAT_MUTE = 7;
    static final int WHAT_UNMUTE = 8;
    static final int WHAT_RSSI_ON = 9;
    static final int WHAT_RSSI_OFF = 10;
    static final int WHAT_RSSI_REPORT = 11;
    static final int WHAT_SET_VOLUME = 12;

    static final int WHAT_RDS_PS = 13;
    static final int WHAT_RDS_RT = 19;

    /**
     * Audio output path values, headset or speaker.
     */
    static final int PATH_HEADSET = 0;
    static final int PATH_SPEAKER = 1;

    /**
     * Band type values carried with EXTRA_BAND.
     */
    public static final int BAND_TYPE_EU = 0;
    public static final int BAND_TYPE_JP = 1;
    public static final int BAND_TYPE_US = 2;
}
