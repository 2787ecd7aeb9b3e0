/*
 * Records the microphone into one fixed file under the storage root and reports on it to bound
 * clients. A START command creates a Recorder and posts LevelTask, which every 100 ms turns the
 * amplitude into a gain-adjusted level, adds time below the db threshold to the silence count and
 * refreshes the recorded seconds. Clients read those fields through the binder. stopRecord, an
 * error or a size or duration limit ends the recording and the loop; the file then stays until
 * renameAudio moves it to a timestamped name or deleteAudio removes it.
 */
package com.selrara.fiirecorder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The voice recorder. Started with extra MSG "START" it records the microphone into
 * fiirecorder/record.mp3 until stopRecord; "STOP" ends an idle service. Clients bind it for
 * IRecordService to follow the level, time, silence and file size and to keep, rename or delete the
 * recording. Sound below the silence threshold (db, in dB) counts as silence; volume is the input
 * gain in percent that the level is measured with.
 */
public class RecordService extends Service implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    /**
     * True while a recorder outside the service holds the microphone, so clients do not start.
     */
    public static boolean inUse;
    /**
     * Whether the service records, as last found by checkRunning.
     */
    public static boolean running;
    /**
     * Last created service, read by the static checkRunning; onDestroy clears it only while it
     * still points to the service being destroyed, so a newer instance is not lost.
     */
    private static RecordService instance;

    /**
     * Created together with the service on the main thread, so LevelTask runs on the main looper.
     */
    private final Handler handler = new Handler();
    private final Runnable levelTask = new LevelTask();
    private Recorder recorder;
    private String path;
    private SharedPreferences prefs;
    /**
     * Silence threshold compared with level on each tick; it defaults to 10 and is persisted by
     * setDb.
     */
    private int db;
    /**
     * Gain in percent; 100 leaves the amplitude unchanged.
     */
    private int volume;
    private int level;
    private int flag;
    private int recorderTime;
    private int silentTime;
    /**
     * Silence summed in milliseconds; silentTime is this value truncated to whole seconds.
     */
    private long silentMillis;
    /**
     * Time of the previous tick, so each tick adds the real time since the last one rather than a
     * fixed 100 ms.
     */
    private long lastCheck;

    /**
     * Sets running from the live instance; it is false when no service exists.
     */
    public static void checkRunning() {
        running = instance != null && instance.isRecording();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        path = StoragePaths.getRootDir() + "fiirecorder/record.mp3";
        prefs = getSharedPreferences("fiirecorder", Context.MODE_PRIVATE);
        // These defaults apply until a client calls setDb or setVolume, which write the same keys.
        db = prefs.getInt("db", 10);
        volume = prefs.getInt("volume", 100);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may pass a null intent; it is treated as no message.
        String msg = intent == null ? null : intent.getStringExtra("MSG");
        // STOP is ignored while recording, so only an idle service stops itself this way.
        if ("START".equals(msg))
            startRecord();
        else if ("STOP".equals(msg) && !isRecording())
            stopSelf();
        // The system does not recreate the service after killing it unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Releases the recorder and ends the level loop before the service goes away.
        stopRecord();
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    /**
     * A new recording replaces any file that was not kept. Nothing starts while one runs.
     */
    private void startRecord() {
        if (isRecording())
            return;
        new File(path).delete();
        // Counters from the previous recording are reset so clients do not see stale values.
        recorderTime = 0;
        silentTime = 0;
        silentMillis = 0;
        level = 0;
        recorder = new Recorder(path, this, this, this, 0, AppSettings.getInstance((Context) null).recordFormat);
        // On failure recorder is left null, so isRecording stays false and no tick is posted.
        if (recorder.start()) {
            flag = 10;
            // lastCheck starts here so the first tick counts silence from the start of recording.
            lastCheck = SystemClock.elapsedRealtime();
            handler.postDelayed(levelTask, 100);
        } else
            recorder = null;
    }

    final boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    final void stopRecord() {
        // Removed first so no tick runs against a stopped recorder.
        handler.removeCallbacks(levelTask);
        if (recorder != null) {
            recorder.stop();
            // The final length is taken before the recorder is dropped, divided by 1000 to give
            // seconds.
            recorderTime = (int) (recorder.getDuration() / 1000);
            recorder = null;
        }
        // flag 0 and level 0 are what clients see while idle.
        flag = 0;
        level = 0;
    }

    final boolean isFile() {
        // The file at path counts only between a stop and a rename or delete, not while it is
        // still being written.
        return !isRecording() && new File(path).exists();
    }

    final String renameAudio() {
        if (!isFile())
            return null;
        File dir = new File(path).getParentFile();
        // The name uses the current local time to the second; if rec<stamp>.mp3 and
        // rec<stamp>_1.mp3 already exist, the loop settles on rec<stamp>_2.mp3.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File target = new File(dir, "rec" + stamp + ".mp3");
        for (int i = 1; target.exists(); i++)
            target = new File(dir, "rec" + stamp + "_" + i + ".mp3");
        // When the rename fails, null is returned and the counters are kept.
        if (!new File(path).renameTo(target))
            return null;
        // After the move, path no longer exists, so isFile turns false.
        recorderTime = 0;
        silentTime = 0;
        return target.getAbsolutePath();
    }

    final void deleteAudio() {
        // Stopping first keeps an active recorder from writing to the file being deleted.
        stopRecord();
        new File(path).delete();
        recorderTime = 0;
        silentTime = 0;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        stopRecord();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Only the two limit events end the recording; other info codes are ignored.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED)
            stopRecord();
    }

    /**
     * Every 100 ms: reads the level with the gain applied, counts the time below the threshold as
     * silence and updates the recorded time.
     */
    private final class LevelTask implements Runnable {
        @Override
        public void run() {
            Recorder r = recorder;
            // Once the recording has stopped, the task returns without reposting, which ends the
            // loop.
            if (r == null || !r.isRecording())
                return;
            long now = SystemClock.elapsedRealtime();
            int amp = r.getAmplitude();
            // The gain adds 20*log10(volume/100) dB: volume 100 adds 0 and volume 50 adds about
            // -6, so an amplitude of 30 gives level 24. A zero amplitude stays 0 whatever the
            // gain.
            level = amp == 0 ? 0 : amp + (int) (20 * Math.log10(volume / 100.0));
            // With db 10, three ticks at level 8 add about 300 ms of silence; silentTime reaches 1
            // only after about ten such ticks.
            if (level < db) {
                silentMillis += now - lastCheck;
                flag = 20;
            } else
                flag = 10;
            lastCheck = now;
            silentTime = (int) (silentMillis / 1000);
            recorderTime = (int) (r.getDuration() / 1000);
            handler.postDelayed(this, 100);
        }
    }

    /**
     * Each call reads the service's fields directly; getPath returns null unless a finished file
     * is waiting.
     */
    private final RecordServiceStub binder = new RecordServiceStub() {
        @Override
        public boolean isRecording() {
            return RecordService.this.isRecording();
        }

        @Override
        public boolean isFile() {
            return RecordService.this.isFile();
        }

        @Override
        public int flag() {
            return flag;
        }

        @Override
        public int getRondomDb() {
            return level;
        }

        @Override
        public int getRecorderTime() {
            return recorderTime;
        }

        @Override
        public int getSilentTime() {
            return silentTime;
        }

        @Override
        public long getFileSize() {
            // File.length gives 0 when no file exists.
            return new File(path).length();
        }

        @Override
        public int getDb() {
            return db;
        }

        @Override
        public void setDb(int value) {
            db = value;
            // Stored with apply so the value survives restarts; LevelTask uses the new threshold
            // from its next tick.
            prefs.edit().putInt("db", value).apply();
        }

        @Override
        public int getVolume() {
            return volume;
        }

        @Override
        public void setVolume(int value) {
            volume = value;
            prefs.edit().putInt("volume", value).apply();
        }

        @Override
        public void stopRecord() {
            RecordService.this.stopRecord();
        }

        @Override
        public String getPath() {
            return RecordService.this.isFile() ? path : null;
        }

        @Override
        public String renameAudio() {
            return RecordService.this.renameAudio();
        }

        @Override
        public void deleteAudio() {
            RecordService.this.deleteAudio();
        }
    };
}
