/*
 * Progress dialog that carries a Task and starts it through ProgressTask when shown;
 * setCancelable(false) keeps the back key from closing it.
 */
package com.selrara.fiinote.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 和进度对话框捆绑的task
 */
public final class TaskProgressDialog<T> extends ProgressDialog {

	final Context context;

	Task<T> task;

	public TaskProgressDialog(Context context, int rid, int max, Task<T> task) {
		super(context);

		this.context = context;

		setMessage(context.getString(rid));
		setCancelable(false);

		// A max of -1 gives an indeterminate spinner, and any other value gives a horizontal bar
		// with that maximum.
		if (max == -1) {
			setIndeterminate(true);
			setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else {
			setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			setMax(max);
		}

		this.task = task;
	}

	public final void setTask(Task<T> task) {
		this.task = task;
	}

	@Override
	public final void show() {
		super.show();
		// Without a task, show only displays the dialog, so setTask has to be called before show.
		if (task != null) {
			if (context instanceof TaskListener) {
				((TaskListener) context).onTaskStart();
			}
			new ProgressTask(this).execute();
		}
	}
}
