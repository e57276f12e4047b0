/*
 * Shared base for the app's screens. While any of them is in front, visual reporting is on and
 * session updates run; on pause both stop unless the radio adapter or a stream is still on. It
 * also maps hardware keys: volume keys move the music stream, back goes to onBackPressed, and
 * other keys go to the media button helper.
 */
package com.altelor.nextradio.activities;

import android.media.AudioManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.altelor.core.reporting.ReportingTracker;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.services.RadioAdapterService;
import com.altelor.nextradio.widgetnotifications.MediaButtonHelper;
import com.altelor.utils.NRUtils;

/**
 * Base Activity which implements common lifecycle methods
 */

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        NRUtils.setUpOrientation(this);
        ReportingTracker.stopVisualReport = false;
        // Every resume restarts session updates with the application instance.
        startSessionUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReportingTracker.stopVisualReport = true;
        // The location update interval is set off and session updates are stopped only when the
        // radio adapter is not powered and no stream is on, so active playback keeps them running.
        if (!RadioAdapterService.radioAdapterIsPowerOn() && !NextRadioSDKWrapperProvider.mStreamIsOn) {
            NextRadioSDKWrapperProvider.getInstance().setLocationUpdateInterval(false);
            NextRadioSDKWrapperProvider.getInstance().stopSessionUpdates();
        }
    }

    private void startSessionUpdates() {
        NextRadioSDKWrapperProvider.getInstance().startSessionUpdates(NextRadioApplication.getInstance());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean handled = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // FLAG_SHOW_UI shows the system volume panel while the music stream is
                    // adjusted.
                    NextRadioApplication.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    break;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    NextRadioApplication.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    break;

                case KeyEvent.KEYCODE_BACK:
                    // Back is routed here directly, without calling super.onKeyDown.
                    onBackPressed();
                    break;

                default:
                    MediaButtonHelper.mediaButtonKeyEventIntent(this, keyCode);
                    // Other keys are forwarded and then reported as unhandled, so this method does
                    // not consume them.
                    handled = false;
                    break;
            }
            return handled;
    }
}
