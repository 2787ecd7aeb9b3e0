package com.selrara.fiinote.editor;

import android.content.DialogInterface;

/**
 * The discard question was cancelled: the recording is kept and its dialog shows again, since
 * clicking discard closed it.
 */
final class ClearCancelListener implements DialogInterface.OnCancelListener {
				final ClearRecordListener parent;

				ClearCancelListener(ClearRecordListener clearRecordListener) {
					parent = clearRecordListener;
				}

				@Override
				public final void onCancel(DialogInterface dialog) {
					parent.recorder.showStopDialog();
				}
			}
