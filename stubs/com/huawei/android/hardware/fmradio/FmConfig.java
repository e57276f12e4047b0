// Stand-in for com.huawei.android.hardware.fmradio.FmConfig, the band settings of Huawei's FM
// extension API (system image of Huawei phones; can't be had here). Only the setters
// HuaweiRadioImpl calls.
package com.huawei.android.hardware.fmradio;

public class FmConfig {
    private int radioBand;
    private int emphasis;
    private int chSpacing;
    private int rdsStd;
    private int lowerLimit;
    private int upperLimit;

    public void setRadioBand(int radioBand) {
        this.radioBand = radioBand;
    }

    public void setEmphasis(int emphasis) {
        this.emphasis = emphasis;
    }

    public void setChSpacing(int chSpacing) {
        this.chSpacing = chSpacing;
    }

    public void setRdsStd(int rdsStd) {
        this.rdsStd = rdsStd;
    }

    public void setLowerLimit(int lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public void setUpperLimit(int upperLimit) {
        this.upperLimit = upperLimit;
    }
}
