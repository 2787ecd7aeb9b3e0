/*
 * Dialog button handler that calls ShareIn.startImport with the flag false; EnableFlagTask makes
 * the same call with true.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class DismissShareListener implements
														android.content.DialogInterface.OnClickListener {
				final ShareIn activity;
	
				DismissShareListener(ShareIn shareIn) {
					activity = shareIn;
				}
	
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					ShareIn.startImport(activity, false);
				}
	
			}
