/*
 * Callback for the input dialog opened by option 3; both accept and reject return to ShareIn's
 * file options menu.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.dialog.ConfirmCallback;

final class ShareOptionsCallback implements
														ConfirmCallback {
			final ShareOptionsListener owner;

			ShareOptionsCallback(ShareOptionsListener shareOptionsListener) {
				owner = shareOptionsListener;
			}

			@Override
			public final void onAccept() {
				owner.activity.showFileOptions();
			}

			@Override
			public final void onReject() {
				owner.activity.showFileOptions();
			}

			
		}
