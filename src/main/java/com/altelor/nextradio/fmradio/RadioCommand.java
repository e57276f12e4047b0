/*
 * Turns service intents into radio actions: handleStartObject dispatches on the intent action, and
 * each handler either queues a command on IRadioRelayAction or calls RadioAdapter directly, as
 * when powering on from sleep or hopping between favorite stations. Handlers read and change state
 * kept by RadioAdapter (mode, pausing flag, last sent frequency, power-off reason code), while
 * AppPreferences holds the last tuned frequency and the favorites list. The returned flag is false
 * for SHUTDOWN, and for a seek or tune already handled by powering on or by a favorite hop;
 * otherwise it is true.
 */
package com.altelor.nextradio.fmradio;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.listeners.IUpdateStatus;
import com.altelor.nextradio.nranalytics.AnalyticHelper;
import com.altelor.nextradio.widgets.RadioActions;
import com.altelor.utils.AppPreferences;

public class RadioCommand {

    private static final String TAG = "RADIO_Command";
    private IRadioErrorListener lister;
    private Context mContext;
    private RadioAdapter radioAdapter;
    private IRadioRelayAction radioRelayAction;
    private IUpdateStatus updateStatus;

    public RadioCommand(Context mContext, IRadioRelayAction radioRelayAction, IRadioErrorListener lister, IUpdateStatus updateStatus, RadioAdapter radioAdapter) {
        this.mContext = mContext;
        this.radioRelayAction = radioRelayAction;
        this.lister = lister;
        this.radioAdapter = radioAdapter;
        this.updateStatus = updateStatus;
    }

    /**
     * An unrecognised action leaves the result true, and a null action makes the string switch
     * throw NullPointerException.
     */
    public Boolean handleStartObject(Intent intent) {
        String action = intent.getAction();
        Boolean isService = true;
        switch (action) {
            case "com.altelor.nextradio.action.STOP":
                isService = stopRadio();
                break;
            case "com.altelor.nextradio.action.PLAYPAUSE":
                Boolean isPause = intent.getBooleanExtra("isPause", false);
                isService = playPause(isPause);
                break;
            case "com.altelor.nextradio.action.PLAY":
                isService = playRadio();
                break;
            case "com.altelor.nextradio.action.SET_FREQ":
                // A missing extra falls back to 87500000 Hz, the same default getCurrentFrequency
                // returns before init.
                int frequencyHz = intent.getIntExtra("frequencyHz", 87500000);
                isService = setFreq(frequencyHz);
                break;
            case "com.altelor.nextradio.action.SEEKUP":
                Boolean isWidget = intent.getBooleanExtra("widgetSeek", false);
                isService = seekUp(isWidget);
                break;
            case "com.altelor.nextradio.action.SEEKDOWN":
                isWidget = intent.getBooleanExtra("widgetSeek", false);
                isService = seekDown(isWidget);
                break;
            case "com.altelor.nextradio.action.TUNE":
                // direction defaults to 1 and reaches RadioAdapter.tuneAsync as its step argument.
                int direction = intent.getIntExtra("direction", 1);
                isService = actionTune(direction);
                break;
            case "com.altelor.nextradio.action.TOGGLE_SPEAKER_OUTPUT":
                // Speaker routing changes only while the radio is awake; otherwise the intent is
                // ignored but still returns true.
                if (radioAdapter.getMode() == RadioActions.MODE_AWAKE) {
                    Boolean speakerToggle = intent.getBooleanExtra("speakerToggle", false);
                    radioAdapter.toggleSpeaker(speakerToggle);
                }
                isService = true;
                break;
            case "com.altelor.nextradio.action.SHUTDOWN":
                // shutDownService runs first, so the mode is already asleep and the radio instance
                // cleared before the relay's shutdown object is queued.
                radioAdapter.shutDownService();
                radioRelayAction.addShutDownObject();
                isService = false;
                break;
        }
        return isService;
    }

