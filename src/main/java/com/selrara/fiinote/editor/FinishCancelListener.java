/*
 * Cancel listener that finishes ShareIn when its dialog is cancelled, for example with the back
 * key.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class FinishCancelListener implements
														android.content.DialogInterface.OnCancelListener {
				final ShareIn activity;
	
				FinishCancelListener(ShareIn shareIn) {
					activity = shareIn;
				}
	
				@Override
				public final void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			}
