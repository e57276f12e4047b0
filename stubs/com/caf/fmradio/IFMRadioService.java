// Stand-in for com.caf.fmradio.IFMRadioService, the Qualcomm CAF FM radio service (com.caf.fmradio.FMRadioService). That service lives in the
// system image of the devices that have it and can't be had here; this file keeps only the members
// com.altelor.radioadapters calls, shaped as an AIDL interface. Stub.asInterface answers only an
// in-process binder, so on any other device the adapter finds no service.
package com.caf.fmradio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFMRadioService extends IInterface {

    abstract class Stub extends Binder implements IFMRadioService {
        private static final String DESCRIPTOR = "com.caf.fmradio.IFMRadioService";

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

    boolean fmOn() throws RemoteException;
    boolean fmOff() throws RemoteException;
    boolean isFmOn() throws RemoteException;
    boolean routeAudio(int path) throws RemoteException;
    boolean tune(int freqKHz) throws RemoteException;
    boolean seek(boolean up) throws RemoteException;
    boolean isMuted() throws RemoteException;
    boolean mute() throws RemoteException;
    boolean unMute() throws RemoteException;
    String getRadioText() throws RemoteException;
    String getProgramService() throws RemoteException;
    void enableSpeaker(boolean speakerOn) throws RemoteException;
    void registerCallbacks(IFMRadioServiceCallbacks cb) throws RemoteException;
    void unregisterCallbacks() throws RemoteException;
}
