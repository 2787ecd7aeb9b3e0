/*
 * Dialog button handler that starts the activity chosen by EditorIntentHandler for ShareIn's
 * sourcePath.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ShowCopyListener implements
												android.content.DialogInterface.OnClickListener {
					final ShareIn activity;
	
					ShowCopyListener(ShareIn shareIn) {
						activity = shareIn;
					}
	
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						EditorIntentHandler.startActivityForPath(activity, activity.sourcePath);
					}
				}
