/*
 * Handles ShareIn's four-item file options menu. Item 0 starts the import, 1 opens the file in
 * another app, 2 shares it, and 3 opens an input dialog. Failures bring the options menu back.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.dialog.InputDialog;

final class ShareOptionsListener implements
														android.content.DialogInterface.OnClickListener {
			final ShareIn activity;
			final String path;
			ShareOptionsListener(ShareIn shareIn, String path) {
				activity = shareIn;
				this.path = path;
			}

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					ShareIn.startImport(activity, true);
				}else if (which == 1){
					// ShareIn finishes only if another app took the file; otherwise the options
					// are shown again.
					if(activity.openInExternalApp()) activity.finish();
					else activity.showFileOptions();
				}else if (which == 2){
					// A successful share keeps ShareIn open without showing the options again.
					if(!activity.shareToExternalApp()) activity.showFileOptions();
				}else if (which == 3){
					new InputDialog(activity, path, activity.mimeType,
							 new ShareOptionsCallback(this)).show();
				}
				dialog.dismiss();
			}

			
		}
