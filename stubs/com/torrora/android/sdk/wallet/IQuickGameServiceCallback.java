// Stand-in for the callback interface of the game's remote service (com.torrora.service), whose
// AIDL is not to be had: the plain Binder interface through which the service answers
// GooglePlayActivity.
package com.torrora.android.sdk.wallet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQuickGameServiceCallback extends IInterface {
    void verifyHistoryOrderSuccessful(String data) throws RemoteException;

    void verifyHistoryOrderFailed(String errorMsg) throws RemoteException;

    void verifyCurrentOrderSuccessful(String data) throws RemoteException;

    void verifyCurrentOrderFailed(String errorMsg) throws RemoteException;

    void getOrderIdSuccessful(String data) throws RemoteException;

    void getOrderIdFailed(String errorMsg) throws RemoteException;

    void getReOrderIdSuccessful(String data) throws RemoteException;

    void getReOrderIdFailed(String errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements IQuickGameServiceCallback {
        private static final String DESCRIPTOR = "com.torrora.android.sdk.wallet.IQuickGameServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IQuickGameServiceCallback asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IQuickGameServiceCallback)
                return (IQuickGameServiceCallback) iin;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 7)
                return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            String arg = data.readString();
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: verifyHistoryOrderSuccessful(arg); break;
                case 1: verifyHistoryOrderFailed(arg); break;
                case 2: verifyCurrentOrderSuccessful(arg); break;
                case 3: verifyCurrentOrderFailed(arg); break;
                case 4: getOrderIdSuccessful(arg); break;
                case 5: getOrderIdFailed(arg); break;
                case 6: getReOrderIdSuccessful(arg); break;
                default: getReOrderIdFailed(arg); break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IQuickGameServiceCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int index, String arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(arg);
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void verifyHistoryOrderSuccessful(String data) throws RemoteException {
                call(0, data);
            }

            @Override
            public void verifyHistoryOrderFailed(String errorMsg) throws RemoteException {
                call(1, errorMsg);
            }

            @Override
            public void verifyCurrentOrderSuccessful(String data) throws RemoteException {
                call(2, data);
            }

            @Override
            public void verifyCurrentOrderFailed(String errorMsg) throws RemoteException {
                call(3, errorMsg);
            }

            @Override
            public void getOrderIdSuccessful(String data) throws RemoteException {
                call(4, data);
            }

            @Override
            public void getOrderIdFailed(String errorMsg) throws RemoteException {
                call(5, errorMsg);
            }

            @Override
            public void getReOrderIdSuccessful(String data) throws RemoteException {
                call(6, data);
            }

            @Override
            public void getReOrderIdFailed(String errorMsg) throws RemoteException {
                call(7, errorMsg);
            }
        }
    }
}
