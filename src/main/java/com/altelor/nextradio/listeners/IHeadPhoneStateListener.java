package com.altelor.nextradio.listeners;

/**
 * Told by HeadsetStateReceiver when a headset is plugged or unplugged and when airplane mode
 * changes.
 */
public interface IHeadPhoneStateListener {

    /**
     * @param state the headset plug "state" extra: 0 unplugged, 1 plugged, -1 unknown
     */
    void onHeadSetConnected(int state);

    void onAirplaneModeEnabled(boolean enabled);
}
