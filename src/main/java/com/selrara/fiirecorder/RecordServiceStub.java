/*
 * Carries IRecordService calls across processes with the Binder transaction protocol. Each method
 * has a fixed code counting up from FIRST_CALL_TRANSACTION. Proxy writes the interface token and
 * any int argument, transacts, and reads the result. On the service side, onTransact checks the
 * token, calls the matching method and writes a no-exception header followed by the result. Both
 * sides must agree on codes, argument order and value types, so a new method needs a new code in
 * both onTransact and Proxy. In the same process asInterface returns the local object, and no
 * parceling happens.
 */
package com.selrara.fiirecorder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder side of IRecordService. asInterface gives the service itself in the same process and a
 * proxy that transacts with it otherwise.
 */
public abstract class RecordServiceStub extends Binder implements IRecordService {
    /**
     * Sent as the interface token on every call and checked by enforceInterface; it must be
     * identical on client and service.
     */
    private static final String DESCRIPTOR = "com.selrara.fiirecorder.IRecordService";

    /**
     * Both sides use these constants, so renumbering them changes what each code means to a client
     * in another process.
     */
    static final int TRANSACTION_isRecording = FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_isFile = FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_flag = FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getRondomDb = FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getRecorderTime = FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getSilentTime = FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_getFileSize = FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_getDb = FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_setDb = FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_getVolume = FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_setVolume = FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_stopRecord = FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_getPath = FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_renameAudio = FIRST_CALL_TRANSACTION + 13;
    static final int TRANSACTION_deleteAudio = FIRST_CALL_TRANSACTION + 14;

    public RecordServiceStub() {
        // Registers this object under DESCRIPTOR so queryLocalInterface finds it in the same
        // process.
        attachInterface(this, DESCRIPTOR);
    }

