// Stand-in for com.caf.fmradio.IFMRadioServiceCallbacks, the callback side of the Qualcomm CAF FM radio service (com.caf.fmradio.FMRadioService). That service lives in the
// system image of the devices that have it and can't be had here; this file keeps only the members
// com.altelor.radioadapters calls, shaped as an AIDL interface. Stub.asInterface answers only an
// in-process binder, so on any other device the adapter finds no service.
package com.caf.fmradio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFMRadioServiceCallbacks extends IInterface {

    abstract class Stub extends Binder implements IFMRadioServiceCallbacks {
        private static final String DESCRIPTOR = "com.caf.fmradio.IFMRadioServiceCallbacks";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFMRadioServiceCallbacks asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFMRadioServiceCallbacks ? (IFMRadioServiceCallbacks) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onEnabled() throws RemoteException;
    void onDisabled() throws RemoteException;
    void onRadioReset() throws RemoteException;
    void onTuneStatusChanged() throws RemoteException;
    void onProgramServiceChanged() throws RemoteException;
    void onRadioTextChanged() throws RemoteException;
    void onAlternateFrequencyChanged() throws RemoteException;
    void onSignalStrengthChanged() throws RemoteException;
    void onSearchComplete() throws RemoteException;
    void onSearchListComplete() throws RemoteException;
    void onMute(boolean isMuted) throws RemoteException;
    void onAudioUpdate(boolean isStereo) throws RemoteException;
    void onStationRDSSupported(boolean isRDSSupported) throws RemoteException;
    void onRecordingStarted() throws RemoteException;
    void onRecordingStopped() throws RemoteException;
    void onExtenRadioTextChanged() throws RemoteException;
    void onSeekNextStation() throws RemoteException;
}
