/*
 * Drives an FM tuner through RadioAdapter from two directions. Commands from the add methods go
 * onto a relay, where subscribeRadioEvent debounces them, runs them one at a time on a background
 * thread, and then checks whether the tuner left its waiting modes in time. Tuner callbacks for
 * power on, power off and frequency change update the adapter's mode, expected frequency and last
 * sent frequency. tuneTo and setNewFreq both read those values to decide whether to send or
 * re-send a frequency. Status goes to the service through IUpdateStatus, and some of these pushes
 * are gated by updateStatus.
 */
package com.altelor.nextradio.fmradio;

import android.os.Build;
import android.util.Log;

import com.jakewharton.rxrelay2.PublishRelay;
import com.altelor.core.interfaces.IRadioEventListener;
import com.altelor.nextradio.listeners.IUpdateStatus;
import com.altelor.nextradio.widgets.RadioActions;
import com.altelor.utils.AppPreferences;
import com.altelor.utils.AppUsageProperties;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RadioPlayer implements IRadioRelayAction, IRadioEventListener {

    public static final String TAG = "RadioPlayer";

    /**
     * Told of a failure only when a timed-out command was neither STOP nor SHUTDOWN.
     */
    private IRadioErrorListener listener;

    /**
     * When false, stop, shutdown and power-off skip radioUpdateService, while play, power-on and
     * frequency-change callbacks still push status.
     */
    public boolean updateStatus = true;
    /**
     * Public flag for other code to read; SHUTDOWN leaves its previous value in place.
     */
    public boolean radioIsStopping = false;
    private RadioAdapter radioAdapter;
    private IUpdateStatus mIUpdateStatus;
    /**
     * A PublishRelay delivers only to current subscribers, so commands added before
     * subscribeRadioEvent is subscribed are dropped.
     */
    private PublishRelay<StartRadioObject> radioRelay = PublishRelay.create();

    public RadioPlayer(RadioAdapter radioAdapter,
                       IRadioErrorListener listener,
                       IUpdateStatus iUpdateStatus) {
        this.radioAdapter = radioAdapter;
        this.listener = listener;
        this.mIUpdateStatus = iUpdateStatus;
    }

    /**
     * An action string not listed here runs nothing but still reaches the timeout check in
     * subscribeRadioEvent. radioIsStopping stays true only after STOP.
     */
    private void switchAction(String radioAction, int freq) {
        switch (radioAction) {
            case "com.altelor.nextradio.action.STOP":
                radioIsStopping = true;
                stopRadioAction();
                break;
            case "com.altelor.nextradio.action.PLAY":
                radioIsStopping = false;
                playRadioAction(freq);
                break;
            case "com.altelor.nextradio.action.SET_FREQ":
                radioIsStopping = false;
                radioAdapter.setFrequencyAsync(freq);
                break;
            case "com.altelor.nextradio.action.SEEKDOWN":
                radioIsStopping = false;
                // Clears the public station id to -1 before either seek moves the tuner.
                AppUsageProperties.getInstance().setPublicStationId(-1);
                // The command's freq value is not read for seeks; the adapter gets -1 here and 1
                // for SEEKUP, whatever steps was passed.
                radioAdapter.internal_seek(-1);
                break;
            case "com.altelor.nextradio.action.SEEKUP":
                radioIsStopping = false;
                AppUsageProperties.getInstance().setPublicStationId(-1);
                radioAdapter.internal_seek(1);
                break;
            case "com.altelor.nextradio.action.SHUTDOWN":
                shutDownCompletely();
                break;
        }
    }

    /**
     * Commands may be accepted from several threads, and serialize keeps the relay's emissions
     * ordered. debounce runs only the last command after 1 s with no newer one, so PLAY followed
     * quickly by STOP runs only STOP. Each command that runs is checked 4 s later, or 7 s unless
     * the device name is BLU. If the mode is still 3 or 1 at that point, the service is shut down,
     * and any command other than STOP or SHUTDOWN also reports an error. Disposing the result ends
     * processing.
     */
    public Disposable subscribeRadioEvent() {
        return radioRelay
                .serialize()
                .observeOn(Schedulers.newThread())
                .filter(command -> command != null)
                .debounce(1L, TimeUnit.SECONDS)
                .flatMap(command -> {
                    // Runs on the thread from observeOn, so adapter calls do not run on the thread
                    // that added the command. The boolean emitted after the delay marks STOP or
                    // SHUTDOWN, which are exempt from error reporting.
                    switchAction(command.getAction(), command.getFreq());
                    return Observable.just(command.getAction().equals("com.altelor.nextradio.action.STOP")
                            || command.getAction().equals("com.altelor.nextradio.action.SHUTDOWN"))
                            .delay(4L, TimeUnit.SECONDS, Schedulers.newThread());
                }).subscribe((isStop) -> {
                    // Modes 3 and 1 mean the radio is still waiting for a power event
                    if (radioAdapter.getMode() == RadioActions.MODE_TRANSITIONING
                            || radioAdapter.getMode() == RadioActions.MODE_ASLEEP) {

                        // Devices other than BLU get an extra 3 seconds before the command counts as timed out
                        if (!AppPreferences.getInstance().getDeviceName().equalsIgnoreCase("BLU")) {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag and returns before the second check,
                                // so there is no shutdown and no error.
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }

                        // Re-read after the extra wait, so a power-on event in between, which sets
                        // AWAKE, cancels the shutdown.
                        if (radioAdapter.getMode() == RadioActions.MODE_TRANSITIONING
                                || radioAdapter.getMode() == RadioActions.MODE_ASLEEP) {
                            shutDownCompletely();

                            if (!isStop) {
                                // The error message carries Build.DEVICE.
                                listener.errorHasOccurred(new Exception("FM command aborted:" + Build.DEVICE), false);
                            }
                        }
                    }
                });
    }

    @Override
    public void addStopCommandToRadioRelay() {
        // Built by stopCommand with a 300 timeout and error flag false, unlike the other commands.
        radioRelay.accept(StartRadioObject.stopCommand());
    }

    @Override
    public void addPlayCommandToRadioRelay(int freq) {
        radioRelay.accept(new StartRadioObject("com.altelor.nextradio.action.PLAY", freq));
    }

    @Override
    public void addSetFreqCommandToRadioRelay(int freq) {
        radioRelay.accept(new StartRadioObject("com.altelor.nextradio.action.SET_FREQ", freq));
    }

    @Override
    public void addSeekCommandToRadioRelay(boolean isUp, int steps) {
        if (isUp) {
            radioRelay.accept(new StartRadioObject("com.altelor.nextradio.action.SEEKUP", steps));
        } else {
            radioRelay.accept(new StartRadioObject("com.altelor.nextradio.action.SEEKDOWN", steps));
        }
    }

    private void stopRadioAction() {
        radioAdapter.stopAction();
        updateStatus();
    }

    private void playRadioAction(int freq) {
        radioAdapter.playAction(freq);
        // Startup and the status push follow playAction at once and are not gated by updateStatus.
        mIUpdateStatus.initializeStartup();
        mIUpdateStatus.radioUpdateService();
    }

    private void shutDownCompletely() {
        try {
            // Failures are printed and swallowed, so the status push below still happens.
            radioAdapter.shutDownService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateStatus();
    }

    private void tuneTo(int newFreq) {
        // Saved before the comparison, so the preference follows the requested frequency even when
        // nothing is sent.
        AppPreferences.getInstance().saveLastTunedFreq(newFreq);
        // Skipped when the tuner is already there or this value was the last one sent, so repeated
        // requests are not sent twice.
        if (radioAdapter.getCurrentFrequency() != newFreq
                && radioAdapter.getLastSentFreq() != newFreq) {
            // Clearing seeking and setting the expected frequency makes setNewFreq accept only
            // this frequency and request it again on any other report.
            radioAdapter.setSeeking(false);
            radioAdapter.setExpectedFreq(newFreq);
            radioAdapter.setFrequencyAsync(newFreq);
        } else {
            Log.w(TAG, "frequency did not change:" + newFreq);
        }
    }

    private void radioPowerOff(int reason_code) {
        radioAdapter.setPowerOffReasonCode(reason_code);
        // Zeroing the last sent frequency keeps tuneTo, after the next power-on, from skipping a
        // frequency equal to the one sent before power-off.
        radioAdapter.setLastSentFreq(0);
        if (!radioAdapter.isPausing()) {
            // Only reason code 1 while not pausing shuts down, and the ASLEEP check keeps a second
            // such event from shutting down again.
            if (reason_code == 1) {
                if (radioAdapter.getMode() != RadioActions.MODE_ASLEEP) {
                    shutDownCompletely();
                    radioAdapter.setMode(RadioActions.MODE_ASLEEP);
                }
            }
        }
    }

    private void radioPowerOn() {
        try {
            // Set AWAKE first so the unmute checks below and the timeout check in
            // subscribeRadioEvent see the radio as on.
            radioAdapter.setMode(RadioActions.MODE_AWAKE);

            boolean speakerIsDesired = AppPreferences.getInstance().getOutPutSpeakerState();
            if (radioAdapter.isWillUnmuteWhenTurnedOn()) {
                radioAdapter.setWillUnmuteWhenTurnedOn(false);
                // Muted now; the thread below tries to unmute at about 100, 600, 1600 and 3600 ms,
                // and each try is skipped once the mode is no longer AWAKE.
                radioAdapter.mute();

                new Thread(() -> {
                    checkToUnmute(100);
                    checkToUnmute(500);
                    checkToUnmute(1000);
                    checkToUnmute(2000);
                }).start();
            }

            int lastTunneFrequency = AppPreferences.getInstance().getLastTunedFrq();

            // Frequencies are in Hz, so 98000000 gives 980 units of 100 kHz.
            int freq_100k = lastTunneFrequency / 100000;

            // With 200 kHz spacing, only odd 100 kHz multiples are valid channels
            if (radioAdapter.getStepValue() == 2) {
                // Even units move to a neighbouring odd one: 98000000 (980) becomes 98100000,
                // 108000000 (at or above 107900000) becomes 107900000, and 86000000 (below
                // 87500000) becomes 85900000.
                if (freq_100k % 2 == 0) {
                    if (lastTunneFrequency < 87500000
                            || lastTunneFrequency >= 107900000) {
                        lastTunneFrequency -= 100000;
                    } else {
                        lastTunneFrequency += 100000;
                    }
                }
            }

            tuneTo(lastTunneFrequency);
            // Recorded as sent even when tuneTo skipped the request.
            radioAdapter.setLastSentFreq(lastTunneFrequency);
            radioAdapter.toggleSpeaker(speakerIsDesired);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkToUnmute(int timeout) {
        // Checked before and after the sleep so a radio turned off during the wait is not unmuted.
        if (radioAdapter.getMode() != RadioActions.MODE_AWAKE) {
            return;
        }

        try {
            Thread.sleep(timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (radioAdapter.getMode() != RadioActions.MODE_AWAKE) {
            return;
        }
        radioAdapter.unmute();
    }

    private void setNewFreq(int newFreq, int priorFreq) {
        Log.d(TAG, "onRadioFrequencyChanged(" + newFreq + "," + priorFreq + ")");

        // Same odd-channel correction as radioPowerOn, so a report of 98000000 is compared as
        // 98100000; priorFreq is only logged.
        int Freq_100k = newFreq / 100000;

        if (radioAdapter.getStepValue() == 2) {
            if (Freq_100k % 2 == 0) {
                if (newFreq < 87500000
                        || newFreq >= 107900000) {
                    newFreq -= 100000;
                } else {
                    newFreq += 100000;
                }
            }
        }

        // While seeking, any reported frequency is accepted; otherwise only the expected one is.
        if (radioAdapter.isSeeking() || newFreq == radioAdapter.getExpectedFreq()) {
            radioAdapter.setMode(RadioActions.MODE_AWAKE);
            AppPreferences.getInstance().saveLastTunedFreq(newFreq);
            // Brings the last sent frequency in line with the accepted one so tuneTo will not send
            // it again.
            if (radioAdapter.getLastSentFreq() != newFreq) {
                Log.w(TAG, "onRadioFrequencyChanged - frequency did not change:" + newFreq);
                radioAdapter.setLastSentFreq(newFreq);
            }
        } else {
            // Any other report sends the expected frequency again, and this repeats on each
            // callback until the tuner reports it.
            radioAdapter.setFrequencyAsync(radioAdapter.getExpectedFreq());
        }
    }

    /**
     * Signal strength and RDS callbacks below are accepted and ignored.
     */
    @Override
    public void onSignalStrengthChanged(int rssi) {
    }

    @Override
    public void onRadioRDSRadioTextChanged(String text) {
    }

    @Override
    public void onRadioRDSProgramServiceChanged(String text) {
    }

    @Override
    public void onRadioRDSProgramIdentificationChanged(String s) {
    }

    @Override
    public void onRadioRDSAlternativeFrequenciesChanged(int[] alternatives) {
    }

    @Override
    public void addShutDownObject() {
        // Passes through the same debounce, so any command added within 1 s after it replaces it.
        radioRelay.accept(new StartRadioObject("com.altelor.nextradio.action.SHUTDOWN", 0));
    }

    @Override
    public void onRadioPoweredOff(int reason_code) {
        radioPowerOff(reason_code);
        // For reason code 1, shutDownCompletely has already pushed once, so status can be pushed
        // twice.
        updateStatus();
    }

    private void updateStatus() {
        if (updateStatus) {
            mIUpdateStatus.radioUpdateService();
        }
    }

    @Override
    public void onRadioPoweredOn() {
        radioPowerOn();
        mIUpdateStatus.radioUpdateService();
    }

    @Override
    public void onRadioFrequencyChanged(int newFreq, int priorFreq) {
        Log.d(TAG, "onRadioFrequencyChanged(" + newFreq + "," + priorFreq + ")");
        setNewFreq(newFreq, priorFreq);
        mIUpdateStatus.radioUpdateService();
    }
}
