// Stand-in for the remote interface of the game's service (action com.torrora.service), whose AIDL
// is not to be had: the plain Binder interface that GooglePlayActivity binds and calls to get an
// order number, verify a Play purchase and report it.
package com.torrora.android.sdk.wallet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;

public interface IQuickGameService extends IInterface {
    void registerCallback(IQuickGameServiceCallback callback) throws RemoteException;

    void unregisterCallback(IQuickGameServiceCallback callback) throws RemoteException;

    void preparePay(QGOrderInfo orderInfo, QGRoleInfo roleInfo) throws RemoteException;

    void prePay(QGOrderInfo orderInfo, QGRoleInfo roleInfo) throws RemoteException;

    void uploadPayInfo(QGOrderInfo orderInfo, QGRoleInfo roleInfo) throws RemoteException;

    void verifyGooglePlay(String originalJson, String signature, String orderNo) throws RemoteException;

    void verifyGooglePlayHistoryOrder(String originalJson, String signature, String orderNo) throws RemoteException;

    abstract class Stub extends Binder implements IQuickGameService {
        private static final String DESCRIPTOR = "com.torrora.android.sdk.wallet.IQuickGameService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IQuickGameService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IQuickGameService)
                return (IQuickGameService) iin;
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 6)
                return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            int index = code - FIRST_CALL_TRANSACTION;
            if (index < 2) {
                IQuickGameServiceCallback callback = IQuickGameServiceCallback.Stub.asInterface(data.readStrongBinder());
                if (index == 0) registerCallback(callback);
                else unregisterCallback(callback);
            } else if (index < 5) {
                QGOrderInfo orderInfo = data.readInt() != 0 ? QGOrderInfo.CREATOR.createFromParcel(data) : null;
                QGRoleInfo roleInfo = data.readInt() != 0 ? QGRoleInfo.CREATOR.createFromParcel(data) : null;
                if (index == 2) preparePay(orderInfo, roleInfo);
                else if (index == 3) prePay(orderInfo, roleInfo);
                else uploadPayInfo(orderInfo, roleInfo);
            } else {
                String originalJson = data.readString();
                String signature = data.readString();
                String orderNo = data.readString();
                if (index == 5) verifyGooglePlay(originalJson, signature, orderNo);
                else verifyGooglePlayHistoryOrder(originalJson, signature, orderNo);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IQuickGameService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void send(int index, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void sendCallback(int index, IQuickGameServiceCallback callback) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                send(index, data);
            }

            private void sendOrder(int index, QGOrderInfo orderInfo, QGRoleInfo roleInfo) throws RemoteException {
                Parcel data = begin();
                if (orderInfo != null) {
                    data.writeInt(1);
                    orderInfo.writeToParcel(data, 0);
                } else data.writeInt(0);
                if (roleInfo != null) {
                    data.writeInt(1);
                    roleInfo.writeToParcel(data, 0);
                } else data.writeInt(0);
                send(index, data);
            }

            private void sendPurchase(int index, String originalJson, String signature, String orderNo) throws RemoteException {
                Parcel data = begin();
                data.writeString(originalJson);
                data.writeString(signature);
                data.writeString(orderNo);
                send(index, data);
            }

            @Override
            public void registerCallback(IQuickGameServiceCallback callback) throws RemoteException {
                sendCallback(0, callback);
            }

            @Override
            public void unregisterCallback(IQuickGameServiceCallback callback) throws RemoteException {
                sendCallback(1, callback);
            }

            @Override
            public void preparePay(QGOrderInfo orderInfo, QGRoleInfo roleInfo) throws RemoteException {
                sendOrder(2, orderInfo, roleInfo);
            }

            @Override
            public void prePay(QGOrderInfo orderInfo, QGRoleInfo roleInfo) throws RemoteException {
                sendOrder(3, orderInfo, roleInfo);
            }

            @Override
            public void uploadPayInfo(QGOrderInfo orderInfo, QGRoleInfo roleInfo) throws RemoteException {
                sendOrder(4, orderInfo, roleInfo);
            }

            @Override
            public void verifyGooglePlay(String originalJson, String signature, String orderNo) throws RemoteException {
                sendPurchase(5, originalJson, signature, orderNo);
            }

            @Override
            public void verifyGooglePlayHistoryOrder(String originalJson, String signature, String orderNo) throws RemoteException {
                sendPurchase(6, originalJson, signature, orderNo);
            }
        }
    }
}
