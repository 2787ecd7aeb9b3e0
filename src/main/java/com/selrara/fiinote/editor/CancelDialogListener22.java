/*
 * Click handler for a ShareIn dialog button that cancels its dialog instead of dismissing it.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class CancelDialogListener22 implements
												android.content.DialogInterface.OnClickListener {
					final ShareIn activity;
	
					CancelDialogListener22(ShareIn shareIn) {
						activity = shareIn;
					}
	
					@Override
					public final void onClick(DialogInterface dialog, int id) {
						// Unlike dismiss, cancel also runs any cancel listener set on the dialog.
						dialog.cancel();
					}
				}
