/*
 * Hooks that an InputDialog2 calls while building and running its dialog.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

public interface InputCallbacks {
	
	void onConfirm(View view);

	void onViewCreated(View view, View mainMessage);

	void onNeutral(View view);

	void onCancel(View view);

}
