package com.selrara.fiirecorder;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote interface of RecordService. Times are in seconds, the file size in bytes and the levels in
 * dB.
 */
public interface IRecordService extends IInterface {
    boolean isRecording() throws RemoteException;

    /**
     * True when a finished recording is waiting to be saved or discarded.
     */
    boolean isFile() throws RemoteException;

    /**
     * 10 while sound is being recorded, 20 while the level is below the silence threshold and 0
     * when not recording.
     */
    int flag() throws RemoteException;

    int getRondomDb() throws RemoteException;

    int getRecorderTime() throws RemoteException;

    int getSilentTime() throws RemoteException;

    long getFileSize() throws RemoteException;

    int getDb() throws RemoteException;

    void setDb(int db) throws RemoteException;

    int getVolume() throws RemoteException;

    void setVolume(int volume) throws RemoteException;

    void stopRecord() throws RemoteException;

    String getPath() throws RemoteException;

    String renameAudio() throws RemoteException;

    void deleteAudio() throws RemoteException;
}