    /**
     * When powered on, a stop is queued and isPause also sets the pausing flag, which makes
     * notifyOfStatus report reason code 2; when off, the saved last tuned frequency is played.
     */
    private boolean playPause(Boolean isPause) {
        if (radioAdapter.getIsPoweredOn()) {
            if (isPause) {
                radioAdapter.setPausing(true);
            }
            radioRelayAction.addStopCommandToRadioRelay();
        } else {
            int lastTunedFrq = AppPreferences.getInstance().getLastTunedFrq();
            radioRelayAction.addPlayCommandToRadioRelay(lastTunedFrq);
        }
        return true;
    }

    private boolean playRadio() {
        // Falls back to 87500000 if reading the saved frequency throws.
        int freq = 87500000;
        try {
            freq = AppPreferences.getInstance().getLastTunedFrq();
        } catch (Exception ex) {

        }

        radioRelayAction.addPlayCommandToRadioRelay(freq);
        return true;
    }

    /**
     * Clears the pausing flag before choosing, so a stop never reports as a pause.
     */
    private boolean stopRadio() {
        // record stop event
        AnalyticHelper.getInstance().recordListeningState(null);
        NextRadioSDKWrapperProvider.getInstance().stopListening();
        radioAdapter.setPausing(false);

        if (radioAdapter.getMode() == RadioActions.MODE_ASLEEP) {
            // radio is already off: stop if it was paused, otherwise shut down
            if (radioAdapter.getPowerOffReasonCode() == 2) {
                // The value 2 matches what notifyOfStatus reports while pausing, so this case
                // queues a stop instead of shutting the service down.
                radioAdapter.setPausing(false);
                radioRelayAction.addStopCommandToRadioRelay();
            } else {
                radioAdapter.shutDownService();
            }
        } else {
            // otherwise we need to stop the radio to silence the audio

            radioRelayAction.addStopCommandToRadioRelay();
        }
        return true;
    }

    /**
     * Errors from tuneAsync, including a NullPointerException when the adapter has no radio
     * instance, go to the error listener instead of propagating.
     */
    private void internal_tune(int freqToSend) {
        try {
            radioAdapter.tuneAsync(freqToSend);
        } catch (Exception ex) {
            lister.errorHasOccurred(ex, false);
        }
    }

    /**
     * Returns true only when this method queues the action itself; false means seekTunePower
     * already powered the radio on or widgetSeek tuned to a favorite.
     */
    private boolean seekUp(Boolean isStationBased) {

        if (!seekTunePower() && !widgetSeek(isStationBased, 1)) {
            if (!radioAdapter.getIsPoweredOn()) {
                // The mode is not asleep here but the radio can still report powered off; then the
                // current frequency is played rather than seeking.
                radioRelayAction.addPlayCommandToRadioRelay(radioAdapter.getCurrentFrequency());
            } else {
                radioRelayAction.addSeekCommandToRadioRelay(true, radioAdapter.getLastSentFreq());
            }
            return true;
        }
        return false;
    }

    /**
     * Mirrors seekUp with a downward seek.
     */
    private boolean seekDown(Boolean isStationBased) {
        if (!seekTunePower() && !widgetSeek(isStationBased, -1)) {
            if (!radioAdapter.getIsPoweredOn()) {
                radioRelayAction.addPlayCommandToRadioRelay(radioAdapter.getCurrentFrequency());
            } else {
                radioRelayAction.addSeekCommandToRadioRelay(false, radioAdapter.getLastSentFreq());
            }
            return true;
        }
        return false;
    }

    /**
     * Powers on directly through RadioAdapter.playAction, bypassing the relay queue, and returns
     * true only when the mode was asleep, so callers skip their own action.
     */
    private boolean seekTunePower() {

        boolean isSeekTunePowerOn = false;
        int currentMode = radioAdapter.getMode();
        if (currentMode == RadioActions.MODE_ASLEEP) {
            // radio is off: power it on at the last tuned frequency
            int freq = AppPreferences.getInstance().getLastTunedFrq();
            radioAdapter.playAction(freq);
            isSeekTunePowerOn = true;
        }
        return isSeekTunePowerOn;

    }

