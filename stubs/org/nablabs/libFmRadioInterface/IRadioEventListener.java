// Stand-in for org.nablabs.libFmRadioInterface.IRadioEventListener, the event interface of the
// NAB FM radio library that some phones carry in their system software (can't be had here). Only
// the events FmRadioFramework's listener implements.
package org.nablabs.libFmRadioInterface;

public interface IRadioEventListener {

    void onSignalStrengthChanged(int strength);

    void onRadioRDSRadioTextChanged(String radioText);

    void onRadioRDSProgramServiceChanged(String programService);

    void onRadioRDSProgramIdentificationChanged(String programIdentification);

    void onRadioRDSAlternativeFrequenciesChanged(int[] frequencies);

    void onRadioPoweredOn();

    void onRadioPoweredOff();

    void onRadioPoweredOff(int reason);

    void onRadioFrequencyChanged(int frequency);
}
