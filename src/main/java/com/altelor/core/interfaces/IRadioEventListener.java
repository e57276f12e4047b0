/*
 * Callbacks for tuner changes. Frequency changes report both the old and new values, and each RDS
 * field arrives through its own method. Power state and signal strength are also reported.
 */
package com.altelor.core.interfaces;

public interface IRadioEventListener {
    void onRadioFrequencyChanged(int previousFrequency, int newFrequency);
    void onRadioRDSRadioTextChanged(String radioText);
    void onRadioRDSProgramServiceChanged(String radioProgramService);
    void onRadioRDSProgramIdentificationChanged(String radioProgramIdentification);
    void onRadioRDSAlternativeFrequenciesChanged(int [] frequencies);

    void onRadioPoweredOn();
    void onRadioPoweredOff(int reason);
    void onSignalStrengthChanged(int strength);
}