    public static IRecordService asInterface(IBinder obj) {
        // A null binder gives null rather than a proxy.
        if (obj == null)
            return null;
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // In the same process the stub itself is returned, so calls are direct method calls.
        if (iin instanceof IRecordService)
            return (IRecordService) iin;
        return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The descriptor query is answered without a token check.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Codes outside the interface range go to Binder's default handling.
        if (code < TRANSACTION_isRecording || code > TRANSACTION_deleteAudio)
            return super.onTransact(code, data, reply, flags);
        // Throws SecurityException when the caller's token is not DESCRIPTOR.
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case TRANSACTION_isRecording:
                reply.writeNoException();
                // Booleans travel as 1 or 0; the proxy treats any nonzero value as true.
                reply.writeInt(isRecording() ? 1 : 0);
                break;
            case TRANSACTION_isFile:
                reply.writeNoException();
                reply.writeInt(isFile() ? 1 : 0);
                break;
            case TRANSACTION_flag:
                reply.writeNoException();
                reply.writeInt(flag());
                break;
            case TRANSACTION_getRondomDb:
                reply.writeNoException();
                reply.writeInt(getRondomDb());
                break;
            case TRANSACTION_getRecorderTime:
                reply.writeNoException();
                reply.writeInt(getRecorderTime());
                break;
            case TRANSACTION_getSilentTime:
                reply.writeNoException();
                reply.writeInt(getSilentTime());
                break;
            case TRANSACTION_getFileSize:
                reply.writeNoException();
                // The size is written as a long, so the proxy must read it with readLong.
                reply.writeLong(getFileSize());
                break;
            case TRANSACTION_getDb:
                reply.writeNoException();
                reply.writeInt(getDb());
                break;
            case TRANSACTION_setDb:
                // Setters read their argument first; only the header follows because there is no
                // return value.
                setDb(data.readInt());
                reply.writeNoException();
                break;
            case TRANSACTION_getVolume:
                reply.writeNoException();
                reply.writeInt(getVolume());
                break;
            case TRANSACTION_setVolume:
                setVolume(data.readInt());
                reply.writeNoException();
                break;
            case TRANSACTION_stopRecord:
                stopRecord();
                reply.writeNoException();
                break;
            case TRANSACTION_getPath:
                reply.writeNoException();
                // writeString accepts null, which reaches the client when no finished file is
                // waiting.
                reply.writeString(getPath());
                break;
            case TRANSACTION_renameAudio:
                reply.writeNoException();
                reply.writeString(renameAudio());
                break;
            // After the range check, only TRANSACTION_deleteAudio can reach the default branch.
            default:
                deleteAudio();
                reply.writeNoException();
                break;
        }
        return true;
    }

    private static final class Proxy implements IRecordService {
        /**
         * Binder of the service in the other process; asBinder hands it back unchanged.
         */
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * Sends the call with an optional int argument and returns the reply for reading; the
         * caller recycles it.
         */
        private Parcel call(int code, Integer arg) throws RemoteException {
            // data is always recycled in finally; reply is recycled here only on failure and
            // otherwise belongs to the caller.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // A null arg sends only the token; the setters pass their value boxed.
                if (arg != null)
                    data.writeInt(arg);
                // Flags 0 make this a blocking two-way call that waits for the reply.
                remote.transact(code, data, reply, 0);
                // Rethrows an exception the service side wrote in place of the no-exception
                // header.
                reply.readException();
                return reply;
            } catch (RemoteException | RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        }

        private int callInt(int code) throws RemoteException {
            Parcel reply = call(code, null);
            try {
                return reply.readInt();
            } finally {
                reply.recycle();
            }
        }

        private String callString(int code) throws RemoteException {
            Parcel reply = call(code, null);
            try {
                return reply.readString();
            } finally {
                reply.recycle();
            }
        }

        private void callVoid(int code, Integer arg) throws RemoteException {
            // No result is read, so the reply is recycled as soon as readException has checked it.
            call(code, arg).recycle();
        }

        @Override
        public boolean isRecording() throws RemoteException {
            // Converts the 1 or 0 written by onTransact back to a boolean.
            return callInt(TRANSACTION_isRecording) != 0;
        }

        @Override
        public boolean isFile() throws RemoteException {
            return callInt(TRANSACTION_isFile) != 0;
        }

        @Override
        public int flag() throws RemoteException {
            return callInt(TRANSACTION_flag);
        }

        @Override
        public int getRondomDb() throws RemoteException {
            return callInt(TRANSACTION_getRondomDb);
        }

        @Override
        public int getRecorderTime() throws RemoteException {
            return callInt(TRANSACTION_getRecorderTime);
        }

        @Override
        public int getSilentTime() throws RemoteException {
            return callInt(TRANSACTION_getSilentTime);
        }

        @Override
        public long getFileSize() throws RemoteException {
            // Done inline because the value is a long, which callInt would read as an int.
            Parcel reply = call(TRANSACTION_getFileSize, null);
            try {
                return reply.readLong();
            } finally {
                reply.recycle();
            }
        }

        @Override
        public int getDb() throws RemoteException {
            return callInt(TRANSACTION_getDb);
        }

        @Override
        public void setDb(int db) throws RemoteException {
            // The threshold goes as the single int argument that onTransact reads with readInt.
            callVoid(TRANSACTION_setDb, db);
        }

        @Override
        public int getVolume() throws RemoteException {
            return callInt(TRANSACTION_getVolume);
        }

        @Override
        public void setVolume(int volume) throws RemoteException {
            callVoid(TRANSACTION_setVolume, volume);
        }

        @Override
        public void stopRecord() throws RemoteException {
            callVoid(TRANSACTION_stopRecord, null);
        }

        @Override
        public String getPath() throws RemoteException {
            // May return null when the service has no finished file.
            return callString(TRANSACTION_getPath);
        }

        @Override
        public String renameAudio() throws RemoteException {
            return callString(TRANSACTION_renameAudio);
        }

        @Override
        public void deleteAudio() throws RemoteException {
            callVoid(TRANSACTION_deleteAudio, null);
        }
    }
}
