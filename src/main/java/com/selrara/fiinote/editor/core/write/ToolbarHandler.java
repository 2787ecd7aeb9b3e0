package com.selrara.fiinote.editor.core.write;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.storage.AppSettings;

/**
 * Message 2 is a long press on a colour swatch of the handwriting toolbar: the swatch's colour is
 * selected and the pen settings open, and the release that follows does nothing more.
 */
final class ToolbarHandler extends Handler {
	final HwToolbar toolbar;

	ToolbarHandler(HwToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 2 && toolbar.selectedId > 0 && !toolbar.activity.isFinishing()) {
			toolbar.cancelled = true;
			toolbar.activity.editor.tooltip.dismissWithFade();
			toolbar.activity.editor.writeController.writePad.setEraserMode(false);
			toolbar.activity.brushPrefs.setColorIndex(toolbar.selectedId + 94);
			toolbar.activity.penToolbar.refresh(AppSettings.currentNote != null && AppSettings.currentNote.isDark());
			toolbar.activity.editor.openColorPicker();
			toolbar.invalidate();
		}
	}
}
