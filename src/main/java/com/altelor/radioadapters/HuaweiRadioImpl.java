/*
 * Wraps an FmReceiver device: starting and stopping FM, seeking and scanning for stations, setting
 * a station, and switching to low-power mode while the screen is off. A search sets mIsManualTune
 * or mIsAutoScan, and the receiver's search-complete callback clears that flag and reports to the
 * IFmStatusCallback, so setCallback must be called before starting FM. init must come first
 * because it registers the screen receiver with the context; removeReceivers undoes that and
 * disables the device if FM is on.
 */
package com.altelor.radioadapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.huawei.android.hardware.fmradio.FmConfig;
import com.huawei.android.hardware.fmradio.FmReceiver;
import com.huawei.android.hardware.fmradio.FmRxEvCallbacksAdaptor;
import com.huawei.android.util.NoExtAPIException;
import com.altelor.nextradio.fmradio.IFmStatusCallback;

public class HuaweiRadioImpl {
    public String TAG = "FMRadioHuawei";

    // freq/kHz
    private static final int MIN_FREQUENCY = 87500;
    /**
     * Band limits in kHz, passed to FmConfig as its lower and upper bounds.
     */
    private static final int MAX_FREQUENCY = 108000;

    private static final int AUTO_SCAN = 0;
    private static final int MANUAL_TUNE = 1;

    private static final int DIRECTION_UP = 2;
    private static final int DIRECTION_DOWN = 3;

    private boolean mIsFmOn = false;
    private boolean mIsAutoScan = false;
    private boolean mIsManualTune = false;
    /**
     * While true, a completed search only updates mFreq and reports nothing.
     */
    private boolean mIsCancle = false;
    /**
     * Stays -1 until setStation succeeds in reaching a receiver or a search completes.
     */
    private int mFreq = -1;

    private FmReceiver mReceiver = null;
    /**
     * Built once when the object is constructed; null when the config classes cannot be loaded.
     */
    private FmConfig mFMConfiguration = buildDefaultFMConfig();
    private IFmStatusCallback mCallback = null;

    private Context context;
    /**
     * Screen events are posted to this Handler, so power-mode changes run on the thread that built
     * this object.
     */
    private Handler mHandle = new Handler();

    private BroadcastReceiver mScreenOnOffReceiver = null;

    public FmReceiver getReceiver() {
        return this.mReceiver;
    }

    public void init(Context context) {
        this.context = context;
        registerScreenOnOffListener();
    }

    void removeReceivers() {
        if (mScreenOnOffReceiver != null) {
            context.unregisterReceiver(mScreenOnOffReceiver);
            mScreenOnOffReceiver = null;
        }

        // The device is disabled only when FM is on; the receiver is released at the same time.
        if (mIsFmOn && mReceiver != null) {
            mReceiver.setFmDeviceConnectionState(0);
            mReceiver.disable();
            mReceiver = null;
            mIsFmOn = false;
        }
    }

    public boolean isFmOn() {
        return mIsFmOn;
    }

    void playNextStation() {
        manualTurn(DIRECTION_UP);
    }

    void playPreStation() {
        manualTurn(DIRECTION_DOWN);
    }

    public void setCallback(IFmStatusCallback callback) {
        mCallback = callback;
    }

    private void registerScreenOnOffListener() {
        // Prevents a second registration when init is called again.
        if (mScreenOnOffReceiver != null) {
            return;
        }

        mScreenOnOffReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    mHandle.post(mScreenOnHandler);
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    mHandle.post(mScreenOffHandler);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(mScreenOnOffReceiver, filter);
    }

    /**
     * Creates the receiver lazily and enables it with the default config. If FM is already on it
     * returns true without notifying the callback. A failed enable waits 200 ms and drops the
     * receiver, so the next call builds a new one; any other exception returns false without a
     * callback.
     */
    boolean startFm() {
        boolean success = false;
        try {
            if (mReceiver == null) {
                try {
                    Log.d(TAG, "FmReceiver == null, new FmReceiver");
                    mReceiver = new FmReceiver("devicePath", fmCallbacks);
                } catch (InstantiationException e) {
                    mCallback.enableStatus(false);
                    return false;
                } catch (NoExtAPIException e) {
                    // The receiver cannot be built on this device; failure is reported after a 1 s
                    // pause.
                    Log.d(TAG, "do not support FM function in this phone");
                    SystemClock.sleep(1000);
                    mCallback.enableStatus(false);
                    return false;
                }
            }

            if (mReceiver!=null) {
                if (mIsFmOn) {
                    return true;
                }

                // Connection state 1 is set before enabling; stopFm and removeReceivers set it
                // back to 0.
                mReceiver.setFmDeviceConnectionState(1);
                Log.d(TAG, "mReceiver != null, new FmReceiver success");

                Log.d(TAG, "FmReceiver.setFmDeviceConnectionState()");
                success = mReceiver.enable(mFMConfiguration);
                Log.d(TAG, "FmReceiver.enable() = " + success);

                if (success) {
                    mIsFmOn = true;
                    // Full power is selected right after a successful enable.
                    setLowPowerMode(false);
                } else {
                    SystemClock.sleep(200);
                    mReceiver = null;
                }
            } else {
                mIsFmOn = false;
            }
            mCallback.enableStatus(success);
        } catch (Exception e) {
            return false;
        }

        return success;
    }

