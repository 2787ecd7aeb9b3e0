/*
 * Runs a sync as a Task. execute does a full sync for mode 3 and a normal sync otherwise, passing
 * the progress dialog and the shared NetworkCondition. onResult turns the integer result into the
 * next step: a message, a refresh, or an error dialog with retry.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.transfer.AdHelper;
import com.selrara.fiinote.util.FileUtils;

final class SyncResultTask implements Task {
	final int mode;
	final TaskProgressDialog dialog;
	final NetworkCondition condition;
	final Activity activity;
	final boolean restart;
	
	SyncResultTask(int mode, TaskProgressDialog dialog, NetworkCondition condition,
			Activity activity, boolean restart) {
		this.mode = mode;
		this.dialog = dialog;
		this.condition = condition;
		this.activity = activity;
		this.restart = restart;
	}
	
	@Override
	public final Object execute() {
		return mode == 3 ? Integer.valueOf(AdHelper.getInstance().fullSync(dialog, condition)) :
			Integer.valueOf(AdHelper.getInstance().sync(dialog, condition));
	}
	
	@Override
	public final void onResult(final Object param) {
		final Integer result_i = (Integer) param;
		// Result 999 takes priority even over the accepted flag: it shows a message and reopens
		// the login dialog in the same mode.
		if (result_i.intValue() == 999)
		{
			Toast.makeText(activity, R.string.pri_resume_encrypt, Toast.LENGTH_LONG).show();
			LoginDialog.showDialog(activity, mode);
		}
		else if (condition.accepted)
		{
			// Once the accepted flag is set, any result other than 999 simply resets and
			// refreshes, with no message.
			AdHelper.getInstance().reset();
			LoginDialog.refreshAfterLogin(activity, mode);
		}
		else
		{
			// Results 0 and 998 each show their own message and then reset and refresh; any other
			// code opens an error dialog whose OK, Retry and cancel paths go to the three sync
			// listeners.
			if (result_i.intValue() == 0 || result_i.intValue() == 998)
			{
				Toast.makeText(activity, result_i.intValue() == 998 ? R.string.pri_set_import : R.string.pri_set_merged, Toast.LENGTH_LONG).show();
				AdHelper.getInstance().reset();
				LoginDialog.refreshAfterLogin(activity, mode);
			}
			else
			{
				FileUtils.newDialogBuilder(activity).setPositiveButton(android.R.string.ok, new SyncDismissListener(this))
						.setNegativeButton(R.string.sug_retry, new SyncRetryListener(this)).setOnCancelListener(new SyncCancelListener(this)).setCancelable(true).setTitle(R.string.sug_error).setMessage(activity.getString(R.string.ns_fail)).show();
			}
		}
	}
}