    /**
     * Applies only to widget seeks with seek-by-favorites enabled and a non-empty favorites list;
     * returning false hands the seek back to the normal path.
     */
    private boolean widgetSeek(boolean isStationBased, int direction) {
        //--Seek by favorite or all channel???.
        if (!isStationBased) {
            return false;
        }
        boolean sbFav = AppPreferences.getInstance().getSeekByFavState();
        if (!sbFav) {
            return false;
        }

        //-- widget is configured to seek by fav channels.
        String favStList = AppPreferences.getInstance().getCsvFavStation();
        if ((favStList == null) || (favStList.length() == 0)) {
            return false;
        }

        // Entries are parsed with Integer.parseInt, so a non-numeric entry throws
        // NumberFormatException out of this method.
        String[] TokenArray = favStList.split(",");
        if (TokenArray.length == 0) {
            return false;
        }

        //-- Current Freq: radioAdapter.getLastSentFreq()
        if (direction > 0) {
            //-- UP
            int index = 0;
            // Takes the first listed frequency above the last sent one, in list order, so it is
            // the nearest only if the list is ascending; with list 88100000,95500000,101100000 and
            // last sent 95500000 it tunes 101100000.
            for (String freqString : TokenArray) {
                index++;
                int freq = Integer.parseInt(freqString);
                if (freq > radioAdapter.getLastSentFreq()) {
                    tuneTo(freq);
                    return true;
                }
            }
            // When nothing is higher, the loop ends with index equal to the length and wraps to
            // the first entry, so from 101100000 it tunes 88100000.
            if (index == TokenArray.length) {
                int freq = Integer.parseInt(TokenArray[0]);
                tuneTo(freq);
                return true;
            }

        } else if (direction < 0) {

            int tokenLen = TokenArray.length;

            // Scans from the end for the first entry below the last sent frequency; from 95500000
            // in that list it picks 88100000.
            for (int ii = tokenLen - 1; ii >= 0; ii--) {

                int freq = Integer.parseInt(TokenArray[ii]);
                if (freq < radioAdapter.getLastSentFreq()) {
                    tuneTo(freq);
                    return true;
                }
            }
            // With nothing lower it wraps to the last entry, so 88100000 moves to 101100000.
            if (tokenLen > 0) {
                int freq = Integer.parseInt(TokenArray[tokenLen - 1]);
                tuneTo(freq);
                return true;
            }

        }
        // Reached only for direction 0.
        return false;
    }

    /**
     * Returns false when the radio was asleep and seekTunePower powered it on instead; otherwise
     * it sets the seeking flag and tunes by direction steps.
     */
    private boolean actionTune(int direction) {
        boolean consumed = false;
        if (!seekTunePower()) {
            radioAdapter.setSeeking(true);
            internal_tune(direction);
            consumed = true;
        }
        return consumed;
    }

    private boolean setFreq(int frequencyHz) {
        // Saved before acting so a later play reads it, then a frequency change is queued if
        // powered on, or a play otherwise.
        AppPreferences.getInstance().saveLastTunedFreq(frequencyHz);
        if (radioAdapter.getIsPoweredOn()) {
            radioRelayAction.addSetFreqCommandToRadioRelay(frequencyHz);

        } else {
            radioRelayAction.addPlayCommandToRadioRelay(frequencyHz);
        }
        return true;
    }

    private void tuneTo(int freq) {
        // The preference is saved even when no tune follows.
        AppPreferences.getInstance().saveLastTunedFreq(freq);
        // Skips when freq equals either the current or last sent frequency; seeking is cleared and
        // the expected frequency set before setFrequencyAsync, which plays instead if the radio is
        // not initialised or not powered on.
        if (radioAdapter.getCurrentFrequency() != freq && radioAdapter.getLastSentFreq() != freq) {

            radioAdapter.setSeeking(false);
            radioAdapter.setExpectedFreq(freq);

            radioAdapter.setFrequencyAsync(freq);
        } else {
            Log.w(TAG, "frequency did not change:" + freq);
        }
    }
}
