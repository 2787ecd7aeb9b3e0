/*
 * Background request behind UpdateBanner.checkUpdate. doInBackground sends a bare request when
 * licenseState is 0, and otherwise a binary payload describing the account, app, device and
 * settings to the chosen server; it returns the response text or null. onPostExecute clears the
 * banner's in-flight flag, stamps lastRequestTime and passes the response to
 * BillingDialog.verifyPurchase, whose one-character code updates the license state, the last check
 * time or the server selection.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.transfer.Downloader;
import com.selrara.fiinote.util.FileUtils;

import java.io.ByteArrayOutputStream;

final class UpdateCheckTask extends AsyncTask {
	final UpdateBanner outer;
	final int type;
	final String sessionId;
	/**
	 * Numeric device id, written to the payload only when sessionId is null.
	 */
	final long lastTime;
	/**
	 * Device serial, sent as a string; null when there is no install id.
	 */
	final String target;
	/**
	 * True when an install id exists; sent as flag bit 4 and used in onPostExecute when deciding
	 * whether to reset the server selection.
	 */
	final boolean forceFlag;

	UpdateCheckTask(UpdateBanner bannerRef, int type, String cookie, long lastTime, String target, boolean request) {
		super();
		this.outer = bannerRef;
		this.type = type;
		this.sessionId = cookie;
		this.lastTime = lastTime;
		this.target = target;
		this.forceFlag = request;
	}

	private String requestData() {
		String response = null;

		try {
			ByteArrayOutputStream payload;
			int flags;
			byte[] responseBytes;
			Account user;
			byte[] timestamp;
			int flags2;

			if (AppSettings.getInstance((Context) null).licenseState == 0) {
				// With licenseState 0, no payload is sent and only serverHost is contacted.
				responseBytes = Downloader.request("https://" + AppSettings.serverHost + "/cad.jsp", null, null, new byte[20]);
				if (responseBytes != null) {
					response = new String(responseBytes, "UTF-8");
				}
			} else {
				// The payload opens with a 0 byte, followed by fields in a fixed order; that order
				// is the wire format, so inserting or reordering fields changes what the server
				// receives.
				payload = new ByteArrayOutputStream();
				payload.write(0);
				// Scratch buffer passed to each writeLong call.
				timestamp = new byte[8];
				user = Account.getCurrent();
				FileUtils.writeString(payload, user != null ? user.userName : null);
				FileUtils.writeString(payload, AppSettings.versionName);
				FileUtils.writeString(payload, AppSettings.buildChannel);
				FileUtils.writeString(payload, FileUtils.getDeviceName());
				FileUtils.writeString(payload, FileUtils.getSystemVersion());
				FileUtils.writeString(payload, target);
				FileUtils.writeString(payload, sessionId);
				// The numeric id is written only when there is no session string, so the payload
				// layout depends on whether sessionId is null.
				if (sessionId == null) {
					FileUtils.writeLong(payload, lastTime, timestamp);
				}
				// Combined size of the notes and archive stores, written as one long.
				FileUtils.writeLong(payload, NoteStorage.getNotesStore().getSize() + NoteStorage.getArchiveStore().getSize(), timestamp);
				// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each of these
				// settings goes out as a single byte.
				payload.write(AppSettings.getInstance((Context) null).productVariant);
				payload.write(AppSettings.getInstance((Context) null).inputMode);
				payload.write(AppSettings.getInstance((Context) null).storageMode);
				// Flag bits: 1 cloud enabled, 2 lock enabled, 4 forceFlag, 8 tablet; for example,
				// cloud on with a tablet gives 9.
				flags = 0;
				if (AppSettings.getInstance((Context) null).cloudEnabled) {
					flags |= 1;
				}
				if (AppSettings.getInstance((Context) null).lockEnabled) {
					flags |= 2;
				}
				if (forceFlag) {
					flags |= 4;
				}
				flags2 = flags;
				if (AppSettings.isTablet((Context) outer.activity)) {
					flags2 = flags | 8;
				}
				payload.write(flags2);
				// type indexes serverHosts, choosing the host selected in
				// UpdateBanner.checkUpdate.
				responseBytes = Downloader.request("https://" + AppSettings.serverHosts[type] + "/cvk.jsp", payload.toByteArray(), null, new byte[2048]);
				if (responseBytes != null) {
					response = new String(responseBytes, "UTF-8");
				}
			}
		} catch (Throwable error) {
			error.printStackTrace();
		}

		return response;
	}

	@Override
	protected final Object doInBackground(Object[] p1) {
		return requestData();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		// Cancellation also stamps the time and clears the flag; without this, checkUpdate would
		// keep seeing a request in flight and never start another.
		UpdateBanner.lastRequestTime = System.currentTimeMillis();
		UpdateBanner.requestInFlight = false;
	}

	@Override
	protected final void onPostExecute(Object response) {
		char returnCode;

		UpdateCheckTask outerRef = this;
		UpdateBanner.requestInFlight = false;
		UpdateBanner.lastRequestTime = System.currentTimeMillis();
		// A null response is passed on as well; the result is a single character code.
		returnCode = BillingDialog.verifyPurchase(outerRef.outer.activity, outerRef.type, (String) response);
		// In state 0, code 1 moves to state 1 and code 0 to state 2; any other code leaves the
		// state unchanged for the next try.
		if (AppSettings.getInstance((Context) null).licenseState == 0) {
			if (returnCode == '1') {
				AppSettings.setLicenseState(1);
			} else if (returnCode == '0') {
				AppSettings.setLicenseState(2);
			}
		} else if (returnCode != '8') {
			AppSettings.setLastLicenseCheckTime(System.currentTimeMillis());
			if (returnCode == '3') {
				// Code 3 resets the server selection only when this request used the stored
				// server, or none is stored and forceFlag is set, and only when the last
				// verification is over an hour (3600000 ms) old.
				if (AppSettings.getInstance((Context) null).licenseServerIndex == -1 && outerRef.forceFlag || AppSettings.getInstance((Context) null).licenseServerIndex == outerRef.type) {
					if (System.currentTimeMillis() - BillingDialog.lastVerifiedTime > 3600000L) {
						AppSettings.setLicenseServerIndex(-1);
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(outerRef.outer.activity);
						SharedPreferences.Editor editor = prefs.edit();
						// commit writes the removal synchronously before returning.
						editor.remove("PH_device");
						editor.commit();
					}
				}
			}
		}
	}
}
