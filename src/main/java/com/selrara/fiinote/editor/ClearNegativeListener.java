package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/**
 * Cancel in the discard question: cancels it, which brings back the recording's dialog.
 */
final class ClearNegativeListener implements DialogInterface.OnClickListener {
				final ClearRecordListener parent;

				ClearNegativeListener(ClearRecordListener clearRecordListener) {
					parent = clearRecordListener;
				}

				@Override
				public final void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}
