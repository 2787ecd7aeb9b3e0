/*
 * Any menu pick switches the editor to mode 5 and marks the toolbar icon selected. When input type
 * is 3 and the text box is visible, it also records the keep-open choice and brings up the
 * keyboard.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.storage.AppSettings;

final class EditorMenuListener implements MenuItemListener {

	final FiiNote note;

	EditorMenuListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final void onDismiss() {
	}

	@Override
	public final boolean onItemSelected(int index) {
		note.popupController.showAt(0);
		note.setMode(5, false);
		if (note.topMenu.toolbarHelper.icon != null) {
			note.topMenu.toolbarHelper.icon.setSelected(true);
		}
		if (note.inputType == 3 && note.editor.gestureHandler.textBox.getVisibility() == View.VISIBLE) {
			// Every index except 0 turns keep-open on.
			AppSettings.setKeepOpen(index != 0);
			if (AppSettings.getPrefs((Context) null).skipKeyboardDelay) {
				note.refreshLayout();
			} else {
				// The keyboard is shown 150 ms later. When preferences skip that delay, the layout
				// is refreshed instead.
				note.editor.gestureHandler.textBox.postDelayed(new ShowKeyboardRunnable(this), 150);
			}
		}
		return true;
	}
}