    /**
     * Clears the on flag even with no receiver and always reports disableStatus; returns false
     * when there was no receiver to disable.
     */
    boolean stopFm() {
        boolean success = false;

        if (mReceiver!=null) {
            mReceiver.setFmDeviceConnectionState(0);
            success = mReceiver.disable();
            mReceiver = null;
        }

        mIsFmOn = false;
        Log.d(TAG, "FmReceiver.disable() = " + success);

        mCallback.disableStatus(success);

        return success;
    }

    public boolean cancelSearch() {
        boolean success = false;

        if (mReceiver!=null) {
            success = mReceiver.cancelSearch();
            // The callback is told true whatever the outcome; the search flags are cleared only on
            // success, and mIsCancle is cleared only when cancelSearch did not fail.
            mCallback.cancelSearch(true);
            Log.d(TAG, "FmReceiver.cancelSearch() = " + success);

            if (!success) {
                return success;
            }

            mIsManualTune = false;
            mIsAutoScan = false;
        }

        mIsCancle = false;

        return success;
    }


    /**
     * Returns early while a scan is pending. The flag is cleared by the search-complete callback,
     * by a successful cancel, or when FM fails to start.
     */
    public void autoScan() {
        if (mIsAutoScan) {
            return;
        }
        mIsAutoScan = true;
        mIsManualTune = false;
        // FM is started on demand; if that fails the scan flag is reset so a later call can try
        // again.
        if (!mIsFmOn) {
            mIsFmOn = startFm();
            if (!mIsFmOn) {
                mIsAutoScan = false;
                return;
            }
        }
        searchStation(AUTO_SCAN, DIRECTION_UP);
    }

    /**
     * Ignored while a manual tune is pending and clears any pending auto scan flag. It does not
     * start FM, so with no receiver searchStation returns false and the flag is reset at once.
     */
    private void manualTurn(int direction) {
        if (mIsManualTune) {
            return;
        }

        mIsManualTune = true;
        mIsAutoScan = false;

        if (!searchStation(MANUAL_TUNE, direction)) {
            mIsManualTune = false;
        }
    }

    /**
     * Auto scan and the two manual directions differ only in the three arguments passed to
     * searchStations; an unknown direction leaves success false.
     */
    private boolean searchStation(int searchType, int direction) {
        boolean success = false;

        if (mReceiver!=null) {
            if (searchType == AUTO_SCAN) {
                success = mReceiver.searchStations(1, 1, 1);
            } else {
                if (direction == DIRECTION_UP) {
                    success = mReceiver.searchStations(0, 1, 1);
                } else if (direction == DIRECTION_DOWN) {
                    success = mReceiver.searchStations(0, 1, 0);
                }
            }
        }
        Log.d(TAG, "FmReceiver.searchStation() = " + success);

        return success;
    }

    boolean setStation(int freq) {
        boolean success = false;

        if (mReceiver!=null) {
            success = mReceiver.setStation(freq);
            Log.d(TAG, "FmReceiver.setStation() = " + success);
            // The frequency is stored whenever a receiver exists, even if setStation returned
            // false.
            mFreq = freq;
        }

        return success;
    }

    public int getFreq() {
        return mFreq;
    }

    private boolean setLowPowerMode(boolean isLowPower) {
        boolean success = false;

        if ( mReceiver!=null) {
            if (isLowPower) {
                // true selects power mode 1 and false mode 0; called with false after enabling and
                // from the screen on and off handlers.
                success = mReceiver.setPowerMode(1);
            } else {
                success = mReceiver.setPowerMode(0);
            }
        }

        Log.d(TAG, "FmReceiver.setPowerMode() = " + success);

        return success;
    }

    // FM init config and build default
    static FmConfig buildDefaultFMConfig() {
        // Catching NoClassDefFoundError lets this field initializer run where the FM classes are
        // absent, leaving the config null instead of failing construction.
        try {
            FmConfig fmConfig = new FmConfig();

            fmConfig.setChSpacing(1);
            fmConfig.setEmphasis(1);
            fmConfig.setRadioBand(4);
            fmConfig.setRdsStd(1);
            fmConfig.setLowerLimit(MIN_FREQUENCY);
            fmConfig.setUpperLimit(MAX_FREQUENCY);

            Log.d("FMRadioDemo service",
                "FmConfig setChSpacing = 1, setEmphasis = 1, setRadioBand = 4, setRdsStd = 1, setLowerLimit = 87500, setUpperLimit = 108000");
            return fmConfig;
        } catch (NoClassDefFoundError e) {
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Tune status is only logged. Search completion stores the frequency first, then a manual tune
     * reports status (true, true) plus the frequency, while an auto scan reports (true, false)
     * only.
     */
    private final FmRxEvCallbacksAdaptor fmCallbacks = new FmRxEvCallbacksAdaptor() {
        @Override
        public void FmRxEvRadioTuneStatus(int freq) {
            Log.d(TAG, "FmRxEvRadioTuneStatus frequency = " + freq);
        }

        @Override
        public void FmRxEvSearchComplete(int freq) {
            Log.d(TAG, "FmRxEvSearchComplete frequency = " + freq);
            mFreq = freq;
            if (mIsCancle) {
                return;
            }

            if (mIsManualTune) {
                mIsManualTune = false;
                mCallback.searchStationStatus(true, true);
                mCallback.searchStationResult(freq);
            } else if (mIsAutoScan) {
                mIsAutoScan = false;
                mCallback.searchStationStatus(true, false);
            }
        }
    };

    /**
     * Run through mHandle by the screen receiver: screen on leaves low-power mode, screen off
     * enters it.
     */
    private final Runnable mScreenOnHandler = () -> setLowPowerMode(false);

    private final Runnable mScreenOffHandler = () -> setLowPowerMode(true);
}
