package com.selrara.fiinote.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selrara.fiinote.transfer.AdHelper;
import com.selrara.fiinote.transfer.CancelCheck;

/**
 * Runs syncs in the background while it is started: each start request makes one sync, and the
 * service stops when none is pending. Destroying it cancels the running sync.
 */
public class SyncService extends Service implements Runnable, CancelCheck {
	public static SyncService instance;
	private boolean pending;
	private volatile boolean destroyed;
	private Thread worker;

	/**
	 * Asks the running service for another sync.
	 */
	public static void requestSync() {
		SyncService service = instance;
		if (service != null)
			service.startService(new Intent(service, SyncService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (this) {
			pending = true;
			if (worker == null) {
				worker = new Thread(this, "FiiNote sync service");
				worker.start();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public final void run() {
		while (true) {
			synchronized (this) {
				if (!pending || destroyed) {
					worker = null;
					break;
				}
				pending = false;
			}
			AdHelper.getInstance().sync(null, this);
		}
		stopSelf();
	}

	@Override
	public final boolean isCancelled() {
		return destroyed;
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			destroyed = true;
		}
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
