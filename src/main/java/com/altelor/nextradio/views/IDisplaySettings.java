/*
 * Settings calls for showing the FM-only and Wi-Fi streaming dialogs or the settings fragment, and
 * for stopping the now-playing bar.
 */
package com.altelor.nextradio.views;

public interface IDisplaySettings {
    void displayFMOnlyDialog();

    void stopNowPlayingBar();

    void displayStreamWifiDialog();

    void displaySettingsFragment();
}
