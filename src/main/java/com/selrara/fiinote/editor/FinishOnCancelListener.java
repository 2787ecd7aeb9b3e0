/*
 * Cancel listener that finishes the ShareIn activity whenever the dialog it is attached to is
 * cancelled.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class FinishOnCancelListener implements
												android.content.DialogInterface.OnCancelListener {
					final ShareIn activity;
	
					FinishOnCancelListener(ShareIn shareIn) {
						activity = shareIn;
					}
	
					@Override
					public final void onCancel(DialogInterface dialog) {
						activity.finish();
					}
				}
