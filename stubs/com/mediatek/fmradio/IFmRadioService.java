// Stand-in for com.mediatek.fmradio.IFmRadioService, the MediaTek FM radio service (com.mediatek.fmradio.FmRadioService, also "com.android.fmradio"). That service lives in the
// system image of the devices that have it and can't be had here; this file keeps only the members
// com.altelor.radioadapters calls, shaped as an AIDL interface. Stub.asInterface answers only an
// in-process binder, so on any other device the adapter finds no service.
package com.mediatek.fmradio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFmRadioService extends IInterface {

    abstract class Stub extends Binder implements IFmRadioService {
        private static final String DESCRIPTOR = "com.mediatek.fmradio.IFmRadioService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFmRadioService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFmRadioService ? (IFmRadioService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    boolean isPowerUp() throws RemoteException;
    void powerUpAsync(float frequencyMHz) throws RemoteException;
    void powerDownAsync() throws RemoteException;
    void registerCallback(IFmRadioServiceCallback cb) throws RemoteException;
    boolean isServiceInited() throws RemoteException;
    boolean isDeviceOpen() throws RemoteException;
    boolean isModeNormal() throws RemoteException;
    void initService(int frequency) throws RemoteException;
    void tuneStationAsync(float frequencyMHz) throws RemoteException;
    void seekStationAsync(float frequencyMHz, boolean up) throws RemoteException;
    void setMuteAsync(boolean mute) throws RemoteException;
    int getFrequency() throws RemoteException;
    void setSpeakerPhoneOn(boolean on) throws RemoteException;
}
