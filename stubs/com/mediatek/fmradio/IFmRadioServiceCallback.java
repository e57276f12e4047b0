// Stand-in for com.mediatek.fmradio.IFmRadioServiceCallback, the callback side of the MediaTek FM radio service (com.mediatek.fmradio.FmRadioService, also "com.android.fmradio"). That service lives in the
// system image of the devices that have it and can't be had here; this file keeps only the members
// com.altelor.radioadapters calls, shaped as an AIDL interface. Stub.asInterface answers only an
// in-process binder, so on any other device the adapter finds no service.
package com.mediatek.fmradio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFmRadioServiceCallback extends IInterface {

    abstract class Stub extends Binder implements IFmRadioServiceCallback {
        private static final String DESCRIPTOR = "com.mediatek.fmradio.IFmRadioServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFmRadioServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFmRadioServiceCallback ? (IFmRadioServiceCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void audioFocusChanged() throws RemoteException;
}
