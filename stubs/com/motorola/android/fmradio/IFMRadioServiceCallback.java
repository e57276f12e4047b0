// Stand-in for com.motorola.android.fmradio.IFMRadioServiceCallback, the callback side of the Motorola FM radio service (bound through "com.motorola.android.fmradio.FMRADIO_SERVICE"). That service lives in the
// system image of the devices that have it and can't be had here; this file keeps only the members
// com.altelor.radioadapters calls, shaped as an AIDL interface. Stub.asInterface answers only an
// in-process binder, so on any other device the adapter finds no service.
package com.motorola.android.fmradio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFMRadioServiceCallback extends IInterface {

    abstract class Stub extends Binder implements IFMRadioServiceCallback {
        private static final String DESCRIPTOR = "com.motorola.android.fmradio.IFMRadioServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFMRadioServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFMRadioServiceCallback ? (IFMRadioServiceCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onCommandComplete(int action, int status, String extra) throws RemoteException;
}
