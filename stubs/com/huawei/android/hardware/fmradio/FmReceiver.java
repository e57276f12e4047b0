// Stand-in for com.huawei.android.hardware.fmradio.FmReceiver, the FM tuner of Huawei's FM
// extension API, which exists only in the system image of Huawei phones and can't be had here.
// This machine has no such tuner, so opening one fails as on a phone without the API; the other
// members are those HuaweiRadioImpl calls.
package com.huawei.android.hardware.fmradio;

import com.huawei.android.util.NoExtAPIException;

public class FmReceiver {

    public FmReceiver(String devicePath, FmRxEvCallbacksAdaptor callbacks)
            throws InstantiationException, NoExtAPIException {
        throw new NoExtAPIException("no FM receiver at " + devicePath);
    }

    public boolean enable(FmConfig config) {
        return false;
    }

    public boolean disable() {
        return false;
    }

    public boolean setStation(int frequencyKHz) {
        return false;
    }

    public boolean searchStations(int mode, int dwellPeriod, int direction) {
        return false;
    }

    public boolean cancelSearch() {
        return false;
    }

    public boolean setPowerMode(int powerMode) {
        return false;
    }

    public void setFmDeviceConnectionState(int state) {
    }
}
