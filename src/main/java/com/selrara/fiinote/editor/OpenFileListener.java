/*
 * Dialog button handler that closes its dialog and then passes the stored path to
 * BackupRestore.restoreFile, with ShareIn as the context.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.restore.BackupRestore;

final class OpenFileListener implements
												android.content.DialogInterface.OnClickListener {
					final ShareIn activity;
					final String path;
					OpenFileListener(ShareIn shareIn, String path) {
						activity = shareIn;
						this.path = path;
					}
	
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// The dismiss comes first, so the restore runs after its dialog is gone.
						dialog.dismiss(); BackupRestore.restoreFile(activity, path);
					}
				}
