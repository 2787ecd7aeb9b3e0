/*
 * Manages an in-activity banner that offers an upgrade, and starts the background license check.
 * show inflates the banner from a ViewStub and wires its two buttons only on the first call, then
 * sets its texts on every call; hide only makes it invisible. checkUpdate gates UpdateCheckTask
 * with two static fields that it shares with that task: requestInFlight blocks overlapping checks,
 * and lastRequestTime, which the task stamps when it finishes or is cancelled, enforces a pause
 * between attempts.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.math.BigInteger;

public final class UpdateBanner {
	final FiiNote activity;
	private View footerView;
	private TextView titleView;
	private TextView descView;
	private Button leftButton;
	private Button rightButton;
	/**
	 * Set here before a task starts and cleared by UpdateCheckTask in onPostExecute or
	 * onCancelled; being static, it holds across banner instances.
	 */
	static boolean requestInFlight;
	static long lastRequestTime;

	public UpdateBanner(FiiNote host) {
		activity = host;
	}

	/**
	 * Parses the string as hexadecimal and keeps only the low 64 bits, so "ff" gives 255; any
	 * failure, including a null string, yields 0.
	 */
	private static long parseHex(String hexString) {
		try {
			return new BigInteger(hexString, 16).longValue();
		} catch (Exception e) {
			return 0L;
		}
	}

	public final void show() {
		ViewStub illustrationStub;

		// Inflation and listener wiring happen once; later calls reuse the cached views.
		if (footerView == null) {
			illustrationStub = (ViewStub) activity.findViewById(R.id.never);
			ViewInflater.inflate2(illustrationStub, R.layout.update_banner);
			footerView = activity.findViewById(R.id.multiply);
			titleView = (TextView) activity.findViewById(R.id.notification_background);
			descView = (TextView) activity.findViewById(R.id.none);
			leftButton = (Button) activity.findViewById(R.id.notification_main_column);
			rightButton = (Button) activity.findViewById(R.id.normal);
			leftButton.setOnClickListener(new UpdateShowClickListener(this));
			rightButton.setOnClickListener(new UpdateHideClickListener(this));
		}

		footerView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.update_available_title);
		titleView.getPaint().setFakeBoldText(true);
		descView.setLineSpacing(5 * AppSettings.density, 1.0f);
		descView.setText(R.string.update_available_text);
		leftButton.setText(activity.getString(R.string.button_yes).toUpperCase());
		rightButton.setText(activity.getString(R.string.button_later).toUpperCase());
	}

	public final void hide() {
		if (footerView != null) {
			footerView.setVisibility(View.INVISIBLE);
		}
	}

	public final void checkUpdate() {
		Account account;
		int type;
		boolean hasInstallId;
		String sid;
		long lastTime;
		String uid;
		long nowMs;

		if (AppSettings.unlicensed) {
			account = Account.getCurrent();
			// A check runs only for an account that is missing, unnamed, or out of remaining days
			// and not the licensed account, and only when the build is unrestricted or checks are
			// allowed.
			if ((account == null || account.userName == null || !(account.getRemainingDays() > 0 || account.userName.equals(AppSettings.getInstance((Context) null).licensedAccountId)))
					&& (!AppSettings.restrictedBuild || AppSettings.getInstance((Context) null).licenseCheckAllowed)) {
				nowMs = System.currentTimeMillis();
				// At most once a week, and no sooner than ten minutes after the last attempt
				if (requestInFlight || nowMs - AppSettings.getInstance((Context) null).lastLicenseCheckTime < 604800000L || nowMs - lastRequestTime < 600000L) {
					return;
				}

				// Set before the task starts, so another call cannot start a second check before
				// this one ends.
				requestInFlight = true;
				// Stored server index 1 selects the second host; any other value selects the
				// first.
				type = AppSettings.getInstance((Context) null).licenseServerIndex == 1 ? 1 : 0;
				// With an install id, the device id is sent as a string together with the device
				// serial; without one, the device id is parsed as hex into a number and both
				// strings stay null.
				hasInstallId = AppSettings.getInstallId() != null;
				sid = hasInstallId ? AppSettings.getDeviceId(activity) : null;
				lastTime = hasInstallId ? 0L : parseHex(AppSettings.getDeviceId(activity));
				uid = hasInstallId ? FileUtils.getDeviceSerial() : null;
				new UpdateCheckTask(this, type, sid, lastTime, uid, hasInstallId).execute(new String[0]);
			}
		}
	}
}
