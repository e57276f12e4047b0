// Stand-in for com.huawei.android.hardware.fmradio.FmRxEvCallbacksAdaptor, the receiver events
// of Huawei's FM extension API (system image of Huawei phones; can't be had here). Only the
// events HuaweiRadioImpl overrides.
package com.huawei.android.hardware.fmradio;

public class FmRxEvCallbacksAdaptor {

    public void FmRxEvRadioTuneStatus(int freq) {
    }

    public void FmRxEvSearchComplete(int freq) {
    }
}
