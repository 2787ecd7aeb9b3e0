package com.selrara.fiirecorder;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

/**
 * Records the microphone into one file. Format 1 writes AMR in 3GPP and any other value AAC in
 * MPEG-4. A recorder without an owner service marks the microphone as taken (RecordService.inUse)
 * while it records.
 */
public class Recorder {
    private final String path;
    private final RecordService owner;
    private final MediaRecorder.OnErrorListener errorListener;
    private final MediaRecorder.OnInfoListener infoListener;
    private final int maxDuration;
    private int format;

    private MediaRecorder mediaRecorder;
    private long startTime;
    private long duration;

    /**
     * maxDuration is in milliseconds, and 0 records without limit.
     */
    public Recorder(String path, RecordService owner, MediaRecorder.OnErrorListener errorListener, MediaRecorder.OnInfoListener infoListener, int maxDuration, int format) {
        this.path = path;
        this.owner = owner;
        this.errorListener = errorListener;
        this.infoListener = infoListener;
        this.maxDuration = maxDuration;
        this.format = format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    /**
     * Returns false when the microphone could not be opened, for example while another app holds
     * it.
     */
    public boolean start() {
        if (mediaRecorder != null)
            return true;
        new File(path).getParentFile().mkdirs();
        MediaRecorder mr = new MediaRecorder();
        try {
            mr.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (format == 1) {
                mr.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            } else {
                mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mr.setOutputFile(path);
            if (maxDuration > 0)
                mr.setMaxDuration(maxDuration);
            mr.setOnErrorListener(errorListener);
            mr.setOnInfoListener(infoListener);
            mr.prepare();
            mr.start();
        } catch (Exception e) {
            e.printStackTrace();
            mr.release();
            return false;
        }
        mediaRecorder = mr;
        startTime = SystemClock.elapsedRealtime();
        duration = 0;
        if (owner == null)
            RecordService.inUse = true;
        return true;
    }

    /**
     * Stops and keeps the file. A recording stopped before any sound was written leaves no usable
     * file, so it is deleted.
     */
    public void stop() {
        if (mediaRecorder == null)
            return;
        duration = SystemClock.elapsedRealtime() - startTime;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            new File(path).delete();
        }
        mediaRecorder.release();
        mediaRecorder = null;
        if (owner == null)
            RecordService.inUse = false;
    }

    /**
     * Stops and deletes the file.
     */
    public void cancel() {
        stop();
        new File(path).delete();
    }

    /**
     * Stops any recording and clears the duration, ready for the next start.
     */
    public void reset() {
        stop();
        duration = 0;
    }

    public boolean isRecording() {
        return mediaRecorder != null;
    }

    /**
     * Milliseconds recorded so far, or of the last recording once stopped.
     */
    public long getDuration() {
        return mediaRecorder != null ? SystemClock.elapsedRealtime() - startTime : duration;
    }

    /**
     * The highest level since the last call, in dB above the smallest step (0 to about 90); 0 when
     * not recording.
     */
    public int getAmplitude() {
        if (mediaRecorder == null)
            return 0;
        int amp = mediaRecorder.getMaxAmplitude();
        return amp <= 1 ? 0 : (int) (20 * Math.log10(amp));
    }
}
