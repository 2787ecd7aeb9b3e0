/*
 * Runs a TaskProgressDialog's task on a background thread and passes the result to the task on the
 * main thread. Any throwable from execute is printed and turns into a null result.
 */
package com.selrara.fiinote.dialog;

import android.os.AsyncTask;

final class ProgressTask extends AsyncTask<Object, Object, Object> {

	final TaskProgressDialog owner;

	ProgressTask(TaskProgressDialog dialog) {
		owner = dialog;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		try {
			return owner.task.execute();
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
		return null;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		try {
			owner.dismiss();
		} catch (Throwable e) {

		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The listener's end notice comes before onResult, and a cancelled task skips both, only
		// dismissing the dialog.
		if (owner.context instanceof TaskListener) {
			((TaskListener) owner.context).onTaskEnd();
		}
		try {
			owner.task.onResult(result);
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
		try {
			owner.dismiss();
		} catch (Throwable e) {

		}
	}

}
