// Stand-in for com.hmdglobal.fmradioservice.IFMRadioServiceCallbacks, the callback side of the HMD Global (Nokia) FM radio service (com.hmdglobal.fmradioservice.FMRadioService). That service lives in the
// system image of the devices that have it and can't be had here; this file keeps only the members
// com.altelor.radioadapters calls, shaped as an AIDL interface. Stub.asInterface answers only an
// in-process binder, so on any other device the adapter finds no service.
package com.hmdglobal.fmradioservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFMRadioServiceCallbacks extends IInterface {

    abstract class Stub extends Binder implements IFMRadioServiceCallbacks {
        private static final String DESCRIPTOR = "com.hmdglobal.fmradioservice.IFMRadioServiceCallbacks";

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
    void onTuneStatusChanged(int freq) throws RemoteException;
    void onProgramServiceChanged() throws RemoteException;
    void onRadioTextChanged() throws RemoteException;
    void onAlternateFrequencyChanged() throws RemoteException;
    void onSignalStrengthChanged() throws RemoteException;
    void onSearchComplete(int freq) throws RemoteException;
    void onSearchListComplete() throws RemoteException;
    void onMute(boolean mute) throws RemoteException;
    void onAudioUpdate(boolean playing) throws RemoteException;
    void onStationRDSSupported(boolean snr) throws RemoteException;
    void getStationParamCb(int rssi, int movingAvg) throws RemoteException;
    void getBlendCb(int blend, int audioLevel) throws RemoteException;
    void getChDetThCb(int v4, int v6) throws RemoteException;
    void getStationDbgParamCb(int pilotRssi, int signalRssi) throws RemoteException;
    void getSigThCb(int sigRssi, int sigCnr) throws RemoteException;
    void DefDataRdCb(int defDataId, int value) throws RemoteException;
    void setBlendCb(int status) throws RemoteException;
    void DefDataWrtCb(int status) throws RemoteException;
    void setChDetThCb(int status) throws RemoteException;
    void onRecordingStarted() throws RemoteException;
    void onRecordingStopped() throws RemoteException;
    void onExtenCountryCodeChanged() throws RemoteException;
    void onExtenRadioTextChanged() throws RemoteException;
    void onSeekNextStation() throws RemoteException;
    void onA2DPConnectionstateChanged(boolean state) throws RemoteException;
    void onFmAudioPathStarted() throws RemoteException;
    void onFmAudioPathStopped() throws RemoteException;
}
