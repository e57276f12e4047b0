// Stand-in for com.motorola.android.fmradio.IFMRadioService, the Motorola FM radio service (bound through "com.motorola.android.fmradio.FMRADIO_SERVICE"). That service lives in the
// system image of the devices that have it and can't be had here; this file keeps only the members
// com.altelor.radioadapters calls, shaped as an AIDL interface. Stub.asInterface answers only an
// in-process binder, so on any other device the adapter finds no service.
package com.motorola.android.fmradio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFMRadioService extends IInterface {

    abstract class Stub extends Binder implements IFMRadioService {
        private static final String DESCRIPTOR = "com.motorola.android.fmradio.IFMRadioService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFMRadioService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFMRadioService ? (IFMRadioService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void registerCallback(IFMRadioServiceCallback cb) throws RemoteException;
    void unregisterCallback(IFMRadioServiceCallback cb) throws RemoteException;
    boolean enable(int band) throws RemoteException;
    boolean disable() throws RemoteException;
    boolean isFmOn() throws RemoteException;
    boolean setMute(int mode) throws RemoteException;
    boolean isMute() throws RemoteException;
    boolean tune(int freqKHz) throws RemoteException;
    boolean seek(int direction) throws RemoteException;
    boolean setFMRouting(int routing) throws RemoteException;
    void notifyFMStatus(boolean isFmOn) throws RemoteException;
}
